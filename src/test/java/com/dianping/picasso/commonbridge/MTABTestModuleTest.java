/*
 * Checks, under Robolectric, that a page script can read an experiment's strategy through the
 * abTest bridge. Developer settings written to shared preferences supply the strategy. The
 * script's load method makes the async call and stores the result in its controller from the
 * callback. The test then polls the got_ getter until that result appears.
 */
package com.dianping.picasso.commonbridge;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;

import android.app.Activity;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page script reads an experiment's strategy through the "abTest" bridge (developer config on). */
@RunWith(RobolectricTestRunner.class)
public class MTABTestModuleTest {

    @Test
    public void scriptReadsTheStrategy() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Written with commit() before the controller is built, so the settings are in place when
        // the script calls the bridge; the dev config maps home_card to B.
        activity.getSharedPreferences("status", 0).edit().putInt("abtestv2_setting_switcher_pref", 1)
                .putString("abtestv2_dev_config_pref", "{\"home_card\":\"B\"}").commit();
        final PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({ got: '',\n"
                + "  load: function () { var self = this; Picasso.call('abTest', 'async_getExpInfoByName', { name: 'home_card' },"
                + " function (d) { self.got = d.strategy + '/' + JSON.stringify(Picasso.call('abTest', 'getExpInfoByName', { name: 'other' })); }); },\n"
                + "  got_: function () { return this.got; } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.onLoad();
        vc.callControllerMethod("load");
        // The getter's value comes back JSON-encoded, hence the leading quote; only the B/ prefix
        // is checked, so the synchronous lookup of the experiment named other may give anything
        // after the slash.
        waitFor(() -> String.valueOf(vc.syncCallControllerMethod("got_")).startsWith("\"B/"));
        vc.onDestroy();
    }
}
