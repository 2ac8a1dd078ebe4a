package com.sankuai.android.mtdaemon;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Copies a native daemon binary from the assets into app storage, then runs it with start or stop.
 * The package name, serviceClass and timeout are passed as -p, -s and -t.
 */
public class DaemonManager {

    private static final String TAG = DaemonManager.class.getSimpleName();
    /**
     * Patterns matched against Build.MODEL. On any match, startDaemon and stopDaemon return
     * without doing anything.
     */
    private static final String[] unsupportedModelPatterns = new String[]{
            "^H60-L\\S+",
    };

    public static boolean isSupportedDevice() {
        for (String unsupportedModelPattern : unsupportedModelPatterns) {
            // Pattern.matches needs the whole model string to match: "H60-L01" matches, but
            // "H60-L" alone does not, because \S+ needs at least one character.
            if (Pattern.matches(unsupportedModelPattern, Build.MODEL)) {
                return false;
            }
        }
        return true;
    }

    private static boolean installBinary(Context context, String asset, String fileName) {
        boolean isSuccess = false;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            File file = new File(fileName);
            // The parent is the app's bin directory, which may not exist yet on the first run.
            file.getParentFile().mkdirs();
            is = context.getAssets().open(asset);
            os = new FileOutputStream(fileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            // The copied file has no execute permission. chmod 0755 grants it, and waitFor ensures
            // the mode is set before the method returns.
            Process p = Runtime.getRuntime().exec("chmod 0755 " + fileName);
            p.waitFor();
            // Reached only after both the copy and the chmod complete. Any exception leaves the
            // result false.
            isSuccess = true;
        } catch (Exception e) {
            Log.e(TAG, "installBinary failed: " + e.getMessage());
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (null != os) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    public static void startDaemon(Context context, Class<?> serviceClass, int timeout) {
        if (!isSupportedDevice()) {
            return;
        }
        String abi;
        // Every arm ABI, including arm64-v8a, uses the armeabi build. x86_64 uses the x86 build.
        if (Build.CPU_ABI.startsWith("arm")) {
            abi = "armeabi";
        } else if (Build.CPU_ABI.startsWith("x86")) {
            abi = "x86";
        } else {
            Log.e(TAG, "Not support CPU ABI : " + Build.CPU_ABI);
            return;
        }
        // API 16 and above selects the PIE build; lower versions select the non-PIE one.
        String binary = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "mt-daemon_withpie" : "mt-daemon_nopie";
        String assetPath = abi + File.separator + binary;
        String filePath = getDaemonPath(context);
        installBinary(context, assetPath, filePath);
        StringBuilder builder = new StringBuilder();
        builder.append(filePath)
                .append(" start")
                .append(" -p ")
                .append(context.getPackageName())
                .append(" -s ")
                .append(serviceClass.getName())
                .append(" -t ")
                .append(timeout);
        try {
            Log.d(TAG,"cmd line: " + builder.toString());
            Process p = Runtime.getRuntime().exec(builder.toString());
            // Blocks the calling thread until the launched process exits.
            int exitValue = p.waitFor();
            Log.d(TAG,"exit value: " + exitValue);
        } catch (IOException | InterruptedException e) {
            Log.e(TAG,"start daemon error: " + e.getMessage());
        }
    }

    public static void stopDaemon(Context context) {
        if (!isSupportedDevice()) {
            return;
        }
        String filePath = getDaemonPath(context);
        try {
            Process p = Runtime.getRuntime().exec(filePath + " stop");
            int exitValue = p.waitFor();
            Log.d(TAG,"exit value: " + exitValue);
        } catch (IOException | InterruptedException e) {
            Log.e(TAG,"stop daemon error: " + e.getMessage());
        }
    }

    private static String getDaemonPath(Context context) {
        return "/data/data/" + context.getPackageName() + "/bin/mt-daemon";
    }

}
