/*
 * Tests the binding module through a Picasso page whose controller relays bind, unbind, unbindAll
 * and computed-style calls to the Pbinding module, and writes what it hears into the text view
 * 'out'. Each test loads PAGE into a fresh activity, waits for its views and drives the
 * controller. It then scrolls or types and polls the box's transform or the text. spec builds the
 * bind arguments: an event type, an anchor tag and expression pairs that all target the box.
 */
package com.dianping.ppbind;

import static com.dianping.picassocommonmodules.CommonViewsTest.load;
import static com.dianping.picassocommonmodules.CommonViewsTest.text;
import static com.dianping.picassocommonmodules.CommonViewsTest.waitFor;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs at xhdpi, where 1 dp is 2 px: the expressions see scroll offsets in dp, and the transforms
 * they yield are turned back into px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BindingModuleTest {

    /** A page with a scroll node "s", a box "box" and a text "out" that shows what the script last heard. */
    private static final String PAGE = "Picasso.controller({ out: '',\n"
            + "  show: function (s) { this.out = s; this.needLayout(); },\n"
            + "  bind: function (spec) { var self = this;\n"
            + "    var tk = Picasso.call('Pbinding', 'bind', { args: typeof spec.text === 'string' ? spec.text : JSON.stringify(spec) },\n"
            + "      function (e) { self.show(e.state + (e.y === undefined ? '' : ' y=' + e.y)); });\n"
            + "    this.show('token ' + tk); },\n"
            + "  unbind: function (a) { Picasso.call('Pbinding', 'unbind', { args: JSON.stringify(a) }); this.show('unbound'); },\n"
            + "  unbindAll: function () { Picasso.call('Pbinding', 'unbindAll'); this.show('all unbound'); },\n"
            + "  style: function () { var s = Picasso.call('Pbinding', 'getComputedStyle', 'box');\n"
            + "    this.show('style ' + JSON.stringify(typeof s === 'string' ? JSON.parse(s) : s) + ' ' + Picasso.call('Pbinding', 'supportFeatures')); },\n"
            + "  layout: function () { return { type: 'group', width: 300, height: 500, subviews: [\n"
            + "    { type: 'text', tag: 'out', width: 300, height: 40, text: this.out },\n"
            + "    { type: 'view', tag: 'box', y: 40, width: 50, height: 50, backgroundColor: '#ff0000' },\n"
            + "    { type: 'scroll', tag: 's', y: 100, width: 300, height: 300,\n"
            + "      subviews: [{ type: 'view', width: 300, height: 2000, backgroundColor: '#eeeeee' }] }] }; } });";

    /**
     * props must come in property, expression pairs; for example, ('opacity', '1 - min(y, 100) /
     * 100') binds the box's opacity to the scroll offset.
     */
    private static JSONObject spec(String eventType, String anchor, Object... props) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < props.length; i += 2) {
            list.put(new JSONBuilder().put("element", "box").put("property", props[i]).put("expression", props[i + 1]).toJSONObject());
        }
        return new JSONBuilder().put("eventType", eventType).put("anchor", anchor).put("props", list).toJSONObject();
    }

    @Test
    public void aScrollBindingMovesAndFadesAViewAsItsAnchorScrolls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, PAGE);
        waitFor(() -> vc.getPicassoView().findViewWithTag("s") != null);
        // Two expressions on the box follow the scroll node's offset y.
        vc.callControllerMethod("bind", spec("scroll", "s", "transform.translateY", "y / 2", "opacity", "1 - min(y, 100) / 100"));
        // The token is 'bx' followed by digits; stripping the digits checks its form without
        // depending on its number.
        waitFor(() -> "token bx".equals(text(vc, "out").replaceAll("\\d", "")));
        View box = vc.getPicassoView().findViewWithTag("box");
        vc.getPicassoView().findViewWithTag("s").scrollTo(0, 100);
        // 100px is 50dp at xhdpi: moved by 25dp = 50px, half faded
        waitFor(() -> box.getTranslationY() == 50f && box.getAlpha() == 0.5f);
        vc.onDestroy();
    }

    @Test
    public void bindingsExitUnbindAndRefuseWhatTheyCanNotFollow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, PAGE);
        waitFor(() -> vc.getPicassoView().findViewWithTag("s") != null);
        View box = vc.getPicassoView().findViewWithTag("box");
        View scroll = vc.getPicassoView().findViewWithTag("s");
        // no handler for the event type, and arguments that are no JSON object: no token
        vc.callControllerMethod("bind", spec("swipe", "s"));
        // A bind that fails returns null, which the page prints as 'token null'.
        waitFor(() -> "token null".equals(text(vc, "out")));
        // spec.text is a string here, so the page passes it on as the raw args, and they do not
        // parse as JSON.
        vc.callControllerMethod("bind", new JSONBuilder().put("text", "[not json").toJSONObject());
        waitFor(() -> "token null".equals(text(vc, "out")));

        // the binding stops applying (and says so) once the exit expression holds
        vc.callControllerMethod("bind", spec("scroll", "s", "transform.translateX", "y").put("exitExpression", "y > 80"));
        waitFor(() -> text(vc, "out").startsWith("token bx"));
        // Drops the 6-character 'token ' prefix to keep the token for unbind.
        String token = text(vc, "out").substring(6);
        scroll.scrollTo(0, 100);
        waitFor(() -> box.getTranslationX() == 100f);
        // At 200 px, y = 100 satisfies 'y > 80': the exit callback reports state 'exit' with y,
        // and the box keeps its 100-px translation instead of moving to 200.
        scroll.scrollTo(0, 200);
        waitFor(() -> "exit y=100".equals(text(vc, "out")));
        assertEquals(100f, box.getTranslationX(), 0);
        // After the exit, scrolling back to 60 px (y = 30) still moves the box, to 60 px.
        scroll.scrollTo(0, 60);
        waitFor(() -> box.getTranslationX() == 60f);

        // unbound: the box no longer follows
        vc.callControllerMethod("unbind", new JSONBuilder().put("token", token).toJSONObject());
        waitFor(() -> "unbound".equals(text(vc, "out")));
        // 'watch' yields a token where 'swipe' did not, but it binds no properties, so nothing may
        // move the box.
        vc.callControllerMethod("bind", spec("watch", "s"));
        waitFor(() -> text(vc, "out").startsWith("token bx"));
        scroll.scrollTo(0, 20);
        // Runs pending main-looper work, waits, then runs it again, so any late binding update
        // would land before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60f, box.getTranslationX(), 0);
    }

    @Test
    public void updateBindingsSetValuesAtOnceAndTheComputedStyleReportsThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, PAGE);
        waitFor(() -> vc.getPicassoView().findViewWithTag("box") != null);
        // Four update props with fixed values; the last one targets a tag that is not on the page.
        JSONArray props = new JSONArray()
                .put(new JSONBuilder().put("element", "box").put("property", "transform.translateX").put("value", "10").toJSONObject())
                .put(new JSONBuilder().put("element", "box").put("property", "transform.scale").put("value", 2).toJSONObject())
                .put(new JSONBuilder().put("element", "box").put("property", "transform.rotateZ").put("value", "-90").toJSONObject())
                .put(new JSONBuilder().put("element", "nowhere").put("property", "opacity").put("value", "0").toJSONObject());
        vc.callControllerMethod("bind", new JSONBuilder().put("eventType", "update").put("props", props).toJSONObject());
        View box = vc.getPicassoView().findViewWithTag("box");
        // translateX '10' shows as 20 px at xhdpi, and a scale of 2 sets both axes, as scaleX in
        // the computed style confirms.
        waitFor(() -> box.getTranslationX() == 20f && box.getScaleY() == 2f);
        vc.callControllerMethod("style", null);
        // The reply ends with the supported feature list; the style JSON is its second
        // space-separated word.
        waitFor(() -> text(vc, "out").endsWith("pan,orientation,timing,scroll"));
        JSONObject style = new JSONObject(text(vc, "out").split(" ")[1]);
        // The computed style reports dp: translateX 10, a rotation of -90 read as 270, and opacity
        // still 1 because the 'nowhere' prop applied to nothing.
        assertEquals(10, style.getInt("translateX"));
        assertEquals(2, style.getDouble("scaleX"), 0);
        assertEquals(270, style.getDouble("rotateZ"), 0);
        assertEquals(1, style.getDouble("opacity"), 0);
        assertEquals("rgba(0,0,0,1.000000)", style.getString("background-color"));
    }

    @Test
    public void anInputBindingFollowsTheTextGrowingPastItsBox() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, PAGE);
        waitFor(() -> vc.getPicassoView().findViewWithTag("box") != null);
        // An EditText added by hand with tag 'input' is the anchor; the looper is idled so it is
        // attached before the bind.
        EditText input = new EditText(activity);
        input.setTag("input");
        vc.getPicassoView().addView(input, new FrameLayout.LayoutParams(200, 60));
        shadowOf(Looper.getMainLooper()).idle();
        // translateY follows dh; five lines of text are more than the 60-px box holds, and the
        // test expects a 'value' event and a positive translation.
        vc.callControllerMethod("bind", spec("input", "input", "transform.translateY", "dh"));
        waitFor(() -> text(vc, "out").startsWith("token bx"));
        input.setText("1\n2\n3\n4\n5");
        View box = vc.getPicassoView().findViewWithTag("box");
        waitFor(() -> "value".equals(text(vc, "out")) && box.getTranslationY() > 0);
    }
}
