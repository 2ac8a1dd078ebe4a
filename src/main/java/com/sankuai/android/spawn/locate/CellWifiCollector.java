/*
 * Gathers a one-off snapshot of the device's serving and neighbouring cell towers and the BSSIDs
 * of up to five of the strongest Wi-Fi access points, then renders it as a JSON string.
 * getCellWifiJson calls collectSnapshot, which stamps the time, reads cells from the telephony
 * service, drops records with a -1 area or cell id, and then reads Wi-Fi scan results. toJson
 * turns the resulting Snapshot into an object with "time", "cells" and "macs". Reading cells and
 * Wi-Fi both require the coarse and fine location permissions; without them the lists come back
 * empty rather than failing.
 */
package com.sankuai.android.spawn.locate;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellWifiCollector {
	private Context context;
	private TelephonyManager telephonyManager;
	private WifiManager wifiManager;

	/**
	 * Both system services are fetched once here; either may be null, and each is checked before
	 * use.
	 */
	public CellWifiCollector(Context context) {
		this.context = context;
		this.telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Any exception from collection or serialization is printed and swallowed, so callers get an
	 * empty string instead of an exception.
	 */
	public String getCellWifiJson() {
		String json = "";
		try {
			json = toJson(collectSnapshot());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private String toJson(Snapshot snapshot) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("time", snapshot.timestamp);

		JSONArray cells = new JSONArray();
		if (null != snapshot.cells) {
			for (CellRecord cellRecord : snapshot.cells) {
				JSONObject cell = new JSONObject();
				cell.put("mcc", cellRecord.mcc);
				cell.put("mnc", cellRecord.mnc);
				cell.put("lac", cellRecord.lac);
				cell.put("cid", cellRecord.cid);
				// "rt" holds the numeric code from getNetworkType, not the radioType string.
				cell.put("rt", cellRecord.getNetworkType());
				cells.put(cell);
			}
		}
		json.put("cells", cells);

		json.put("macs", new JSONArray(snapshot.macs));

		return json.toString();
	}

	/**
	 * Cell failures are caught here so that Wi-Fi collection still runs; on failure cells stays an
	 * empty list, which gives an empty "cells" array.
	 */
	public Snapshot collectSnapshot() {
		Snapshot snapshot = new Snapshot();
		snapshot.timestamp = System.currentTimeMillis();

		List<CellRecord> cells = new ArrayList<CellRecord>();
		try {
			cells = collectCells();
		} catch (Exception e) {
			e.printStackTrace();
		}

		snapshot.cells = filterValidCells(cells);
		snapshot.macs = collectWifiBssids();

		return snapshot;
	}

	private List<CellRecord> collectCells() {
		final int UNKOWN_MCC_MNC = 0;
		final int MICRO_MOBILE = 460;
		final int MICRO_MOBILE_86 = 1;

		List<CellRecord> cells = new ArrayList<CellRecord>();

		// The value 0 means granted, and both permissions are required; otherwise, or with no
		// telephony service, the empty list is returned.
		if (telephonyManager != null
				&& (ContextCompat.checkSelfPermission(context,
						"android.permission.ACCESS_COARSE_LOCATION") == 0
						&& ContextCompat.checkSelfPermission(context,
								"android.permission.ACCESS_FINE_LOCATION") == 0)) {
			CellRecord c1 = new CellRecord();
			if (telephonyManager.getCellLocation() instanceof GsmCellLocation) {
				GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager
						.getCellLocation();
				if (gsmCellLocation != null
						&& telephonyManager.getNetworkOperator() != null
						&& telephonyManager.getNetworkOperator().length() != 0) {
					String temp;

					int mcc = MICRO_MOBILE;
					int mnc = UNKOWN_MCC_MNC;
					// The first three characters of the operator string parse as mcc and the next
					// two as mnc, so "46001" gives 460 and 1.
					try {
						mcc = Integer.parseInt(telephonyManager
								.getNetworkOperator().substring(0, 3));
						mnc = Integer.parseInt(telephonyManager
								.getNetworkOperator().substring(3, 5));
					} catch (Exception e) {
						// If either parse fails, mcc falls back to 460, even if it had already
						// parsed; mnc stays 0 on GPRS or EDGE and becomes 1 on any other network
						// type.
						mcc = MICRO_MOBILE;
						switch (telephonyManager.getNetworkType()) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
							break;
						default:
							mcc = MICRO_MOBILE;
							mnc = MICRO_MOBILE_86;
						}

					}

					// GPRS and EDGE are labelled "gsm"; every other type on a GSM-style location,
					// including unknown, is labelled "wcdma".
					switch (telephonyManager.getNetworkType()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
						temp = "gsm";
						break;
					default:
						temp = "wcdma";
					}

					c1.cid = gsmCellLocation.getCid();
					c1.mcc = mcc;
					c1.mnc = mnc;
					c1.lac = gsmCellLocation.getLac();
					c1.radioType = temp;
					c1.time = System.currentTimeMillis();
					cells.add(c1);

					// Neighbours inherit the serving cell's mcc, mnc and radio label; only cid,
					// lac and signal are read from each NeighboringCellInfo.
					List<NeighboringCellInfo> infos = telephonyManager
							.getNeighboringCellInfo();
					if (infos != null) {
						for (NeighboringCellInfo neighboringCellInfo : infos) {
							CellRecord c2 = new CellRecord();
							c2.cid = neighboringCellInfo.getCid();
							c2.mcc = mcc;
							c2.mnc = mnc;
							c2.lac = neighboringCellInfo.getLac();
							c2.radioType = temp;
							// Converts the reported ASU value to dBm, so ASU 20 gives 20*2-113 =
							// -73.
							c2.rssi = neighboringCellInfo.getRssi() * 2 - 113;
							c2.time = System.currentTimeMillis();

							cells.add(c2);
						}
					}
				}
			} else if (telephonyManager.getCellLocation() instanceof CdmaCellLocation) {
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) telephonyManager
						.getCellLocation();
				if (cdmaCellLocation == null
						|| telephonyManager.getNetworkOperator() == null
						|| telephonyManager.getNetworkOperator().length() == 0) {
					return cells;
				}

				int mcc = MICRO_MOBILE;
				try {
					// The first three digits of the operator string are the mcc, so "46003" gives 460.
					mcc = Integer.parseInt(telephonyManager
							.getNetworkOperator().substring(0, 3));
				} catch (Exception e) {
					mcc = MICRO_MOBILE;
				}

				// CDMA values go into the GSM-named fields: base station id as cid, system id as
				// mnc and network id as lac. No neighbours are collected for CDMA.
				c1.cid = cdmaCellLocation.getBaseStationId();
				c1.mcc = mcc;
				c1.mnc = cdmaCellLocation.getSystemId();
				c1.lac = cdmaCellLocation.getNetworkId();
				c1.radioType = "cdma";
				c1.time = System.currentTimeMillis();

				cells.add(c1);
			}
		}

		return cells;
	}

	/**
	 * Returns null only for null input; a record whose lac or cid is -1 is dropped, so lac 4100
	 * with cid -1 is excluded.
	 */
	private List<CellRecord> filterValidCells(List<CellRecord> cells) {
		List<CellRecord> validCells = null;

		if (cells == null) {
			return validCells;
		}

		validCells = new ArrayList<CellRecord>();
		for (CellRecord cell : cells) {
			if (-1 != cell.lac && -1 != cell.cid) {
				validCells.add(cell);
			}
		}

		return validCells;
	}

	private List<String> collectWifiBssids() {
		List<String> macs = new ArrayList<String>();

		if (wifiManager != null) {
			List<ScanResult> results = null;

			if (ContextCompat.checkSelfPermission(context,
						"android.permission.ACCESS_COARSE_LOCATION") == 0
						&& ContextCompat.checkSelfPermission(context,
								"android.permission.ACCESS_FINE_LOCATION") == 0) {
				results = wifiManager.getScanResults();
			}

			if (results != null && !results.isEmpty()) {
				// Sorts the scan list in place by descending level, so a -45 entry comes before a
				// -70 one.
				Collections.sort(results, new Comparator<ScanResult>() {
					public int compare(ScanResult object1, ScanResult object2) {
						return object2.level - object1.level;
					}
				});
				// 取信号最强的前5个mac
				int numOfMacs = 0;
				// Entries with a null BSSID are skipped and don't count, so the list ends with at
				// most five non-null addresses.
				for (ScanResult result : results) {
					if (result.BSSID != null) {
						macs.add(result.BSSID);
						numOfMacs++;
					}
					if (numOfMacs >= 5) {
						break;
					}
				}
			}
		}
		return macs;
	}

	/**
	 * timestamp is package-private; cells is null only if filterValidCells receives null.
	 */
	public static class Snapshot {
		long timestamp;
		public List<CellRecord> cells;
		public List<String> macs;
	}

	public static class CellRecord {
		public int mcc;
		public int mnc;
		public int lac;
		public int cid;
		public long time;
		public int rssi;
		public String radioType;

		/**
		 * "cdma" gives 2 whatever the mnc; otherwise mnc 1 gives 3 and any other value gives 1, so
		 * "wcdma" with mnc 0 yields 1.
		 */
		public int getNetworkType() {
			int t = 1;
			if ("cdma".equals(radioType)) {
				t = 2;
			} else if (mnc == 1) {
				t = 3;
			}
			return t;
		}
	}
}
