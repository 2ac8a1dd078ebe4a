/*
 * Serves and stores answers as files under the app's cache directory, each named by the hex MD5 of
 * the request key. save writes the receive time, status, headers and data through
 * DataOutputStream, and read parses them back in the same order, so the two must change together.
 * load reads the entry when subscribed and keeps it only if isFresh accepts its age under the
 * request's policy. A missing, unreadable or stale entry becomes a placeholder whose isValid is
 * false.
 */
package com.dianping.babel.cache;

import android.content.Context;

import com.dianping.babel.BabelRequest;
import com.dianping.babel.BabelResponse;
import com.dianping.util.HexUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Answers kept as files in cache/babel, one per request key, with the time they were received.
 */
public class BabelCache {
    /**
     * The directory is made only when something is saved; before that, load finds no file.
     */
    private final File dir;

    public BabelCache(Context context) {
        dir = new File(context.getCacheDir(), "babel");
    }

    private File file(BabelRequest request) {
        try {
            // Hashing gives a name of fixed form whatever characters the method and URL hold. Any
            // failure here becomes an unchecked IllegalStateException.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return new File(dir, HexUtils.bytesToHex(md5.digest(request.key().getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Emits the cached answer when it is fresh for the request's policy, else an invalid one.
     */
    public Observable<BabelResponse> load(final BabelRequest request) {
        // fromCallable defers the disk read until subscription and emits one response.
        return Observable.fromCallable(new Callable<BabelResponse>() {
            @Override
            public BabelResponse call() {
                BabelResponse cached = read(file(request));
                if (cached != null && isFresh(request.cachePolicy(), cached.time(), System.currentTimeMillis())) {
                    return cached;
                }
                // With no data, isValid is false, which marks a miss; isCache stays true.
                return new BabelResponse(0, null, null, null, null, true, 0);
            }
        });
    }

    static boolean isFresh(CachePolicy policy, long time, long now) {
        if (policy == null) {
            return false;
        }
        switch (policy) {
            case NORMAL:
                // Example: saved at 0 ms, the entry is fresh at 299,999 ms and stale at 300,000
                // ms.
                return now - time < 5 * 60 * 1000L;
            case HOURLY:
            case SERVICE:
                return now - time < 60 * 60 * 1000L;
            case DAILY:
                // Uses the default time zone. Saved at 23:30 or at 00:05 on the 3rd, the entry
                // stays fresh until 00:00 on the 4th.
                Calendar midnight = Calendar.getInstance();
                midnight.setTimeInMillis(time);
                midnight.add(Calendar.DAY_OF_MONTH, 1);
                midnight.set(Calendar.HOUR_OF_DAY, 0);
                midnight.set(Calendar.MINUTE, 0);
                midnight.set(Calendar.SECOND, 0);
                midnight.set(Calendar.MILLISECOND, 0);
                return now < midnight.getTimeInMillis();
            case CRITICAL:
                // CRITICAL accepts any age; DISABLED and a null policy give false.
                return true;
            default:
                return false;
        }
    }

    /**
     * Stores a valid answer; others are not kept.
     */
    public void save(BabelRequest request, BabelResponse response) {
        if (!response.isValid()) {
            return;
        }
        // FileOutputStream creates no parent directories, so the directory must exist before the
        // first write.
        dir.mkdirs();
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(file(request)));
            out.writeLong(response.time());
            out.writeInt(response.statusCode());
            // Null headers are saved as a count of 0, and null values as "", because writeUTF
            // can't write null.
            Map<String, String> headers = response.headers() == null ? new HashMap<String, String>() : response.headers();
            out.writeInt(headers.size());
            for (Map.Entry<String, String> h : headers.entrySet()) {
                out.writeUTF(h.getKey());
                out.writeUTF(h.getValue() == null ? "" : h.getValue());
            }
            out.writeInt(response.data().length);
            out.write(response.data());
        } catch (Exception e) {
            // A write that stops midway can leave a short file; read then throws, returns null,
            // and the entry counts as a miss.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static BabelResponse read(File f) {
        if (!f.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(f));
            long time = in.readLong();
            int status = in.readInt();
            HashMap<String, String> headers = new HashMap<>();
            for (int n = in.readInt(); n > 0; n--) {
                headers.put(in.readUTF(), in.readUTF());
            }
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            // Keeps the stored receive time, so freshness counts from when the answer arrived, not
            // from when it was read back.
            return new BabelResponse(status, null, headers, data, null, true, time);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
