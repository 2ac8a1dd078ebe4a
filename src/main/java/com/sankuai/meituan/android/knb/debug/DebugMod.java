/*
 * Keeps a fixed table of debug switches keyed by int ID; the static block fills it with titled
 * Item objects, and each Item holds an on/off flag. Handlers per ID are looked up strong-first,
 * then weak. showItemsDialog lists every item with a status line and hands clicks to that item's
 * handler. onHook lets callers pass a value through an enabled item and get back a replacement, or
 * null. Failures during setup and hooks are rethrown only when KNBWebManager reports debug mode,
 * and are swallowed otherwise.
 */
package com.sankuai.meituan.android.knb.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.titans.service.ServiceWorkerManager;
import com.dianping.titansadapter.TitansWebManager;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.http.AppMockManager;

import java.lang.ref.WeakReference;

/**
 * 调试开关
 */
public final class DebugMod {

    public static final int ID_TRANS_UA = 0;
    public static final int ID_RELOAD_URL = 1;
    public static final int ID_COPY_URL = 2;
    public static final int ID_APPMOCK = 3;
    public static final int ID_OFFLINE_DEBUG = 4;
    public static final int ID_OFFLINE_STATUS = 5;

    private static final SparseArray<Item> sDebuggers = new SparseArray<Item>();
    private static final SparseArray<IHandler> sStrongHandlers = new SparseArray<IHandler>();
    private static final SparseArray<WeakReference<IHandler>> sWeakHandlers =
            new SparseArray<WeakReference<IHandler>>();

    /**
     * Shared handler: a click flips the item, then copies the new flag into AppMockManager or
     * ServiceWorkerManager for the matching IDs. Its status text covers only the UA item; for
     * every other ID it returns null, so the dialog falls back to the item's own on/off text.
     */
    private static final IHandler sHandler = new IHandler() {

        @Override
        public void onClick(int id, Item item) {
            item.toggle();
            if (id == ID_APPMOCK) {
                AppMockManager.enbale = item.isEnable;
            } else if (id == ID_OFFLINE_DEBUG) {
                ServiceWorkerManager.DEBUG = item.isEnable;
            }
        }

        @Override
        public String onGetStatus(int id) {
            if (id == ID_TRANS_UA) {
                return "will use: " + TitansWebManager.ua();
            }
            return null;
        }
    };

    static {
        try {
            addDebugger(ID_TRANS_UA, new Item("TitansX/TitansNoX UA转换") {

                // Caches the first converted UA; once it is non-empty, later calls return it and
                // ignore their params.
                String usingUA;

                @Override
                public <T> T onHook(Class<T> returnClass, Object... params) {
                    T ret;
                    if (!TextUtils.isEmpty(usingUA)) {
                        ret = returnClass.cast(usingUA);
                    } else {
                        // params[0] must be a String. Example: "Mozilla TitansX" becomes "Mozilla
                        // TitansNoX", and the reverse swap applies when only TitansNoX is present.
                        final String sourceUA = (String) params[0];
                        String magicUA = sourceUA;
                        if (magicUA.contains("TitansX")) {
                            magicUA = magicUA.replaceAll("TitansX", "TitansNoX");
                        } else if (magicUA.contains("TitansNoX")) {
                            magicUA = magicUA.replaceAll("TitansNoX", "TitansX");
                        }

                        usingUA = magicUA;
                        ret = returnClass.cast(magicUA);
                    }

                    return ret;
                }
            }, sHandler);


            // Items added with a null handler do nothing on click unless a caller registers a
            // handler for their ID.
            addDebugger(ID_RELOAD_URL, new Item("刷新"), null);
            addDebugger(ID_COPY_URL, new Item("复制URL"), null);
            addDebugger(ID_APPMOCK, new Item("AppMock"), sHandler);
            addDebugger(ID_OFFLINE_DEBUG, new Item("离线化调试"), sHandler);
            addDebugger(ID_OFFLINE_STATUS, new Item("离线化配置"), null);
        } catch (Throwable e) {
            // In release the error is swallowed, so the class still loads with whichever items
            // were added before the failure.
            if (KNBWebManager.isDebug()) {
                throw e;
            }
        }
    }

