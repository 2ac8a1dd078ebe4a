package com.sankuai.xm.imui.sessionlist;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.im.ImTestEnv;
import com.sankuai.xm.im.connection.ConnectionStatus;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.session.SessionActivity;
import com.sankuai.xm.imui.sessionlist.adapter.SessionListAdapter;
import com.sankuai.xm.network.setting.NetworkSetting;
import com.sankuai.xm.ui.ImUiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The session list screen: the user's chats under the connection header, newest first, and the
 * long-press menu deleting one or marking it read, a tap opening its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionListFragmentTest {
    private ImTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ImTestEnv();
        ImUiManager.getInstance().initClient(RuntimeEnvironment.getApplication(), (short) 1, (short) 0, "test", NetworkSetting.ENV_TEST);
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    private static TextMessage text(String text, long to) {
        TextMessage message = new TextMessage();
        message.setText(text);
        message.setSessionId(SessionId.obtain(to, 0, 1, (short) 1, (short) 0));
        return message;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void chatsShowNewestFirstTheMenuDeletesOrReadsOneAndATapOpensIt() throws Exception {
        env.login(8201, "t1");
        env.new Peer(8202, "a").send(text("from a", 8201));
        Thread.sleep(20);
        env.new Peer(8203, "b").send(text("from b", 8201));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SessionListFragment fragment = new SessionListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.session_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        RecyclerView.ViewHolder newest = row(list, 1);
        assertEquals("8203", ((TextView) newest.itemView.findViewById(R.id.tv_session_item_name)).getText().toString());
        assertEquals("from b", ((TextView) newest.itemView.findViewById(R.id.tv_session_item_content)).getText().toString());
        assertEquals("1", ((TextView) newest.itemView.findViewById(R.id.tv_session_item_unread)).getText().toString());
        assertEquals("8202", ((TextView) row(list, 2).itemView.findViewById(R.id.tv_session_item_name)).getText().toString());

        newest.itemView.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, menu.getListView().getAdapter().getCount());
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("8202", ((TextView) row(list, 1).itemView.findViewById(R.id.tv_session_item_name)).getText().toString());

        row(list, 1).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> row(list, 1).itemView.findViewById(R.id.tv_session_item_unread).getVisibility() == View.GONE);

        row(list, 1).itemView.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(8202, SessionCenter.getInstance().getCurrentSession().getChatId());
    }

    @Test
    public void theHeaderTellsThatTheConnectionIsLost() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SessionListFragment fragment = new SessionListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.session_list);
        final TextView header = (TextView) ((SessionListAdapter) list.getAdapter()).getHeaderView();
        waitFor(header::isAttachedToWindow);
        fragment.onStatusChanged(ConnectionStatus.DISCONNECTED);
        waitFor(() -> header.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.xm_sdk_network_disconnected), header.getText().toString());
    }
}
