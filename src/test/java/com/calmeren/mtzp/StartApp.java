package com.calmeren.mtzp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.passport.PassportConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import servers.MapiServer;
import servers.PassportServer;
import servers.PicassoBundleServer;

/**
 * The start command (README): boots the app as Android does. Robolectric builds the Application
 * named in the manifest; the launcher activity is found through the manifest's MAIN/LAUNCHER filter
 * and started; the clock runs forward; every activity a screen starts is resolved through the
 * manifest (implicit intents by their filters) and started in turn. Each screen reached is printed
 * with the texts it shows. Permission requests are answered "allow" (-Dstart.permissions=deny to
 * refuse); -Dstart.taps=id1,id2 taps those views, one each time the app waits for the user; a step
 * id=value types the value into that field ($sms: the SMS code the passport stand-in sent last).
 * Before the app starts, the stand-in servers of stubs/servers that the screens talk to are started
 * on loopback and the app's host settings point at them, as the tests do.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final long STEP_MS = 250;
    private static final long IDLE_LIMIT_MS = 15000;
    private static final long TAP_AFTER_MS = 2000;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("start.taps", "").split(",")));
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private static PassportServer passport;
    private static PicassoBundleServer scripts;
    private static MapiServer mapi;
    private String smsSent;

    /** Runs in the app's sandbox before Robolectric builds the Application. */
    @BeforeClass
    public static void startServers() throws Exception {
        passport = new PassportServer();
        PassportConfig.setHost(passport.url());
        scripts = new PicassoBundleServer();
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", scripts.base());
        com.dianping.ApiHostConfig.getInstance().setHost("storage.example", scripts.base());
        mapi = new MapiServer();
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.example", mapi.base());
        print("stand-ins: passport " + passport.url() + ", script service " + scripts.base() + ", update (MAPI) " + mapi.base());
    }

    @AfterClass
    public static void stopServers() {
        passport.stop();
        scripts.stop();
        mapi.stop();
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        print("application " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent next = launcher;
        long idle = 0;
        taps.remove("");
        while (true) {
            if (next != null) {
                if (!launch(pm, next)) {
                    break;
                }
                idle = 0;
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
                idle += STEP_MS;
            }
            answerPermissions();
            printSmsSent();
            dropFinished();
            next = shadowOf(app).getNextStartedActivity();
            while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                next = shadowOf(app).getNextStartedActivity(); // the system's dialog: answered above
            }
            if (next == null && stack.isEmpty()) {
                print("all screens finished: the app has ended");
                break;
            }
            if (next == null && idle >= TAP_AFTER_MS && !taps.isEmpty() && top() != null) {
                tap(top(), taps.remove(0));
                idle = 0;
                continue;
            }
            if (next == null && idle >= IDLE_LIMIT_MS) {
                print("nothing more happens on " + name(top()) + " after " + IDLE_LIMIT_MS / 1000 + " s: stop");
                break;
            }
        }
    }

    private boolean launch(PackageManager pm, Intent intent) {
        String target;
        if (intent.getComponent() != null) {
            target = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info == null) {
                print("no activity in the manifest serves " + intent);
                return false;
            }
            target = info.activityInfo.name;
        }
        print("");
        print("--> " + describe(intent) + (intent.getComponent() == null ? "  => " + target : ""));
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(target).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            print("screen " + target + " is not in the build yet (pending): stop");
            return false;
        }
        try {
            if (!stack.isEmpty() && !top().isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            shadowOf(Looper.getMainLooper()).idle();
            printScreen(controller.get());
            return true;
        } catch (RuntimeException e) {
            print("screen " + target + " failed to start: " + e);
            e.printStackTrace(System.out);
            return false;
        }
    }

    /** The user's answer to a permission dialog, as Android hands it to the asking screen. */
    private void answerPermissions() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            Activity activity = controller.get();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request == null || answered.contains(request)) {
                continue;
            }
            answered.add(request);
            boolean allow = !"deny".equals(System.getProperty("start.permissions"));
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            }
            print("    permissions " + Arrays.toString(request.requestedPermissions) + " -> " + (allow ? "allowed" : "denied"));
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void dropFinished() {
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                print("    " + name(controller.get()) + " finished");
                if (i == stack.size() - 1) {
                    topGone = true;
                }
                controller.pause().stop().destroy();
                stack.remove(i);
            }
        }
        if (topGone && !stack.isEmpty()) {
            ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
            back.restart().resume();
            print("    back on " + name(back.get()));
            printScreen(back.get());
        }
    }

    /** The SMS code the passport stand-in sent last, as the user reads it on the phone. */
    private void printSmsSent() {
        java.util.Map<String, String> form = passport.lastForm("/user/v1/smscode");
        String code = form == null ? null : passport.smsCode(form.get("mobile"));
        if (code != null && !code.equals(smsSent)) {
            smsSent = code;
            print("    passport stand-in sent SMS code " + code + " to " + form.get("mobile"));
        }
    }

    /** A user's tap on the view with this id name, or typing into it (-Dstart.taps=id1,id2=value,...). */
    private void tap(Activity activity, String step) {
        String[] idValue = step.split("=", 2);
        int id = activity.getResources().getIdentifier(idValue[0].trim(), "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        String value = idValue.length < 2 ? null : "$sms".equals(idValue[1]) && smsSent != null ? smsSent : idValue[1];
        print("    " + (value == null ? "tap " + step : "type " + idValue[0] + "=" + value)
                + (view == null ? ": no such view on " + name(activity) : !view.isEnabled() ? ": disabled" : ""));
        if (view != null && view.isEnabled()) {
            if (value == null) {
                view.performClick();
            } else if (view instanceof EditText) {
                ((EditText) view).setText(value);
            } else {
                print("    " + idValue[0] + " is no text field");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static void printScreen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        print("screen " + name(activity) + (activity.isFinishing() ? " (finishing)" : "")
                + " shows: " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static String describe(Intent intent) {
        if (intent.getData() != null) {
            return intent.getAction() + " " + intent.getData();
        }
        if (intent.getComponent() != null) {
            return intent.getComponent().getShortClassName();
        }
        return String.valueOf(intent.getAction()) + " " + intent.getCategories();
    }

    private static String name(Activity activity) {
        return activity == null ? "-" : activity.getClass().getSimpleName();
    }

    private static void print(String line) {
        System.out.println("[start] " + line);
    }
}
