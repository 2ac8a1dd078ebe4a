/*
 * Checks PermissionUtils.runIfPermissionsGranted, with Robolectric's shadow application granting
 * CAMERA and denying RECORD_AUDIO. When every requested permission is held, the granted runnable
 * runs; otherwise the denied one runs with the missing permissions.
 */
package com.sankuai.xm.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.sankuai.xm.base.util.permission.PermissionDeniedRunnable;
import com.sankuai.xm.base.util.permission.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void grantedPermissionsRunAtOnceAndDeniedOnesAreNamed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        final boolean[] granted = {false};
        // One-element arrays let the anonymous classes record results that the test then reads.
        final List<?>[] denied = {null};
        Runnable whenGranted = new Runnable() {
            @Override
            public void run() {
                granted[0] = true;
            }
        };
        PermissionDeniedRunnable whenDenied = new PermissionDeniedRunnable() {
            @Override
            public void run() {
                // deniedPermissions is expected to be filled in before run is called.
                denied[0] = deniedPermissions;
            }
        };
        PermissionUtils.runIfPermissionsGranted(app, new String[]{Manifest.permission.CAMERA}, whenGranted, whenDenied);
        assertTrue(granted[0]);
        PermissionUtils.runIfPermissionsGranted(app, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, whenGranted, whenDenied);
        // Only RECORD_AUDIO is listed; the granted CAMERA is left out.
        assertEquals(Collections.singletonList(Manifest.permission.RECORD_AUDIO), denied[0]);
    }
}
