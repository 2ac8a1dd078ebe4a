package com.sankuai.xm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.base.voicemail.VoiceRecordListener;
import com.sankuai.xm.im.corp.CorpInfo;
import com.sankuai.xm.im.corp.CorpPlugin;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.voice.VoiceMessageManager;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.login.LoginSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CorpAndVoiceTest {
    private ImTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ImTestEnv();
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    private static int logins(ImTestEnv env) {
        int n = 0;
        for (int uri : env.im.uris) {
            n += uri == 196719 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void bindingACorpClosesTheSessionsAndLogsInAgain() throws Exception {
        env.login(6001, "t1");
        ImTestEnv.Peer peer = env.new Peer(6002, "t2");
        final List<Session> deleted = new CopyOnWriteArrayList<>();
        final List<Session> changed = new CopyOnWriteArrayList<>();
        IMClient.getInstance().addSessionChangeListener((short) -1, new IMClient.SessionChangeListener() {
            @Override
            public void onSessionChanged(List<Session> sessions) {
                changed.addAll(sessions);
            }

            @Override
            public void onSessionDeleted(List<Session> sessions) {
                deleted.addAll(sessions);
            }
        });
        TextMessage hello = new TextMessage();
        hello.setText("hello");
        hello.setSessionId(SessionId.obtain(6001, 0, 1, (short) 1, (short) 0));
        peer.send(hello);
        ImTestEnv.eventually(() -> !changed.isEmpty());
        int before = logins(env);

        env.im.corpBind(6001, 12, "acme", 0);
        ImTestEnv.eventually(() -> deleted.size() == 1 && logins(env) == before + 1 && env.im.isOnline(6001));
        assertEquals(12, BaseManager.getSharedPreferences().getInt("CORP_ID_KEY_6001", -1));
        assertEquals("acme", BaseManager.getSharedPreferences().getString("CORP_NAME_KEY_6001", ""));
        assertTrue(LoginSession.getInstance().isCorporation());

        env.im.corpBind(6001, 0, "acme", 12);
        ImTestEnv.eventually(() -> BaseManager.getSharedPreferences().getInt("CORP_ID_KEY_6001", -1) == 0);
        assertFalse(LoginSession.getInstance().isCorporation());
    }

    @Test
    public void corpBindReachesTheAddedCorpListener() throws Exception {
        env.login(6201, "t1");
        final List<int[]> changes = new CopyOnWriteArrayList<>();
        IMClient.getInstance().addCorpListener(new CorpPlugin.CorpListener() {
            @Override
            public void onCorpChanged(long uid, CorpInfo oldCorpInfo, CorpInfo newCorpInfo, boolean isLoginCheck) {
                changes.add(new int[]{(int) uid, newCorpInfo.getCorpId()});
            }
        });

        env.im.corpBind(6201, 14, "acme", 0);
        ImTestEnv.eventually(() -> !changes.isEmpty());
        assertEquals(6201, changes.get(0)[0]);
        assertEquals(14, changes.get(0)[1]);
    }

    static class Recording implements VoiceRecordListener {
        volatile String started;
        volatile File done;

        @Override
        public void onRecordStart(String localPath) {
            started = localPath;
        }

        @Override
        public void onRecordError(String localPath) {
        }

        @Override
        public void onRecordComplete(long totalTime, long fileSize, File outFile) {
            done = outFile;
        }
    }

    @Test
    public void voiceIsRecordedIntoTheUsersVoiceFolderOnlyWithPermission() throws Exception {
        env.login(6101, "t1");
        VoiceMessageManager voice = new VoiceMessageManager();
        assertEquals(10017, voice.startRecording(new Recording()));

        shadowOf((Application) IMClient.getInstance().getContext()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Recording recording = new Recording();
        assertEquals(0, voice.startRecording(recording));
        assertTrue(recording.started.startsWith(IMClient.getInstance().getDirPath(2)));
        assertTrue(recording.started.endsWith(".amr"));
        voice.stopRecording();
        assertEquals(recording.started, recording.done.getPath());
        voice.release();
    }
}
