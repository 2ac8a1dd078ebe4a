package com.dianping.picasso.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dianping.picasso.preload.model.BundleModel;
import com.dianping.picasso.preload.model.PicassoZipBundleModel;
import com.dianping.picasso.preload.storage.PicassoPreloadStorageManager;
import com.dianping.picasso.preload.utils.CustomObjectInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PicassoPreloadStorageManagerTest {

    private static PicassoZipBundleModel bundle(String project, String version) {
        PicassoZipBundleModel model = new PicassoZipBundleModel();
        model.projectName = project;
        model.version = version;
        model.scenes = new ArrayList<>(Arrays.asList("home"));
        return model;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void storedBundlesAreKeptOnDiskNewestFirstWins() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the app start (PicassoClient.init) made the storage with the first app of the run; make it anew with this one
        java.lang.reflect.Field instance = PicassoPreloadStorageManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the downloader makes the picasso folder of the cache
        new File(context.getCacheDir(), "picasso").mkdirs();
        PicassoPreloadStorageManager storage = PicassoPreloadStorageManager.getInstance(context);
        storage.addBundle(bundle("gate", "1"));
        storage.addBundle(bundle("gate", "2"));
        storage.addBundle(bundle("feed", "7"));

        List<BundleModel> info = storage.getBundleInfo();
        assertEquals(2, info.size());
        assertEquals("gate", info.get(0).project);
        assertEquals("2", info.get(0).version);

        File file = new File(context.getCacheDir(), "picasso/bundle");
        CustomObjectInputStream in = new CustomObjectInputStream(new FileInputStream(file));
        List<PicassoZipBundleModel> stored = (List<PicassoZipBundleModel>) in.readObject();
        in.close();
        assertEquals("feed", stored.get(1).projectName);

        // the stored file is read back only as a bundle list
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        out.writeObject(new Date());
        out.close();
        try {
            new CustomObjectInputStream(new FileInputStream(file)).readObject();
            fail();
        } catch (InvalidClassException expected) {
        }
    }

    @Test
    public void checkedBundlesCarryTheirSizeAndScenes() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        servers.MapiServer server = new servers.MapiServer();
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.dianping.com", server.base());
        try {
            server.answer("/mapi/picasso/preloadjs.bin", 200, servers.MapiServer.Archive.object(1,
                    "zipList", new Object[]{servers.MapiServer.Archive.object(2, "projectName", "gate", "version", "3",
                            "url", server.base() + "/gate.zip", "md5", "ab", "scene", "home,detail", "bundleSize", 2048)}));
            com.dianping.picasso.preload.network.PicassoCheckUpdateManager manager =
                    new com.dianping.picasso.preload.network.PicassoCheckUpdateManager(context,
                            () -> new com.dianping.dataservice.mapi.impl.DefaultMApiService(context));
            // the bundles the check hands on for download
            final List<PicassoZipBundleModel> handed = new ArrayList<>();
            java.lang.reflect.Field downloads = manager.getClass().getDeclaredField("mDownloadManager");
            downloads.setAccessible(true);
            downloads.set(manager, new com.dianping.picasso.preload.download.DownloadManager(context) {
                @Override
                public void addDownloadBundle(List<PicassoZipBundleModel> list) {
                    handed.addAll(list);
                }
            });

            manager.checkUpdate("home");
            com.dianping.imagemanager.Images.waitFor(() -> !handed.isEmpty());
            assertEquals("2048", handed.get(0).bundleSize);
            assertEquals(Arrays.asList("home", "detail"), handed.get(0).scenes);
        } finally {
            com.dianping.ApiHostConfig.getInstance().setHost("mapi.dianping.com", null);
            server.stop();
        }
    }
}
