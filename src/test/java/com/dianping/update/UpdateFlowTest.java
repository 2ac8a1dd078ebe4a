package com.dianping.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import com.dianping.update.core.DefaultUpdateManager;
import com.dianping.update.core.UpdateManager;
import com.dianping.update.download.DownloadListener.UpdateStatus;
import com.dianping.update.model.UpdateInfo;
import com.dianping.util.HexUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

/** An available update is offered, downloaded by the system download manager and checked. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    private static void settle(UpdateStatus wanted) throws InterruptedException {
        for (int i = 0; i < 300 && UpdateManager.getInstance().getUpdateState().getStatus() != wanted; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(wanted, UpdateManager.getInstance().getUpdateState().getStatus());
    }

    /** The next start of DownLoadService (the app's launch starts other services first). */
    private static Intent nextDownloadService(Application app) {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedService();
        } while (next != null && !DownLoadService.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** The FileProvider keeps the folders of the first test that used it: forgotten before and after this one. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void dialogStartsTheDownloadWhichIsVerifiedAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app already made one at launch, bound to the first test's Application
        java.lang.reflect.Field made = com.dianping.update.core.UpdateManager.class.getDeclaredField("instance");
        made.setAccessible(true);
        made.set(null, null);
        UpdateManager.init(app, new DefaultUpdateManager(app, 22, null));
        // a package signed like the installed app (a jar signed by a throwaway key)
        byte[] apk = Files.readAllBytes(new File(UpdateFlowTest.class.getResource("/update/signed.apk").toURI()).toPath());
        UpdateInfo info = new UpdateInfo();
        info.versionCode = 25;
        info.versionNote = "更快更稳";
        info.url = "https://storage.example/mtzp-25.apk";
        info.downloadFileSha1 = HexUtils.bytesToHex(MessageDigest.getInstance("SHA-1").digest(apk));
        UpdateManager.getInstance().setUpdateInfo(info);
        // room for the package and a system download manager that is switched on
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app.getPackageManager()).installPackage(downloads);

        Activity activity = Robolectric.setupActivity(Activity.class);
        UpdateDialogs.showUpdate(activity, false);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", ((TextView) offer.findViewById(R.id.update_title)).getText().toString());
        assertEquals("更快更稳", ((TextView) offer.findViewById(R.id.update_info)).getText().toString());
        offer.findViewById(R.id.update_btn).performClick();
        assertFalse(offer.isShowing());

        // a newer version first cancels any older download, then the download is started
        assertEquals("com.dianping.app.SystemUpgradeService.CANCEL", nextDownloadService(app).getStringExtra("action"));
        Intent start = nextDownloadService(app);
        Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
        assertEquals(UpdateStatus.DOWNLOADING, UpdateManager.getInstance().getUpdateState().getStatus());
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = null;
        for (long id = -1; request == null && id < 20; id++) {
            request = dm.getRequest(id);
        }
        assertEquals(info.url, shadowOf(request).getUri().toString());

        File file = new File(shadowOf(request).getDestination().getPath());
        assertEquals("app_update_com.calmeren.mtzp_25.apk", file.getName());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        settle(UpdateStatus.DOWNLOAD_SUCCESS);
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals("新版本已经下载完成，是否安装？", ((TextView) install.findViewById(R.id.downloading_message)).getText().toString());

        // every check passes: the package goes to the system installer and stays
        PackageInfo update = new PackageInfo();
        update.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), update);
        java.util.jar.JarFile jar = new java.util.jar.JarFile(file);
        java.util.jar.JarEntry signed = jar.getJarEntry("AndroidManifest.xml");
        jar.getInputStream(signed).readAllBytes();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(signed.getCertificates()[0].getEncoded())};
        jar.close();
        install.findViewById(R.id.downloading_done).performClick();
        Intent installer = null;
        for (int i = 0; i < 300 && (installer = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.calmeren.mtzp.file-provider/update/" + file.getName(), installer.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, installer.getFlags());
        assertTrue(file.exists());
        assertEquals(UpdateStatus.DOWNLOAD_SUCCESS, UpdateManager.getInstance().getUpdateState().getStatus());

        // a package of another app is refused and removed
        update.packageName = "com.other.app";
        UpdateManager.getInstance().checkInstall(activity);
        settle(UpdateStatus.TO_UPDATE);
        assertEquals("升级包被恶意软件篡改，存在严重安全隐患，请重新升级下载安装", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
    }
}
