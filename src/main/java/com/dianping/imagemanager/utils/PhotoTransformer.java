/*
 * Maps one DownloadContent to another, with a caller-supplied boolean flag.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

public interface PhotoTransformer {
    DownloadContent transform(boolean flag, DownloadContent content);
}
