package com.sankuai.xm.integration.crypto;

import com.sankuai.xm.base.util.IoUtil;
import com.sankuai.xm.integration.ProxyManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * File encryption of the SDK through the host's CryptoCodec ("Proxy_Crypto"). Without a codec
 * nothing is encrypted. An encrypted file starts with the "XMSEC1" header, followed by the
 * codec's output.
 */
public class CryptoProxy {
    private static final byte[] HEADER = "XMSEC1".getBytes(Charset.forName("US-ASCII"));

    private CryptoProxy() {
    }

    public static CryptoProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final CryptoProxy INSTANCE = new CryptoProxy();
    }

    private CryptoCodec codec() {
        return ProxyManager.getProxy("Proxy_Crypto");
    }

    public boolean isEnabled() {
        return codec() != null;
    }

    public boolean needsEncryption(String path) {
        return isEnabled() && path != null;
    }

    /**
     * Whether an upload of this plain file must be encrypted on the way.
     */
    public boolean isEncrypted(String path) {
        return needsEncryption(path) && !isEncryptedFile(path);
    }

    public boolean isEncryptedFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] head = new byte[HEADER.length];
            return in.read(head) == HEADER.length && Arrays.equals(head, HEADER);
        } catch (IOException e) {
            return false;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    public String getTempPath(String path) {
        return path + ".sec.tmp";
    }

    /**
     * mode Cipher.ENCRYPT_MODE adds the header and encrypts; DECRYPT_MODE checks and drops it.
     */
    public InputStream getCipherInputStream(InputStream input, int mode) throws IOException {
        CryptoCodec codec = codec();
        if (codec == null) {
            return input;
        }
        if (mode == Cipher.ENCRYPT_MODE) {
            return new SequenceInputStream(new ByteArrayInputStream(HEADER), codec.wrapInput(input, mode));
        }
        byte[] head = new byte[HEADER.length];
        if (input.read(head) != HEADER.length || !Arrays.equals(head, HEADER)) {
            throw new IOException("not an encrypted file");
        }
        return codec.wrapInput(input, mode);
    }

    /**
     * Length of the file after the given transformation, or -1 when it can't be read.
     */
    public long getCipherLength(String path, int mode) {
        InputStream in = null;
        try {
            in = getCipherInputStream(new FileInputStream(path), mode);
            long total = 0;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                total += n;
            }
            return total;
        } catch (IOException e) {
            return -1;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    /**
     * Writes src transformed into dst; type 1 decrypts, 2 encrypts. 0 on success, -1 on failure.
     */
    public int transform(String src, String dst, int type) {
        InputStream in = null;
        OutputStream out = null;
        try {
            int mode = type == 2 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            in = getCipherInputStream(new FileInputStream(src), mode);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
        }
    }
}
