package com.meituan.android.mtnb.basicBusiness.core;

import android.app.Activity;

import com.calmeren.mtzp.service.location.LocationCache;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.meituan.android.mtnb.JsBridge;
import com.meituan.android.mtnb.account.AbstractLoginCommand;
import com.meituan.android.mtnb.account.GetUserInfoCommand;
import com.meituan.android.mtnb.geo.OnGetCityListener;

/**
 * webviewInit for this app: the token of the logged-in user and the chosen city come from the
 * page's Activity or the bridge's listeners, the uuid and the location from the app.
 */
public class WebviewInitCommand extends AbstractWebviewInitCommand {

    @Override
    protected String getLoginToken() {
        JsBridge bridge = getJsBridge();
        if (bridge == null) {
            return null;
        }
        Activity activity = bridge.getActivity();
        GetUserInfoCommand.UserInfoListener listener = activity instanceof GetUserInfoCommand.UserInfoListener
                ? (GetUserInfoCommand.UserInfoListener) activity : bridge.getUserInfoListener();
        AbstractLoginCommand.UserInfoResponse user = listener == null ? null : listener.getUserInfo();
        return user == null ? null : user.getToken();
    }

    @Override
    protected String getUuid() {
        return DeviceInfo.getUuid();
    }

    @Override
    protected void addCityListener(CityListener cityListener) {
        JsBridge bridge = getJsBridge();
        if (bridge == null) {
            return;
        }
        OnGetCityListener city = bridge.getActivity() instanceof OnGetCityListener
                ? (OnGetCityListener) bridge.getActivity() : bridge.getCityListener();
        if (city != null) {
            cityListener.onHaveCity(city.getCurCityId());
        }
    }

    @Override
    protected void addLocationListener(LocationListener locationListener) {
        locationListener.onLocationGot(LocationCache.getInstance().getLocation());
    }
}
