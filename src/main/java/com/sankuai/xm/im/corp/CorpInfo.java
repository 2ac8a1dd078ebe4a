/*
 * Pairs a tenant id with a tenant name, which are set once through create since there are no
 * setters; equality and hash use the id alone.
 */
package com.sankuai.xm.im.corp;

public class CorpInfo {
    public static final int NO_BIND_CORP_ID = -1;

    private int corpId;
    private String corpName;

    public static CorpInfo create(int corpId, String corpName) {
        CorpInfo corpInfo = new CorpInfo();
        corpInfo.corpId = corpId;
        corpInfo.corpName = corpName;
        return corpInfo;
    }

    public int getCorpId() {
        return corpId;
    }

    public String getCorpName() {
        return corpName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CorpInfo corpInfo = (CorpInfo) o;

        // The name is ignored here, so two infos with the same id but different names are equal.
        return corpId == corpInfo.corpId;
    }

    @Override
    public int hashCode() {
        return corpId;
    }
}
