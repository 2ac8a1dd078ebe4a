package com.meituan.android.common.locate.provider;

/**
 * One serving cell: gsm cells by mcc/mnc/lac/cid, cdma cells by system/network/base station id.
 */
public class CellInfo {
    public String radioType;
    public long mcc;
    public long mnc;
    public long lac;
    public long cid;
    public long systemId;
    public long networkId;
    public long baseStationId;
    public int rssi;
}
