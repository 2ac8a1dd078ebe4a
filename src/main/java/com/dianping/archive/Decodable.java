package com.dianping.archive;

/**
 * A model read from an archive object: {@link #decodeFields} reads the fields that follow the
 * object header until {@link Unarchiver#nextField()} gives 0.
 */
public interface Decodable {
    void decodeFields(Unarchiver unarchiver) throws ArchiveException;
}
