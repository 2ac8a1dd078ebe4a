package com.meituan.android.common.holmes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.meituan.android.common.holmes.commands.instant.InstantCommand;
import com.meituan.android.common.holmes.commands.v1.instant.DbCommand;
import com.meituan.android.common.holmes.commands.v1.instant.FileDeleteCommand;
import com.meituan.android.common.holmes.commands.v1.instant.FileUploadCommand;
import com.meituan.android.common.holmes.commands.v1.instant.LocalLogCommand;
import com.meituan.android.common.holmes.commands.v1.instant.MemberDumpCommand;
import com.meituan.android.common.holmes.commands.v1.instant.PermissionCommand;
import com.meituan.android.common.holmes.commands.v1.instant.SpCommand;
import com.meituan.android.common.holmes.commands.v1.instant.ThreadStackCommand;
import com.meituan.android.common.holmes.service.HolmesIntentService;
import com.meituan.android.common.holmes.strategy.DefaultStrategy;
import com.meituan.android.common.holmes.strategy.Strategy;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holmes, the remote diagnostics: at start it asks the Holmes server for this device's config
 * (HolmesIntentService); the config names the network traffic to watch and the instant commands to
 * run, whose results go back through {@link Reporter}.
 */
public class Holmes {
    /** The Holmes server (config, reports). */
    public static volatile String server = "https://holmes.example";
    private static volatile Context context;
    private static volatile String appHash;
    private static volatile boolean debug;
    private static final Strategy strategy = new DefaultStrategy();
    private static final Map<String, InstantCommand> commands = new LinkedHashMap<>();

    static {
        for (InstantCommand command : new InstantCommand[]{new DbCommand(), new FileDeleteCommand(), new FileUploadCommand(),
                new LocalLogCommand(), new MemberDumpCommand(), new PermissionCommand(), new SpCommand(), new ThreadStackCommand()}) {
            commands.put(command.getName(), command);
        }
    }

    /** Sets Holmes up and asks for this device's config. */
    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appHash = Integer.toHexString((context.getPackageName() + "|" + info.versionName + "|" + info.versionCode).hashCode());
        } catch (Exception e) {
            appHash = Integer.toHexString(context.getPackageName().hashCode());
        }
        try {
            context.startService(new Intent(context, HolmesIntentService.class).putExtra("from", 1)
                    .putExtra("data", new JSONObject().put("url", server + "/holmes/config").toString()));
        } catch (Exception e) {
            Reporter.reportException(e);
        }
    }

    public static Context getContext() {
        return context;
    }

    /** The id of this build of the app (package, version name and code). */
    public static String getAppHash() {
        return appHash;
    }

    public static Strategy getStrategy() {
        return strategy;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    /** The instant command of this name, or null. */
    public static InstantCommand getCommand(String name) {
        return commands.get(name);
    }
}
