/*
 * Extracts a zip archive into a single flat directory.
 */
package com.dianping.picasso.preload.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    /**
     * Unpacks the zip into the directory; entries are flattened (a path's separators become
     * '#'), and an entry naming a place outside the directory fails the whole unzip.
     */
    public static boolean unzip(File zip, File directory) {
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                // The trailing separator keeps a sibling such as "dir2" from passing the prefix
                // check meant for "dir".
                String base = directory.getCanonicalPath() + File.separator;
                ZipEntry entry;
                byte[] buf = new byte[8192];
                while ((entry = in.getNextEntry()) != null) {
                    // Directory entries are skipped because flattening needs no subdirectories;
                    // "a/b.js" is written as "a#b.js".
                    if (entry.isDirectory()) {
                        continue;
                    }
                    File out = new File(directory, entry.getName().replace("/", "#"));
                    // Flattening removes '/', but a name such as ".." can still resolve outside
                    // the directory, and the canonical path catches it. Files written before the
                    // rejected entry stay on disk.
                    if (!out.getCanonicalPath().startsWith(base)) {
                        return false;
                    }
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int n;
                        // Reading from the zip stream stops at the end of the current entry.
                        while ((n = in.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    } finally {
                        os.close();
                    }
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
