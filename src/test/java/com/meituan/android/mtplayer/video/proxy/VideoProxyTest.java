/*
 * Checks the local video proxy end to end: an HTTP client reads from a loopback URL that the proxy
 * serves from an origin server or from a supplied source. The origin's hit count shows when the
 * cache answers instead. The first test reads a 50,000-byte clip whole, then from an offset, then
 * cancels the proxy. The second serves a source whose length is unknown. The server is stopped
 * after each test.
 */
package com.meituan.android.mtplayer.video.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

import servers.ImageCdnServer;

/** The local video proxy: a player's reads (whole and from an offset) served from the CDN and the cache. */
@RunWith(RobolectricTestRunner.class)
public class VideoProxyTest {
    /**
     * Origin server; each test registers its own paths on it.
     */
    private final ImageCdnServer cdn = new ImageCdnServer();
    private final byte[] video = new byte[50_000];

    public VideoProxyTest() throws IOException {
        // A fixed seed gives the same 50,000 bytes on every run, so a failure repeats.
        new Random(7).nextBytes(video);
    }

    @After
    public void tearDown() {
        cdn.stop();
    }

    @Test
    public void playerReadsTheVideoThroughTheLocalProxy() throws IOException {
        String origin = cdn.put("/v/clip.mp4", video);
        File cacheDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video");
        ProxyHandler proxy = ProxyManager.getInstance().createProxy(origin, new ProxyConfig(cacheDir), "clip");
        // Maps the origin URL to the proxy's loopback address.
        String local = proxy.getProxyUrl(origin);
        assertTrue(local, local.startsWith("http://127.0.0.1:"));

        HttpURLConnection whole = (HttpURLConnection) new URL(local).openConnection();
        assertEquals(200, whole.getResponseCode());
        assertEquals(video.length, whole.getContentLength());
        assertArrayEquals(video, read(whole));
        // Origin hits after the whole read; the ranged read below must leave this count unchanged.
        int originHits = cdn.hits("/v/clip.mp4");

        HttpURLConnection tail = (HttpURLConnection) new URL(local).openConnection();
        // An open-ended range from byte 40000 asks for the last 10,000 bytes.
        tail.setRequestProperty("Range", "bytes=40000-");
        assertEquals(206, tail.getResponseCode());
        // The range ends at 49999, one less than the total of 50000.
        assertEquals("bytes 40000-49999/50000", tail.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(video, 40000, 50000), read(tail));
        assertEquals("the second read comes from the cache", originHits, cdn.hits("/v/clip.mp4"));

        ProxyManager.getInstance().cancelProxy(origin);
        // After cancelling, the same local URL no longer maps to the clip and answers 404.
        assertEquals(404, ((HttpURLConnection) new URL(local).openConnection()).getResponseCode());
    }

    @Test
    public void aGivenSourceOfUnknownLengthIsStreamedWhole() throws IOException {
        final byte[] data = "not a real video".getBytes("UTF-8");
        // A source that serves a fixed string from memory and reports its length as -1.
        ProxyHandler proxy = ProxyManager.getInstance().createProxy("memory://clip", new ProxySource() {
            int position;

            @Override
            public long length() {
                return -1;
            }

            @Override
            public void open(int offset) {
                position = offset;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) {
                // Copies at most what is left after position; at or past the end it returns -1 to
                // mark end of stream.
                int n = Math.min(length, data.length - position);
                if (n <= 0) {
                    return -1;
                }
                System.arraycopy(data, position, buffer, offset, n);
                position += n;
                return n;
            }

            @Override
            public void close() {
            }
        });
        HttpURLConnection connection = (HttpURLConnection) new URL(proxy.getProxyUrl("memory://clip")).openConnection();
        connection.setRequestProperty("Range", "bytes=4-");
        assertEquals(206, connection.getResponseCode());
        // With no known length no Content-Range is sent, yet the body still starts at the offset:
        // skipping the 4 bytes of "not " leaves "a real video".
        assertEquals(null, connection.getHeaderField("Content-Range"));
        assertEquals("a real video", new String(read(connection), "UTF-8"));
        proxy.release();
    }

    /**
     * Drains the response body in 8 KiB chunks until end of stream; the stream is closed even when
     * a read throws.
     */
    private static byte[] read(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
