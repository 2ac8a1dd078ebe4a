/*
 * Collects SDK log files from the logger's directory that fall in a time window, joins them into
 * one text file, zips it and hands the archive to the file uploader. When upload is delegated to
 * the logger, it passes a login key and uid identifier to Logger2 instead. Packing works in a
 * fixed pipeline: `filterLogFiles` turns file names into start timestamps, and `selectTimestamps`
 * picks the files whose spans touch the window. Each chosen file is then copied raw or decoded
 * record by record into `logs.txt`, which is zipped to `logs.zip`. Every step reuses those two
 * fixed names in the log directory.
 */
package com.sankuai.xm.im.message.data;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.file.FileManager;
import com.sankuai.xm.log.LogConfig;
import com.sankuai.xm.log.Logger2;
import com.sankuai.xm.login.LoginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static, and every call reads and writes the same `logs.txt` and `logs.zip` under
 * `Logger2.getLogDir()`.
 */
public final class LogUploader {

    /**
     * 日志上传
     *
     * @param begin   时间限制，开始时间(单位毫秒)
     * @param end     时间限制，结束时间(单位毫秒)
     * @return 任务ID或日志压缩包路径，失败时返回空串
     */
    public static String uploadLog(List<String> appList, long begin, long end, int sec) {
        String filePath = "";
        try {
            // In the delegated branch the returned value is the login key and uid joined by an
            // underscore, not a file path.
            if (Logger2.isUploadDelegated()) {
                filePath = LoginManager.getInstance().getLoginKey() + "_" + LoginManager.getInstance().getUid();
                Logger2.upload(filePath);
            } else {
                filePath = packLogs(appList, begin, end);
                if (!TextUtils.isEmpty(filePath)) {
                    // The archive is sent under the remote name `logs.zip`, with `sec` passed
                    // through unchanged.
                    FileManager.getInstance().getUploader().upload(filePath, "logs.zip", sec);
                }
            }
        } catch (Exception e) {
            Logger2.error(LogUploader.class, "uploadLog::" + e.getMessage());
            // This resets the result so that any exception, including one from the upload call,
            // yields an empty string.
            filePath = "";
        }
        return filePath;
    }

    public static String packLogs(List<String> appList, long begin, long end) {
        String filePath = "";
        String root = Logger2.getLogDir();
        try {
            // This deletion is needed because `appendLogs` only deletes the destination when some
            // files match. Without it, a stale `logs.txt` from an earlier run would be zipped when
            // nothing matches.
            FileUtils.deleteFile(new File(joinPath(root, "logs.txt")));
            appendLogs(new File(root), "logs.txt", appList, begin, end);
            File logDataFile = new File(joinPath(root, "logs.txt"));
            // A missing or zero-length text file means no matching logs, so no archive is
            // produced.
            if (!logDataFile.exists() || logDataFile.length() <= 0) {
                Logger2.error("LogUtils", "uploadLog !logFile.exists() || logFile.length() <= 0");
                return filePath;
            }
            File logZipFile = new File(joinPath(root, "logs.zip"));
            // The old archive is removed before zipping, so the size check below sees only the new
            // output.
            FileUtils.deleteFile(logZipFile);
            FileUtils.zip(joinPath(root, "logs.zip"), new String[]{joinPath(root, "logs.txt")});
            File zipFile = new File(joinPath(root, "logs.zip"));
            if (!zipFile.exists() || zipFile.length() <= 0) {
                Logger2.error("LogUtils", "uploadLog !zipFile.exists() || zipFile.length() <= 0");
                return filePath;
            }
            // The path is set only after both existence checks pass, so every failure returns an
            // empty string.
            filePath = joinPath(root, "logs.zip");
        } catch (Exception e) {
            Logger2.error(LogUploader.class, "uploadLog::" + e.getMessage());
        }
        return filePath;
    }

