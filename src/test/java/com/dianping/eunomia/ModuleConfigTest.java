package com.dianping.eunomia;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dianping.cache.CacheManager;
import com.dianping.model.KV;
import com.dianping.picasso.PicassoModuleMapping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleConfigTest {
    private static KV kv(String key, String value) {
        KV kv = new KV();
        kv.key = key;
        kv.value = value;
        return kv;
    }

    @Test
    public void savedConfigGivesModuleRowsAndRegistersPicassoModules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the cache keeps the folders of the first app it was started with; point it at this one
        java.lang.reflect.Field initialized = CacheManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        CacheManager.init(context);
        ModulesConfig config = new ModulesConfig();
        config.configs = new KV[]{
                kv("job_detail", "[[\"title\",{\"n\":\"salary\",\"url\":\"picasso://salary\",\"type\":2}],[{\"n\":\"\"}]]"),
                kv("job_detail", "[[\"map\"]]"),
                kv("other", "[[\"x\"]]")};
        CacheManager.getInstance().saveParcelable("moduleconfiglist_" + ModuleConfigManager.getInstance().getVersionCode(),
                null, config, 31539600000L, false);
        // the disk write runs on the cache's own thread
        com.dianping.imagemanager.Images.waitFor(() -> CacheManager.getInstance().exists(
                "moduleconfiglist_" + ModuleConfigManager.getInstance().getVersionCode(), null, 31539600000L));

        List<ArrayList<String>> rows = ModuleConfigManager.getInstance().getConfigList(context, "job_detail", false);
        assertEquals(Arrays.asList(Arrays.asList("title", "salary"), new ArrayList<String>(), Arrays.asList("map")), rows);
        assertEquals("picasso://salary", PicassoModuleMapping.getInstance().getPicassoUrl("salary"));
        assertEquals(2, ModuleConfigCache.getInstance().get("salary").type);
        assertEquals(null, ModuleConfigCache.getInstance().get("title"));

        assertEquals(Arrays.asList(Arrays.asList("x")), ModuleConfigManager.getInstance()
                .getFirstAvailableConfigList(context, new String[]{"missing", "other"}));
        assertEquals("other", ModuleConfigManager.getInstance().getModuleName());
    }

    @Test
    public void aMissingConfigIsFetchedAndSavedForThisVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field initialized = CacheManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        CacheManager.init(context);
        // the manager is made once per run; make it anew with this app
        java.lang.reflect.Field made = ModuleConfigManager.class.getDeclaredField("instance");
        made.setAccessible(true);
        made.set(null, null);
        // the app's request mock sends the config request to the stand-in
        servers.MapiServer server = new servers.MapiServer();
        server.answer("/register", 200, new byte[0]);
        final boolean[] registered = new boolean[1];
        com.dianping.nvnetwork.MockManager.getInstance().register(server.base() + "/register", new com.dianping.nvnetwork.MockManager.Callback() {
            public void onSuccess() {
                registered[0] = true;
            }

            public void onFailure(String msg) {
            }
        });
        com.dianping.imagemanager.Images.waitFor(() -> registered[0]);
        com.dianping.nvnetwork.MockManager.getInstance().setMockEnabled(true);
        try {
            server.answer("/mapi/framework/modulesconfig.bin", 200, servers.MapiServer.Archive.object(25237,
                    59064, new Object[]{servers.MapiServer.Archive.object(1, "key", "job_list", "value", "[[\"banner\"]]")}));
            final String name = "moduleconfiglist_" + ModuleConfigManager.getInstance().getVersionCode();

            // nothing saved for this version: the bundled list is used and a fresh one is asked for
            ModuleConfigManager.getInstance().getConfigList(context, "job_list", false);
            com.dianping.imagemanager.Images.waitFor(() -> CacheManager.getInstance().exists(name, null, 31539600000L));
            assertEquals(Arrays.asList(Arrays.asList("banner")),
                    ModuleConfigManager.getInstance().getConfigList(context, "job_list", false));
        } finally {
            com.dianping.nvnetwork.MockManager.getInstance().setMockEnabled(false);
            server.stop();
        }
    }
}
