package com.dianping.titansmodel.apimodel;

/**
 * The arguments of the bridge call downloadImage (the performer reads none of them).
 */
public class DownloadImageArgs {
}
