/*
 * Stores objects with standard Java serialization as files in the directory that
 * PlatformHelperWrapper gives as its files save dir, and reads them back by the same file name.
 * Both methods catch I/O failures and print the stack trace, then report the failure only through
 * the return value: false on save, null on load.
 */
package com.sankuai.xm.base.util;

import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectFileUtils {

    /**
     * A null object or an empty name throws NullPointerException instead of returning false; a
     * file that already has this name is overwritten.
     */
    public static boolean saveObject(Object object, String fileName) {
        if (object == null || StringUtils.isEmpty(fileName)) {
            throw new NullPointerException("object or name is null/empty");
        }
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(
                    new FileOutputStream(new File(PlatformHelperWrapper.getInstance().getFilesSaveDir(), fileName)));
            objectOutputStream.writeObject(object);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return false;
    }

    public static <T extends Object> T loadObject(String fileName) {
        T object = null;
        // If the file does not exist, null is returned and no stream is opened.
        File file = new File(PlatformHelperWrapper.getInstance().getFilesSaveDir(), fileName);
        if (file.exists()) {
            ObjectInputStream objectInputStream = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(fileInputStream);
                // The cast is unchecked because of erasure, so a stored object of the wrong type
                // fails with ClassCastException at the caller's assignment, not inside this catch.
                object = (T) objectInputStream.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                } else if (fileInputStream != null) {
                    // This branch runs only when the ObjectInputStream constructor failed, for
                    // example on a truncated header, so the raw file stream is closed directly;
                    // otherwise closing the object stream also closes it.
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        return object;
    }
}