    /**
     * A strong handler replaces any existing one, including sHandler, and always takes precedence
     * over a weak handler registered for the same ID.
     */
    public static void setStrongHandler(int id, IHandler handler) {
        sStrongHandlers.put(id, handler);
    }

    /**
     * The weak reference lets the handler, for example an Activity, be collected; after that the
     * ID behaves as if it had no handler.
     */
    public static void setWeakHandler(int id, IHandler handler) {
        sWeakHandlers.put(id, new WeakReference<IHandler>(handler));
    }

    private static IHandler getDebugHandler(int id) {
        IHandler handler = sStrongHandlers.get(id);
        if (handler == null) {
            final WeakReference<IHandler> weakReference = sWeakHandlers.get(id);
            if (weakReference != null) {
                handler = weakReference.get();
            }
        }

        return handler;
    }

    private static void addDebugger(int debugID, Item debugger, IHandler handler) {
        sDebuggers.put(debugID, debugger);

        if (handler != null) {
            setStrongHandler(debugID, handler);
        }
    }

    /**
     * Returns null when the ID is unknown, the item is off, or a hook throws outside debug mode,
     * so callers must treat null as "keep the original value".
     */
    public static <T> T onHook(int debugID, Class<T> returnClass, Object... params) {
        T ret = null;
        try {
            final Item item = sDebuggers.get(debugID);
            if (item != null && item.isEnable) {
                ret = item.onHook(returnClass, params);
            }
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                throw e;
            }
        }

        return ret;
    }

    public static boolean isEnable(int debugID) {
        final Item item = sDebuggers.get(debugID);
        return item != null && item.isEnable;
    }

    public static void showItemsDialog(Activity activity) {
        if (activity == null) {
            if (KNBWebManager.isDebug()) {
                throw new NullPointerException();
            }
        } else {
            // Rows follow SparseArray order, with keys ascending, and the click listener maps the
            // row position back with keyAt. This relies on sDebuggers not changing while the
            // dialog is open.
            final String[] items = new String[sDebuggers.size()];
            final StringBuilder str = new StringBuilder();
            for (int i = 0; i < items.length; ++i) {
                if (i > 0) {
                    // The builder is reused across rows, so it is cleared before each new title.
                    str.delete(0, str.length());
                }

                str.append(sDebuggers.valueAt(i).title);

                final int id = sDebuggers.keyAt(i);
                final IHandler handler = getDebugHandler(id);
                String state = null;
                if (handler != null) {
                    state = handler.onGetStatus(id);
                }
                // A handler returning null, or a missing handler, falls back to the item's default
                // status text.
                if (state == null) {
                    state = sDebuggers.valueAt(i).getStatus();
                }
                if (!TextUtils.isEmpty(state)) {
                    str.append('\n').append(state);
                }

                items[i] = str.toString();
            }

            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.knb_debug_title))
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final int id = sDebuggers.keyAt(which);
                            final IHandler handler = getDebugHandler(id);
                            if (handler != null) {
                                handler.onClick(id, sDebuggers.valueAt(which));
                            }
                        }
                    })
                    .show();
        }
    }

    public static class Item {
        final String title;
        boolean isEnable;

        Item(String title) {
            this.title = title;
        }

        public final boolean toggle() {
            isEnable = !isEnable;
            return isEnable;
        }

        <T> T onHook(Class<T> returnClass, Object... params) {
            // The base hook yields null; only the UA item overrides it.
            return null;
        }

        public String getStatus() {
            // Default status shows whether the switch is currently on or off.
            return isEnable ? "开" : "关";
        }
    }

    public interface IHandler {
        void onClick(int id, Item item);

        String onGetStatus(int id);
    }
}
