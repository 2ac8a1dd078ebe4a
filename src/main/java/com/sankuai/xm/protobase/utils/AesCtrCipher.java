/*
 * Encrypts and decrypts byte frames with AES in CTR mode. A fixed 24-byte header is left as it is,
 * and only the bytes after it are transformed. processObject decrypts a HeapBuffer in place by
 * calling decrypt. decrypt counts consecutive failures so that needsRekey can report a key that
 * keeps failing, and setKey installs a new key and clears that count. CTR runs without padding, so
 * output length equals input length.
 */
package com.sankuai.xm.protobase.utils;

import com.sankuai.xm.login.ImCoreLogger;
import com.sankuai.xm.login.net.mempool.heap.HeapBuffer;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCtrCipher implements Crypto<HeapBuffer> {
    /**
     * Count of decrypt failures in a row, guarded by this. setKey and every successful decrypt
     * reset it to 0, and needsRekey compares it against 3.
     */
    private int failCount;
    /**
     * Raw AES key bytes used by every call. While it is null, building the SecretKeySpec throws
     * IllegalArgumentException, which the catch-all branches log.
     */
    private byte[] key;

    @Override // com.sankuai.xm.protobase.utils.Crypto
    public void setKey(byte[] newKey) {
        // The key is swapped outside the lock, and only the failure counter is reset under it, so
        // a fresh key starts with needsRekey false.
        this.key = newKey;
        synchronized (this) {
            this.failCount = 0;
        }
    }

    @Override // com.sankuai.xm.protobase.utils.Crypto
    public byte[] encrypt(byte[] data) {
        // Inputs that are null or shorter than the 24-byte header are returned unchanged. Example:
        // a 40-byte frame yields its 24 copied header bytes plus 16 encrypted bytes, 40 bytes in
        // total.
        if (data != null && data.length >= 24) {
            try {
                byte[] result = new byte[data.length];
                SecretKeySpec secretKeySpec = new SecretKeySpec(this.key, "AES");
                Cipher instance = Cipher.getInstance("AES/CTR/NoPadding");
                // Mode 1 is Cipher.ENCRYPT_MODE. The IV is a zero-filled array sized to the cipher
                // block, which is 16 bytes for AES.
                instance.init(1, secretKeySpec, new IvParameterSpec(new byte[instance.getBlockSize()]));
                // the first 24 bytes are a header that stays in plain text
                byte[] doFinal = instance.doFinal(data, 24, data.length - 24);
                System.arraycopy(data, 0, result, 0, 24);
                System.arraycopy(doFinal, 0, result, 24, doFinal.length);
                data = result;
            } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
                // Failures are only logged: data still refers to the input array, which is
                // returned as is, and failCount is left unchanged.
                ImCoreLogger.logInfoPlain("AES::encrypt, err= " + (e == null ? "" : e.toString()));
            } catch (Exception e2) {
                ImCoreLogger.logInfoPlain("AES::encrypt, err= " + (e2 == null ? "" : e2.toString()));
            }
        }
        return data;
    }

    @Override // com.sankuai.xm.protobase.utils.Crypto
    public HeapBuffer processObject(HeapBuffer buffer) {
        // Copies the readable bytes out, then rewinds to position 0 and sets the limit to the
        // copied length, so the decrypted bytes are written back from the start of the buffer.
        if (buffer != null && buffer.remaining() >= 24) {
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            buffer.position(0);
            buffer.limit(data.length);
            byte[] decrypted = decrypt(data);
            // decrypt returns an array as long as its input, so with at least 24 bytes this
            // write-back runs even when decryption failed, rewriting the original bytes. flip then
            // leaves position 0 and the limit at that length.
            if (decrypted != null && decrypted.length > 0) {
                buffer.put(decrypted, 0, decrypted.length);
                buffer.flip();
            }
        }
        return buffer;
    }

    @Override // com.sankuai.xm.protobase.utils.Crypto
    public synchronized boolean needsRekey() {
        // True after three failed decrypt calls in a row. A successful decrypt or a setKey call
        // brings the count back to 0.
        return this.failCount >= 3;
    }

    @Override // com.sankuai.xm.protobase.utils.Crypto
    public byte[] decrypt(byte[] data) {
        if (data != null && data.length >= 24) {
            try {
                byte[] result = new byte[data.length];
                SecretKeySpec secretKeySpec = new SecretKeySpec(this.key, "AES");
                Cipher instance = Cipher.getInstance("AES/CTR/NoPadding");
                // Mode 2 is Cipher.DECRYPT_MODE. It uses the same key, the same zero IV and the
                // same 24-byte header split as encrypt, so decrypting an encrypted frame with the
                // same key restores it.
                instance.init(2, secretKeySpec, new IvParameterSpec(new byte[instance.getBlockSize()]));
                byte[] doFinal = instance.doFinal(data, 24, data.length - 24);
                System.arraycopy(data, 0, result, 0, 24);
                System.arraycopy(doFinal, 0, result, 24, doFinal.length);
                // A success clears the count, so only consecutive failures reach the needsRekey
                // threshold.
                synchronized (this) {
                    this.failCount = 0;
                }
                data = result;
            } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
                // Each failure adds one to the count, and the input is returned unchanged.
                synchronized (this) {
                    this.failCount++;
                }
                ImCoreLogger.logInfoPlain("encrypt, err= " + (e == null ? "" : e.toString()));
            } catch (Exception e2) {
                synchronized (this) {
                    this.failCount++;
                }
                ImCoreLogger.logInfoPlain("encrypt, err= " + (e2 == null ? "" : e2.toString()));
            }
        }
        return data;
    }
}
