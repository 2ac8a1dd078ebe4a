/*
 * Reads the serving cell, the neighbouring cells and the last network-based location from
 * Android's telephony and location services, each behind a location-permission check.
 * collectCellInfo builds a list holding at most one CellInfo from the current GSM or CDMA cell
 * location, and getCellInfoJson serializes that list with Gson. getNeighboringCellInfo and
 * getLocationString format their results as pipe-delimited strings and return an empty string when
 * permission or the system service is missing. The methods share no state and can be called in any
 * order.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.google.gson.Gson;
import com.meituan.android.common.dfingerprint.collection.models.CellInfo;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.common.utils.mtguard.Permissions;

import java.util.ArrayList;
import java.util.List;

public class CellLocationUtils {

    /**
     * The result is "[]" when collectCellInfo gathers nothing and a one-element JSON array
     * otherwise.
     */
    public static String getCellInfoJson(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cellInfo = collectCellInfo(manager, context);
        return new Gson().toJson(cellInfo);
    }

    @SuppressLint("MissingPermission")
    public static List<CellInfo> collectCellInfo(TelephonyManager tm, Context context) {
        final List<CellInfo> cellInfoList = new ArrayList<>();
        // Either coarse or fine location permission is enough; without one of them, or without a
        // telephony manager, the caller gets an empty list rather than null.
        if ( tm == null || !(Permissions.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, context) || Permissions.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, context))) {
            return cellInfoList;
        }

        // Only GSM and CDMA locations are handled; any other type, or a null location, fails both
        // instanceof tests and the empty list is returned.
        CellLocation location = tm.getCellLocation();
        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
            // A non-empty operator string is required because MCC and MNC are cut from it: the
            // first three characters give the MCC and the next two the MNC.
            if (gsmCellLocation == null || tm.getNetworkOperator() == null || tm.getNetworkOperator().length() == 0) {
                return cellInfoList;
            }

            final CellInfo cellInfo = new CellInfo();
            try {
                // Example: operator "46001" gives MCC 460 and MNC 1. A string shorter than five
                // characters or with non-digits makes substring or parseInt throw, and the catch
                // replaces both values, even an MCC already parsed.
                cellInfo.setMcc(Integer.parseInt(tm.getNetworkOperator().substring(0, 3)));
                cellInfo.setMnc(Integer.parseInt(tm.getNetworkOperator().substring(3, 5)));
            } catch (Throwable e) {
                // The fallback sets MCC to 460 and MNC from the network type: 0 for GPRS or EDGE,
                // and 1 for every other type, since the UMTS and HSPA labels share the default
                // branch.
                cellInfo.setMcc(460);

                // 没有获取到MCC & MNC，根据网络类型判断MNC
                switch (tm.getNetworkType()){
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        cellInfo.setMnc(0);
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    default:
                        cellInfo.setMnc(1);
                        break;
                }
            }

            String mNetworkType;
            // The label is "gsm" only for GPRS and EDGE; every other network type falls to the
            // default branch and is labelled "wcdma".
            switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    mNetworkType = "gsm";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                default:
                    mNetworkType = "wcdma";
            }
            cellInfo.setCid(gsmCellLocation.getCid());
            cellInfo.setLac(gsmCellLocation.getLac());
            cellInfo.setNetworkType(mNetworkType);
            cellInfoList.add(cellInfo);
        } else if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
            if (cdmaCellLocation == null || tm.getNetworkOperator() == null || tm.getNetworkOperator().length() == 0) {
                return cellInfoList;
            }

            final CellInfo cellInfo = new CellInfo();
            try {
                // For CDMA only the MCC comes from the operator string, with 460 used when fewer
                // than three characters or non-digits make parsing fail.
                cellInfo.setMcc(Integer.parseInt(tm.getNetworkOperator().substring(0, 3)));
            } catch (Throwable e) {
                cellInfo.setMcc(460);
            }
            // CDMA identifiers are mapped onto the GSM-shaped model: base station id into cid,
            // network id into lac and system id into mnc.
            cellInfo.setCid(cdmaCellLocation.getBaseStationId());
            cellInfo.setLac(cdmaCellLocation.getNetworkId());
            cellInfo.setMnc(cdmaCellLocation.getSystemId());
            cellInfo.setNetworkType("cdma");
            cellInfoList.add(cellInfo);
        }

        return cellInfoList;
    }

    /**
     * 获取临基站
     */
    @SuppressLint("MissingPermission")
    public static String getNeighboringCellInfo(Context context) {

        if(null == context){
            return "";
        }
        // Unlike collectCellInfo, only the coarse permission is accepted here; fine permission
        // alone yields "".
        if (!Permissions.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, context)){
            return "";
        }

        String ret = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null == tm) {
                return "";
            }

            List<NeighboringCellInfo> neighboringCellInfoList = tm.getNeighboringCellInfo();
            if (null != neighboringCellInfoList && neighboringCellInfoList.size() > 0) {
                StringBuilder builder = new StringBuilder("");
                // Each neighbour is written as "lac:L,cid:C,rssi:R|".
                for (NeighboringCellInfo n : neighboringCellInfoList) {
                    builder.append("lac:").append(n.getLac()).append(",");
                    builder.append("cid:").append(n.getCid()).append(",");
                    builder.append("rssi:").append(n.getRssi()).append("|");

                }
                // Cutting the last character drops the trailing "|", so two neighbours give
                // "lac:1,cid:2,rssi:3|lac:4,cid:5,rssi:6"; the size check above keeps the builder
                // non-empty here.
                ret = ret + builder.substring(0, builder.length() - 1);
            }
        } catch (Throwable e) {
            // ret is assigned only after the whole loop, so a failure part-way still returns "".
            MTGuardLog.error(e);
        }

        return ret;
    }

    /**
     * 获取经纬度
     */
    @SuppressLint("MissingPermission")
    public static String getLocationString(Context context) {
        String locationStr = "";
        try {
            // At least one of coarse or fine permission is required.
            if (!Permissions.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, context) && !Permissions.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, context)) {
                return locationStr;
            }
            LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return locationStr;
            }

            // Only the network provider's cached fix is read and no new fix is requested; with no
            // cached fix the result is "0.0|0.0" rather than "". Example: latitude 31.2 and
            // longitude 121.5 give "31.2|121.5".
            Location curLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            double lat = 0.0;
            double lon = 0.0;
            if (null != curLocation) {
                lat = curLocation.getLatitude();
                lon = curLocation.getLongitude();
            }
            locationStr = lat + "|" + lon;
        } catch (Throwable e) {
            // locationStr is set only after every call succeeds, so any exception leaves the "" it
            // started with.
            MTGuardLog.error(e);
        }

        return locationStr;
    }
}
