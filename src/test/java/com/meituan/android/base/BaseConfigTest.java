package com.meituan.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dianping.mainboard.MainBoard;
import com.meituan.android.base.util.UriUtils;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.android.singleton.NetworkUtils;
import com.meituan.uuid.GetUUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's identity as the start sets it up (context, BaseConfig, MainBoard), and its deep links. */
@RunWith(RobolectricTestRunner.class)
public class BaseConfigTest {

    @Test
    public void startFillsTheSingletonsTheLibrariesRead() {
        assertSame(RuntimeEnvironment.getApplication(), ContextHolder.getContext());
        assertEquals(GetUUID.getInstance().getUUID(RuntimeEnvironment.getApplication()), BaseConfig.uuid);
        assertEquals("mtzp", BaseConfig.channel);
        assertEquals("4.3.1-b22", BaseConfig.getDisplayVersionName());
        assertTrue(BaseConfig.width > 0 && BaseConfig.height > 0);
        assertFalse(BaseConfig.deviceId.isEmpty());
        assertTrue(MainBoard.getInstance().get("networkType") instanceof Integer);
        assertTrue(BaseConfig.appColdBootTime > 0);

        String ua = NetworkUtils.getUserAgent();
        assertTrue(ua, ua.startsWith("AppClient /") && ua.endsWith("-4.3.1-22-" + BaseConfig.deviceId + "-mtzp")
                && ua.contains("-" + BaseConfig.height + "x" + BaseConfig.width + "-"));

        BaseConfig.setStid(null);
        assertEquals("0", BaseConfig.stid);
        BaseConfig.setStid("s1");
        assertEquals("s1", BaseConfig.stid);
        BaseConfig.updatePushToken("tok");
        assertEquals("tok", MainBoard.getInstance().get("pushToken"));
        assertEquals(BaseConfig.uuid, MainBoard.getInstance().getUnionId());
    }

    @Test
    public void deepLinksAreBuiltAndParsed() {
        Intent intent = new UriUtils.Builder(UriUtils.PATH_DEAL).appendId(5).appendParam("stid", "x y").add("from", "feed").toIntent();
        assertEquals("calmeren://www.app.example/deal?id=5&stid=x%20y", intent.getDataString());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        UriUtils.Parser parser = new UriUtils.Parser(intent);
        assertEquals(5, parser.getId());
        assertEquals("x y", parser.getParam("stid"));
        assertEquals("", parser.getParam("none"));
        assertEquals(0, new UriUtils.Parser(new UriUtils.Builder("deal").appendParam("id", "abc").build()).getId());
        assertEquals(UriUtils.CODE_DEAL_LIST, new UriUtils.Parser(new UriUtils.Builder(UriUtils.PATH_HOMEINN_REVERVE_INFO).build()).getMatchCode());
    }
}
