/*
 * Decides which GIF views in an activity may play. Views register under an activity and a named
 * group. After scrolling settles, or on a layout pass, the visible views in each group are
 * compared: only those with the smallest priority value play, and the rest are stopped. pageTable
 * maps an activity key (class name plus hash code) to its groups, and each group to a set of
 * views. register must come before addGifIv for an activity, because views whose activity key is
 * absent are ignored; register also attaches the view-tree listeners that trigger the pass.
 */
package com.dianping.base.picasso;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.dianping.base.picasso.widget.GifImageView;
import com.dianping.codelog.CodeLogger;
import com.dianping.util.LogUtils;

import java.util.ArrayDeque;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class GifImageViewManager {

    public static final String TAG = "GifImageViewManager";

    private static GifImageViewManager mInstance;

    /**
     * Maps activity key to group name to views; only register creates activity entries, and
     * addGifIv creates group sets on demand.
     */
    private Map<String, HashMap<String, HashSet<GifImageView>>> pageTable
            = new HashMap<>();

    /**
     * Shared by every registered activity; both scroll-stop and layout events re-run the priority
     * pass for the activity that raised them.
     */
    private ScrollStopListener mScrollStopListener = new ScrollStopListener() {
        @Override
        public void onScrollStopped(Activity activity) {
            LogUtils.debug(TAG, "onScrollStopped");
            startWithPriorityControl(activity);
        }

        @Override
        public void onGlobalLayout(Activity activity) {
            LogUtils.debug(TAG, "onGlobalLayout");
            startWithPriorityControl(activity);
        }
    };

    public static GifImageViewManager getInstance() {
        if (mInstance == null) {
            synchronized (GifImageViewManager.class) {
                if (mInstance == null) {
                    mInstance = new GifImageViewManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds the key from the class simple name and hashCode, so class MainActivity with hash 1234
     * gives "MainActivity1234". Null gives an empty key, which no non-null page can produce
     * because the hash is always appended.
     */
    private String generatePageInfoKey(Object page) {
        if (page == null) return "";
        return page.getClass().getSimpleName() + page.hashCode();
    }

    public void register(@NonNull Activity activity) {
        String key = generatePageInfoKey(activity);
        // Listeners are bound only on first registration, so registering the same activity twice
        // does not add a second pair of view-tree listeners.
        if (!pageTable.containsKey(key)) {
            pageTable.put(key, new HashMap<String, HashSet<GifImageView>>());
            bind(activity, mScrollStopListener);
        }
    }

    public void unregister(@NonNull Activity activity) {
        String key = generatePageInfoKey(activity);
        // Drops the activity's groups. The view-tree listeners stay attached, but
        // startWithPriorityControl then finds no entry and returns.
        pageTable.remove(key);
    }


    private void bind(Activity activity, ScrollStopListener scrollStopListener) {
        final ViewTreeEventHandler viewTreeEventHandler = new ViewTreeEventHandler(activity, scrollStopListener);
        // Listens on the content view's tree, so scrolls anywhere inside it and every layout pass
        // reach the handler.
        ViewTreeObserver viewTreeObserver = activity.findViewById(android.R.id.content).getViewTreeObserver();
        viewTreeObserver.addOnScrollChangedListener(viewTreeEventHandler);
        viewTreeObserver.addOnGlobalLayoutListener(viewTreeEventHandler);
    }

    public void addGifIv(GifImageView gifIv) {
        // Views without a group are never tracked. The key comes from the view's own Context, so
        // it matches only when that context is the registered Activity object itself.
        if (!TextUtils.isEmpty(gifIv.getGifIvGroup())) {
            String key = generatePageInfoKey(gifIv.getContext());
            if (pageTable.containsKey(key)) {
                HashMap<String, HashSet<GifImageView>> map = pageTable.get(key);
                HashSet<GifImageView> set;
                if (map.containsKey(gifIv.getGifIvGroup())) {
                    set = map.get(gifIv.getGifIvGroup());
                } else {
                    set = new HashSet<>();
                    map.put(gifIv.getGifIvGroup(), set);
                }
                // HashSet.add returns false for a view already in the group, so re-adding leaves
                // the set unchanged.
                if (set.add(gifIv)) {
                    LogUtils.debug(TAG, "addGifIvToGroup: new item has been added group=" + gifIv.getGifIvGroup()
                            + ",priority=" + gifIv.getGifPriority()
                            + ",gifIvListSize=" + set.size());
                } else {
                    LogUtils.debug(TAG, "addGifIvToGroup: the item has already contained in set");
                }
            }
        }
    }

    private boolean containGifIv(GifImageView gifIv) {
        if (gifIv == null) {
            return false;
        }
        String key = generatePageInfoKey(gifIv.getContext());
        if (!pageTable.containsKey(key))
            return false;

        HashMap<String, HashSet<GifImageView>> map = pageTable.get(key);
        String group = gifIv.getGifIvGroup();
        if (TextUtils.isEmpty(group)) {
            return false;
        }
        if (!map.containsKey(group)) {
            return false;
        }
        HashSet<GifImageView> set = map.get(group);
        return set.contains(gifIv);
    }

    public void removeGifIv(GifImageView gifIv) {
        if (!containGifIv(gifIv)) {
            return;
        }

        String key = generatePageInfoKey(gifIv.getContext());
        LogUtils.debug(TAG, "removeGifIv: a reused no-gif item has been removed");

        // containGifIv has already confirmed the activity entry, the group and membership, so
        // neither get returns null.
        pageTable.get(key).get(gifIv.getGifIvGroup()).remove(gifIv);
    }

    /**
     * Runs the pass on each group separately, so every group plays its own lowest-value views
     * regardless of the other groups.
     */
    public void startWithPriorityControl(Activity activity) {
        String key = generatePageInfoKey(activity);
        if (!pageTable.containsKey(key)) {
            return;
        }

        HashMap<String, HashSet<GifImageView>> map = pageTable.get(key);
        for (String group : map.keySet()) {
            startWithPriorityControl(activity, map.get(group));
        }
    }

    /**
     * The queue's members always share one priority value. A visible view with a smaller value
     * evicts and stops the whole queue and takes its place, an equal value joins it, and a larger
     * value is stopped at once. For visible priorities 2, 1, 1, 3 in iteration order: 2 is queued,
     * 1 evicts and stops 2, the second 1 joins, 3 is stopped, and both 1s start. Views that are
     * not visible are left untouched.
     */
    private void startWithPriorityControl(Activity activity, HashSet<GifImageView> set) {
        final Rect frame = getWindowRect(activity);
        if (frame == null || set == null) return;

        try {
            ArrayDeque<GifImageView> queue = new ArrayDeque<>();
            for (GifImageView item : set) {
                if (item == null) {
                    continue;
                }
                // The false argument asks for any overlap with the window frame, not for full
                // visibility.
                boolean willStart = isViewVisible(item, frame, false);
                if (willStart) {
                    // Drop every queued gif whose priority value is higher than the current one
                    while (!queue.isEmpty()) {
                        if (queue.peekLast().getGifPriority() > item.getGifPriority()) {
                            GifImageView last = queue.pollLast();
                            last.stopGif();
                            LogUtils.debug(TAG, "a low priority gifIv has been polled: group=" + last.getGifIvGroup() + ",priority=" + last.getGifPriority());
                            continue;
                        }
                        if (queue.peekLast().getGifPriority() == item.getGifPriority()) {
                            if (!queue.contains(item)) {
                                queue.addLast(item);
                                LogUtils.debug(TAG, "a same priority gifIv has been added: group=" + item.getGifIvGroup() + ",priority=" + item.getGifPriority() + " gifUrl=" + item.getGifUrl());
                            } else {
                                LogUtils.debug(TAG, "there has already an object for this gifIv: group=" + item.getGifIvGroup() + ",priority=" + item.getGifPriority() + " gifUrl=" + item.getGifUrl());
                            }
                        } else {
                            LogUtils.debug(TAG, "a low priority gifIv has been stoped: group=" + item.getGifIvGroup() + ",priority=" + item.getGifPriority());
                            item.stopGif();
                        }
                        // Only evictions loop; since all queued values are equal, eviction
                        // continues until the queue is empty, and the equal or larger cases exit
                        // after one comparison.
                        break;
                    }
                    // Reached with an empty queue either for the first visible view or after every
                    // queued view was evicted.
                    if (queue.isEmpty()) {
                        queue.addLast(item);
                        LogUtils.debug(TAG, "addLast: group=" + item.getGifIvGroup() + ",priority=" + item.getGifPriority() + " gifUrl=" + item.getGifUrl());
                    }
                }
            }

            // Starts each remaining view in queue order; i only numbers the log lines.
            int i = 1;
            Iterator<GifImageView> queueItr = queue.iterator();
            while (queueItr.hasNext()) {
                GifImageView item = queueItr.next();
                LogUtils.debug(TAG, "start " + i + " gif on Screen: group=" + item.getGifIvGroup() + ",priority=" + item.getGifPriority() + " gifUrl=" + item.getGifUrl());
                i++;
                item.startGif();
            }
        } catch (ConcurrentModificationException e) {
            CodeLogger.error(GifImageViewManager.class, "Find modification on gifImageView set ," +
                    "priority control failed");
        }
    }

    /**
     * For an Activity, returns the decor view's visible display frame, the part of the window not
     * covered by system decorations. Any other context gets the full display size, or null when no
     * WindowManager is available, which makes the caller skip the pass.
     */
    private Rect getWindowRect(Context mContext) {
        Rect frame = new Rect();
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        } else {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                display.getRectSize(frame);
            } else {
                frame = null;
            }
        }

        return frame;
    }

    /**
     * Returns false at once if the window is not visible. It then walks up the parents until it
     * reaches a non-View parent; any ancestor with alpha at or below 0, or not VISIBLE, hides the
     * view. With ignoreOffset the view must be fully shown in its own coordinates; otherwise any
     * overlap of its on-screen rectangle with rootRect counts.
     */
    private boolean isViewVisible(View view, Rect rootRect, boolean ignoreOffset) {
        if (view.getWindowVisibility() != View.VISIBLE) {
            return false;
        }
        Object parent = view;
        do {
            if (parent instanceof View) {
                View parentView = (View) parent;
                if (parentView.getAlpha() <= 0 || parentView.getVisibility() != View.VISIBLE) {
                    return false;
                }
                parent = parentView.getParent();
            } else {
                break;
            }
        } while (true);

        final Rect rect = new Rect();
        boolean visible;
        if (ignoreOffset) {
            visible = view.getLocalVisibleRect(rect) && rect.top == 0 && rect.left == 0
                    && rect.bottom == view.getHeight() && rect.right == view.getWidth();
        } else {
            visible = view.getGlobalVisibleRect(rect) && Rect.intersects(rootRect, rect);
        }
        return visible;
    }

    /**
     * Callbacks fired by ViewTreeEventHandler; both receive the activity the handler was bound to.
     */
    public static interface ScrollStopListener {
        void onScrollStopped(Activity activity);

        void onGlobalLayout(Activity activity);
    }

    /**
     * Debounces scroll events: each scroll change cancels the pending SCROLL_STOP message and
     * reposts it DELAY ms later, so onScrollStopped fires only after 200 ms without scrolling.
     * Layout events are forwarded only while no scroll is in progress.
     */
    private static class ViewTreeEventHandler implements
            ViewTreeObserver.OnGlobalLayoutListener,
            ViewTreeObserver.OnScrollChangedListener {

        private static final int DELAY = 200;
        private static final int SCROLL_STOP = 1;
        /**
         * False from the first scroll change until the debounced message is handled, which
         * suppresses layout-triggered passes meanwhile.
         */
        private boolean isScrollStop = true;

        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SCROLL_STOP:
                        if (mListener != null) {
                            mListener.onScrollStopped(mActivity);
                            isScrollStop = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        private Activity mActivity;
        private ScrollStopListener mListener;

        ViewTreeEventHandler(Activity activity, ScrollStopListener listener) {
            mActivity = activity;
            mListener = listener;
        }

        @Override
        public void onScrollChanged() {
            processScrollChange(mActivity);
        }

        private void processScrollChange(Activity activity) {
            isScrollStop = false;
            // Removing before reposting turns a burst of scroll changes, such as one every 16 ms,
            // into a single callback 200 ms after the last one.
            mHandler.removeMessages(SCROLL_STOP);
            Message message = Message.obtain(mHandler, SCROLL_STOP);
            mHandler.sendMessageDelayed(message, DELAY);
        }

        @Override
        public void onGlobalLayout() {
            if (isScrollStop) {
                processGlobalLayout(mActivity);
            }
        }

        private void processGlobalLayout(Activity activity) {
            if (mListener != null) {
                mListener.onGlobalLayout(activity);
            }
        }
    }
}