    /**
     * Removes both intermediate files; `deleteFile` is given each path whether or not the file
     * exists.
     */
    public static void clearLogs() {
        String root = Logger2.getLogDir();
        try {
            File logDataFile = new File(joinPath(root, "logs.txt"));
            FileUtils.deleteFile(logDataFile);
            File logZipFile = new File(joinPath(root, "logs.zip"));
            FileUtils.deleteFile(logZipFile);
        } catch (Exception e) {
            Logger2.error(LogUploader.class, "uploadLog::" + e.getMessage());
        }
    }

    /**
     * Adds a separator only when one is missing. For example, "/logs/" or "/logs" with "logs.txt"
     * both give "/logs/logs.txt".
     */
    private static String joinPath(String part1, String part2) {
        if (part1.endsWith(File.separator)) {
            return part1 + part2;
        }
        return part1 + File.separator + part2;
    }

    /**
     * Quietly does nothing when the directory is missing, empty or has no matching files, leaving
     * the destination untouched.
     */
    private static void appendLogs(File path, String destFile, List<String> appList, long begin, long end) {
        if (path == null || !path.exists()) {
            return;
        }
        File[] files = path.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        long startTime = begin;
        long endTime = end;
        // A reversed window is swapped, so (500, 100) is handled as (100, 500).
        if (startTime > endTime) {
            startTime = end;
            endTime = begin;
        }

        List<File> fileList = filterLogFiles(files, startTime, endTime);
        if (!fileList.isEmpty()) {
            File logFile = new File(path, destFile);
            // The destination is deleted first because `appendFile` opens it in append mode. Files
            // are then appended in ascending timestamp order.
            FileUtils.deleteFile(logFile);
            for (int i = 0; i < fileList.size(); i++) {
                appendFile(fileList.get(i), logFile);
            }
        }
    }

    /**
     * The encode flag decides whether each file is decoded record by record or copied byte for
     * byte.
     */
    private static void appendFile(File file, File targetFile) {
        /**
         * 解析日志文件
         */
        if (Logger2.isEncodeEnabled()) {
            decodeLogFile(file, targetFile);

        } else {
            copyFile(file, targetFile);
        }
    }

    private static void copyFile(File sourceFile, File targetFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel inbc = null;
        FileChannel outbc = null;

        try {
            fis = new FileInputStream(sourceFile);
            // Append mode lets several source files be concatenated into one target.
            fos = new FileOutputStream(targetFile, true);

            inbc = fis.getChannel();
            outbc = fos.getChannel();

            inbc.transferTo(0, inbc.size(), outbc);
        } catch (FileNotFoundException e) {
            Logger2.error(LogUploader.class, "copyToFile::" + e.getMessage());
        } catch (Exception e) {
            Logger2.error(LogUploader.class, "copyToFile::" + e.getMessage());
        } finally {
            try {
                if (inbc != null)
                    inbc.close();
                if (outbc != null)
                    outbc.close();
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                Logger2.error(LogUploader.class, "copyToFile::" + e.getMessage());
            }
        }
    }

