/*
 * Buffers formatted log lines in memory and appends them to a rolling text file from tasks posted
 * to the IO scheduler. init sets the shared time zone and calls setLogPath, which reuses the
 * newest matching file in the directory or creates one, opens the appending writer and only then
 * sets ready. writeLog queues each line and, once ready and either more than 25 lines are pending
 * or a second has passed since the last flush, drains the queue through flushCache into a posted
 * writeCacheToFile task. That task writes under lock, flushes at most once per second, and when
 * the file reaches 3 MB rotates to a new timestamped file and prunes old ones.
 */
package com.sankuai.xm.log;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

class LogFileWriter implements ISDKLogWriter {

    /**
     * Shared by every instance; writeLog serialises on this object because SimpleDateFormat keeps
     * mutable state.
     */
    private static final SimpleDateFormat timestampFormat;
    private static final SimpleDateFormat fileNameFormat;
    private File logFile;
    private String logDir;
    /**
     * Volatile so a thread calling writeLog sees setLogPath's completion before it starts posting
     * flushes.
     */
    private volatile boolean ready = false;
    /**
     * Guarded by its own monitor; writeLog appends and flushCache or the overflow branch drains
     * it.
     */
    private final ArrayList<String> pendingLines = new ArrayList<>();
    /**
     * SystemClock.elapsedRealtime milliseconds of the last real flush; starting at 0 makes the
     * first check due.
     */
    private long lastFlushTime = 0L;
    private BufferedWriter writer;
    private boolean encrypt = false;
    private boolean noDeviceId = true;
    /**
     * Guards writer and every write through it, including device-flag writes and close.
     */
    private final Object lock = new Object();
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Number of flush tasks taken but not yet finished; writeLog discards the queue above 200.
     */
    private AtomicInteger runningTasks = new AtomicInteger(0);
    private LogConfig encryptor = LogConfig.getInstance();
    /**
     * Encrypted record characters written since the last flush; writeLine flushes at 32768.
     */
    private int bytesSinceFlush = 0;

    static {
        // kk gives hours 1 to 24 while the file-name pattern uses HH, 0 to 23.
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss:SSS");
        fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    }

    public LogFileWriter() {

    }

    public void setLogPath(String logPath) {
        // An empty path still sets ready, so batches are posted, but writeCacheToFile skips every
        // line because no writer was opened.
        if (TextUtils.isEmpty(logPath)) {
            ready = true;
        } else {
            logDir = logPath;

            File logFolder = new File(logDir);
            if (!logFolder.exists()) {
                logFolder.mkdirs();
            }

            // Reusing the most recently modified file lets logging continue appending to it; a new
            // name from the current time is built only when none matches.
            String logFileName = findLatestLogFile();
            Log.d("MLog", "setLogPath logFileName：" + logFileName);

            // 亦可新建
            if (TextUtils.isEmpty(logFileName)) {
                logFileName = buildFileName(System.currentTimeMillis());
            }
            String logFilePath = joinPath(logDir, logFileName);
            createWriter(logFilePath);

            // Set last so writeLog cannot trigger a flush before the writer exists.
            ready = true;
        }

    }

    @Override
    public void init(String path, Context context) {
        timestampFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        fileNameFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        LogConfig.init(context);
        setLogPath(path);
    }

    @Override
    public void writeLog(String level, String tag, String content) {
        String timestamp = "";
        long timestampc = System.currentTimeMillis();
        synchronized (timestampFormat) {
            timestamp = timestampFormat.format(timestampc);
        }
        StringBuffer sb = new StringBuffer(timestamp);
        sb.append(' ').append(level).append(' ').append(tag).append(' ').append(content).append('\n');

        synchronized (pendingLines) {
            pendingLines.add(sb.toString());
        }

        // Short-circuit: pendingCount only grows while ready, so lines logged earlier just wait in
        // pendingLines until the first flush after ready.
        if (ready && (pendingCount.incrementAndGet() > 25 || isFlushDue())) {
            int runningCount = runningTasks.incrementAndGet();
            // With more than 200 flushes in flight the queued lines are dropped rather than
            // posted, and the counter is decremented back because no task was started.
            if (runningCount > 200) {
                synchronized (pendingLines) {
                    Log.i("writer", "writeLogToFile::over max limit:MAX_RUNNABLE_COUNT" +
                                    " " + "thread:" + String.valueOf(Thread.currentThread().getId()));
                    runningTasks.decrementAndGet();
                    pendingCount.getAndSet(0);
                    pendingLines.clear();
                }
            } else {
                // From here flushCache owns the increment: it decrements runningTasks on an empty
                // queue or in the posted task's finally block.
                flushCache(timestampc);
            }
        }
    }

