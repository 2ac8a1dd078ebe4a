package com.dianping.starman.action;

/**
 * A download the dispatcher runs on one of its pools.
 */
public interface DownloadAction extends Runnable {
}
