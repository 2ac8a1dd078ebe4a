package com.meituan.android.mtplayer.video.proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A player's request to the proxy: the video asked for (the path) and where to start. */
class ProxyRequest {
    private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d*)-");
    private static final Pattern URL = Pattern.compile("GET /(.*) HTTP");

    final String uri;
    final long rangeOffset;
    final boolean partial;

    private ProxyRequest(String uri, long rangeOffset, boolean partial) {
        this.uri = uri;
        this.rangeOffset = rangeOffset;
        this.partial = partial;
    }

    /** Reads the request line and headers; a "Range: bytes=N-" header makes it partial from N. */
    static ProxyRequest read(InputStream in) throws IOException, ProxyException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder headers = new StringBuilder();
        for (String line; (line = reader.readLine()) != null && !line.isEmpty(); ) {
            headers.append(line).append('\n');
        }
        Matcher url = URL.matcher(headers);
        if (!url.find()) {
            throw new ProxyException("not a GET request: " + headers);
        }
        Matcher range = RANGE.matcher(headers);
        long offset = range.find() && !range.group(1).isEmpty() ? Long.parseLong(range.group(1)) : -1;
        return new ProxyRequest(URLDecoder.decode(url.group(1), "UTF-8"), Math.max(0, offset), offset >= 0);
    }
}
