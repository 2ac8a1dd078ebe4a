package com.sankuai.xm.base.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.base.proto.protobase.CrcPacket;
import com.sankuai.xm.base.proto.protosingal.PLoginReq;
import com.sankuai.xm.base.proto.protosingal.PLongPairPacket;
import com.sankuai.xm.base.proto.syncread.SyncReadRequest;
import com.sankuai.xm.protobase.utils.AesCtrCipher;
import com.sankuai.xm.protobase.utils.Rc4Cipher;

import org.junit.Test;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PacketTest {

    @Test
    public void loginRequestCarriesAValidCrcHeader() {
        PLoginReq req = new PLoginReq();
        req.uid = 77L;
        req.cookie = "c\u00f6okie";
        req.setAppId((short) 5);
        byte[] bytes = req.encode();
        CrcPacket.Header2 header = CrcPacket.parseHeader(bytes);
        assertEquals(196719, header.uri);
        assertEquals(bytes.length, header.length);
        assertEquals(5, header.appId);
        assertTrue(header.requestSeq > 0);
        assertTrue(CrcPacket.isValid(bytes));
        bytes[30] ^= 1;
        assertFalse(CrcPacket.isValid(bytes));
    }

    @Test
    public void packetsDecodeWhatTheyEncode() {
        PLongPairPacket pair = new PLongPairPacket();
        pair.firstValue = Long.MAX_VALUE;
        pair.secondValue = -3L;
        PLongPairPacket back = new PLongPairPacket();
        back.decode(pair.encode());
        assertEquals(Long.MAX_VALUE, back.firstValue);
        assertEquals(-3L, back.secondValue);

        SyncReadRequest sync = new SyncReadRequest();
        sync.setChunks(new byte[][]{{1, 2}, {}, new byte[600]});
        SyncReadRequest syncBack = new SyncReadRequest();
        syncBack.decode(sync.encode());
        assertEquals(3, syncBack.getChunks().length);
        assertArrayEquals(new byte[]{1, 2}, syncBack.getChunks()[0]);
        assertEquals(600, syncBack.getChunks()[2].length);
    }

    @Test
    public void connectionCiphersKeepTheHeaderAndReverse() {
        PLongPairPacket pair = new PLongPairPacket();
        pair.firstValue = 123456789L;
        byte[] plain = pair.encode();
        AesCtrCipher aes = new AesCtrCipher();
        aes.setKey("0123456789abcdef".getBytes());
        byte[] sealed = aes.encrypt(plain.clone());
        assertArrayEquals(Arrays.copyOf(plain, 24), Arrays.copyOf(sealed, 24));
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, aes.decrypt(sealed));

        Rc4Cipher out = new Rc4Cipher();
        Rc4Cipher in = new Rc4Cipher();
        out.setKey("key".getBytes());
        in.setKey("key".getBytes());
        assertArrayEquals(plain, in.decrypt(out.encrypt(plain.clone())));
    }

    @Test
    public void rc4KeyWithHighBytesGivesTheStandardStream() throws Exception {
        byte[] key = {(byte) 0x83, 0x32, 0x22, 0x77, 0x2a};
        byte[] plain = new PLongPairPacket().encode();
        Cipher standard = Cipher.getInstance("RC4");
        standard.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
        Rc4Cipher rc4 = new Rc4Cipher();
        rc4.setKey(key);
        assertArrayEquals(standard.doFinal(plain), rc4.encrypt(plain.clone()));
    }

    @Test
    public void rc4NewKeyStartsAFreshStream() throws Exception {
        byte[] plain = new PLongPairPacket().encode();
        Rc4Cipher rc4 = new Rc4Cipher();
        rc4.setKey("old session".getBytes());
        rc4.encrypt(plain.clone());
        rc4.setKey("new key".getBytes());
        Cipher standard = Cipher.getInstance("RC4");
        standard.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("new key".getBytes(), "RC4"));
        assertArrayEquals(standard.doFinal(plain), rc4.encrypt(plain.clone()));
    }
}
