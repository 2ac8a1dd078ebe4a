/*
 * Parses a CRC-framed login response. After the header the body is resCode, uid, cookie,
 * lastDeviceData, alToken and a short-to-int map, in that order, the same layout PLoginByUidRes
 * reads. It overrides only decode.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

import java.util.HashMap;
import java.util.Map;

public class PLoginResBase extends CrcPacket {
    public int resCode = 0;
    public long uid = 0;
    public String cookie = null;
    public String lastDeviceData = null;
    public String alToken = null;
    public HashMap<Short, Integer> extras = null;

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        resCode = readInt();
        uid = readLong();
        cookie = readString();
        lastDeviceData = readString();
        alToken = readString();
        Map<Short, Integer> map = readMap(Short.valueOf((short)0), Integer.valueOf(0));
        // extras keeps its null default when readMap returns null.
        if(map != null) {
            extras = (HashMap<Short, Integer>) map;
        }
    }
}
