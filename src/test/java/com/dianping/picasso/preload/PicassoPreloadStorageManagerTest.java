/*
 * Checks that the preload storage keeps one entry per project, with a newer add of the same
 * project replacing the older version in its place. It also checks that the list is written to
 * picasso/bundle under the cache folder as a serialized list. Finally it checks that
 * CustomObjectInputStream refuses that file once a Date has been written over it, throwing
 * InvalidClassException.
 */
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

    /**
     * Builds a zip bundle model with the one scene home; wrapping Arrays.asList in a new ArrayList
     * gives a list that can grow.
     */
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
        // Clearing the static field makes the next getInstance build a new instance bound to this
        // test's context.
        instance.set(null, null);
        // the downloader makes the picasso folder of the cache
        new File(context.getCacheDir(), "picasso").mkdirs();
        PicassoPreloadStorageManager storage = PicassoPreloadStorageManager.getInstance(context);
        storage.addBundle(bundle("gate", "1"));
        storage.addBundle(bundle("gate", "2"));
        storage.addBundle(bundle("feed", "7"));

        // Three adds over two projects give two entries: gate at version 2 stays first, ahead of
        // feed, so the second gate add replaced version 1 rather than being appended after feed.
        List<BundleModel> info = storage.getBundleInfo();
        assertEquals(2, info.size());
        assertEquals("gate", info.get(0).project);
        assertEquals("2", info.get(0).version);

        File file = new File(context.getCacheDir(), "picasso/bundle");
        // Reading the file directly shows that the list on disk keeps the same order, with feed
        // second.
        CustomObjectInputStream in = new CustomObjectInputStream(new FileInputStream(file));
        List<PicassoZipBundleModel> stored = (List<PicassoZipBundleModel>) in.readObject();
        in.close();
        assertEquals("feed", stored.get(1).projectName);

        // the stored file is read back only as a bundle list
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        // A Date is serializable but is not a bundle list, so reading it back must throw
        // InvalidClassException; fail() runs only if the read succeeds.
        out.writeObject(new Date());
        out.close();
        try {
            new CustomObjectInputStream(new FileInputStream(file)).readObject();
            fail();
        } catch (InvalidClassException expected) {
        }
    }
}
