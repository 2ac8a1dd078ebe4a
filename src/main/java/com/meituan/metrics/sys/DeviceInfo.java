/*
 * Reports device properties for metrics: screen height, width and density from the system display
 * metrics, manufacturer and brand from Build, supported ABIs and bitness, CPU features read from
 * /proc/cpuinfo, and a root check. Screen, manufacturer and brand values are cached in fields
 * after the first lookup, and an empty cached value is looked up again on the next call. CPU
 * features and the root check are worked out afresh on every call.
 */
package com.meituan.metrics.sys;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceInfo {

    /* 屏幕高 */
    private String screenHeight;
    /* 屏幕宽 */
    private String screenWidth;
    /* 屏幕像素密度 */
    private String screenDensity;
    private String manufacturer;
    private String brand;

    public String getScreenHeight() {
        if (TextUtils.isEmpty(screenHeight)) {
            // Appending "" turns the pixel count into a string, e.g. 1920 becomes "1920";
            // Resources.getSystem() gives whole-screen metrics without needing an app context.
            screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels + "";
        }
        return screenHeight;
    }

    public String getScreenWidth() {
        if (TextUtils.isEmpty(screenWidth)) {
            screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels + "";
        }
        return screenWidth;
    }

    public String getScreenDensity() {
        if (TextUtils.isEmpty(screenDensity)) {
            // density is a float, so a value such as 3.0 is cached as "3.0".
            screenDensity = Resources.getSystem().getDisplayMetrics().density + "";
        }
        return screenDensity;
    }


    public String getManufacturer() {
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = Build.MANUFACTURER;
        }
        return manufacturer;
    }

    /**
     * On Lollipop and later this is the full SUPPORTED_ABIS list in preference order; before that
     * it is a two-entry array whose second entry may be empty.
     */
    public String[] getSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS;
        } else {
            return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
    }

    /**
     * Reports 64 only when the API level is at least Lollipop and a 64-bit ABI is listed; older
     * releases always report 32.
     */
    public int getAbiBits() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            return 64;
        }

        return 32;
    }

    public String getCpuFeatures() {
        String cpuFeatures = "unknown";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/cpuinfo")));
            String line = bufferedReader.readLine();
            // Stops at the first line containing "Features"; if there is none, line ends as null
            // and the "unknown" default is kept.
            while (line != null && !line.contains("Features")) {
                line = bufferedReader.readLine();
            }

            if (!TextUtils.isEmpty(line)) {
                // For a line such as "Features : half thumb fastmult", the text after the colon is
                // trimmed to "half thumb fastmult".
                final String[] parts = line.split(":");
                if (parts.length > 1) {
                    cpuFeatures = parts[1].trim();
                }

            }

        } catch (Throwable e) {
        } finally {
            // Closes the reader whether reading succeeded or threw; any read error is swallowed,
            // so the caller gets "unknown" instead.
            IOUtils.close(bufferedReader);
        }
        return cpuFeatures;
    }

    public String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
        }
        return brand;
    }
    /**
     * 检查设备是否root
     *
     * @return 设备是否root
     */
    public boolean isRooted() {
        // && binds tighter than ||, so each path must both exist and pass the ls check on its own;
        // either one is enough.
        return new File("/system/bin/su").exists() && hasSuBinary("/system/bin/su")
                || new File("/system/xbin/su").exists() && hasSuBinary("/system/xbin/su");
    }

    private boolean hasSuBinary(String path) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + path);
            String out = new BufferedReader(new InputStreamReader(process.getInputStream()))
                    .readLine();
            // Index 3 of an ls -l line is the owner execute slot, e.g. "-rwsr-xr-x" gives 's' and
            // "-rwxr-xr-x" gives 'x'; a missing or shorter line yields false.
            if (out != null && out.length() >= 4) {
                char flag = out.charAt(3);
                if (flag == 's' || flag == 'x') return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Ends the child process on every path, including the early return.
            if (process != null) process.destroy();
        }
        return false;
    }
}
