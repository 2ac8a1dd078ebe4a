package com.dianping.picassocommonmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocommonmodules.views.PicassoWaterfallView;
import com.dianping.picassocommonmodules.views.gridview.PicassoGridView;
import com.dianping.picassocommonmodules.widget.CarouselAdapter;
import com.dianping.picassocommonmodules.widget.CarouselView;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class CommonViewsTest {

    public static PicassoVcListener load(Activity activity, String bundle) {
        PicassoView picassoView = new PicassoView(activity);
        activity.setContentView(picassoView, new FrameLayout.LayoutParams(-1, -1));
        PicassoVcListener vc = new PicassoVcListener(activity, bundle, new JSONBuilder().toJSONObject(),
                new JSONBuilder().toJSONObject());
        vc.setPicassoView(picassoView);
        vc.onLoad();
        return vc;
    }

    /** Idles the main looper until the condition holds (the JS thread works in between); 30 s on a loaded machine. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    public static String text(PicassoVcListener vc, String tag) {
        View v = vc.getPicassoView().findViewWithTag(tag);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    @Test
    public void aGridNodeShowsItsSectionsInColumnsAndReportsTaps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, "Picasso.controller({ clicked: '-',\n"
                + "  layout: function () { var self = this, items = [];\n"
                + "    for (var i = 0; i < 6; i++) items.push({ type: 'gridItem', reuseId: 'cell', width: 100, height: 50,\n"
                + "      subviews: [{ type: 'text', tag: 'cell' + i, width: 100, height: 50, text: 'cell ' + i }] });\n"
                + "    return { type: 'group', width: 300, height: 400, subviews: [\n"
                + "      { type: 'text', tag: 'clicked', width: 300, height: 20, text: 'clicked ' + this.clicked },\n"
                + "      { type: 'grid', tag: 'grid', y: 20, width: 300, height: 300, layoutType: 'flow',\n"
                + "        layoutConfig: { scrollDirection: 'vertical', spanCount: 3, columnSpacing: 0, rowSpacing: 0 },\n"
                + "        sections: [{ items: items }],\n"
                + "        onItemClick: function (p) { self.clicked = p.sectionIndex + '/' + p.itemIndex; self.needLayout(); } }] }; } });");
        waitFor(() -> text(vc, "cell4") != null);
        PicassoGridView grid = (PicassoGridView) vc.getPicassoView().findViewWithTag("grid");
        RecyclerView list = grid.getInnerView();
        assertEquals(6, list.getAdapter().getItemCount());
        // three columns: cell 4 sits in the second row, second column
        View cell4 = (View) vc.getPicassoView().findViewWithTag("cell4").getParent().getParent();
        View cell0 = (View) vc.getPicassoView().findViewWithTag("cell0").getParent().getParent();
        assertTrue(cell4.getTop() > cell0.getTop());
        assertTrue(cell4.getLeft() > cell0.getLeft());
        cell4.performClick();
        waitFor(() -> "clicked 0/4".equals(text(vc, "clicked")));
        vc.onDestroy();
    }

    @Test
    public void aWaterfallNodeShowsItsItemsAndAsksForMoreAtTheEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, "Picasso.controller({ count: 4, loads: 0,\n"
                + "  layout: function () { var self = this, items = [];\n"
                + "    for (var i = 0; i < this.count; i++) items.push({ type: 'waterfallItem', reuseId: 'card', width: 150, height: 60,\n"
                + "      subviews: [{ type: 'text', tag: 'card' + i, width: 150, height: 60, text: 'card ' + i }] });\n"
                + "    return { type: 'group', width: 300, height: 500, subviews: [\n"
                + "      { type: 'text', tag: 'loads', width: 300, height: 20, text: 'loads ' + this.loads },\n"
                + "      { type: 'waterfall', tag: 'fall', y: 20, width: 300, height: 480, columnCount: 2, itemCount: this.count - 1,\n"
                + "        items: items, loadingView: { type: 'text', width: 300, height: 30, text: 'more' },\n"
                + "        onLoadMore: function () { self.loads++; self.count += 2; self.needLayout(); } }] }; } });");
        waitFor(() -> "loads 1".equals(text(vc, "loads")));
        waitFor(() -> text(vc, "card5") != null);
        PicassoWaterfallView fall = (PicassoWaterfallView) vc.getPicassoView().findViewWithTag("fall");
        // six cards and the loading row
        assertEquals(7, fall.getInnerView().getAdapter().getItemCount());
        vc.onDestroy();
    }

    /** A carousel of three pages (a "scrollPage" node); "out" shows the page change, "state" the page binding's events. */
    public static final String CAROUSEL = "Picasso.controller({ out: '', state: '',\n"
            + "  go: function (p) { this.sendViewCommand('pager', { scrollToIndex: { pageIndex: p.page } }); },\n"
            + "  bind: function (spec) { var self = this;\n"
            + "    var tk = Picasso.call('Pbinding', 'bind', { args: JSON.stringify(spec) }, function (e) { self.state = e.state; self.needLayout(); });\n"
            + "    this.state = 'token ' + tk; this.needLayout(); },\n"
            + "  layout: function () { var self = this, pages = [];\n"
            + "    for (var i = 0; i < 3; i++) pages.push({ type: 'group', width: 300, height: 100,\n"
            + "      subviews: [{ type: 'text', tag: 'page' + i, width: 300, height: 100, text: 'page ' + i }] });\n"
            + "    return { type: 'group', width: 300, height: 300, subviews: [\n"
            + "      { type: 'text', tag: 'out', width: 150, height: 40, text: this.out },\n"
            + "      { type: 'text', tag: 'state', x: 150, width: 150, height: 40, text: this.state },\n"
            + "      { type: 'view', tag: 'box', y: 40, width: 50, height: 50 },\n"
            + "      { type: 'scrollPage', tag: 'pager', viewId: 'pager', y: 100, width: 300, height: 100, pageViews: pages, showPageControl: true,\n"
            + "        onPageChanged: function (p) { self.out = 'page ' + p.pageIndex; self.needLayout(); } }] }; } });";

    @Test
    public void aCarouselPagesThroughItsPagesAndTellsWhichShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, CAROUSEL);
        waitFor(() -> text(vc, "page0") != null);
        CarouselView pager = (CarouselView) vc.getPicassoView().findViewWithTag("pager");
        assertEquals(3, ((CarouselAdapter) pager.getAdapter()).getPageCount());
        assertEquals(View.VISIBLE, pager.getNaviDot().getVisibility());
        // a page binding moves the box with the paging and reports when the paging comes to rest
        vc.callControllerMethod("bind", new JSONBuilder().put("eventType", "pagechanged").put("anchor", "pager")
                .put("props", new org.json.JSONArray().put(new JSONBuilder().put("element", "box")
                        .put("property", "transform.translateX").put("expression", "p * 10").toJSONObject())).toJSONObject());
        waitFor(() -> text(vc, "state").startsWith("token bx"));
        // the "extend" event type follows the carousel's paging as well
        vc.callControllerMethod("bind", new JSONBuilder().put("eventType", "extend").put("anchor", "pager")
                .put("props", new org.json.JSONArray().put(new JSONBuilder().put("element", "box")
                        .put("property", "transform.translateY").put("expression", "p * 5").toJSONObject())).toJSONObject());
        String first = text(vc, "state");
        waitFor(() -> text(vc, "state").startsWith("token bx") && !first.equals(text(vc, "state")));
        pager.getInnerView().smoothScrollToPosition(3);
        waitFor(() -> "page 2".equals(text(vc, "out")) && "end".equals(text(vc, "state")));
        View box = vc.getPicassoView().findViewWithTag("box");
        assertTrue(box.getTranslationX() > 0);
        assertEquals(box.getTranslationX() / 2, box.getTranslationY(), 0.5f);
        vc.onDestroy();
    }

    @Test
    public void aCarouselOfNarrowerPagesEndsWithAPlaceholderTheSizeOfTheLastMargin() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, CAROUSEL.replace("pages.push({ type: 'group', width: 300", "pages.push({ type: 'group', width: 200"));
        waitFor(() -> text(vc, "page0") != null);
        CarouselView pager = (CarouselView) vc.getPicassoView().findViewWithTag("pager");
        CarouselAdapter adapter = (CarouselAdapter) pager.getAdapter();
        // the head placeholder, the three pages and the tail placeholder
        assertEquals(5, adapter.getItemCount());
        int margin = adapter.getMargins()[2];
        assertTrue(margin > 0);
        CarouselAdapter.ItemViewHolder tail = adapter.createItemViewHolder(pager.getInnerView(), adapter.getItemViewType(4));
        adapter.bindViewHolder(tail, 4);
        assertEquals(margin, tail.container.getLayoutParams().width);
        vc.onDestroy();
    }

    @Test
    public void richTextNodesShowStyledPiecesAndReportTappedLinks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, "Picasso.controller({ out: '-',\n"
                + "  layout: function () { var self = this; return { type: 'group', width: 300, height: 300, subviews: [\n"
                + "    { type: 'text', tag: 'out', width: 300, height: 30, text: this.out },\n"
                + "    { type: 'emojiText', tag: 'emoji', y: 30, width: 300, height: 30,\n"
                + "      text: JSON.stringify({ rl: [{ te: 'see ' }, { te: 'more', lk: '', la: 'open-more', tst: 1 }] }),\n"
                + "      onLinkAction: function (p) { self.out = p.action + '|' + p.link; self.needLayout(); } },\n"
                + "    { type: 'textCombination', tag: 'combo', y: 60, width: 300, height: 80,\n"
                + "      text: JSON.stringify({ rl: [{ te: 'Title', ts: 18 }, { te: ' sub' }] }) }] }; } });");
        waitFor(() -> text(vc, "combo") != null && text(vc, "emoji") != null);
        android.text.Spanned combo = (android.text.Spanned) ((TextView) vc.getPicassoView().findViewWithTag("combo")).getText();
        assertEquals("Title sub", combo.toString());
        assertEquals(18, combo.getSpans(0, 5, android.text.style.AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(0, combo.getSpans(6, 9, android.text.style.AbsoluteSizeSpan.class).length);

        TextView emoji = (TextView) vc.getPicassoView().findViewWithTag("emoji");
        android.text.Spanned shown = (android.text.Spanned) emoji.getText();
        assertEquals("see more", shown.toString());
        assertEquals(1, shown.getSpans(4, 8, android.text.style.StyleSpan.class).length);
        android.text.style.ClickableSpan[] links = shown.getSpans(0, 8, android.text.style.ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(emoji);
        waitFor(() -> "open-more|".equals(text(vc, "out")));
        vc.onDestroy();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aCircleMenuGridSetsItsItemsOnTheArcItsConfigDescribes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, "Picasso.controller({\n"
                + "  layout: function () { var items = [];\n"
                + "    for (var i = 0; i < 4; i++) items.push({ type: 'gridItem', reuseId: 'cell', width: 20, height: 20,\n"
                + "      subviews: [{ type: 'text', tag: 'm' + i, width: 20, height: 20, text: '' + i }] });\n"
                + "    return { type: 'group', width: 300, height: 200, subviews: [\n"
                + "      { type: 'grid', tag: 'menu', width: 300, height: 200, layoutType: 'circleMenu',\n"
                + "        layoutConfig: { startAngle: 30, endAngle: 90, radius: 100 }, sections: [{ items: items }] }] }; } });");
        waitFor(() -> vc.getPicassoView().findViewWithTag("m1") != null);
        // centre (150dp, 200dp) = (300px, 400px), radius 200px; the section's (empty) header takes
        // the first place on the arc and the items follow one arc (30..90 degrees past 9 o'clock)
        // apart: item 0 at 210 degrees, item 1 at 270 (straight above the centre)
        View m0 = (View) vc.getPicassoView().findViewWithTag("m0").getParent().getParent();
        View m1 = (View) vc.getPicassoView().findViewWithTag("m1").getParent().getParent();
        assertEquals(300 - 173.2, m0.getLeft() + m0.getWidth() / 2f, 3);
        assertEquals(300, m0.getTop() + m0.getHeight() / 2f, 3);
        assertEquals(300, m1.getLeft() + m1.getWidth() / 2f, 3);
        assertEquals(200, m1.getTop() + m1.getHeight() / 2f, 3);
        vc.onDestroy();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aCircleMenuGridWithTwoSectionsShowsTheItemsOfBoth() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, "Picasso.controller({\n"
                + "  layout: function () { var sections = [];\n"
                + "    for (var i = 0; i < 2; i++) sections.push({ items: [{ type: 'gridItem', reuseId: 'cell', width: 20, height: 20,\n"
                + "      subviews: [{ type: 'text', tag: 'm' + i, width: 20, height: 20, text: '' + i }] }] });\n"
                + "    return { type: 'group', width: 300, height: 200, subviews: [\n"
                + "      { type: 'grid', tag: 'menu', width: 300, height: 200, layoutType: 'circleMenu',\n"
                + "        layoutConfig: { startAngle: 30, endAngle: 90, radius: 100 }, sections: sections }] }; } });");
        waitFor(() -> vc.getPicassoView().findViewWithTag("m1") != null);
        // one place on the arc before the first section and one after the last, the items between
        PicassoGridView menu = (PicassoGridView) vc.getPicassoView().findViewWithTag("menu");
        assertEquals(4, menu.getInnerView().getAdapter().getItemCount());
        assertEquals("0", text(vc, "m0"));
        assertEquals("1", text(vc, "m1"));
        vc.onDestroy();
    }

    @Test
    public void aCarouselWithoutPagesLeavesThePageShowing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, "Picasso.controller({ layout: function () {\n"
                + "  return { type: 'group', width: 300, height: 300, subviews: [\n"
                + "    { type: 'text', tag: 'title', width: 300, height: 40, text: 'title' },\n"
                + "    { type: 'scrollPage', tag: 'pager', viewId: 'pager', y: 40, width: 300, height: 100 }] }; } });");
        waitFor(() -> "title".equals(text(vc, "title")));
        assertTrue(vc.getPicassoView().findViewWithTag("pager") instanceof CarouselView);
        vc.onDestroy();
    }

    @Test
    public void aCarouselTurnsToThePageItsScriptCommands() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, CAROUSEL);
        waitFor(() -> text(vc, "page0") != null);
        CarouselView pager = (CarouselView) vc.getPicassoView().findViewWithTag("pager");
        android.support.v7.widget.LinearLayoutManager lm =
                (android.support.v7.widget.LinearLayoutManager) pager.getInnerView().getLayoutManager();
        vc.callControllerMethod("go", new JSONBuilder().put("page", 2).toJSONObject());
        // adapter position 0 is the head placeholder: page 2 sits at position 3
        waitFor(() -> lm.findFirstCompletelyVisibleItemPosition() == 3);
        vc.onDestroy();
    }
}
