/*
 * Holds the AES keys for log lines. The open key is derived from a fixed string when the singleton
 * is built. The device key is derived from the device id only after init runs. encrypt and
 * parseLog choose the key by their flag, and either returns "" while the chosen key is missing.
 * The static helpers write and read the fixed-width length header that precedes each record.
 */
package com.sankuai.xm.log;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.util.EnvUtils;
import com.sankuai.xm.log.utils.CryptoUtil;
import com.sankuai.xm.log.utils.HexUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Record format of encrypted SDK log files: an 8-digit length, the AES hex payload, then the
 * "x-={" marker. A file whose first byte is "1" was written with the open key, else with the
 * key derived from the device id.
 */
public class LogConfig {
    private static final int HEADER_LENGTH = 8;
    private static final int MAX_LENGTH = 1 << 20;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Volatile so threads that read the id see the value set by init.
     */
    private static volatile String deviceId = "";

    private byte[] openKey;
    private byte[] deviceKey;

    private LogConfig() {
        openKey = CryptoUtil.deriveKey("xm_sdk_log".getBytes(UTF8), 128);
    }

    public static LogConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final LogConfig INSTANCE = new LogConfig();
    }

    /**
     * Each call replaces the id and the key. A null context or empty id leaves deviceKey null, so
     * device-key encryption and decryption then return "".
     */
    public static void init(Context context) {
        String id = context == null ? null : EnvUtils.getDeviceId(context);
        deviceId = id == null ? "" : id;
        LogConfig config = getInstance();
        synchronized (config) {
            config.deviceKey = TextUtils.isEmpty(deviceId) ? null : CryptoUtil.deriveKey(deviceId.getBytes(UTF8), 128);
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getDeviceIdKey() {
        byte[] key = getInstance().deviceKey;
        // Hex text of the derived device key, or "" before init or without a device id.
        return key == null ? "" : HexUtil.bytesToHex(key);
    }

    public String encrypt(String line, boolean noDeviceId) {
        byte[] key = noDeviceId ? openKey : deviceKey;
        return key == null ? "" : CryptoUtil.encryptAes(key, line);
    }

    public String parseLog(String value, boolean isOpenLog) {
        byte[] key = isOpenLog ? openKey : deviceKey;
        return key == null ? "" : CryptoUtil.decryptAes(key, value);
    }

    public static String lengthPrefix(int length) {
        // Zero-pads to HEADER_LENGTH digits: 1234 becomes "00001234". MAX_LENGTH (1048576) fits in
        // 7 digits.
        return String.format("%0" + HEADER_LENGTH + "d", length);
    }

    public static int getHeaderLength() {
        return HEADER_LENGTH;
    }

    public static int getMaxLength() {
        return MAX_LENGTH;
    }

    /**
     * The whole buffer is read as text, so the caller must have filled it with just the header
     * bytes; text that is not a number gives -1.
     */
    public static int parseLength(ByteBuffer buffer) {
        String header = readData(buffer);
        try {
            return Integer.parseInt(header.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String readData(ByteBuffer buffer) {
        // The buffer must be in write mode holding the bytes just put; flip makes the write
        // position the limit and reads from index zero.
        buffer.flip();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return new String(bytes, UTF8);
    }
}