    /**
     * Copying the queue out under its lock lets writeLog keep adding while the batch is written on
     * the scheduler thread.
     */
    private void flushCache(long timestamp) {
        final List<String> pending = new ArrayList<>();
        synchronized (pendingLines) {
            pendingCount.getAndSet(0);
            if (pendingLines.isEmpty()) {
                Log.i("writer", "dealCacheLog::list is empty" + " " +
                                "thread:" + String.valueOf(Thread.currentThread().getId()));
                runningTasks.decrementAndGet();
                return;
            }
            pending.addAll(pendingLines);
            pendingLines.clear();
        }

        IoTaskScheduler.getInstance().post(21, new Runnable() {
            public void run() {
                try {
                    // The captured timestamp is only used to name the file if this batch triggers
                    // a rotation.
                    writeCacheToFile(pending, timestamp);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (runningTasks != null) {
                        runningTasks.decrementAndGet();
                    }
                }
            }
        });
    }

    /**
     * The yyyy-MM-dd-HH-mm-ss text plus the -sdk-v2.txt suffix is what findLatestLogFile and
     * deleteOldBakFiles match on.
     */
    private String buildFileName(long timestamp) {
        final String timestr = fileNameFormat.format(timestamp);
        return new StringBuilder(timestr).append("-sdk-v2.txt").toString();
    }
    private String joinPath(String logDir, String logFileName) {
        if (logDir.endsWith(File.separator)) {
            return (logDir + logFileName);
        } else {
            return (logDir + File.separator + logFileName);
        }
    }

    /**
     * Returns the bare name of the newest file ending in -sdk-v2.txt and starting with a digit, or
     * null when the folder is missing, cannot be listed or has no match.
     */
    private String findLatestLogFile() {
        File logFolder = new File(logDir);
        if (!logFolder.exists()) {
            return null;
        }

        File[] files = logFolder.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        File latestLogFile = null;
        for (File file : files) {
            String filename = file.getName();
            if (TextUtils.isEmpty(filename) || !filename.endsWith("-sdk-v2.txt")
                    || !Character.isDigit(filename.charAt(0))) {
                continue;
            }

            // Strictly newer only, so among equal modification times the first file listed wins.
            if (latestLogFile != null && file.lastModified() <= latestLogFile.lastModified()) {
                continue;
            } else {
                latestLogFile = file;
            }
        }

        return latestLogFile != null ? latestLogFile.getName() : null;
    }

    public void writeCacheToFile(List<String> pending, long timestamp) throws IOException {
        for (String line : pending) {
            // Taking lock per line lets concurrent callers interleave at line boundaries rather
            // than mid-line.
            synchronized (lock) {
                if (writer != null) {
                    writeLine(writer, line);
                }
            }
        }

        final long now = SystemClock.elapsedRealtime();
        // Within a second of the last flush, lines stay in the 64 KiB buffer and the size check is
        // skipped too, so rotation is only considered on flushing passes.
        if (now - lastFlushTime < 1000) {
            return;
        }
        synchronized (lock) {
            if (writer != null) {
                writer.flush();
                bytesSinceFlush = 0;
            }
        }
        lastFlushTime = now;

        long fileSize = 0L;
        if (logFile != null) {
            fileSize = logFile.length();
        }
        // Shifting by 20 truncates bytes to whole MiB: 3,145,727 bytes gives 2 and 3,145,728 gives
        // 3.
        fileSize >>>= 20;
        // rotate once the file reaches 3 MB
        if (fileSize >= 3L) {
            // If a file with the new name already exists, createWriter appends to it instead of
            // starting empty.
            rotateLogFile(timestamp);
            deleteOldBakFiles();
        }
    }

    /**
     * closeWriter flushes the old writer first, so buffered lines land in the old file before the
     * switch.
     */
    private void rotateLogFile(long timestamp) {
        Log.d("MLog", "logToNewFile");
        closeWriter();
        String logFileName = buildFileName(timestamp);
        String logFilePath = joinPath(logDir, logFileName);
        createWriter(logFilePath);
    }


    /**
     * writeFlag records whether this call created the file, which in encrypted mode decides
     * whether the device flag is written as the first character or read back.
     */
    private void createWriter(String logFilePath) {
        Log.d("MLog", "createWriter logFilePath：" + logFilePath);
        boolean writeFlag = false;
        logFile = new File(logFilePath);
        if (!logFile.exists()) {
            writeFlag = true;
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                writeFlag = false;
            }
        }

        FileWriter fileWriter = null;
        try {
            // Append mode keeps existing contents when a file is reused; if opening fails the
            // writer field is left as it was.
            fileWriter = new FileWriter(logFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileWriter != null) {
            synchronized (lock) {
                writer = new BufferedWriter(fileWriter, 65536);
            }
        }

        if (encrypt) {
            if (writeFlag) {
                writeDeviceFlag();
            } else {
                readDeviceFlag();
            }
        }
    }

