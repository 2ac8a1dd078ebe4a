/*
 * Checked exception with a message; Decoding.decode declares it for a failed read.
 */
package com.dianping.jscore.model;

public class ArchiveException extends Exception {
    public ArchiveException(String message) {
        super(message);
    }
}
