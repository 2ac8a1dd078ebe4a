/*
 * Has a page script call the "codeLog" bridge's e method and polls until CodeLog.lastError holds
 * the formatted line "CodeLogModule: category: message".
 */
package com.dianping.picasso.commonbridge;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;

import android.app.Activity;

import com.dianping.codelog.CodeLog;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page script writes an error line through the "codeLog" bridge. */
@RunWith(RobolectricTestRunner.class)
public class CodeLogModuleTest {

    @Test
    public void scriptErrorReachesTheCodeLog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({\n"
                + "  fail: function () { Picasso.call('codeLog', 'e', { message: 'render failed', category: 'page' }, function () {}); } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.onLoad();
        // The field is reset after onLoad so only this call's line can match.
        CodeLog.lastError = null;
        vc.callControllerMethod("fail");
        waitFor(() -> "CodeLogModule: page: render failed".equals(CodeLog.lastError));
        vc.onDestroy();
    }
}
