/*
 * A HorizontalScrollView holding one horizontal LinearLayout. setAdapter fills it with an optional
 * header, the item views separated by the gap, and an optional footer, then resets exposure and
 * arms a first-screen check. One exposed set is shared by the first-screen pass in onLayout and
 * the scroll pass in onScrollChanged, so each item index is reported once per setAdapter, by
 * whichever pass sees it first. Margins are set as children are added, so setGap has to come
 * before setAdapter. Lifting the finger while the footer shows by at least the attach trigger
 * distance fires the footer action.
 */
package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A horizontal row of item views (with an optional header and footer view) that reports each
 * item once as it comes into sight, the items seen on its first screen, clicks, and a drag past
 * its end by the attach trigger distance (the footer action).
 */
public class ScrollView extends HorizontalScrollView {

    public interface ScrollAdapter {
        int getCount();

        View getView(int index);
    }

    public interface OnFooterActionListener {
        void footerAction();
    }

    public interface OnItemExposedListener {
        void onItemExposed(int index);
    }

    public interface OnFirstScreenItemExposedListener {
        void onFirstScreenItemExposed(int index);
    }

    private final LinearLayout content;
    /**
     * Item views only, in adapter order, so exposure indexes match adapter indexes; the header and
     * footer are not included.
     */
    private final List<View> items = new ArrayList<>();
    /**
     * Item indexes already reported; only setAdapter clears it.
     */
    private final Set<Integer> exposed = new HashSet<>();
    private View footer;
    private int gap;
    private int attachTriggerDistance;
    /**
     * Set by setAdapter and cleared by the first layout with a width above 0, so the first-screen
     * report runs once per adapter.
     */
    private boolean firstScreenPending;
    private OnItemClickListener itemClickListener;
    private OnFooterActionListener footerActionListener;
    private OnItemExposedListener itemExposedListener;
    private OnFirstScreenItemExposedListener firstScreenListener;

    public ScrollView(Context context) {
        this(context, null);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        // The content wraps its width so it can be wider than this view and scroll.
        addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPaddingLeftRight(int left, int right) {
        content.setPadding(left, content.getPaddingTop(), right, content.getPaddingBottom());
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setAttachTriggerDistance(int distance) {
        this.attachTriggerDistance = distance;
    }

    /**
     * The adapter must not be null; header and footer may be null and are then left out.
     */
    public void setAdapter(ScrollAdapter adapter, View header, View footer) {
        content.removeAllViews();
        items.clear();
        exposed.clear();
        this.footer = footer;
        addChild(header, 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            final View view = adapter.getView(i);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, index);
                    }
                }
            });
            items.add(view);
            // A gap comes only between neighbours: the first item gets 0 when there is no header,
            // and the gap otherwise.
            addChild(view, i == 0 && header == null ? 0 : gap);
        }
        // The footer gets the gap only when an item comes before it.
        addChild(footer, items.isEmpty() ? 0 : gap);
        firstScreenPending = true;
        // Returns to the start so the first screen is the beginning of the row.
        scrollTo(0, 0);
    }

    /**
     * Keeps only the view's old width and height; its old margins and other params are replaced,
     * and the left margin is set here.
     */
    private void addChild(View view, int leftMargin) {
        if (view == null) {
            return;
        }
        // A view can have one parent only, so a view still attached elsewhere, e.g. from an
        // earlier setAdapter, is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams old = view.getLayoutParams();
        if (old != null) {
            lp.width = old.width;
            lp.height = old.height;
        }
        lp.leftMargin = leftMargin;
        content.addView(view, lp);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnFooterActionListener(OnFooterActionListener listener) {
        this.footerActionListener = listener;
    }

    public void setOnItemExposedListener(OnItemExposedListener listener) {
        this.itemExposedListener = listener;
    }

    public void setOnFirstScreenItemExposedListener(OnFirstScreenItemExposedListener listener) {
        this.firstScreenListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Waits until the width is known. Items seen here are added to exposed even with no
        // listener, so the scroll pass never reports them again.
        if (firstScreenPending && getWidth() > 0) {
            firstScreenPending = false;
            for (int i = 0; i < items.size(); i++) {
                if (isInSight(items.get(i)) && exposed.add(i) && firstScreenListener != null) {
                    firstScreenListener.onFirstScreenItemExposed(i);
                }
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs on every scroll step; exposed.add returns false for items already reported, so each
        // is reported once.
        for (int i = 0; i < items.size(); i++) {
            if (isInSight(items.get(i)) && exposed.add(i) && itemExposedListener != null) {
                itemExposedListener.onItemExposed(i);
            }
        }
    }

    /**
     * Uses this view's scroll coordinates: the item's left plus the content's left. The item is in
     * sight if it overlaps [scrollX, scrollX + width): width 360, scrollX 200 and an item at
     * 520..600 give 520 < 560, so it is in sight.
     */
    private boolean isInSight(View view) {
        int left = view.getLeft() + content.getLeft();
        int right = view.getRight() + content.getLeft();
        return right > getScrollX() && left < getScrollX() + getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Checked on ACTION_CANCEL as well as ACTION_UP, and only while the footer is still a
        // child of the content.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && footer != null
                && footerActionListener != null && footer.getParent() == content) {
            // How much of the footer shows at the end of the row when the finger is lifted.
            int shown = getScrollX() + getWidth() - (footer.getLeft() + content.getLeft());
            // shown is the visible right edge minus the footer's left: scrollX 500, width 360 and
            // a footer at 820 give 40, which fires with trigger 30. Over-scroll is off, so shown
            // cannot exceed the footer width plus the right padding, and a larger trigger never
            // fires.
            if (shown >= Math.max(1, attachTriggerDistance)) {
                footerActionListener.footerAction();
            }
        }
        return super.onTouchEvent(ev);
    }
}
