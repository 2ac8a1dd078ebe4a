package com.dianping.picassocontroller.debug;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.vc.PicassoVcListenerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugLayoutUpdaterTest {

    private static String layout(String text) {
        return "Picasso.controller({ layout: function () { return { type: 'text', tag: 't', width: 100, height: 20, text: '"
                + text + "' + this.initData.n }; } });";
    }

    @After
    public void debugOff() {
        DebugConfig.mode = DebugConfig.DebugMode.DEBUG_OFF;
    }

    @Test
    public void anUploadedLayoutForThisInputRepaintsTheView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoView view = new PicassoView(activity);
        PicassoInput input = new PicassoInput();
        input.name = "card";
        input.layoutString = layout("old");
        input.jsonData = "{\"n\":1}";

        // outside a debug session nothing changes
        DebugLayoutUpdater.loadDebugLayout(view, new JSONBuilder().put("layoutFileName", "card.js").put("content", layout("new")).toJSONObject(), input);
        assertEquals(layout("old"), input.layoutString);

        DebugConfig.mode = DebugConfig.DebugMode.DEBUG_ON;
        // another file is not this input's
        DebugLayoutUpdater.loadDebugLayout(view, new JSONBuilder().put("layoutFileName", "other.js").put("content", layout("x")).toJSONObject(), input);
        assertEquals(layout("old"), input.layoutString);

        DebugLayoutUpdater.loadDebugLayout(view, new JSONBuilder().put("layoutFileName", "card.js").put("content", layout("new")).toJSONObject(), input);
        PicassoVcListenerTest.waitFor(() -> view.findViewWithTag("t") != null);
        assertEquals("new1", ((TextView) view.findViewWithTag("t")).getText().toString());
    }

    @Test
    public void aPlaygroundUploadNamedWithoutExtensionRepaintsTheView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoView view = new PicassoView(activity);
        PicassoInput input = new PicassoInput();
        input.name = "picasso_playground";
        input.layoutString = layout("old");
        input.jsonData = "{\"n\":2}";
        DebugConfig.mode = DebugConfig.DebugMode.DEBUG_ON;

        DebugLayoutUpdater.loadDebugLayout(view, new JSONBuilder().put("layoutFileName", "card").put("content", layout("new")).toJSONObject(), input);
        PicassoVcListenerTest.waitFor(() -> view.findViewWithTag("t") != null);
        assertEquals("new2", ((TextView) view.findViewWithTag("t")).getText().toString());
    }
}
