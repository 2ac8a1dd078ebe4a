package com.sankuai.xm.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.proxy.AuthHelper;
import com.sankuai.xm.file.transfer.TransferListener;
import com.sankuai.xm.file.transfer.TransferManager;
import com.sankuai.xm.network.setting.NetworkSetting;
import com.sankuai.xm.network.setting.SettingManager;
import com.sankuai.xm.stub.ImServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ImServerStub server;
    private TransferManager manager;
    private Outcome outcome;

    static class Outcome implements TransferListener {
        final CountDownLatch done = new CountDownLatch(1);
        final String path;
        volatile TransferContext context;
        volatile int errorCode;
        volatile double progress;

        Outcome(String path) {
            this.path = path;
        }

        private boolean mine(TransferContext c) {
            return path == null || path.equals(c.getFilePath());
        }

        @Override
        public void onStateChanged(TransferContext context, int state) {
            if (state == 7 && mine(context)) {
                this.context = context;
                done.countDown();
            }
        }

        @Override
        public void onProgress(TransferContext context, double processed, double total) {
            progress = processed / total;
        }

        @Override
        public void onError(TransferContext context, int errorCode, String errorDesp) {
            if (!mine(context)) {
                return;
            }
            this.context = context;
            this.errorCode = errorCode;
            done.countDown();
        }

        void await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new ImServerStub();
        server.addUser(1001L, "secret");
        AuthHelper.setUidAndToken(1001L, "secret");
        NetworkSetting.ENV_TEST.setHosts(server.baseUrl(), server.baseUrl());
        SettingManager.getInstance().setEnvironment(NetworkSetting.ENV_TEST);
        manager = new TransferManager();
        outcome = new Outcome(null);
        manager.addListener(outcome);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File file(String name, int size) throws Exception {
        File f = tmp.newFile(name);
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    @Test
    public void uploadedFileComesBackByDownload() throws Exception {
        File src = file("photo.jpg", 50000);
        assertTrue(manager.uploadFileWithMeta(src.getPath(), "photo.jpg", 2) > 0);
        outcome.await();
        assertEquals(0, outcome.errorCode);
        FileInfoBean info = outcome.context.getFileInfo();
        assertEquals(50000L, info.getSize());
        assertEquals("photo.jpg", info.getName());
        assertEquals(outcome.context.getFileMeta().getMd5(), info.getMd5());
        assertEquals(1.0, outcome.progress, 0.0001);

        File dir = tmp.newFolder("inbox");
        Outcome down = new Outcome(new File(dir, "copy.jpg").getPath());
        manager.addListener(down);
        assertTrue(manager.downloadFile("", 2, info.getUrl(), "copy.jpg", dir.getPath(), null) > 0);
        down.await();
        assertEquals(0, down.errorCode);
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(dir, "copy.jpg").toPath()));
    }

    @Test
    public void uploadWithAWrongTokenIsRefused() throws Exception {
        AuthHelper.setUidAndToken(1001L, "stolen");
        File src = file("a.txt", 10);
        manager.uploadFileWithMeta(src.getPath(), "a.txt", 2);
        outcome.await();
        assertEquals(11015, outcome.errorCode);
        assertEquals(401, outcome.context.getHttpCode());
        assertNull(outcome.context.getFileInfo());
    }

    @Test
    public void emptyFileIsNotUploaded() throws Exception {
        File src = file("empty.txt", 0);
        manager.uploadFileWithMeta(src.getPath(), "empty.txt", 2);
        outcome.await();
        assertEquals(11012, outcome.errorCode);
        assertEquals(0, server.requests.get());
    }

    @Test
    public void resumableDownloadContinuesAPartialFile() throws Exception {
        File src = file("video.mp4", 40000);
        manager.uploadFileWithMeta(src.getPath(), "video.mp4", 4);
        outcome.await();
        String url = outcome.context.getFileInfo().getUrl();
        byte[] data = Files.readAllBytes(src.toPath());
        File target = new File(tmp.getRoot(), "saved.mp4");
        try (FileOutputStream part = new FileOutputStream(target.getPath() + ".tmp")) {
            part.write(data, 0, 15000);
        }
        Outcome down = new Outcome(target.getPath());
        manager.addListener(down);
        manager.downloadResumableFile(4, url, target.getPath(), null);
        down.await();
        assertEquals(206, down.context.getHttpCode());
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void cancellingADownloadWhileAnUploadRunsFindsNoTask() throws Exception {
        File src = file("sending.jpg", 50000);
        assertTrue(manager.uploadFileWithMeta(src.getPath(), "sending.jpg", 2) > 0);
        assertEquals(-4, manager.cancelDownload("http://nowhere/x"));
        outcome.await();
        assertEquals(0, outcome.errorCode);
    }

    @Test
    public void badArgumentsAreRejectedBeforeAnyTransfer() throws Exception {
        assertEquals(-2, manager.uploadFile(new File(tmp.getRoot(), "none").getPath(), 2, 1, false, false, false, null, 0, 0));
        File big = tmp.newFile("big.bin");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(31457281L);
        }
        assertEquals(-5, manager.uploadFile(big.getPath(), 2, 1, false, false, false, null, 0, 0));
        assertEquals(-2, manager.downloadFile(1, "", tmp.getRoot().getPath(), null));
        assertEquals(-4, manager.cancelDownload("http://nowhere/x"));
        assertEquals(0, server.requests.get());
    }
}
