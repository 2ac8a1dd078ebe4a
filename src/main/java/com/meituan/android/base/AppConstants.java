/*
 * Holds shared constants: one Gson instance from the provider, a currency symbol built from a char
 * code, and package names of two map apps.
 */
package com.meituan.android.base;

import com.google.gson.Gson;
import com.sankuai.meituan.model.GsonProvider;

public interface AppConstants {

    Gson gson = GsonProvider.getInstance().get();

    String yenSymbol = String.valueOf((char) 165);

    String[] mapAppPackages = new String[]{"com.google.android.apps.maps", "com.baidu.BaiduMap"};

}
