/*
 * Chat screen host: createIntent packs the five parts of a session id and the session params into
 * extras. onCreate rebuilds the SessionId from them, makes it the current session of SessionCenter
 * and adds the session fragment into the content view. The fragment comes from the registered
 * SessionProvider, or is a plain SessionFragment when none is set.
 */
package com.sankuai.xm.imui.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.session.entity.SessionParams;

/**
 * The chat screen's activity: holds the fragment of the session provider (the default
 * SessionFragment when none), for the session named in the intent.
 */
public class SessionActivity extends AppCompatActivity {
    static final String EXTRA_CHAT_ID = "chatId";
    static final String EXTRA_PEER_UID = "peerUid";
    static final String EXTRA_CATEGORY = "category";
    static final String EXTRA_PEER_APP_ID = "peerAppId";
    static final String EXTRA_CHANNEL = "channel";
    static final String EXTRA_PARAMS = "sessionParams";
    private static final String FRAGMENT_TAG = "session";

    public static Intent createIntent(Context context, SessionId sessionId, SessionParams params) {
        return new Intent(context, SessionActivity.class)
                .putExtra(EXTRA_CHAT_ID, sessionId.getChatId())
                .putExtra(EXTRA_PEER_UID, sessionId.getPeerUid())
                .putExtra(EXTRA_CATEGORY, sessionId.getCategory())
                .putExtra(EXTRA_PEER_APP_ID, sessionId.getPeerAppId())
                .putExtra(EXTRA_CHANNEL, sessionId.getChannel())
                .putExtra(EXTRA_PARAMS, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras fall back to 0, except category, which defaults to 1.
        SessionId sessionId = SessionId.obtain(intent.getLongExtra(EXTRA_CHAT_ID, 0), intent.getLongExtra(EXTRA_PEER_UID, 0),
                intent.getIntExtra(EXTRA_CATEGORY, 1), intent.getShortExtra(EXTRA_PEER_APP_ID, (short) 0),
                intent.getShortExtra(EXTRA_CHANNEL, (short) 0));
        // Set on every create, including recreation, so the current session is restored after a
        // configuration change too.
        SessionCenter.getInstance().setCurrentSession(sessionId);
        // On recreation the fragment manager restores the fragment it had, so the fragment is
        // added only on a first create, which keeps one fragment under the tag.
        if (savedInstanceState == null) {
            SessionProvider provider = SessionCenter.getInstance().getSessionProvider();
            SessionFragment fragment = provider != null ? provider.createSessionFragment() : new SessionFragment();
            Bundle args = new Bundle();
            args.putParcelable(EXTRA_PARAMS, intent.getParcelableExtra(EXTRA_PARAMS));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, FRAGMENT_TAG).commit();
        }
    }
}
