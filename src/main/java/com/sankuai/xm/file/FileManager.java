package com.sankuai.xm.file;

import com.sankuai.xm.file.transfer.TransferManager;

/**
 * The file module of the SDK: one TransferManager for all uploads and downloads.
 */
public class FileManager {
    private final TransferManager transferManager = new TransferManager();
    private final Uploader uploader = new Uploader();

    public static FileManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final FileManager INSTANCE = new FileManager();
    }

    public Uploader getUploader() {
        return uploader;
    }

    /**
     * Uploads plain files (such as packed logs) to the file server.
     */
    public class Uploader {
        /**
         * Returns the request id, or a negative TransferManager error.
         */
        public int upload(String filePath, String name, int bizType) {
            return transferManager.uploadFileWithMeta(filePath, name, bizType);
        }
    }
}
