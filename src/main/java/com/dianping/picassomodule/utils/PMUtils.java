package com.dianping.picassomodule.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.picasso.PicassoEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the module framework: colors, dp sizes, module keys, statistics labs and the
 * conversions of module JSON.
 */
public class PMUtils {
    /** The height (dp) of the page's title bar. */
    private static final int TITLE_BAR_HEIGHT = 50;

    /** "#RRGGBB" or "#AARRGGBB"; Integer.MAX_VALUE when the text is no color. */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Integer.MAX_VALUE;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** The color as a drawable; null when the text is no color. */
    public static ColorDrawable parseColorDrawable(String color) {
        int value = parseColor(color);
        return value == Integer.MAX_VALUE ? null : new ColorDrawable(value);
    }

    /** {startColor, endColor, orientation (ordinal of GradientDrawable.Orientation)}. */
    public static GradientDrawable createGradientDrawable(JSONObject info) {
        if (info == null) {
            return null;
        }
        int start = parseColor(info.optString("startColor"));
        int end = parseColor(info.optString("endColor"));
        GradientDrawable.Orientation[] orientations = GradientDrawable.Orientation.values();
        int orientation = info.optInt("orientation");
        GradientDrawable drawable = new GradientDrawable(orientation >= 0 && orientation < orientations.length
                ? orientations[orientation] : GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{start == Integer.MAX_VALUE ? Color.TRANSPARENT : start, end == Integer.MAX_VALUE ? Color.TRANSPARENT : end});
        return drawable;
    }

    public static int dip2pxCut(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dipCut(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    public static int getTitleBarHeight() {
        return TITLE_BAR_HEIGHT;
    }

    public static boolean isPad(Context context) {
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The app is a dianping client (its own schemes and art); else a meituan one. */
    public static boolean isDP() {
        Context context = PicassoEnvironment.globalContext;
        return context != null && context.getPackageName().startsWith("com.dianping");
    }

    public static boolean isMT() {
        return !isDP();
    }

    /** The width (dp) left of {@code width} after the "marginInfo" of the view. */
    public static int calInputWidthByMargin(int width, JSONObject viewInfo) {
        JSONObject margin = viewInfo == null ? null : viewInfo.optJSONObject("marginInfo");
        return margin == null ? width : width - margin.optInt("leftMargin") - margin.optInt("rightMargin");
    }

    public static int calInputHeightByMargin(int height, JSONObject viewInfo) {
        JSONObject margin = viewInfo == null ? null : viewInfo.optJSONObject("marginInfo");
        return margin == null ? height : height - margin.optInt("topMargin") - margin.optInt("bottomMargin");
    }

    /** The view cell type of a cell "type" (a scroll cell by its "scrollStyle"). */
    public static int changeCellType(int type, int scrollStyle) {
        PMConstant.PicassoModuleCellType[] types = PMConstant.PicassoModuleCellType.values();
        PMConstant.PicassoModuleViewCellType viewType;
        switch (type >= 0 && type < types.length ? types[type] : PMConstant.PicassoModuleCellType.PicassoModuleCellTypeNormal) {
            case PicassoModuleCellTypeGrid:
                viewType = PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeGrid;
                break;
            case PicassoModuleCellTypeScroll:
                viewType = scrollStyle == PMConstant.ScrollStyle.Normal.ordinal()
                        ? PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeScrollNormal
                        : PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeScrollViewPager;
                break;
            case PicassoModuleCellTypeTab:
                viewType = PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeTab;
                break;
            case PicassoModuleCellTypeHoverTop:
                viewType = PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverTop;
                break;
            case PicassoModuleCellTypeHoverBottom:
                viewType = PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverBottom;
                break;
            case PicassoModuleCellTypeWaterFall:
                viewType = PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeWaterFall;
                break;
            default:
                viewType = PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeNormal;
        }
        return viewType.ordinal();
    }

    /** "loadingStatus" (PMConstant.LoadingStatus ordinal) as the cell's loading status. */
    public static CellStatus.LoadingStatus changeLoadingStatus(int status) {
        if (status == PMConstant.LoadingStatus.Loading.ordinal()) {
            return CellStatus.LoadingStatus.LOADING;
        } else if (status == PMConstant.LoadingStatus.Fail.ordinal()) {
            return CellStatus.LoadingStatus.FAILED;
        }
        return CellStatus.LoadingStatus.DONE;
    }

    /** "loadingMoreStatus" (same numbers) as the status of the load-more footer. */
    public static CellStatus.LoadingMoreStatus changeLoadingMoreStatus(int status) {
        if (status == PMConstant.LoadingStatus.Loading.ordinal()) {
            return CellStatus.LoadingMoreStatus.LOADING;
        } else if (status == PMConstant.LoadingStatus.Fail.ordinal()) {
            return CellStatus.LoadingMoreStatus.FAILED;
        }
        return CellStatus.LoadingMoreStatus.DONE;
    }

    public static List<String> changeJsonArrayToList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int n = 0; n < array.length(); n++) {
                list.add(array.optString(n));
            }
        }
        return list;
    }

    /** The rows of module keys under {@code key}: [["a", "b"], ["c"]]. */
    public static List<ArrayList<String>> changeJsonTwoDimensionData(JSONObject json, String key) {
        List<ArrayList<String>> rows = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array != null) {
            for (int n = 0; n < array.length(); n++) {
                JSONArray row = array.optJSONArray(n);
                if (row != null) {
                    rows.add(new ArrayList<>(changeJsonArrayToList(row)));
                }
            }
        }
        return rows;
    }

    /** The "title" of each entry of "tabConfigs". */
    public static List<String> getTabConfigsTitle(JSONObject info) {
        List<String> titles = new ArrayList<>();
        JSONArray configs = info == null ? null : info.optJSONArray("tabConfigs");
        if (configs != null) {
            for (int n = 0; n < configs.length(); n++) {
                JSONObject config = configs.optJSONObject(n);
                titles.add(config == null ? "" : config.optString("title"));
            }
        }
        return titles;
    }

    /** The lab values of a statistics JSON, each as it is (a nested object stays a JSONObject). */
    public static Map<String, Object> getLabMap(JSONObject lab) {
        if (lab == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = lab.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, lab.opt(key));
        }
        return map;
    }

    /** The "labs" of a statistics info {category, bid, cid, labs}. */
    public static Map<String, Object> getMgeInfoLab(JSONObject mgeInfo) {
        return getLabMap(mgeInfo.optJSONObject("labs"));
    }

    /** The parameter text of a view event: its JSON object, else the text itself. */
    public static Object strToEventParams(String param) {
        if (TextUtils.isEmpty(param)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(param);
        } catch (Exception e) {
            return param;
        }
    }

    /** The context of a module host: a fragment's or an agent's. */
    public static Context getHostContext(Object hostContainer) {
        if (hostContainer instanceof Fragment) {
            return ((Fragment) hostContainer).getContext();
        } else if (hostContainer instanceof HoloAgent) {
            return ((HoloAgent) hostContainer).getContext();
        }
        return null;
    }

    /**
     * The module key of an agent's host name: the page names an agent by its place ("03.005", or
     * "0.1.2.0" for a module inside another module's page) followed by the key of its module.
     */
    public static String getModuleKeyByHostName(String hostName) {
        if (TextUtils.isEmpty(hostName)) {
            return null;
        }
        return hostName.replaceFirst("^(\\d+\\.\\d+\\.)*\\d+\\.\\d+", "");
    }

    public static String getModuleKeyByHoloAgent(HoloAgent agent) {
        return agent == null ? null : getModuleKeyByHostName(agent.getHostName());
    }
}
