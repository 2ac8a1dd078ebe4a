package com.meituan.android.yoda.xxtea;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The data encodings of the verification protocol: RC4 with a key stretched by its Base64 form,
 * and the XXTEA rounds given out as reversed Base64 text.
 */
@RunWith(RobolectricTestRunner.class)
public class XxteaCodecTest {

    @Test
    public void rc4KeyIsStretchedWithItsBase64() {
        String key = "Wyoda";
        String stretched = key + "V3lvZGE=".replace("=", ".").replace("W", "w");
        String sealed = Rc4Decryptor.Rc4.transform("12345678" + "13800138000" + "7654321", stretched);
        assertEquals("13800138000", Rc4Decryptor.decrypt(sealed, key));
    }

    @Test
    public void xxteaTextIsReversedBase64OfTheLengthTaggedBlock() {
        String text = XxteaStringDecoder.decode("hello", "key-1");
        String base64 = new StringBuilder(text).reverse().toString().replace("(", "/").replace(")", "+");
        // 5 bytes are packed into two words plus one holding the length: 12 bytes out
        assertEquals(12, Base64.decode(base64, Base64.NO_WRAP).length);
        assertEquals(text, XxteaStringDecoder.decode("hello", "key-1"));
        assertNotEquals(text, XxteaStringDecoder.decode("hello", "key-2"));
    }
}
