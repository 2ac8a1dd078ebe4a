/*
 * Turns a cache value into bytes, by Parcel marshalling or Java serialization, hands them to
 * writeBytes, and reads a file back through readBytes into an object or into a Parcelable.
 * readParcelable takes its creator from the caller, so the creator must match the type that wrote
 * the file. Readers return null when the file is missing, short or can't be decoded, and writers
 * report an I/O failure as false.
 */
package com.dianping.cache;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * File reads and writes for CacheManager. A write goes to a temporary file first and is renamed
 * over the target, so a reader never sees half a file.
 */
class CacheFileUtil {

    static boolean writeBytes(File file, byte[] data, String group, String key) {
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            // Cleared after a successful close so the finally block doesn't close the stream a
            // second time.
            out = null;
            return tmp.renameTo(file);
        } catch (IOException e) {
            // Drops the partly written temporary file before reporting failure.
            tmp.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    static boolean writeParcelable(File file, Parcelable data, String group, String key) {
        Parcel parcel = Parcel.obtain();
        try {
            // Flags 0 marks a plain write, not a return value; the finally block recycles the
            // parcel even if this throws.
            data.writeToParcel(parcel, 0);
            return writeBytes(file, parcel.marshall(), group, key);
        } finally {
            parcel.recycle();
        }
    }

    static boolean writeSerializable(File file, Serializable data, String group, String key) {
        try {
            // Serializes fully in memory first, so an object that fails to serialize never reaches
            // the file system and just yields false.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(data);
            out.close();
            return writeBytes(file, bytes.toByteArray(), group, key);
        } catch (IOException e) {
            return false;
        }
    }

    static byte[] readBytes(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length, so a zero-length file gives an empty
            // array, not null.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so the loop keeps filling from off until the
            // buffer is full or the stream ends with -1.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            // A file that ends early, for example 6 of 10 expected bytes, gives null rather than a
            // partial array.
            return off == data.length ? data : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    static Object readObject(File file) {
        byte[] data = readBytes(file);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static <T> T readParcelable(File file, Parcelable.Creator<T> creator) {
        byte[] data = readBytes(file);
        // A missing creator is treated like an unreadable file.
        if (data == null || creator == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data; rewinding lets the creator
            // read from the first byte.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
