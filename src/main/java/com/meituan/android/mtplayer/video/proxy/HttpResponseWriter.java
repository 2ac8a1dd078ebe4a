/*
 * Writes an HTTP response for a proxy request directly onto a socket: a status line and headers
 * derived from the source length and the request range, then the source bytes from the range
 * offset. Failures in the body are wrapped as IllegalStateException and, like I/O errors, leave
 * writeResponse as ProxyCacheException.
 */
package com.meituan.android.mtplayer.video.proxy;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

/**
 * http response writer
 */

class HttpResponseWriter {

    private final ProxySource source;

    public HttpResponseWriter(ProxySource source) {
        this.source = ProxyPreconditions.checkNotNull(source);
    }

    public void writeResponse(ProxyRequest request, Socket socket) throws ProxyCacheException, ProxyException {
        try {
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());

            // Headers go out first, then the body from rangeOffset; a failure in either becomes
            // ProxyCacheException.
            String response = buildHeaders(request);
            out.write(response.getBytes("UTF-8"));
            long offset = request.rangeOffset;
            writeBody(out, offset);
        } catch (IOException e) {
            throw new ProxyCacheException("source server cache ", e);
        } catch (IllegalStateException e) {
            throw new ProxyCacheException("source server cache ", e);
        }
    }

    private void writeBody(OutputStream out, long offset) {
        try {
            // Reading starts at the requested offset, so the body lines up with the Content-Range
            // sent in the headers.
            source.open((int) offset);
            byte[] buff = new byte[1024 * 8];
            int readBytes;
            // Copies in 8 KB chunks until read returns -1; the final flush pushes the buffered
            // tail to the socket.
            while ((readBytes = source.read(buff, 0, buff.length)) != -1) {
                out.write(buff, 0, readBytes);
                offset += readBytes;
            }
            out.flush();
        } catch (Exception e) {
            // Wrapping lets the IllegalStateException handler in writeResponse turn any body
            // failure into ProxyCacheException.
            throw new IllegalStateException(e);
        }
    }

    private String buildHeaders(ProxyRequest request) throws ProxyCacheException {
        String mime = "";
        boolean mimeKnow = !TextUtils.isEmpty(mime);
        long length = source.length();
        boolean lengthKnow = length >= 0;
        // Example: length 1000 with a partial request at rangeOffset 200 gives Content-Length 800
        // and Content-Range bytes 200-999/1000; a negative length drops both headers.
        long contentLength = request.partial ? length - request.rangeOffset : length;
        boolean addRange = lengthKnow && request.partial;
        return new StringBuilder()
                .append(request.partial ? "HTTP/1.1 206 PARTIAL CONTENT\n" : "HTTP/1.1 200 OK\n")
                .append("Accept-Ranges: bytes\n")
                .append(lengthKnow ? format("Content-Length: %d\n", contentLength) : "")
                .append(addRange ? format("Content-Range: bytes %d-%d/%d\n", request.rangeOffset, length - 1, length) : "")
                .append(mimeKnow ? format("Content-Type: %s\n", mime) : "")
                .append("\n")
                .toString();
    }

    private String format(String pattern, Object... args) {
        // Locale.US keeps the %d numbers in ASCII digits whatever the device locale.
        return String.format(Locale.US, pattern, args);
    }

}
