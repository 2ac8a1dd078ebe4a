package com.sankuai.xm.im;

import android.os.Build;
import android.util.DisplayMetrics;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.base.proto.protosingal.PSettingsReq;
import com.sankuai.xm.im.corp.CorpInfo;
import com.sankuai.xm.login.LoginManager;

import java.util.Locale;

/**
 * The client's settings with the server: on start the device's locale, screen and model are sent
 * (PSettingsReq); and whether the user works in corporation mode.
 */
public class ConfigManager {
    private volatile boolean corporation;

    public void start() {
        PSettingsReq settings = new PSettingsReq();
        settings.timestamp = LoginManager.getInstance().correctTime(System.currentTimeMillis());
        settings.locale = Locale.getDefault().toString();
        DisplayMetrics metrics = IMClient.getInstance().getContext().getResources().getDisplayMetrics();
        settings.widthCode = (short) metrics.widthPixels;
        settings.heightCode = (short) metrics.heightPixels;
        settings.model = Build.MODEL;
        settings.brand = Build.BRAND;
        LoginManager.getInstance().send(settings.encode());
    }

    /**
     * True when uid has a corp other than noCorpId stored on this device, else fallback.
     */
    public boolean isCorporation(long uid, boolean fallback, int noCorpId) {
        int corpId = BaseManager.getSharedPreferences().getInt("CORP_ID_KEY_" + uid, CorpInfo.NO_BIND_CORP_ID);
        return corpId != CorpInfo.NO_BIND_CORP_ID && corpId != noCorpId || fallback;
    }

    /**
     * @param persist also keep it for the next start
     */
    public void setCorporation(boolean corporation, boolean persist) {
        this.corporation = corporation;
        if (persist) {
            BaseManager.applyEditor(BaseManager.getSharedPreferences().edit().putBoolean("im_corporation", corporation));
        }
    }

    public void reset() {
        corporation = false;
    }
}
