package com.sankuai.android.spawn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.android.common.locate.LocateService;
import com.meituan.android.common.locate.locator.LocationListener;
import com.sankuai.android.spawn.base.BaseActivity;
import com.sankuai.android.spawn.locate.CellWifiCollector;
import com.sankuai.android.spawn.locate.LocationCache;
import com.sankuai.model.userlocked.UserLockedErrorException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The spawn base screen, the location cache and the cell/Wi-Fi snapshot. */
@RunWith(RobolectricTestRunner.class)
public class SpawnBaseTest {

    public static class Screen extends BaseActivity {
        void lockedOut(Exception e) {
            handleException(e);
        }

        void rightButton(View.OnClickListener l) {
            addActionBarRightButton("Edit", l);
        }
    }

    @Test
    public void baseScreenShowsSnackbarSwallowsMenuAndGoesBackOnHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Screen.class)
                .putExtra(BaseActivity.SNACKBAR_MESSAGE, "Saved").putExtra(BaseActivity.SNACKBAR_MESSAGE_TIME, 1000);
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class, intent).setup();
        Screen screen = controller.get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals("Saved", ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());

        boolean[] clicked = {false};
        screen.rightButton(v -> clicked[0] = true);
        Button button = screen.getSupportActionBar().getCustomView().findViewById(R.id.text);
        assertEquals("Edit", button.getText().toString());
        button.performClick();
        assertTrue(clicked[0]);

        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(screen.isFinishing());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onlyUserLockedErrorsAreShownToTheUser() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.lockedOut(new java.io.IOException("timeout"));
        assertNull(ShadowDialog.getLatestDialog());
        screen.lockedOut(new UserLockedErrorException(402, "账号已被锁定"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void locationCacheKeepsTheNewestFix() {
        List<LocationListener> listeners = new ArrayList<>();
        LocationCache cache = new LocationCache(new LocateService() {
            public void start() {
            }

            public void stop() {
            }

            public void addListener(LocationListener listener) {
                listeners.add(listener);
            }

            public void setDistanceFilter(float distance) {
            }

            public void setMinTime(long time) {
            }
        });
        assertNull(cache.getLocation());
        Location fix = new Location("gps");
        fix.setLatitude(39.9);
        listeners.get(0).onLocationGot(fix);
        listeners.get(0).onLocationGot(null);
        assertEquals(39.9, cache.getLocation().getLatitude(), 0);
    }

    @Test
    public void snapshotNeedsLocationPermissionsAndKeepsFiveStrongestMacs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            ScanResult r = new ScanResult();
            r.BSSID = i == 6 ? null : "00:00:00:00:00:0" + i;
            r.level = -90 + i * 5;
            results.add(r);
        }
        shadowOf(wifi).setScanResults(results);

        JSONObject denied = new JSONObject(new CellWifiCollector(app).getCellWifiJson());
        assertEquals(0, denied.getJSONArray("macs").length());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        JSONObject json = new JSONObject(new CellWifiCollector(app).getCellWifiJson());
        assertEquals("[\"00:00:00:00:00:05\",\"00:00:00:00:00:04\",\"00:00:00:00:00:03\",\"00:00:00:00:00:02\","
                + "\"00:00:00:00:00:01\"]", json.getJSONArray("macs").toString());
        assertTrue(json.has("time"));
    }
}
