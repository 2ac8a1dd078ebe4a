package com.dianping.update.utils;

import android.content.pm.Signature;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the signing certificates of an APK file from its JAR signature.
 */
public class SignatureUtils {
    /**
     * The certificates that sign the package, or null when it is unsigned or unreadable. With
     * {@code allEntries} every entry must be signed by the same certificates, otherwise only
     * AndroidManifest.xml is checked.
     */
    public static Signature[] getApkSignatures(String apkPath, boolean allEntries) {
        JarFile jar = null;
        try {
            jar = new JarFile(apkPath, true);
            Certificate[] certs = null;
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (!allEntries && !"AndroidManifest.xml".equals(entry.getName())) {
                    continue;
                }
                Certificate[] entryCerts = readCertificates(jar, entry);
                if (entryCerts == null || entryCerts.length == 0) {
                    return null;
                }
                if (certs == null) {
                    certs = entryCerts;
                } else if (!sameCertificates(certs, entryCerts)) {
                    return null;
                }
            }
            if (certs == null) {
                return null;
            }
            Signature[] signatures = new Signature[certs.length];
            for (int i = 0; i < certs.length; i++) {
                signatures[i] = new Signature(certs[i].getEncoded());
            }
            return signatures;
        } catch (Exception e) {
            return null;
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static Certificate[] readCertificates(JarFile jar, JarEntry entry) throws java.io.IOException {
        InputStream in = jar.getInputStream(entry);
        try {
            byte[] buf = new byte[8192];
            while (in.read(buf) != -1) {
                // the certificates are known once the entry is read to its end
            }
        } finally {
            in.close();
        }
        return entry.getCertificates();
    }

    private static boolean sameCertificates(Certificate[] a, Certificate[] b) {
        return new HashSet<>(Arrays.asList(a)).equals(new HashSet<>(Arrays.asList(b)));
    }

    /**
     * True when both sets hold the same signatures.
     */
    public static boolean signaturesMatch(Signature[] a, Signature[] b) {
        if (a == null || b == null) {
            return false;
        }
        Set<Signature> sa = new HashSet<>(Arrays.asList(a));
        Set<Signature> sb = new HashSet<>(Arrays.asList(b));
        return sa.equals(sb);
    }
}
