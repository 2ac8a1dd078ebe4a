/*
 * Turns the telephony service's current cell location into a list of at most one CellInfo, gsm or
 * cdma, and writes cells into the "cell_towers" array of a request. getCellInfos also tracks when
 * the serving cell last changed. That state lives in the instance, so getLastChangeTime only
 * reflects changes seen by repeated getCellInfos calls on the same instance. putCellInfo first
 * checks hasValidCell, which looks at the first cell only.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the serving cell from the telephony service and writes it into a locate request.
 */
public class CellInfoProvider {
    private final TelephonyManager telephonyManager;
    private String lastCellKey;
    /**
     * Starts at construction time; the first getCellInfos that finds a cell moves it again, since
     * lastCellKey is still null.
     */
    private long lastChangeTime = SystemClock.elapsedRealtime();

    public CellInfoProvider(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    public List<CellInfo> getCellInfos() {
        List<CellInfo> list = new ArrayList<>();
        CellLocation location = telephonyManager.getCellLocation();
        CellInfo info = new CellInfo();
        // Any other cell location, including null, returns an empty list, which hasValidCell
        // treats as no cell.
        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) location;
            info.radioType = "gsm";
            info.lac = gsm.getLac();
            info.cid = gsm.getCid();
            String operator = telephonyManager.getNetworkOperator();
            // The operator string is the 3-digit MCC followed by the MNC, so "12345" gives mcc 123
            // and mnc 45. An empty or shorter string leaves both at 0.
            if (!TextUtils.isEmpty(operator) && operator.length() >= 5) {
                info.mcc = Long.parseLong(operator.substring(0, 3));
                info.mnc = Long.parseLong(operator.substring(3));
            }
        } else if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) location;
            info.radioType = "cdma";
            info.systemId = cdma.getSystemId();
            info.networkId = cdma.getNetworkId();
            info.baseStationId = cdma.getBaseStationId();
        } else {
            return list;
        }
        list.add(info);
        // A key different from the last one means a new serving cell, and lastChangeTime moves to
        // now, counted in elapsed time since boot.
        String key = info.radioType + info.lac + "#" + info.cid + "#" + info.baseStationId;
        if (!key.equals(lastCellKey)) {
            lastCellKey = key;
            lastChangeTime = SystemClock.elapsedRealtime();
        }
        return list;
    }

    /**
     * psc and rnc of the serving cell; not reported by the telephony service here.
     */
    public String[] getCellIds() {
        return new String[]{"0", "0"};
    }

    public long getLastChangeTime() {
        return lastChangeTime;
    }

    /**
     * A gsm cell needs positive lac and cid, and a cdma cell a positive base station id. Anything
     * else, an empty list included, is invalid: gsm with lac 0 fails.
     */
    public boolean hasValidCell(List<CellInfo> cells) {
        if (cells == null || cells.isEmpty()) {
            return false;
        }
        CellInfo cell = cells.get(0);
        if ("gsm".equals(cell.radioType)) {
            return cell.lac > 0 && cell.cid > 0;
        }
        return "cdma".equals(cell.radioType) && cell.baseStationId > 0;
    }

    /**
     * When the first cell is invalid it returns false and leaves holder untouched. Otherwise it
     * writes every cell: gsm ones with mcc/mnc/lac/cid, all others with sid/nid/bid, plus rss,
     * which getCellInfos never sets and so stays 0.
     */
    public boolean putCellInfo(JSONObject holder, List<CellInfo> cells) throws JSONException {
        if (!hasValidCell(cells)) {
            return false;
        }
        JSONArray towers = new JSONArray();
        for (CellInfo cell : cells) {
            JSONObject tower = new JSONObject();
            tower.put("radio_type", cell.radioType);
            if ("gsm".equals(cell.radioType)) {
                tower.put("mcc", cell.mcc);
                tower.put("mnc", cell.mnc);
                tower.put("lac", cell.lac);
                tower.put("cid", cell.cid);
            } else {
                tower.put("sid", cell.systemId);
                tower.put("nid", cell.networkId);
                tower.put("bid", cell.baseStationId);
            }
            tower.put("rss", cell.rssi);
            towers.put(tower);
        }
        holder.put("cell_towers", towers);
        return true;
    }
}