    /**
     * 逐条解析编码后的日志文件，并将解析结果追加到目标文件
     */
    private static void decodeLogFile(File sourceFile, File targetFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel inbc = null;
        FileChannel outbc = null;

        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(targetFile, true);

            inbc = fis.getChannel();
            outbc = fos.getChannel();

            LogConfig logConfig = LogConfig.getInstance();
            // The first byte of an encoded file is a flag; only the text "1" sets `isOpenLog`.
            ByteBuffer buffer = ByteBuffer.allocate(1);
            int count = inbc.read(buffer);
            if (count <= 0) {
                // Returning here still runs the finally block that closes the channels. The error
                // text goes into the output so the archive shows the failure.
                outbc.write(ByteBuffer.wrap(new String("copyToFile::log file read header error \n").getBytes()));
                return;
            }

            boolean isOpenLog = false;
            buffer.flip();
            byte[] msgbuff = new byte[buffer.remaining()];
            buffer.get(msgbuff);
            isOpenLog = new String(msgbuff).equalsIgnoreCase("1");
            // Without the open flag, decoding needs a device id key; if the key is empty, this
            // file contributes only an error line.
            if (!isOpenLog && TextUtils.isEmpty(LogConfig.getDeviceIdKey())) {
                outbc.write(ByteBuffer.wrap(new String("copyToFile::log file can not get device id key \n").getBytes()));
                return;
            }

            // Each record is a header of `getHeaderLength()` bytes from which `parseLength` takes
            // the body length, followed by that many body bytes.
            buffer = ByteBuffer.allocate(LogConfig.getHeaderLength());
            while ((count = inbc.read(buffer)) > 0) {
                int length = LogConfig.parseLength(buffer);
                buffer.clear();

                // A length outside 1..`getMaxLength()` writes an error line, and the scan below
                // then skips to the next record marker.
                if (length <= 0 || length > LogConfig.getMaxLength()) {
                    outbc.write(ByteBuffer.wrap(new String("copyToFile::log file parse data length error \n").getBytes()));

                } else {
                    ByteBuffer dataBuffer = ByteBuffer.allocate(length);
                    count = inbc.read(dataBuffer);
                    if (count > 0) {
                        String value = LogConfig.readData(dataBuffer);
                        dataBuffer.clear();

                        // An empty decoded value resyncs here and continues, which skips the scan
                        // at the bottom of the loop, so only one scan runs.
                        if (TextUtils.isEmpty(value)) {
                            hasMagicHeader(inbc);
                            continue;
                        }
                        String log = logConfig.parseLog(value, isOpenLog);
                        if (!TextUtils.isEmpty(log)) {
                            outbc.write(ByteBuffer.wrap(log.getBytes()));

                        } else {
                            outbc.write(ByteBuffer.wrap(new String("copyToFile::log file parse data error \n").getBytes()));
                        }
                    }
                }

                // 跳到下一条记录的起始标记之后
                hasMagicHeader(inbc);
            }
        } catch (FileNotFoundException e) {
            Logger2.error(LogUploader.class, "copyToFile::" + e.getMessage());
        } catch (Exception e) {
            Logger2.error(LogUploader.class, "copyToFile::" + e.getMessage());
        } finally {
            try {
                if (inbc != null)
                    inbc.close();
                if (outbc != null)
                    outbc.close();
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                Logger2.error(LogUploader.class, "copyToFile::" + e.getMessage());
            }
        }
    }

    /**
     * Advances the channel to just past the next "x-={" marker by sliding a four-character window.
     * The first read takes up to four bytes, and later reads take one byte each. For example, "ab"
     * then "x-={": "abx-" no, "bx-=" no, "x-={" found, leaving the channel right after "{".
     */
    private static boolean hasMagicHeader(FileChannel inbc) {
        boolean result = false;
        if (inbc == null) {
            return result;
        }

        int magicLen = "x-={".length();
        ByteBuffer buffer = ByteBuffer.allocate(magicLen);
        byte[] msgbuff = new byte[magicLen];

        int count = 0;
        String subData = "";
        try {
            while ((count = inbc.read(buffer)) > 0) {
                buffer.flip();
                int offset = buffer.remaining();
                buffer.get(msgbuff, 0, offset);
                String data = new String(msgbuff, 0, offset);
                buffer.clear();
                // After the first read, the limit of 1 makes each later read add a single byte to
                // the window.
                buffer.limit(1);

                subData += data;
                if (subData.equals("x-={")) {
                    return true;
                } else {
                    // Dropping the oldest character keeps the window at most four characters long.
                    subData = subData.substring(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // It returns false at end of file or on error. Callers ignore the result and rely only on
        // the new channel position.
        return result;
    }

    /**
     * Accepts names ending in "-sdk-v2.txt" and reads a start time in local time from their first
     * six dash-separated fields. It returns the files whose time spans meet the window, in
     * ascending order.
     */
    private static List<File> filterLogFiles(File[] files, long startTime, long endTime) {
        List<File> fileList = new ArrayList<File>();
        if (files == null) {
            return fileList;
        }

        Map<Long, File> fileMap = new HashMap<Long, File>();
        List<Long> timeList = new ArrayList<Long>();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            if (TextUtils.isEmpty(name) || !name.endsWith("-sdk-v2.txt")) {
                continue;
            }

            // The text before the first dot, such as "year-month-day-hour-minute-second-sdk-v2",
            // splits into eight fields, and only the first six are used.
            String fileName = name.substring(0, name.indexOf('.'));
            String[] dates = fileName.split("-");
            if (dates.length >= 6) {
                int year = s2d(dates[0]);
                // `Calendar` months are zero-based, so a file month of 1 becomes 0.
                int month = s2d(dates[1]) - 1;
                int day = s2d(dates[2]);
                int hour = s2d(dates[3]);
                int minute = s2d(dates[4]);
                int second = s2d(dates[5]);

                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day, hour, minute, second);
                // Zeroing milliseconds makes each key a whole second, so the same name always maps
                // to the same key.
                calendar.set(Calendar.MILLISECOND, 0);

                fileMap.put(calendar.getTimeInMillis(), files[i]);
                timeList.add(calendar.getTimeInMillis());
            }
        }
        Long timestamps[] = timeList.toArray(new Long[timeList.size()]);
        // Ascending order is required by `selectTimestamps`, which treats each timestamp as the
        // start of a span ending at the next one.
        Arrays.sort(timestamps);

        List<Long> logFileList = selectTimestamps(timestamps, startTime, endTime);
        for (long fileTime : logFileList) {
            fileList.add(fileMap.get(fileTime));
        }
        return fileList;
    }

    /**
     * Returns -1 when the text is not an integer.
     */
    private static int s2d(String value) {
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            Logger2.error(LogUploader.class, "s2d::" + e.getMessage());
        }
        return result;
    }

    /**
     * Returns, in order, the timestamps of files whose spans can hold entries between `startTime`
     * and `endTime`. Each file is taken to run until the next file's start.
     */
    private static List<Long> selectTimestamps(final Long[] timestamps, long startTime, long endTime) {
        List<Long> selectList = new ArrayList<Long>();
        if (timestamps.length == 0) {
            return selectList;
        }
        // The window lies wholly after the newest file start or wholly before the oldest one, so
        // nothing is selected.
        if (startTime > timestamps[timestamps.length - 1] || endTime < timestamps[0]) {
            return selectList;
        }
        if (startTime < timestamps[0] && endTime > timestamps[timestamps.length - 1]) {
            Collections.addAll(selectList, timestamps);
            return selectList;
        }

        // `startIndex` becomes the last file starting at or before `startTime`, because that file
        // may hold entries from `startTime` on. For [100, 200, 300] and start 150, it stops at 200
        // and gives index 0.
        int startIndex = -1;
        for (int i = 0; i < timestamps.length; i++) {
            if (timestamps[i] > startTime) {
                startIndex = i - 1;
                break;
            }
            if (timestamps[i] == startTime) {
                startIndex = i;
                break;
            }
        }

        int endIndex = -1;
        // `endIndex` is found the same way for `endTime`. With end 250 it stops at 300 and gives
        // index 1; if no timestamp exceeds `endTime`, it stays -1.
        for (int i = 0; i < timestamps.length; i++) {
            if (timestamps[i] > endTime) {
                endIndex = i - 1;
                break;
            }
            if (timestamps[i] == endTime) {
                endIndex = i;
                break;
            }
        }

        if (startIndex == -1 && endIndex == -1) {
            return selectList;
        }
        // A start before the first timestamp leaves -1, which means "from the first file".
        if (startIndex == -1) {
            startIndex = 0;
        }
        // An end after the last timestamp leaves -1, which means "through the last file".
        if (endIndex == -1) {
            endIndex = timestamps.length - 1;
        }
        List<Long> list = Arrays.asList(timestamps);
        // `subList` excludes its upper bound, hence `endIndex + 1`. The example above selects
        // [100, 200].
        selectList.addAll(list.subList(startIndex, endIndex + 1));
        return selectList;
    }
}
