package com.meituan.android.yoda;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.facedetection.algo.FaceLivenessDet;
import com.meituan.android.yoda.config.ErrorCodes;
import com.meituan.android.yoda.config.ui.ThemeConfig;
import com.meituan.android.yoda.config.ui.ThemeManager;
import com.meituan.android.yoda.data.SessionStore;
import com.meituan.android.yoda.model.FaceInfo;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.widget.tool.DialogBuilder;
import com.meituan.android.yoda.widget.tool.FaceCamera;
import com.meituan.passport.PassportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The verification SDK's pieces: which error codes may be recovered from, the theme a business
 * hands to the verification, the list dialog, and the face capture of the front camera.
 */
@RunWith(RobolectricTestRunner.class)
public class YodaWidgetsTest {

    @After
    public void tearDown() {
        ThemeManager.clearTheme();
    }

    private static SessionStore.Session session(String category) {
        SessionStore.Session session = new SessionStore.Session();
        session.response = new SessionStore.Response();
        session.response.data = Collections.singletonMap("category", category);
        return session;
    }

    @Test
    public void secondaryCodesAreRecoverableOnlyOutsideGroupSessions() {
        assertTrue(ErrorCodes.isRecoverableCode(121001, "no-session"));
        assertFalse(ErrorCodes.isRecoverableCode(121046, "no-session"));
        SessionStore.put("group", session("GROUP"));
        SessionStore.put("personal", session("PERSONAL"));
        assertFalse(ErrorCodes.isRecoverableCode(121046, "group"));
        assertTrue(ErrorCodes.isRecoverableCode(121046, "personal"));
        assertFalse(ErrorCodes.isRecoverableCode(121999, "personal"));
        assertTrue(ErrorCodes.isSpecificError(new Error(1210000, "")));
    }

    private static int verifyButtonColor(Activity activity, int style) {
        YodaVerification.create(activity, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
            }

            @Override
            public void onError(String requestCode, Error error) {
            }

            @Override
            public void onCancel(String requestCode) {
            }
        }).setTheme(style).start("rc-1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor();
    }

    @Test
    public void verificationTakesTheBusinessStyleColour() {
        Activity activity = Robolectric.buildActivity(PassportActivity.class).setup().get();
        assertEquals(ContextCompat.getColor(activity, R.color.yoda_colorPrimary), verifyButtonColor(activity, -1));
        assertEquals(ContextCompat.getColor(activity, R.color.passport_primary),
                verifyButtonColor(activity, R.style.PassportYodaStyle));
    }

    @Test
    public void whiteFromAStyleIsKept() {
        ThemeConfig theme = new ThemeConfig.DefaultThemeConfig() {
            {
                // as a style with a white colorPrimary writes it
                primaryColor = Color.WHITE;
            }
        };
        assertEquals(Color.WHITE, theme.getPrimaryColor());
    }

    @Test
    public void listDialogReportsTheTappedRow() {
        Activity activity = Robolectric.buildActivity(PassportActivity.class).setup().get();
        List<Integer> picked = new ArrayList<>();
        AlertDialog dialog = DialogBuilder.create(activity)
                .addItems(new String[]{"短信", "语音"}, (d, which) -> picked.add(which))
                .addTitle("验证方式")
                .addButton("取消", v -> picked.add(-1))
                .build();
        dialog.show();
        LinearLayout container = findContainer(dialog.getWindow().getDecorView());
        assertEquals("验证方式", ((TextView) container.getChildAt(0)).getText().toString());
        RecyclerView rows = (RecyclerView) container.getChildAt(1);
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 400);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        container.getChildAt(2).performClick();
        assertEquals(java.util.Arrays.asList(1, -1), picked);
    }

    private static LinearLayout findContainer(android.view.View view) {
        if (view instanceof LinearLayout && ((LinearLayout) view).getChildCount() > 0
                && ((LinearLayout) view).getChildAt(0) instanceof TextView
                && "验证方式".equals(((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString())) {
            return (LinearLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                LinearLayout found = findContainer(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void blinkCapturesTheFacesTheDetectorFound() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.buildActivity(PassportActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        FaceCamera camera = FaceCamera.getInstance();
        camera.setDetectionType(1);
        camera.setLivenessDet(new FaceLivenessDet() {
            @Override
            public int detectBlink(byte[] frame, int[] roi, byte[] facesOut, int[] faceData) {
                // one face, red, at (10, 20) sized 30 x 40
                for (int i = 0; i < facesOut.length / 9; i++) {
                    facesOut[i * 3] = (byte) 0xFF;
                }
                System.arraycopy(new int[]{10, 20, 30, 40}, 0, faceData, 0, 4);
                return 1;
            }
        });
        CountDownLatch captured = new CountDownLatch(1);
        List<Object> result = new ArrayList<>();
        camera.setCallback(new FaceCamera.FaceCallback() {
            @Override
            public void onCaptured(Bitmap[] faces, FaceInfo[] infos) {
                result.add(faces);
                result.add(infos);
                captured.countDown();
            }

            @Override
            public void onCaptureStart() {
                result.add("start");
            }
        });
        camera.startPreview(activity, container, 72, 128);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());

        Camera device = Camera.open(0);
        Camera.Parameters parameters = device.getParameters();
        parameters.setPreviewSize(16, 9);
        device.setParameters(parameters);
        camera.onPreviewFrame(new byte[16 * 9 * 3 / 2], device);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(captured.await(5, TimeUnit.SECONDS));
        camera.stopPreview(container);

        assertEquals("start", result.get(0));
        Bitmap[] faces = (Bitmap[]) result.get(1);
        FaceInfo[] infos = (FaceInfo[]) result.get(2);
        assertEquals(3, faces.length);
        assertEquals(9, faces[0].getWidth());
        assertEquals(16, faces[0].getHeight());
        assertEquals(Color.RED, faces[0].getPixel(0, 0));
        assertEquals(new android.graphics.Rect(10, 20, 40, 60), infos[0].rect);
    }
}
