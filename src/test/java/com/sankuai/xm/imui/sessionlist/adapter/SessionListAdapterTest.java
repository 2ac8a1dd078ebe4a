package com.sankuai.xm.imui.sessionlist.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.entity.SessionEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The session list's rows under its header, as a shown list lays them out.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionListAdapterTest {
    private static SessionEntry entry(long chatId) {
        TextMessage message = new TextMessage();
        message.setText("hi");
        return new SessionEntry(new Session(SessionId.obtain(chatId, 0, 1, (short) 1, (short) 0), message, 0, false));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_session_item_name)).getText().toString();
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void removingAndAddingTheHeaderOfAShownListKeepsTheRowsInStep() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SessionListAdapter adapter = new SessionListAdapter(activity);
        adapter.setSessions(Arrays.asList(entry(8202), entry(8203)));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout(list);
        assertEquals(3, list.getChildCount());
        View header = adapter.getHeaderView();

        adapter.setHeaderView(null);
        layout(list);
        assertEquals(2, list.getChildCount());
        assertEquals("8202", name(list.getChildAt(0)));
        assertEquals("8203", name(list.getChildAt(1)));

        adapter.setHeaderView(header);
        layout(list);
        assertEquals(3, list.getChildCount());
        assertSame(header, list.getChildAt(0));
        assertEquals("8202", name(list.getChildAt(1)));
        assertEquals("8203", name(list.getChildAt(2)));
    }
}
