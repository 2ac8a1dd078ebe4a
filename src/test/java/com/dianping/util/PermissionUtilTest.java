/*
 * Checks PermissionUtil's request flow against Robolectric's permission shadows. Permissions that
 * are already granted answer the callback at once. Missing ones go through RequestActivity, whose
 * answer is merged back into the order asked. Permissions flagged as refused before first show a
 * rationale dialog. startRequest sets the rationale flags, makes the call with the Application
 * context and builds the activity from the intent that call started.
 */
package com.dianping.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    /**
     * Three permissions in a fixed order; the callback checks that they come back in exactly this
     * order.
     */
    private static final String[] ASKED = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until the callback runs, which lets a test show that no answer has arrived yet.
     */
    private int[] results;

    private final PermissionUtil.PermissionCallback callback = new PermissionUtil.PermissionCallback() {
        @Override
        public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
            // Both request calls pass code 7, so every callback must carry it.
            assertEquals(7, requestCode);
            assertArrayEquals(ASKED, permissions);
            results = grantResults;
        }
    };

    @Test
    public void grantedPermissionsAnswerAtOnce() {
        shadowOf(app).grantPermissions(ASKED);
        PermissionUtil.getInstance().requestPermissions(app, 7, ASKED, null, callback);
        // All three answer PERMISSION_GRANTED (0) synchronously, and no request screen is started.
        assertArrayEquals(new int[]{0, 0, 0}, results);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(PermissionUtil.hasPermission(app, Manifest.permission.CAMERA));
    }

    @Test
    public void missingPermissionsAreAskedAndAnsweredInOrder() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionUtil.RequestActivity screen = startRequest(new String[]{"camera", "phone", "storage"});

        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Only the two missing permissions are asked, in their original order, and no answer is
        // given yet.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.requestedPermissions);
        assertNull(results);
        // Denied for phone and granted for storage, with camera already granted, gives 0, -1, 0 in
        // the original positions.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED}, results);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedBeforeShowsRationaleAndCancelDenies() {
        // Every permission is flagged as refused before; camera's rationale is empty, so only the
        // other two lines make up the message.
        PermissionUtil.RequestActivity screen = startRequest(new String[]{"", "需要电话权限", "需要存储权限"}, true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("需要电话权限\n需要存储权限", shadowOf(dialog).getMessage().toString());
        // Nothing is asked of the system while the rationale dialog is up.
        assertNull(shadowOf(screen).getLastRequestedPermission());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the looper must be
        // idled before the callback runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Cancelling denies all three, -1 each, and closes the screen.
        assertArrayEquals(new int[]{-1, -1, -1}, results);
        assertTrue(screen.isFinishing());
    }

    private PermissionUtil.RequestActivity startRequest(String[] rationales) {
        return startRequest(rationales, false);
    }

    /**
     * refusedBefore sets shouldShowRequestPermissionRationale for every asked permission; the
     * started intent must target RequestActivity, which setup then drives through create, start
     * and resume.
     */
    private PermissionUtil.RequestActivity startRequest(String[] rationales, boolean refusedBefore) {
        for (String permission : ASKED) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, refusedBefore);
        }
        PermissionUtil.getInstance().requestPermissions(app, 7, ASKED, rationales, callback);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionUtil.RequestActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionUtil.RequestActivity.class, intent).setup().get();
    }
}
