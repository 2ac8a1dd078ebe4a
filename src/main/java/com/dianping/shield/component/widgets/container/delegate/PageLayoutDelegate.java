/*
 * Manages four overlay slots in the root layout (page background, page mask, recycler background
 * and recycler mask frames) and the background colours of the root and content layouts. Each
 * setter stores its value and applies it at once if setupView has already looked up the target
 * view. setupView then replays the stored values after the lookup, so setters work in either
 * order. The recycler background and mask setters also subscribe to the scroll helper's content
 * offsets so a chosen view moves with scrolling, which requires setScrollHelper to be called
 * before them.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dianping.shield.component.R;
import com.dianping.shield.component.widgets.listener.ContentOffsetListener;
import com.dianping.shield.component.widgets.container.ContainerHost;


public class PageLayoutDelegate extends HostDelegate<ViewGroup> {

    private RelativeLayout contentLayout;
    /**
     * Root view cached by setupView; while it is null, setRootBackgroundColor only stores the
     * colour.
     */
    private View rootView2;

    private FrameLayout pageBgLayout;
    private FrameLayout pageMaskLayout;
    private FrameLayout rvBgLayout;
    private FrameLayout rvMaskLayout;

    private View pageBgView;
    private View pageMaskView;
    private View rvBgView;
    private View rvMaskView;
    private int contentBackgroundColor;
    private int rootBackgroundColor;
    /**
     * Used only to subscribe offset listeners; when it is null, setRvBgView and setRvMaskView add
     * no scroll tracking.
     */
    private ContainerHost scrollHelper;

    public PageLayoutDelegate(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        pageBgLayout = (FrameLayout) getRootView().findViewById(R.id.page_bg_layout);
        rvBgLayout = (FrameLayout) getRootView().findViewById(R.id.rv_bg_layout);
        pageMaskLayout = (FrameLayout) getRootView().findViewById(R.id.page_mask_layout);
        rvMaskLayout = (FrameLayout) getRootView().findViewById(R.id.rv_mask_layout);
        rootView2 = getRootView();
        contentLayout = (RelativeLayout) getRootView().findViewById(R.id.content_layout);

        // The four slot frames are made non-clickable, non-focusable and disabled before any
        // content is placed in them.
        pageBgLayout.setClickable(false);
        pageBgLayout.setFocusable(false);
        pageBgLayout.setEnabled(false);

        pageMaskLayout.setClickable(false);
        pageMaskLayout.setFocusable(false);
        pageMaskLayout.setEnabled(false);

        rvBgLayout.setClickable(false);
        rvBgLayout.setFocusable(false);
        rvBgLayout.setEnabled(false);

        rvMaskLayout.setClickable(false);
        rvMaskLayout.setFocusable(false);
        rvMaskLayout.setEnabled(false);

        // Zero counts as unset, so a colour of 0 is not replayed here, though a setter called
        // afterwards applies 0 directly.
        if (rootBackgroundColor != 0) {
            rootView2.setBackgroundColor(rootBackgroundColor);
        }

        if (contentBackgroundColor != 0) {
            contentLayout.setBackgroundColor(contentBackgroundColor);

        }

        // Replays a view set before setupView; removeAllViews keeps at most one child per slot.
        if (pageBgLayout != null && pageBgView != null) {
            pageBgLayout.removeAllViews();
            pageBgLayout.addView(pageBgView);
            pageBgLayout.setVisibility(View.VISIBLE);
        }

        if (pageMaskLayout != null && pageMaskView != null) {
            pageMaskLayout.removeAllViews();
            pageMaskLayout.addView(pageMaskView);
            pageMaskLayout.setVisibility(View.VISIBLE);
        }

        if (rvBgLayout != null && rvBgView != null) {
            rvBgLayout.removeAllViews();
            rvBgLayout.addView(rvBgView);
            rvBgLayout.setVisibility(View.VISIBLE);
        }

        if (rvMaskLayout != null && rvMaskView != null) {
            rvMaskLayout.removeAllViews();
            rvMaskLayout.addView(rvMaskView);
            rvMaskLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setScrollHelper(ContainerHost scrollHelper) {
        this.scrollHelper = scrollHelper;
    }

    public void setContentBackgroundColor(int color) {
        this.contentBackgroundColor = color;
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(color);
        }
    }

    public void setRootBackgroundColor(int color) {
        this.rootBackgroundColor = color;
        if (rootView2 != null) {
            rootView2.setBackgroundColor(color);
        }
    }


    /**
     * A null view is ignored, so this cannot empty a slot. The view is stored even before the slot
     * exists, so setupView can add it later.
     */
    public void setPageBgView(View view, FrameLayout.LayoutParams layoutParams) {
        if (view != null) {
            view.setLayoutParams(layoutParams);
            if (pageBgLayout != null) {
                pageBgLayout.removeAllViews();
                pageBgLayout.addView(view);
                pageBgLayout.setVisibility(View.VISIBLE);
            }

            pageBgView = view;
        }
    }

    /**
     * translatedView may differ from view; its translationY is set to the negated second offset
     * argument, so an offset of 50 moves it up 50 px. Each call adds another listener and never
     * removes earlier ones.
     */
    public void setRvBgView(View view, View translatedView, FrameLayout.LayoutParams layoutParams) {
        if (view != null) {
            view.setLayoutParams(layoutParams);
            if (rvBgLayout != null) {
                rvBgLayout.removeAllViews();
                rvBgLayout.addView(view);
                rvBgLayout.setVisibility(View.VISIBLE);
            }

            rvBgView = view;
            if (scrollHelper != null) {
                scrollHelper.addContentOffsetListener(new ContentOffsetListener() {
                    @Override
                    public void onOffsetChanged(int offsetX, int offsetY) {
                        if (translatedView != null) {
                            // The second argument is the value PageContainerDelegate calls
                            // offsetDiff; the first is unused here.
                            translatedView.setTranslationY(-offsetY);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same contract as setPageBgView: null is ignored, and the view is stored for replay by
     * setupView.
     */
    public void setPageMaskView(View view, FrameLayout.LayoutParams layoutParams) {
        if (view != null) {
            view.setLayoutParams(layoutParams);
            if (pageMaskLayout != null) {
                pageMaskLayout.removeAllViews();
                pageMaskLayout.addView(view);
                pageMaskLayout.setVisibility(View.VISIBLE);
            }

            pageMaskView = view;
        }
    }

    /**
     * Same contract as setRvBgView: each call subscribes a new offset listener that translates
     * translatedView by the negated second argument.
     */
    public void setRvMaskView(View view, View translatedView, FrameLayout.LayoutParams layoutParams) {
        if (view != null) {
            view.setLayoutParams(layoutParams);
            if (rvMaskLayout != null) {
                rvMaskLayout.removeAllViews();
                rvMaskLayout.addView(view);
                rvMaskLayout.setVisibility(View.VISIBLE);
            }

            rvMaskView = view;
            if (scrollHelper != null) {
                scrollHelper.addContentOffsetListener(new ContentOffsetListener() {
                    @Override
                    public void onOffsetChanged(int offsetX, int offsetY) {
                        if (translatedView != null) {
                            translatedView.setTranslationY(-offsetY);
                        }
                    }
                });
            }
        }
    }
}
