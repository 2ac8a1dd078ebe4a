/*
 * Implements the RC4 stream cipher. setKey runs the key schedule that permutes the 256-entry
 * state. Each encrypt or xorPacket call then keeps generating keystream from the saved indices and
 * XORs it into the data in place. XOR with the same keystream undoes itself, so decrypt just calls
 * encrypt. All calls on one instance advance a single shared stream.
 */
package com.sankuai.xm.protobase.utils;

import com.sankuai.xm.login.net.mempool.heap.HeapBuffer;

public class Rc4Cipher implements Crypto {
    private int iIndex = 0;
    private int jIndex = 0;
    private int[] sBox = new int[256];
    private int keyLength;
    private int[] keyBuffer = new int[256];

    @Override
    public Object processObject(Object o) {
        return encryptPacket((HeapBuffer) o);
    }

    @Override
    public void setKey(byte[] key){
        int i;
        int j;

        // Keys shorter than 1 byte or longer than 256 bytes are ignored, and the previous state
        // stays in use.
        if (key.length < 1 || key.length > 256)
            return;

        keyLength = key.length;
        iIndex = jIndex = 0;

        for (i = 0; i < 256; i++) {
            sBox[i] = i;
            // The key repeats to fill 256 slots, so with a 5-byte key slot 7 takes key[2]. The
            // mask turns signed bytes into 0..255.
            keyBuffer[i] = key[i % keyLength] & 0xFF;
        }
        for (i = j = 0; i < 256; i++) {
            j = (j + sBox[i] + keyBuffer[i]) % 256;
            int t = sBox[i]; //swap(i,j)
            sBox[i] = sBox[j];
            sBox[j] = t;
        }
    }

    @Override
    public byte[] encrypt(byte[] arr){
        if (arr == null)
            return arr;

        int l = arr.length;
        int i = iIndex;
        int j = jIndex;
        for (int b = 0; b < l; b++) {
            i = (i + 1) & 0xFF;
            j = (j + sBox[i]) & 0xFF;
            int t = sBox[i]; //swap(i,j)
            sBox[i] = sBox[j];
            sBox[j] = t;
            int rand = sBox[(sBox[i] + sBox[j]) & 0xFF];
            arr[b] ^= rand;
        }

        // Saving the indices lets the next call continue the stream instead of restarting it.
        iIndex = i;
        jIndex = j;
        return arr;
    }

    public HeapBuffer xorPacket(HeapBuffer pkt) {
        int i = iIndex;
        int j = jIndex;
        int l = pkt.remaining();
        for (int b = 0; b < l; b++) {
            i = (i + 1) & 0xFF;
            j = (j + sBox[i]) & 0xFF;
            int t = sBox[i]; //swap(i,j)
            sBox[i] = sBox[j];
            sBox[j] = t;
            int rand = sBox[(sBox[i] + sBox[j]) & 0xFF];
            pkt.setByte(b, (byte) (pkt.getByte(b) ^ rand));
        }

        iIndex = i;
        jIndex = j;
        return pkt;
    }

    @Override
    public byte[] decrypt(byte[] arr) {
        return encrypt(arr);
    }

    public HeapBuffer encryptPacket(HeapBuffer pkt) {
        return xorPacket(pkt);
    }

    @Override
    public boolean needsRekey() {
        return false;
    }
}
