package com.meituan.android.cipstorage;

/** A storage call that can't be served; code 1 is a bad argument. */
public class StorageException extends RuntimeException {

    public final short code;

    public StorageException(short code, String message) {
        super(message);
        this.code = code;
    }
}
