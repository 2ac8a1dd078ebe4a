package com.meituan.android.myfriends.feed.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.picassocontroller.vc.PicassoVcListenerTest;

import com.meituan.android.cipstorage.KeyValueStorage;
import com.meituan.android.myfriends.feed.utils.FeedStorageUtils;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The comment bar a page script opens: sending needs a signed-in user; a draft is kept per shop and user. */
@RunWith(RobolectricTestRunner.class)
public class CommentDraftInputViewTest {
    private Activity activity;
    private CommentDraftInputView input;
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Field instance = UserCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        input = new CommentDraftInputView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(input);
        input.setOnCommentInputListener(sent::add);
    }

    @After
    public void tearDown() {
        UserCenter.getInstance(activity).logout();
    }

    private void tapSend() {
        ((ViewGroup) input.getChildAt(0)).getChildAt(1).performClick();
    }

    @Test
    public void sendingSignedOutOpensTheLoginPageAndKeepsTheText() {
        input.setCommentText("  好吃  ");
        tapSend();

        Intent login = shadowOf(activity).getNextStartedActivity();
        ResolveInfo target = activity.getPackageManager().resolveActivity(login, 0);
        assertEquals("com.meituan.passport.LoginActivity", target.activityInfo.name);
        assertTrue(sent.isEmpty());
        assertEquals("  好吃  ", input.getCommentText());
    }

    @Test
    public void pageScriptOpensTheBarAndGetsTheTrimmedCommentOfASignedInUser() throws Exception {
        User user = new User();
        user.id = 34;
        user.token = "t34";
        UserCenter.getInstance(activity).setUser(user, 100);
        ((ViewGroup) input.getParent()).removeView(input);
        final PicassoVcListener page = new PicassoVcListener(activity, "Picasso.controller({ got: '',\n"
                + "  comment: function () { var self = this; Picasso.call('PicassoCommentListBridge', 'showInputMethod',"
                + " { text: '  好吃  ', hint: '说点什么' }, function (d) { self.got = d.action + ':' + d.comment; }); },\n"
                + "  got_: function () { return this.got; } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        page.onLoad();
        page.callControllerMethod("comment");
        PicassoVcListenerTest.waitFor(() -> find(activity.getWindow().getDecorView()) != null);
        shadowOf(getMainLooper()).idle();
        CommentDraftInputView bar = find(activity.getWindow().getDecorView());
        assertEquals("  好吃  ", bar.getCommentText());

        ((ViewGroup) bar.getChildAt(0)).getChildAt(1).performClick();
        PicassoVcListenerTest.waitFor(() -> "\"send:好吃\"".equals(page.syncCallControllerMethod("got_")));
        assertEquals("", bar.getCommentText());
        page.onDestroy();
    }

    @Test
    public void sentCommentDoesNotComeBackAsADraft() {
        User user = new User();
        user.id = 34;
        user.token = "t34";
        UserCenter.getInstance(activity).setUser(user, 100);
        input.setCommentText("好吃");
        input.saveDraft("12", "34", "feed");

        tapSend();
        assertEquals("好吃", sent.get(0));
        assertFalse(FeedStorageUtils.getFeedStorage(activity).contains("feed-12-34", "commentdraft"));
    }

    private static CommentDraftInputView find(View view) {
        if (view instanceof CommentDraftInputView) {
            return (CommentDraftInputView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CommentDraftInputView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void draftIsKeptPerShopAndUserAndDroppedWhenEmptied() {
        KeyValueStorage storage = FeedStorageUtils.getFeedStorage(activity);
        input.setCommentText("还没写完");
        input.saveDraft("12", "34", "feed");
        assertTrue(storage.contains("feed-12-34", "commentdraft"));
        assertFalse(storage.contains("feed-12-35", "commentdraft"));

        input.setCommentText("");
        input.saveDraft("12", "34", "feed");
        assertFalse(storage.contains("feed-12-34", "commentdraft"));
    }
}
