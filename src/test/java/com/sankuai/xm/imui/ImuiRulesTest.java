package com.sankuai.xm.imui;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.text.Editable;
import android.text.Spanned;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImTestEnv;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.common.processors.ContentProcessor;
import com.sankuai.xm.imui.common.processors.MentionProcessor;
import com.sankuai.xm.imui.common.processors.ProcessorFactory;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.common.view.EllipsizedTextSpan;
import com.sankuai.xm.imui.common.view.SmileyImageSpan;
import com.sankuai.xm.imui.controller.db.PersonalDBProxy;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.network.setting.NetworkSetting;
import com.sankuai.xm.ui.ImUiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules the chat screens rest on: emoji and mentions in text, which message types a session
 * shows, and the group messages that mention the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ImuiRulesTest {

    @Test
    public void emojiKeysOfTheKitListBecomeImagesAndAPositionInsideAKeyMovesToItsStart() {
        Context context = RuntimeEnvironment.getApplication();
        ContentProcessor emoji = ProcessorFactory.getInstance().getEmotionProcessor(context);
        CharSequence shown = emoji.process("hi [smile] and [nope]");
        SmileyImageSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), SmileyImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, ((Spanned) shown).getSpanStart(spans[0]));
        assertEquals(10, ((Spanned) shown).getSpanEnd(spans[0]));
        assertEquals(3, emoji.adjustToEmojiBoundary("hi [smile]", 7));
        assertEquals(2, emoji.adjustToEmojiBoundary("hi [smile]", 2));
    }

    @Test
    public void mentionsShowAsNamesAndAreWrittenBackForSending() {
        MentionProcessor mentions = new MentionProcessor();
        CharSequence shown = mentions.process("@[42|Ann] hi @[x|Bad] ");
        assertEquals("@Ann hi @[x|Bad] ", shown.toString());
        EllipsizedTextSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), EllipsizedTextSpan.class);
        assertEquals(1, spans.length);
        assertEquals("42", spans[0].getExtra("uid"));
        Editable typed = Editable.Factory.getInstance().newEditable(shown);
        assertEquals("@[42|Ann] hi @[x|Bad] ", mentions.serialize(typed).toString());
    }

    @Test
    public void aMentionThatDoesNotMatchLeavesTheMentionsAfterItShownAsNames() {
        CharSequence shown = new MentionProcessor().process("@[x|Bad] hi @[42|Ann] ");
        assertEquals("@[x|Bad] hi @Ann ", shown.toString());
    }

    @Test
    public void aSessionShowsTheTypesAskedForAmongTheBaseTypes() {
        SessionParams all = new SessionParams();
        assertTrue(all.isMsgTypeSupported(4));
        SessionParams params = new SessionParams();
        params.setSupportMsgTypes(false, 1, 4, 17);
        assertTrue(params.isMsgTypeSupported(1));
        assertFalse(params.isMsgTypeSupported(12));
        assertFalse(params.isMsgTypeSupported(4));
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SessionParams copy = SessionParams.CREATOR.createFromParcel(parcel);
        assertFalse(copy.isMsgTypeSupported(4));
        assertTrue(copy.isMsgTypeSupported(17));
        assertEquals(0, copy.getMultiSelectMenus().length);
        assertArrayEquals(new int[]{1, 17}, ClipboardUtils.intersectMsgTypes(new int[]{17, 12, 1}, new int[]{4, 1, 17, 1}));
    }

    private static TextMessage groupText(String text, long gid) {
        TextMessage message = new TextMessage();
        message.setText(text);
        message.setSessionId(SessionId.obtain(gid, 0, 2, (short) 1, (short) 0));
        return message;
    }

    /** The group's at-me records; null while the user's database is not open yet. */
    private static List<AtMeInfo> atMe(long gid) throws Exception {
        final AtomicReference<List<AtMeInfo>> found = new AtomicReference<>();
        final AtomicReference<Boolean> failed = new AtomicReference<>(false);
        PersonalDBProxy.getInstance().getAtMeInfoDb().queryByGid(gid, new Callback<List<AtMeInfo>>() {
            @Override
            public void onSuccess(List<AtMeInfo> data) {
                found.set(data != null ? data : Collections.<AtMeInfo>emptyList());
            }

            @Override
            public void onFailure(int code, String message) {
                failed.set(true);
            }
        });
        waitFor(() -> found.get() != null || failed.get());
        return found.get();
    }

    @Test
    public void groupMessagesMentioningTheUserAreKeptUntilTheGroupIsRead() throws Exception {
        ImTestEnv env = new ImTestEnv();
        try {
            ImUiManager.getInstance().initClient(RuntimeEnvironment.getApplication(), (short) 1, (short) 0, "test", NetworkSetting.ENV_TEST);
            env.login(8301, "t1");
            env.im.addGroup(8300, 8301L, 8302L);
            ImTestEnv.Peer peer = env.new Peer(8302, "t2");
            waitFor(() -> PersonalDBProxy.getInstance().getAtMeInfoDb() != null);
            peer.send(groupText("no mention", 8300));
            peer.send(groupText("@[7|Bo] @[8301|Me] look", 8300));
            peer.send(groupText("@[-1|all] meeting", 8300));
            waitFor(() -> atMe(8300) != null && atMe(8300).size() == 2);
            assertEquals(1, ClipboardUtils.getAtMeType(groupText("@[(5,8301)|Us] ", 8300)));
            assertEquals(2, ClipboardUtils.getAtMeType(groupText("@[-1|all] ", 8300)));

            IMClient.getInstance().readSessions(Collections.singletonList(SessionId.obtain(8300, 0, 2, (short) 1, (short) 0)), null);
            waitFor(() -> atMe(8300) != null && atMe(8300).isEmpty());
        } finally {
            env.stop();
        }
    }
}
