/*
 * Tracks which views on each activity have appeared on screen and reports each model key once
 * through the model's handler. startExpose gives an activity a records map keyed by its identity
 * string, with a default record under that same key, and registers a callback with ExposeHelper;
 * trackView methods then put views into a record's pendingViews and store the model on the view.
 * When the callback fires, checkExpose works out the visible rectangle and exposeRecord reports
 * visible pending views, moving them into exposedViews and their keys into exposedKeys.
 * resetActivity lets the default record's views report again, and attachActivity sends onView
 * again for exposed views that are fully visible. startExpose must come first, because tracking on
 * an unregistered page is silently ignored.
 */
package com.dianping.ditingcore.expose;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dianping.ditingcore.model.TrackableModel;
import com.dianping.ditingcore.util.LogUtil;
import com.dianping.ditingcore.util.ObjectIds;
import com.dianping.ditingcore.util.ViewTags;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class ExposeManagerImpl extends ExposeManager {

  /**
   * Every page registered by startExpose maps to its own records map, whose keys are page keys and
   * tag strings.
   */
  private Map<String, HashMap<String, ExposeRecord>> pageRecords = new HashMap<>();
  private HashMap<String, ExposeRecord> currentRecords = new HashMap<>();
  /**
   * Shared scratch value: checkExpose and unexposeViews store it just before the loops that pass
   * it to isViewVisible.
   */
  private Rect visibleRect;
  /**
   * onExpose passes trigger 1 and onUnexpose passes trigger 2; the default mask 0x3 has both bits,
   * so either event runs an exposure pass.
   */
  private ExposeHelper.ExposeCallback callback = new ExposeHelper.ExposeCallback() {

    @Override
    public void onExpose(Context context) {
      checkExpose(context, 1, null);
    }

    @Override
    public void onUnexpose(Context context) {
      checkExpose(context, 2, null);
    }
  };

  @Override
  public void startExpose(@NonNull Activity activity) {
    String pageKey = ObjectIds.identityOf(activity);
    // Calling startExpose twice for the same activity does nothing, so existing records and the
    // watch registration are kept.
    if (!pageRecords.containsKey(pageKey)) {
      HashMap<String, ExposeRecord> records = new HashMap<>();
      records.put(pageKey, new ExposeRecord(pageKey));
      pageRecords.put(pageKey, records);
      ExposeHelper.watch(activity, callback);
    }
  }

  @Override
  public void stopExpose(@NonNull Activity activity) {
    String pageKey = ObjectIds.identityOf(activity);
    // Drops every record, tagged ones included; later trackView calls for this activity return
    // early.
    pageRecords.remove(pageKey);
    ExposeHelper.unwatch(activity);
  }

  @Override
  public void trackView(@NonNull View view, TrackableModel model) {
    trackViewWithTag(view, model, null);
  }

  public void trackViewWithTag(@NonNull View view, TrackableModel model, Object tag) {
    // The page key comes from the view's context in the same way startExpose derives it from the
    // activity, so the two must resolve to the same identity for the view to be tracked.
    String pageKey = ObjectIds.identityOf(view.getContext());
    trackViewInPage(view, pageKey, model, tag);
  }

  public void trackViewInPage(@NonNull View view, String pageKey, TrackableModel model, Object tag) {
    if (pageKey == null || pageRecords.get(pageKey) == null) {
      return;
    }
    ExposeRecord record = null;
    // A null tag uses the default record stored under the page key. A tag gets a record keyed by
    // tag.toString(), created on first use, so two tags with equal strings share one record.
    if (tag == null) {
      record = pageRecords.get(pageKey).get(pageKey);
    } else {
      record = pageRecords.get(pageKey).get(tag.toString());
      if (record == null) {
        record = new ExposeRecord(tag.toString());
        pageRecords.get(pageKey).put(tag.toString(), record);
      }
    }

    if (record != null) {
      // The model lives on the view, so tracking the same view again replaces its model;
      // pendingViews is a set, so the view is held once.
      ViewTags.setViewModel(view, model);
      record.pendingViews.add(view);
    }
  }

  @Override
  public void resetActivity(@NonNull Activity activity) {
    String pageKey = ObjectIds.identityOf(activity);
    HashMap<String, ExposeRecord> records = pageRecords.get(pageKey);
    if (records == null || !records.containsKey(pageKey)) {
      return;
    }
    ExposeRecord record = records.get(pageKey);
    if (record != null) {
      // Clearing keys lets the same keys report again, and moving exposed views back to pending
      // makes the next pass re-check them. Only the default record is reset.
      record.exposedKeys.clear();
      if (record.pendingViews != null && record.exposedViews != null) {
        record.pendingViews.addAll(record.exposedViews);
        record.exposedViews.clear();
      }
    }
  }

  @Override
  public void attachActivity(@NonNull Activity activity) {
    super.attachActivity(activity);
    // Runs over every record of this page, re-reporting exposed views that are now fully on
    // screen.
    checkUnexpose(activity, null);
  }

  /**
   * 根据Context获取有效范围
   *
   * @return 可见View的有效Rect
   */
  protected Rect getVisibleRect(Context ctx) {
    Rect rect = new Rect();
    if (ctx instanceof Activity) {
      Activity act = (Activity) ctx;
      act.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    } else {
      WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
      if (wm != null) {
        wm.getDefaultDisplay().getRectSize(rect);
      } else {
        LogUtil.debug("Unable to calculate window rect.");
        rect = null;
      }
    }
    return rect;
  }

  /**
   * 判断指定View是否可见
   *
   * @param visibleRect 可见矩形
   * @param localOnly true时要求View完整可见
   * @return true为可见，false为不可见
   */
  private boolean isViewVisible(View v, Rect visibleRect, boolean localOnly) {
    // First rejects a hidden window, then walks up the parent chain until a non-View parent,
    // rejecting any ancestor with alpha 0 or that is not VISIBLE. With localOnly, the local
    // visible rect must equal (0,0,width,height): a 100x50 view clipped 10px at the top gives top
    // 10, so false. Otherwise any overlap of its global rect with visibleRect counts.
    boolean ret = false;
    if (v.getWindowVisibility() != View.VISIBLE) return false;
    Object o = v;
    while (o instanceof View) {
      View view = (View) o;
      if (view.getAlpha() <= 0 || view.getVisibility() != View.VISIBLE) return false;
      o = view.getParent();
    }

    Rect rect = new Rect();
    if (localOnly) {
      if (v.getLocalVisibleRect(rect)) {
        ret = (rect.top == 0 && rect.left == 0 && rect.bottom == v.getHeight() && rect.right == v.getWidth());
      }
    } else {
      if (v.getGlobalVisibleRect(rect)) {
        ret = Rect.intersects(visibleRect, rect);
      }
    }
    return ret;
  }

  /**
   * With a tag, only that record is re-checked and its keys cleared first, so keys already
   * reported can report again from pending views.
   */
  private void checkExpose(Context context, int triggerMask, Object tag) {
    String pageKey = ObjectIds.identityOf(context);
    HashMap<String, ExposeRecord> records = pageRecords.get(pageKey);
    if (tag != null) {
      String tagKey = tag.toString();
      if (records.containsKey(tag.toString())) {
        ExposeRecord record = records.get(tagKey);
        if (record != null) {
          if (record.active && (record.exposeMask & triggerMask) != 0) {
            visibleRect = getVisibleRect(context);
            if (visibleRect != null) {
              record.exposedKeys.clear();
              exposeRecord(record);
            }
          }
        }
      }
    } else {
      if (records == null || records.keySet() == null || records.keySet().iterator() == null)
        return;
      Iterator iterator = records.keySet().iterator();
      while (iterator.hasNext()) {
        ExposeRecord record = records.get(iterator.next());
        if (record == null) {
          // Removing through the key-set iterator deletes the map entry.
          iterator.remove();
        } else {
          if (record == null) {
            return;
          }

          // Returning here ends the whole call, so records later in iteration order are not
          // checked on this trigger.
          if (!record.active || (record.exposeMask & triggerMask) == 0) {
            return;
          }

          visibleRect = getVisibleRect(context);
          if (visibleRect == null) {
            return;
          }

          exposeRecord(record);
        }
      }
    }
  }

  /**
   * Pending views whose model or key is missing, or whose key was already reported, leave pending
   * without a report. Visible ones fire onView and move to exposed; others wait for the next
   * trigger. Two views sharing key "a": the first visible one reports and the other is dropped.
   */
  private void exposeRecord(ExposeRecord record) {
    if (record == null) {
      return;
    }
    try {
      Iterator<View> iterator = record.pendingViews.iterator();
      while (iterator.hasNext()) {
        View view = iterator.next();
        if (view == null) {
          iterator.remove();
          continue;
        }

        TrackableModel model = ViewTags.getViewModel(view);
        String key = model == null ? null : model.getKey();
        if (key == null || record.exposedKeys.contains(key)) {
          iterator.remove();
          continue;
        }

        // Bit 0x10 asks for full visibility; the default mask 0x3 lacks it, so partial overlap
        // with the visible area is enough.
        if (isViewVisible(view, visibleRect, (record.exposeMask & 0x10) != 0)) {
          model.getHandler().onView(model);
          record.exposedKeys.add(key);
          record.exposedViews.add(view);
          iterator.remove();
        }
      }
    } catch (ConcurrentModificationException e) {
      LogUtil.debug("Find modification on view records, expose interrupted");
    }
  }

  private void checkUnexpose(Context context, Object tag) {
    String pageKey = ObjectIds.identityOf(context);
    HashMap<String, ExposeRecord> records = pageRecords.get(pageKey);
    if (tag != null) {
      String tagKey = tag.toString();
      if (records.containsKey(tag.toString())) {
        ExposeRecord record = records.get(tagKey);
        unexposeViews(context, record);
      }
    } else {
      if (records == null || records.keySet() == null || records.keySet().iterator() == null)
        return;
      Iterator iterator = records.keySet().iterator();
      while (iterator.hasNext()) {
        ExposeRecord record = records.get(iterator.next());
        if (record != null) {
          unexposeViews(context, record);
        } else {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Sends onView again for exposed views whose keys are still recorded and which are fully
   * visible. exposedViews keeps them.
   */
  private void unexposeViews(Context context, ExposeRecord record) {
    if (record == null || record.exposedViews.isEmpty()) {
      return;
    }
    visibleRect = getVisibleRect(context);
    if (visibleRect == null) {
      return;
    }

    try {
      Iterator<View> iterator = record.exposedViews.iterator();
      while (iterator.hasNext()) {
        View view = iterator.next();
        if (view == null) {
          iterator.remove();
          continue;
        }
        TrackableModel model = ViewTags.getViewModel(view);
        String key = model == null ? null : model.getKey();
        if (key != null && record.exposedKeys.contains(key)) {
          // Always asks for full visibility, whatever the record's mask.
          if (isViewVisible(view, visibleRect, true)) {
            model.getHandler().onView(model);
          }
        }
      }
    } catch (ConcurrentModificationException e) {
      LogUtil.debug("Find modification on view records, expose interrupted");
    }
  }

  /**
   * pageKey holds either the page key or the tag string the record was filed under. pendingViews
   * and exposedViews use weak keys, so a record does not keep a discarded view alive; exposedKeys
   * holds strong strings and is what stops a key from being reported twice.
   */
  private static class ExposeRecord {

    String pageKey;
    boolean active;
    Set<String> exposedKeys;
    Set<View> exposedViews;
    Set<View> pendingViews;
    int exposeMask;
    HashMap<Object, ExposeRecord> childRecords = new HashMap<>();

    public ExposeRecord(String pageKey) {
      this.pageKey = pageKey;
      active = true;
      exposeMask = 0x3;
      pendingViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
      exposedViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
      exposedKeys = new HashSet<>();
    }
  }
}
