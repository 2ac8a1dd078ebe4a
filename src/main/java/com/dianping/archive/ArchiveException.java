/*
 * A checked failure with a message; DPObject's field readers catch it and return defaults.
 */
package com.dianping.archive;

public class ArchiveException extends Exception {
    public ArchiveException(String message) {
        super(message);
    }
}
