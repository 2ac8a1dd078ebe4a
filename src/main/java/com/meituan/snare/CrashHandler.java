/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps whichever
 * handler was there before. When a thread dies, it puts the saved handler back, writes a tombstone
 * file at the path Session supplies, tells CrashMonitor's callbacks whether the file was written,
 * and then passes the exception on to the saved handler. init must run before any crash, because
 * the context and options it stores are read while the tombstone is written.
 */
package com.meituan.snare;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Date;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The single shared instance; calling init on it is what hooks the process.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler previousHandler = null;
    private Context context;
    private SnareOptions options;

    private CrashHandler() {

    }

    static CrashHandler getInstance() {
        return INSTANCE;
    }

    void init(Context context, SnareOptions options) {
        this.context = context;
        this.options = options;
        Thread.UncaughtExceptionHandler hook = Thread.getDefaultUncaughtExceptionHandler();
        // Once a non-null handler has been saved, later init calls only refresh context and
        // options and leave the default handler alone.
        if (previousHandler == null) {
            previousHandler = hook;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The saved handler is made the default again before any other work, so an uncaught
        // exception after this point goes to it instead of re-entering this method.
        if (previousHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }

        // Failures here are logged and swallowed so that the saved handler below still receives
        // the original exception.
        try {
            writeTombstone(thread, ex);
        } catch (Throwable e) {
            Logger.errorWithThrowable(CrashMonitor.TAG, "java handleException crash", e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }


    }

    /**
     * The header and stack trace are always written, and fileCreated turns true once they are; the
     * callbacks get that flag even when a later, optional step fails.
     */
    private void writeTombstone(Thread thread, Throwable e) {

        RandomAccessFile raf = null;
        boolean fileCreated = false;
        String crashType;
        final Date crashDate = new Date();
        File file = new File(Session.getInstance().getTombstonePath());
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        crashType = sw.toString();
        try {
            // Mode rws makes each write go synchronously to storage, so whatever was written
            // before a failure is already on disk.
            raf = new RandomAccessFile(file, "rws");
            raf.write("****************Tombstone****************".getBytes("UTF-8"));
            raf.write("\n".getBytes("UTF-8"));
            raf.write(sw.toString().getBytes("UTF-8"));
            fileCreated = true;
            // With tombstones disabled the file ends after the stack trace; the rest of this block
            // writes the detailed report.
            if (options.tombstoneEnabled) {
                raf.write("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---".getBytes("UTF-8"));
                raf.write("\n".getBytes("UTF-8"));
                int pid = android.os.Process.myPid();
                int tid = android.os.Process.myTid();
                String tname = thread.getName();

                String crashTime = CrashMonitor.getInstance().dateFormat.format(crashDate);
                // Each field is written as a label line followed by a value line, so a pid of 4321
                // becomes the two lines Pid and 4321.
                StringBuilder occur = new StringBuilder();
                occur.append("Crash type\njava\n");
                occur.append("Crash UUID\n").append(Session.getInstance().getUuid()).append("\n");
                occur.append("Start time\n").append(CrashMonitor.getInstance().startTime).append("\n");
                occur.append("Crash time\n").append(crashTime).append("\n");
                occur.append("Pid\n").append(pid).append("\n");
                occur.append("Process name\n").append(options.processName).append("\n");
                occur.append("Tid\n").append(tid).append("\n");
                occur.append("Thread name\n").append(tname).append("\n");

                occur.append("App version\n").append(SystemInfo.getAppVersion(context)).append("\n");

                occur.append("APK Hash\n").append(options.apkHash).append("\n");
                occur.append("Rooted\n").append(SystemInfo.isRooted()).append("\n");
                occur.append("API level\n").append(Build.VERSION.SDK_INT).append("\n");
                occur.append("OS version\n").append(Build.VERSION.RELEASE).append("\n");
                occur.append("ABI list\n").append(SystemInfo.getAbiList()).append("\n");
                occur.append("Manufacturer\n").append(Build.MANUFACTURER).append("\n");
                occur.append("Brand\n").append(Build.BRAND).append("\n");
                occur.append("Model\n").append(Build.MODEL).append("\n");
                occur.append("Build fingerprint\n").append(Build.FINGERPRINT).append("\n");
                raf.write(occur.toString().getBytes("UTF-8"));

                final Thread mt = Looper.getMainLooper().getThread();
                // Threads are compared by id, and the main thread's stack is added only when the
                // crash happened on another thread, such as a worker. When the main thread itself
                // crashed, its frames are already in the stack trace above.
                if (thread.getId() != mt.getId()) {
                    StringBuilder threadInfo = new StringBuilder();
                    StackTraceElement[] ts = mt.getStackTrace();
                    for (StackTraceElement t : ts) {
                        String line = "    at " + (t.toString()) + "\n";
                        threadInfo.append(line);
                    }
                    raf.write("Main thread".getBytes("UTF-8"));
                    raf.write("\n".getBytes("UTF-8"));
                    raf.write(threadInfo.toString().getBytes("UTF-8"));
                    raf.write("\n".getBytes("UTF-8"));
                }

                // A logcatLines value of zero or below leaves out the logcat section.
                if (options.logcatLines > 0) {
                    writeSection(raf, "Logcat", SystemInfo.getLogcat(pid, options.logcatLines));
                }
                writeSection(raf, "Memory info", SystemInfo.getMemoryInfo(pid));
                if (options.fdInfoEnabled) {
                    writeSection(raf, "FD info", SystemInfo.getFdInfo(pid));
                }
                if (options.otherThreadsEnabled) {
                    writeSection(raf, "Other threads", SystemInfo.getOtherThreads(thread, options.otherThreadsLimit));
                }
                raf.write("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---".getBytes("UTF-8"));
                raf.write("\n".getBytes("UTF-8"));
                // The report is built from crashType, which holds the full stack-trace text, and
                // is written after the closing separator.
                raf.write(CrashMonitor.getInstance().getReport(crashType, true).getBytes("UTF-8"));
            }
        } catch (Throwable ex) {
            Logger.errorWithThrowable(CrashMonitor.TAG, "java handleException crash when write file", ex);
        } finally {
            // Errors on close are ignored so they cannot stop the callbacks below from running.
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ex) {
                }
            }
        }
        //调用上层方法
        CrashMonitor.getInstance().notifyCallbacks(crashType, fileCreated, true);
    }

    /**
     * Writes a tag line, the text and a newline. A failed write throws to writeTombstone's catch,
     * so any sections after it are lost.
     */
    private void writeSection(RandomAccessFile raf, String tag, String extraInfo) throws Throwable {
        raf.write(tag.getBytes("UTF-8"));
        raf.write("\n".getBytes("UTF-8"));
        raf.write(extraInfo.getBytes("UTF-8"));
        raf.write("\n".getBytes("UTF-8"));
    }
}
