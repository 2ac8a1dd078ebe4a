/*
 * Finds a distribution channel string for the running app from two kinds of source. The first
 * source is the app's own installed archive: a META-INF entry named with the key and an underscore
 * carries the value in the rest of its name. The second is a chain of JSON files on the device,
 * tried one after another until one yields a non-empty value. No call needs another to run first,
 * and no state is kept between calls. Failures on either path give null rather than an exception.
 */
package com.meituan.android.common.channel;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelReader {

    public static final String KEY_CHANNEL = "mtchannel";
    public static final String KEY_SUB_CHANNEL = "mtsubchannel";

    private ChannelReader() {

    }

    public static String getMETAInfo(Context context, String key) {
        return getMETAInfoChannel(context, key);
    }

    /**
     * Scans every entry of the archive at sourceDir and returns the suffix of the first entry name
     * that starts with the prefix. For example, key "mtchannel" and entry "META-INF/mtchannel_abc"
     * give "abc". It returns null if nothing matches or the archive cannot be opened.
     */
    public static String getMETAInfoChannel(Context context, String key) {
        String channel = null;
        String prefix = "META-INF/" + key + "_";
        String tempPath = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(tempPath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                String entryName = ((ZipEntry) entries.nextElement())
                        .getName();
                if (entryName.startsWith(prefix)) {
                    channel = entryName.substring(prefix.length());
                    // Entry order decides the result when several entries share the prefix.
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return channel;
    }

    public static String getChannelInfo(Context context, String key) {
        return getMETAInfoChannel(context, key);
    }

    /**
     * Tries four JSON files in order: a path read from a system property, a path from a MiuiInit
     * method given this package name, and then two fixed paths. Each later source is read only
     * while the channel is still null or empty.
     */
    public static String getSystemEtcChannel(Context context, String key) {
        String channel = null;
        try {
            // Reflection is used because these classes are not public API, and any failure is
            // silently treated as no channel.
            Class<?> spClazz = Class.forName("android.os.SystemProperties");
            Method method = spClazz.getMethod("get", String.class);
            method.setAccessible(true);
            channel = getChannelFromFile((String) method.invoke(null, "ro.channelId.com.meituan"), key);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(channel)) {
            //获取小米手机渠道。
            try {
                Class<?> spClazz = Class.forName("miui.os.MiuiInit");
                Method method = spClazz.getMethod("getMiuiChannelPath", String.class);
                method.setAccessible(true);
                channel = getChannelFromFile((String) method.invoke(null, context.getApplicationInfo().packageName), key);
            } catch (Exception e) {
            }
        }

        if (TextUtils.isEmpty(channel)){
            channel = getChannelFromFile("/system/etc/appchannel/mtconfig.ini", key);
        }

        if (TextUtils.isEmpty(channel)) {
            channel = getChannelFromFile("/system/etc/mtconfig.ini", key);
        }

        return channel;
    }

    /**
     * Returns null if the path is empty, the file is missing, the JSON cannot be parsed or the key
     * is absent.
     */
    private static String getChannelFromFile(String path, String key) {
        String channel = null;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    // Sizes the buffer from available() and fills it with one read, then decodes
                    // it as UTF-8 and parses it as one JSON object.
                    byte[] buffer = new byte[fileInputStream.available()];
                    fileInputStream.read(buffer);
                    String text = EncodingUtils.getString(buffer, "UTF-8");
                    JSONObject jsonObject = new JSONObject(text);
                    if (jsonObject.has(key)) {
                        channel = jsonObject.getString(key);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (fileInputStream != null){
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return channel;
    }

    /**
     * Reads only the archive entries, never the system files that getSystemEtcChannel checks.
     */
    public static String getChannel(Context context) {
        return getChannelInfo(context, KEY_CHANNEL);
    }

    public static String getSubChannel(Context context) {
        return getChannelInfo(context, KEY_SUB_CHANNEL);
    }
}
