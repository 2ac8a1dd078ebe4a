package com.sankuai.xm.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.sankuai.xm.base.InitParams;
import com.sankuai.xm.im.message.voice.VoiceMessageManager;
import com.sankuai.xm.integration.crypto.CryptoCodec;
import com.sankuai.xm.integration.crypto.CryptoProxy;
import com.sankuai.xm.integration.speech.SpeechProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The own instrumentation config gives this class its own sandbox, so the host codec registered
 * here stays out of the other tests' ProxyManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.xm.integration")
public class ProxyManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static class Speaker implements SpeechProxy {
        static String said;

        @Override
        public void speak(String text) {
            said = text;
        }
    }

    /** A host codec: XOR with 0x5A. */
    public static class XorCodec implements CryptoCodec {
        @Override
        public InputStream wrapInput(InputStream input, int type) {
            return new FilterInputStream(input) {
                @Override
                public int read() throws IOException {
                    int b = super.read();
                    return b < 0 ? b : (b ^ 0x5A);
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    for (int i = 0; i < n; i++) {
                        b[off + i] ^= 0x5A;
                    }
                    return n;
                }
            };
        }

        @Override
        public OutputStream wrapOutput(OutputStream output, int type) {
            return new FilterOutputStream(output);
        }

        @Override
        public long measureLength(Object messageNano, int type) {
            return 0;
        }

        @Override
        public int transformString(String source, String enc, int type) {
            return 0;
        }

        @Override
        public void clearBuffer(byte[] buffer) {
        }
    }

    private static void initWithHostImplementations() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("xm_sdk_integration_speech", Speaker.class.getName());
        meta.putString("xm_sdk_integration_crypto", XorCodec.class.getName());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        InitParams params = new InitParams();
        params.context = app;
        ProxyManager.init(params);
    }

    @Test
    public void hostImplementationsNamedInTheManifestBecomeProxies() throws Exception {
        initWithHostImplementations();

        SpeechProxy speech = ProxyManager.getProxy("Proxy_Speech");
        speech.speak("hello");
        assertEquals("hello", Speaker.said);
        assertNull(ProxyManager.getProxy("Proxy_Map"));

        File plain = tmp.newFile("voice.amr");
        Files.write(plain.toPath(), "voice data".getBytes(StandardCharsets.UTF_8));
        CryptoProxy crypto = CryptoProxy.getInstance();
        assertTrue(crypto.isEncrypted(plain.getPath()));
        String sealed = crypto.getTempPath(plain.getPath());
        assertEquals(0, crypto.transform(plain.getPath(), sealed, 2));
        assertTrue(crypto.isEncryptedFile(sealed));
        assertFalse(crypto.isEncrypted(sealed));
        File opened = tmp.newFile("opened.amr");
        assertEquals(0, crypto.transform(sealed, opened.getPath(), 1));
        assertEquals("voice data", new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8));
        assertEquals(-1, crypto.transform(plain.getPath(), opened.getPath(), 1));
    }

    @Test
    public void releasingThePlayerKeepsAPlainVoiceMessage() throws Exception {
        initWithHostImplementations();
        File voice = tmp.newFile("received.amr");
        Files.write(voice.toPath(), "voice data".getBytes(StandardCharsets.UTF_8));
        VoiceMessageManager player = new VoiceMessageManager();
        player.playVoiceMail("m1", voice.getPath(), null);
        player.release();
        assertTrue(voice.exists());
    }

    @Test
    public void recorderKeepsItsFirstCommitResourceId() {
        assertEquals("xm_sdk_integration_logan",
                RuntimeEnvironment.getApplication().getString(com.sankuai.xm.recorder.R.string.xm_sdk_integration_logan));
    }
}
