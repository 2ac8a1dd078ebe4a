package com.dianping.jscore.model;

/**
 * A class whose members are read from an archive written by the page script's runtime.
 */
public interface Decoding {
    void decode(Unarchived unarchived) throws ArchiveException;
}
