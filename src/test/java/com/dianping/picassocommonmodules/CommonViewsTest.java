package com.dianping.picassocommonmodules;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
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
}
