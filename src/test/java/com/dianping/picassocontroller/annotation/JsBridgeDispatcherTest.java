/*
 * Registers two annotated bridge modules and checks what a controller script gets from
 * Picasso.call. The checks cover a synchronous Value result, an argument bound to a @PCSModel
 * class, callbacks that carry an event name, false for an unknown module, and module instances
 * that live and die with their host. EchoModule is declared stateless. CounterModule extends
 * PicassoModule, keeps its counter per instance, and counts destroy calls in a static field.
 */
package com.dianping.picassocontroller.annotation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.module.PicassoModule;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.picassocontroller.vc.PicassoVcListenerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeDispatcherTest {

    /**
     * The script's { text: 'abc' } arrives in the public text field of this class, which upper
     * then reads.
     */
    @PCSModel
    public static class TextArgument {
        public String text;
    }

    @PCSBModule(name = "echo", stateless = true)
    public static class EchoModule {
        /**
         * With no name given, the method is reached as 'upper', its Java name, and the returned
         * Value becomes the result of the script's call, "ABC".
         */
        @PCSBMethod
        public Value upper(HostContext host, TextArgument argument) {
            return new Value(argument.text.toUpperCase());
        }

        /**
         * This method answers through the JsCallback, not a return value. The script's function
         * receives the data and an event name, which the test expects to be success_complete or
         * fail.
         */
        @PCSBMethod(name = "later")
        public void later(HostContext host, JSONObject argument, JsCallback callback) {
            // optBoolean gives false when ok is missing, so the second call in the script, which
            // sends { ok: false }, takes the fail branch.
            if (argument.optBoolean("ok")) {
                callback.sendSuccessComplete(new JSONBuilder().put("got", argument.optString("text")).toJSONObject());
            } else {
                callback.sendFail(new JSONBuilder().put("got", "no").toJSONObject());
            }
        }
    }

    /** One instance per host (the short spelling of the annotations). */
    @PCSBModule(a = "counter")
    public static class CounterModule extends PicassoModule {
        /**
         * This count is static and shared by every instance in the run, so the test compares it
         * against its value before destroy rather than a fixed number.
         */
        static int destroyed;
        /**
         * n is per instance, and the pre-increment makes the first next return 1 and the second
         * return 2.
         */
        int n;

        @PCSBMethod(a = "next")
        public Value next(HostContext host) {
            return new Value(++n);
        }

        @Override
        public void destroy() {
            destroyed++;
        }
    }

    /**
     * run gathers the synchronous results in r and fires two asynchronous 'later' calls whose
     * callbacks append "event:got" to events, which getEvents joins with commas. onLoad creates
     * that array, so dispatchOnLoad has to run before run.
     */
    private static final String SCRIPT = "Picasso.controller({\n"
            + "  onLoad: function () { this.events = []; },\n"
            + "  run: function () {\n"
            + "    var self = this;\n"
            + "    var r = { upper: Picasso.call('echo', 'upper', { text: 'abc' }),\n"
            + "              first: Picasso.call('counter', 'next'), second: Picasso.call('counter', 'next'),\n"
            + "              unknown: Picasso.call('nosuch', 'x', {}) };\n"
            + "    Picasso.call('echo', 'later', { ok: true, text: 'yes' }, function (d, e) { self.events.push(e + ':' + d.got); });\n"
            + "    Picasso.call('echo', 'later', { ok: false }, function (d, e) { self.events.push(e + ':' + d.got); });\n"
            + "    return r;\n"
            + "  },\n"
            + "  getEvents: function () { return this.events.join(','); }\n"
            + "});";

    @Test
    public void scriptCallsModulesAndGetsTheirCallbacks() throws Exception {
        // Registration is static on JsBridgeDispatcher and happens before any controller is built.
        JsBridgeDispatcher.registerModule(EchoModule.class);
        JsBridgeDispatcher.registerModule(CounterModule.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoVcListener vc = new PicassoVcListener(activity, SCRIPT, new JSONObject(), new JSONObject());
        vc.syncCallControllerMethod("dispatchOnLoad");

        // syncCallControllerMethod returns the script's result as JSON text, so the object is
        // parsed here, and the string from getEvents below keeps its quotes.
        JSONObject r = new JSONObject(vc.syncCallControllerMethod("run"));
        assertEquals("ABC", r.getString("upper"));
        assertEquals(1, r.getInt("first"));
        assertEquals(2, r.getInt("second"));
        // an unknown module answers false
        assertEquals(false, r.getBoolean("unknown"));
        // The callbacks run asynchronously, so the joined events are polled until both have
        // arrived in call order.
        PicassoVcListenerTest.waitFor(() -> "\"success_complete:yes,fail:no\"".equals(vc.syncCallControllerMethod("getEvents")));

        // the counter is per host, so another page starts at 1 again
        PicassoVcListener other = new PicassoVcListener(activity, SCRIPT, new JSONObject(), new JSONObject());
        other.syncCallControllerMethod("dispatchOnLoad");
        assertEquals(1, new JSONObject(other.syncCallControllerMethod("run")).getInt("first"));
        // and is destroyed with its host
        int before = CounterModule.destroyed;
        // Only vc is destroyed and other is left alive, so the static count must rise by exactly
        // one.
        vc.onDestroy();
        PicassoVcListenerTest.waitFor(() -> CounterModule.destroyed == before + 1);
    }
}
