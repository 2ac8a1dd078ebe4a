package com.dianping.picasso.commonbridge;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.meituan.android.yoda.YodaVerification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import servers.PassportServer;

/**
 * A page script starts a security verification through the "yoda" bridge and gets the response code; a wrong
 * answer fails and leaves the request code for the right one.
 */
@RunWith(RobolectricTestRunner.class)
public class YodaModuleTest {

    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void answer(PicassoVcListener vc, String code) throws Exception {
        vc.syncCallControllerMethod("reset");
        final android.app.Dialog before = ShadowDialog.getLatestDialog();
        vc.callControllerMethod("verify");
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        input(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> String.valueOf(vc.syncCallControllerMethod("got_")).contains(":"));
    }

    @Test
    public void scriptGetsTheResponseCode() throws Exception {
        PassportServer server = new PassportServer();
        try {
            YodaVerification.setHost(server.url());
            final String requestCode = server.newVerification();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            final PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({ got: '',\n"
                    + "  verify: function () { var self = this; Picasso.call('yoda', 'startVerify', { ticket: '" + requestCode + "' },"
                    + " function (d, e) { self.got = e + ':' + (d ? d.responseCode : ''); }); },\n"
                    + "  reset: function () { this.got = ''; },\n"
                    + "  got_: function () { return this.got; } });",
                    new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
            vc.onLoad();
            String code = server.lastVerifyCode();
            answer(vc, code.equals("000000") ? "111111" : "000000");
            assertFalse(String.valueOf(vc.syncCallControllerMethod("got_")).contains("success"));
            answer(vc, code);
            assertEquals("\"success_complete:resp-" + requestCode + "\"", vc.syncCallControllerMethod("got_"));
            vc.onDestroy();
        } finally {
            server.stop();
        }
    }
}