    /**
     * Selects .txt files without the -sdk-v2.txt suffix whose text before the first dot splits on
     * '-' into at least six parts, e.g. a-b-c-d-e-f.txt; any exception ends the scan and returns
     * what was collected so far.
     */
    private List<File> listOldLogFiles(File[] files) {
        List<File> filteredFiles = new ArrayList<>();
        if (files != null && files.length > 0) {
            try {
                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName();
                    if (TextUtils.isEmpty(name) || name.endsWith("-sdk-v2.txt") || !name.endsWith(".txt")) {
                        continue;
                    }

                    String baseName = name.substring(0, name.indexOf('.'));
                    String[] splits = baseName.split("-");
                    if (splits.length < 6) {
                        continue;
                    }

                    filteredFiles.add(files[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return filteredFiles;
    }

    /**
     * Each selected file is deleted independently; a failed delete is logged and the rest still
     * proceed.
     */
    private void deleteOldFiles() {
        File logFolder = new File(logDir);
        if (!logFolder.exists()) {
            return;
        }

        File[] files = logFolder.listFiles();
        List<File> filterFiles = listOldLogFiles(files);
        if (filterFiles != null && filterFiles.size() > 0) {
            for (File file : filterFiles) {
                Log.d("MLog", "deleteOldFiles 准备删除老版本file：" + file.getName());
                if (!file.delete()) {
                    Log.e("SDKLogWriter", "delete log file fail");
                }
            }
        }
    }

    private void deleteOldBakFiles() {
        // 删除老版本的日志
        deleteOldFiles();

        File logFolder = new File(logDir);
        if (!logFolder.exists()) {
            return;
        }

        File[] files = logFolder.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        List<File> filterFiles = new ArrayList<>();
        File itemFile;
        for (int i = 0; i < files.length; i++) {
            itemFile = files[i];
            if (itemFile.getName().endsWith("-sdk-v2.txt")) {
                filterFiles.add(itemFile);
            }
        }

        // With seven -sdk-v2.txt files, deleteFilesFrom keeps the five greatest names and deletes
        // the other two.
        int logMaxCount = 5;
        if (filterFiles.size() > logMaxCount) {
            File[] realFiles = new File[filterFiles.size()];
            for (int i = 0; i < realFiles.length; i++) {
                realFiles[i] = filterFiles.get(i);
                Log.d("MLog", "deleteOldBakFiles 删除前file：" + realFiles[i].getName());
            }

            deleteFilesFrom(realFiles, logMaxCount);
        }
    }

    /**
     * Descending name order puts the newest timestamps first, since the yyyy-MM-dd-HH-mm-ss prefix
     * sorts lexically in time order; entries from index deleteFrom onward are deleted.
     */
    private void deleteFilesFrom(File[] files, int deleteFrom) {
        Arrays.sort(files, new Comparator<File>() {
            public int compare(final File f1, final File f2) {
                return(f2.getName().compareTo(f1.getName()));
            }
        });

        int n = deleteFrom;
        while (n < files.length) {
            File file = files[n];
            Log.d("MLog", "deleteOldFiles 准备删除file：" + file.getName());
            if (!file.delete()) {
                Log.e("SDKLogWriter", "delete log file fail");
            }
            n++;
        }
    }

    private void closeWriter() {
        try {
            synchronized (this.lock) {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one character at the start of a new file: 1 when LogConfig has no device id,
     * otherwise 0, and caches the choice in noDeviceId for encryption.
     */
    private void writeDeviceFlag() {
        if (logFile != null) {
            try {
                synchronized (lock) {
                    if (writer != null) {
                        noDeviceId = TextUtils.isEmpty(LogConfig.getDeviceId());
                        writer.write(noDeviceId ? "1" : "0");
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the first character of an existing file back into noDeviceId; an empty file counts as
     * having no device id.
     */
    private void readDeviceFlag() {
        if (logFile != null) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(logFile));
                char[] chars = new char[1];
                int readLen = bufferedReader.read(chars, 0, 1);
                if (readLen > 0) {
                    noDeviceId = new String(chars).equalsIgnoreCase("1");
                } else {
                    noDeviceId = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }

            // A file marked as having a device id cannot be continued when none is available now,
            // so logging rotates to another file, whose flag is written afresh if that file is
            // new.
            if (!noDeviceId && TextUtils.isEmpty(LogConfig.getDeviceId())) {
                Log.d("MLog", "log file can not get device id key");
                rotateLogFile(System.currentTimeMillis());
            }
        }
    }

    /**
     * Plain mode writes the line unchanged; encrypted mode writes the length prefix, ciphertext
     * and the literal terminator x-={, skipping lines whose encryption comes back empty.
     */
    private void writeLine(BufferedWriter writer, String line) throws IOException {
        if (writer != null && !TextUtils.isEmpty(line)) {

            if (encrypt) {
                String encryptLine = encryptor.encrypt(line, noDeviceId);
                if (!TextUtils.isEmpty(encryptLine)) {
                    String lV = LogConfig.lengthPrefix(encryptLine.length());
                    String record = new StringBuilder(lV).append(encryptLine).append("x-={").toString();
                    writer.write(record);

                    bytesSinceFlush += record.length();
                    // Counts characters, not bytes, so the 32768 threshold flushes roughly every
                    // 32K of record text even between timed flushes.
                    if (bytesSinceFlush >= 32768) {
                        writer.flush();
                        bytesSinceFlush = 0;
                    }
                }
            } else {
                writer.write(line);
            }
        }
    }

    @Override
    public boolean isEncrypted() {
        return encrypt;
    }

    private boolean isFlushDue() {
        final long now = SystemClock.elapsedRealtime();
        return now - lastFlushTime >= 1000;
    }
}
