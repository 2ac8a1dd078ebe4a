package com.calmeren.mtzp.utils;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel (the "from" of the employer link) comes from the APK Signing Block, else "mtzp". */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoChannelTest {

    @Test
    public void channelFromSigningBlockElseDefault() throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.sourceDir = apk(0x71777777, "{\"channel\":\"huawei\"}").getPath();
        assertEquals("huawei", DeviceInfo.getChannel());

        info.sourceDir = apk(0x7109871a, "signature").getPath();
        assertEquals("mtzp", DeviceInfo.getChannel());
    }

    /** Entries, an APK Signing Block holding one id-value pair, an empty central directory, its end record. */
    private static File apk(int id, String value) throws Exception {
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        long pairs = 8 + 4 + v.length;
        ByteBuffer b = ByteBuffer.allocate(16 + 8 + (int) pairs + 8 + 16 + 22).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[16]);
        b.putLong(pairs + 8 + 16).putLong(4 + v.length).putInt(id).put(v).putLong(pairs + 8 + 16);
        b.put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        int centralDirectory = b.position();
        b.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(centralDirectory).putShort((short) 0);
        File file = File.createTempFile("app", ".apk");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }
}
