/*
 * Drives the NativeJsDispatcher singleton with BridgeJsHost hosts on Robolectric activities. Every
 * callback is recorded as one string in an Answers list, so the assertions compare whole call
 * sequences. One test shows a published action reaching another host's subscription. The other
 * shows a UI call launching CNBActivity, with its error arriving only once that activity runs.
 */
package com.dianping.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dianping.bridge.activity.CNBActivity;
import com.dianping.bridge.callback.JsCallback;
import com.dianping.bridge.helper.NativeJsDispatcher;
import com.dianping.bridge.jshost.BridgeJsHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Picasso pages calling the titans handlers through NativeJsDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeJsDispatcherTest {

    /**
     * Records a result as "tag status data" and an error as "error message". optString gives an
     * empty string for a missing key, which leaves a trailing space as in "p1 success ".
     */
    static final class Answers implements JsCallback {
        final List<String> got = new ArrayList<>();

        @Override
        public void onResult(JSONObject result, String tag) {
            got.add(tag + " " + result.optString("status") + " " + result.optString("data"));
        }

        @Override
        public void onError(String message) {
            got.add("error " + message);
        }
    }

    @Test
    public void aPicassoPageSubscribesAndHearsWhatAnotherPublishes() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the subscribing host is registered with registerHost. The publisher dispatches from
        // a fresh, unregistered host.
        BridgeJsHost page = new BridgeJsHost(screen);
        page.registerHost();
        Answers subscriber = new Answers();
        Answers publisher = new Answers();
        NativeJsDispatcher dispatcher = NativeJsDispatcher.getInstance();

        dispatcher.dispatch(page, "subscribe", new JSONObject("{\"action\":\"resumeSent\"}"), subscriber, "s1", false);
        dispatcher.dispatch(new BridgeJsHost(screen), "publish", new JSONObject("{\"action\":\"resumeSent\",\"data\":\"7\"}"), publisher, "p1", true);

        // The subscriber hears twice under its own tag s1: first the success of subscribing, then
        // the published action with data 7.
        assertEquals("[s1 success , s1 action 7]", subscriber.got.toString());
        assertEquals("[p1 success ]", publisher.got.toString());
    }

    @Test
    public void aUiCallRunsOnItsOwnScreenAndAnUnknownCallIsAnError() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Answers answers = new Answers();
        NativeJsDispatcher.getInstance().dispatch(new BridgeJsHost(screen), "scanQRCode", new JSONObject(), answers, "q1", true);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // scanQRCode starts CNBActivity from the host's own screen and answers nothing yet.
        assertEquals(CNBActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(answers.got.isEmpty());

        // Running the started intent as a real activity produces the "no jsHandler" error, and the
        // activity finishes itself.
        CNBActivity cnb = Robolectric.buildActivity(CNBActivity.class, started).setup().get();
        assertEquals("[error no jsHandler]", answers.got.toString());
        assertTrue(cnb.isFinishing());
    }
}
