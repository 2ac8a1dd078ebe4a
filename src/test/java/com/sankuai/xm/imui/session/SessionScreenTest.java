/*
 * Drives the chat screen end to end. setUp initialises the UI client, a test logs in, and a peer
 * connection sends and receives through the fake server. open() goes through openSession, catches
 * the started intent and builds the activity from it. Assertions read rows from the message
 * ListView adapter and the views it inflates, and waitFor polls because delivery and list updates
 * are asynchronous. The tests cover sending from the input editor, resending a refused message,
 * loading history after a later login, the emoji panel, link taps and the long-press copy menu.
 */
package com.sankuai.xm.imui.session;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImTestEnv;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.panel.plugin.InputEditorPlugin;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.network.setting.NetworkSetting;
import com.sankuai.xm.ui.ImUiManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The chat screen as ImUiManager.openSession opens it: history, typed text sent, replies shown,
 * the long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {
    private ImTestEnv env;
    private Application app;

    @Before
    public void setUp() throws Exception {
        env = new ImTestEnv();
        app = RuntimeEnvironment.getApplication();
        // Runs for every test, including the emoji test, which never logs in.
        ImUiManager.getInstance().initClient(app, (short) 1, (short) 0, "test", NetworkSetting.ENV_TEST);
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

    /**
     * openSession must return 0 and only starts an intent. The activity is then built from that
     * intent so it receives the same extras, and setup takes it through create, start and resume.
     */
    private SessionActivity open(long peer) {
        SessionId session = SessionId.obtain(peer, 0, 1, (short) 1, (short) 0);
        assertEquals(0, ImUiManager.getInstance().openSession(app, session, null, new SessionParams()));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
    }

    /**
     * Reads the text view of a row; only rows that contain that view id, such as text messages,
     * can be passed.
     */
    private static String textOf(View row) {
        return ((TextView) row.findViewById(R.id.xm_sdk_tv_chat_text)).getText().toString();
    }

    @Test
    public void theScreenShowsTheHistorySendsTypedTextAndShowsTheReply() throws Exception {
        env.login(8001, "t1");
        ImTestEnv.Peer peer = env.new Peer(8002, "t2");
        // Sent before the screen opens, so the list must show it as history.
        peer.send(text("earlier", 8001));

        SessionActivity activity = open(8002);
        final ListView list = (ListView) activity.findViewById(R.id.xm_sdk_msg_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("earlier", textOf(list.getAdapter().getView(0, null, list)));

        // The fragment is looked up by its tag to reach the send panel's input editor.
        SessionFragment fragment = (SessionFragment) activity.getSupportFragmentManager().findFragmentByTag("session");
        InputEditorPlugin editor = fragment.getSendPanel().getInputEditorPlugin();
        // Whitespace-only text is not sent, but the editor is still cleared, as the next assertion
        // checks.
        editor.getEditText().setText("  ");
        activity.findViewById(R.id.send_btn).performClick();
        assertEquals("", editor.getEditText().getText().toString());
        editor.getEditText().setText("hello");
        activity.findViewById(R.id.send_btn).performClick();
        assertEquals("hello", ((TextMessage) peer.nextMessage()).getText());
        // Two rows means only "earlier" and "hello" are listed, so the blank text added nothing.
        // The row must reach status 5 before its view is checked.
        waitFor(() -> list.getAdapter().getCount() == 2
                && ((SessionMessageItem) list.getAdapter().getItem(1)).getStatus() == 5);
        assertEquals("", editor.getEditText().getText().toString());
        View mine = list.getAdapter().getView(1, null, list);
        assertEquals("hello", textOf(mine));
        // The user's own message shows the right-hand avatar, while the peer's reply below shows
        // the left-hand one.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.xm_sdk_msg_avatar_right).getVisibility());

        peer.send(text("reply", 8001));
        waitFor(() -> list.getAdapter().getCount() == 3);
        View reply = list.getAdapter().getView(2, null, list);
        assertEquals("reply", textOf(reply));
        assertEquals(View.VISIBLE, reply.findViewById(R.id.xm_sdk_msg_avatar_left).getVisibility());
        activity.finish();
    }

    @Test
    public void aRefusedMessageShowsTheFailureIconWhoseTapSendsItAgain() throws Exception {
        // The peer 8702 is connected only after the failure. The row must reach status 4 with its
        // failure icon visible.
        env.login(8701, "t1");
        SessionActivity activity = open(8702);
        final ListView list = (ListView) activity.findViewById(R.id.xm_sdk_msg_list);
        SessionFragment fragment = (SessionFragment) activity.getSupportFragmentManager().findFragmentByTag("session");
        fragment.getSendPanel().getInputEditorPlugin().getEditText().setText("are you there");
        activity.findViewById(R.id.send_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1
                && ((SessionMessageItem) list.getAdapter().getItem(0)).getStatus() == 4);
        View failed = list.getAdapter().getView(0, null, list).findViewById(R.id.xm_sdk_img_chat_msg_send_failed);
        assertEquals(View.VISIBLE, failed.getVisibility());

        ImTestEnv.Peer peer = env.new Peer(8702, "t2");
        // Tapping the icon resends the same row: the peer receives the text, the row reaches
        // status 5 and the count stays at 1, so no second row is added.
        failed.performClick();
        assertEquals("are you there", ((TextMessage) peer.nextMessage()).getText());
        waitFor(() -> ((SessionMessageItem) list.getAdapter().getItem(0)).getStatus() == 5);
        assertEquals(1, list.getAdapter().getCount());
        activity.finish();
    }

    @Test
    public void aChatOpenedBeforeTheLoginLoadsTheUsersHistoryOnceLoggedIn() throws Exception {
        env.login(8601, "t1");
        env.new Peer(8602, "t2").send(text("kept", 8601));
        final SessionId session = SessionId.obtain(8602, 0, 1, (short) 1, (short) 0);
        final List<IMMessage> stored = new CopyOnWriteArrayList<>();
        // Polls the local store until the message is found, so history is known to be saved for
        // 8601 before logout. The list may collect more than one copy; only non-emptiness is
        // checked.
        ImTestEnv.eventually(() -> {
            IMClient.getInstance().getLocalMessages(session, 0, 20, new IMClient.ResultCallback<List<IMMessage>>() {
                @Override
                public void onResult(List<IMMessage> result) {
                    stored.addAll(result);
                }
            });
            return !stored.isEmpty();
        });
        // Logging in as another user and then out again leaves no user logged in when the screen
        // opens.
        IMClient.getInstance().logout(0);
        env.login(8603, "t3");
        IMClient.getInstance().logout(0);

        SessionActivity activity = open(8602);
        final ListView list = (ListView) activity.findViewById(R.id.xm_sdk_msg_list);
        // Logging back in as 8601 while the screen is open must make it load that user's kept
        // message.
        env.login(8601, "t1");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("kept", textOf(list.getAdapter().getView(0, null, list)));
        activity.finish();
    }

    @Test
    public void theEmojiPanelPutsAnEmojiIntoTheText() throws Exception {
        SessionActivity activity = open(8502);
        SessionFragment fragment = (SessionFragment) activity.getSupportFragmentManager().findFragmentByTag("session");
        // The emoji button is reached through the layout: the second child of the send button's
        // grandparent, then that child's first child is clicked.
        View emojiButton = ((ViewGroup) activity.findViewById(R.id.send_btn).getParent().getParent()).getChildAt(1);
        ((ViewGroup) emojiButton).getChildAt(0).performClick();
        ViewPager pages = (ViewPager) activity.findViewById(R.id.option_view_pager);
        // The pager's grandparent is the panel that the click must make visible.
        assertEquals(View.VISIBLE, ((View) pages.getParent().getParent()).getVisibility());
        // instantiateItem builds page 0 directly, and four items are expected on it.
        RecyclerView page = (RecyclerView) pages.getAdapter().instantiateItem(pages, 0);
        assertEquals(4, page.getAdapter().getItemCount());
        // The page is measured and laid out at 700 by 300 so that the RecyclerView creates child
        // views; without layout, getChildAt(0) would return null.
        page.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 700, 300);
        page.getChildAt(0).performClick();
        // Clicking the first item inserts its key, [smile], into the editor text.
        assertEquals("[smile]", fragment.getSendPanel().getInputEditorPlugin().getTextMessage().getText());
        activity.finish();
    }

    @Test
    public void aLinkOpensInTheWebContainer() throws Exception {
        env.login(8401, "t1");
        LinkMessage link = new LinkMessage();
        link.setTitle("Job");
        link.setLink("https://jobs.example/7");
        link.setSessionId(SessionId.obtain(8401, 0, 1, (short) 1, (short) 0));
        // The peer sends the link before the screen opens, so it appears as the only history row.
        env.new Peer(8402, "t2").send(link);
        SessionActivity activity = open(8402);
        final ListView list = (ListView) activity.findViewById(R.id.xm_sdk_msg_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Job", ((TextView) row.findViewById(R.id.xm_sdk_tv_chat_single_link_title)).getText().toString());
        // Tapping the bubble starts an activity whose data carries the link URL-encoded as a url
        // parameter. The package manager must resolve that intent to the web container activity.
        row.findViewById(R.id.xm_sdk_msg_bubble).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("imantou://i-mantou.meituan.com/gotoknb?url=https%3A%2F%2Fjobs.example%2F7", web.getDataString());
        assertEquals("com.sankuai.meituan.android.knb.base.PageNavigator",
                app.getPackageManager().resolveActivity(web, 0).activityInfo.name);
        activity.finish();
    }

    @Test
    public void aLongPressOnATextOffersCopy() throws Exception {
        env.login(8101, "t1");
        ImTestEnv.Peer peer = env.new Peer(8102, "t2");
        peer.send(text("copy me", 8101));
        SessionActivity activity = open(8102);
        final ListView list = (ListView) activity.findViewById(R.id.xm_sdk_msg_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // A long press on a text bubble opens an AlertDialog menu that has a single copy entry.
        row.findViewById(R.id.xm_sdk_msg_bubble).performLongClick();
        android.support.v7.app.AlertDialog menu = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        assertEquals(1, menu.getListView().getAdapter().getCount());
        assertEquals(app.getString(R.string.xm_sdk_msg_menu_copy), menu.getListView().getAdapter().getItem(0));
        // Choosing the entry puts the message text on the system clipboard, and waitFor allows the
        // copy to complete asynchronously.
        menu.getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clipboard.getPrimaryClip() != null);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.finish();
    }
}
