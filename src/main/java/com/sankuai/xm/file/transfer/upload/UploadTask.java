package com.sankuai.xm.file.transfer.upload;

/**
 * An upload in two steps: prepare (check the file, size, md5), then uploadFile.
 */
public interface UploadTask {
    boolean prepare();

    boolean uploadFile();
}
