/*
 * Sets up a preload subsystem once and sends scene preload requests to an update checker. init
 * stores the context and handler, then posts the setup to that handler. The setup builds the
 * update checker and storage manager, starts loading storage and sets the shared init flag.
 * preload and the two setters read the static enable and init flags. Early preload calls are
 * retried on the main thread, while early setter calls are dropped.
 */
package com.dianping.picasso.preload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.dianping.picasso.preload.log.CodeLog;
import com.dianping.picasso.preload.log.CodeLogProxy;
import com.dianping.picasso.preload.monitor.Monitor;
import com.dianping.picasso.preload.monitor.MonitorProxy;
import com.dianping.picasso.preload.network.PicassoCheckUpdateManager;
import com.dianping.picasso.preload.storage.PicassoPreloadStorageManager;

public class PicassoPreload {
    private static PicassoPreload sINSTANCE = null;
    /**
     * Static and volatile so callers on other threads see the flags written on the handler thread.
     */
    private static volatile boolean isInited = false;
    private static volatile boolean isEnable = true;

    private Context context;
    private Handler clientHandler;
    private PicassoPreloadStorageManager mStorageManager;
    private PicassoCheckUpdateManager mCheckUpdateManager;

    private PicassoPreload() {
    }

    public static PicassoPreload instance() {
        if (sINSTANCE == null) {
            synchronized (PicassoPreload.class) {
                if (sINSTANCE == null) {
                    sINSTANCE = new PicassoPreload();
                }
            }
        }

        return sINSTANCE;
    }

    public void init(Context context, @NonNull Handler clientHandler, final IPicassoPreloadConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config can not be null!!!!");
        }

        this.context = context;
        this.clientHandler = clientHandler;
        // The isInited check means a second init builds nothing new, but the context and handler
        // fields are still replaced.
        this.clientHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isInited) {
                    mCheckUpdateManager = new PicassoCheckUpdateManager(context.getApplicationContext(), config);
                    mStorageManager = PicassoPreloadStorageManager.getInstance(context.getApplicationContext());

                    mStorageManager.startLoad();

                    isInited = true;
                }

            }
        });
    }

    public void preload(final String scene) {
        if (isEnable) {
            // Until setup has run, the request reposts itself to the main looper and checks again
            // on each pass, so it is delayed rather than lost.
            if (!isInited) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        preload(scene);
                    }
                });
            } else {
                mCheckUpdateManager.checkUpdate(scene);
            }
        }
    }

    public void setCodeLog(final CodeLog codeLog) {
        // Before init there is no handler and the logger is silently dropped. Posting to the same
        // handler queues this task after init's setup task.
        if (clientHandler == null) {
            return;
        }
        clientHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isInited && isEnable) {
                    CodeLogProxy.getInstance().setCodeLogImpl(codeLog);
                }
            }
        });
    }

    public void setPreloadEnable(boolean enable) {
        isEnable = enable;
    }

    public void setMonitor(final Monitor monitor) {
        if (clientHandler == null) {
            return;
        }
        clientHandler.post(new Runnable() {
            @Override
            public void run() {
                // Disabling preload before this task runs also drops the monitor.
                if (isInited && isEnable) {
                    MonitorProxy.getInstance().setMonitor(monitor);
                }
            }
        });
    }
}
