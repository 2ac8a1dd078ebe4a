/*
 * Launches the splash screen the way the launcher does and checks where it leads once its delay
 * has passed. On first launch it goes to the guide deep link, and once the guide preference is set
 * it goes to the midway screen. When permissions are refused it only finishes. The main looper's
 * clock is moved forward by hand, so the delay is seen as still pending at 1900 ms and as passed
 * by 2000 ms.
 */
package com.calmeren.mtzp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dianping.util.PermissionUtil;
import com.dianping.utils.PreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * The four permissions the splash asks for. The refusal test answers them in this same order.
     */
    private static final String[] ASKED = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchWithPermissionsOpensTheGuide() {
        shadowOf(app).grantPermissions(ASKED);
        SplashScreenActivity splash = launch();

        // At 1900 ms the delayed step has not yet run, so the splash is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        // Another 200 ms brings the clock to 2100 ms, past the delay, so the next screen has been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("jobapp://jobs.shop.example/guide", next.getDataString());
        assertEquals(GuidePageActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchGoesOnToMidway() {
        shadowOf(app).grantPermissions(ASKED);
        // Marking the guide as already shown makes the splash skip it.
        PreferencesUtils.putString(app, "MTZP_GUIDE", "KEY_MTZP_GUIDE_IS_SHOW", "VALUE_MZTP_GUIDE_SHOWED");
        SplashScreenActivity splash = launch();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MidwayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionsEndTheSplash() {
        SplashScreenActivity splash = launch();
        Intent ask = shadowOf(app).getNextStartedActivity();
        // The splash does not ask itself. It starts the helper request activity, and building that
        // activity makes the permission request that is read back below.
        PermissionUtil.RequestActivity dialog = Robolectric.buildActivity(PermissionUtil.RequestActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        // 0 is PERMISSION_GRANTED, so both location permissions are granted while phone state and
        // storage are denied.
        dialog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{0, 0, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // A refusal does not close the splash at once. It closes only after the 2000 ms delay.
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        Intent next;
        // Drains every queued start and allows only permission requests, so no next screen was
        // opened.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next.getAction());
        }
    }

    private SplashScreenActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Also confirms through the manifest that the splash is the launcher entry.
        assertEquals(SplashScreenActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        return Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
    }
}
