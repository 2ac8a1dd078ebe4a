package com.meituan.android.common.dfingerprint.collection.models;

/** The serving cell: country and network codes, cell and area ids, radio type. */
public class CellInfo {
    private int mcc;
    private int mnc;
    private int cid;
    private int lac;
    private String networkType;

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
