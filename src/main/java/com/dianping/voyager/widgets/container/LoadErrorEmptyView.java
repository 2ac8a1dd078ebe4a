/*
 * Shows at most one of three stacked children (a loading view, an error view and an empty view)
 * according to the status of the current Model. The children come from the shared loading-view
 * config at construction and can be replaced later. Each replacement goes through replace, which
 * re-applies the current model so the new child starts with the right visibility. setModel drives
 * show, which sets visibility, starts or stops a ShieldLoadingView, and copies the model text into
 * the shown error or empty view when that view is a TextView.
 */
package com.dianping.voyager.widgets.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.shield.component.utils.LoadingViewConfig;
import com.dianping.shield.component.utils.UtilsHolder;
import com.dianping.shield.component.widgets.internal.ShieldLoadingView;

/**
 * Shows a page's loading, error or empty state (a model's status and text) in place of its
 * content; tapping the error view asks the retry listener to load again.
 */
public class LoadErrorEmptyView extends FrameLayout {
    private View loadingView;
    private View errorView;
    private View emptyView;
    private Model model;
    private OnRetryListener retryListener;

    public LoadErrorEmptyView(Context context) {
        super(context);
        LoadingViewConfig config = UtilsHolder.INSTANCE.getFactory().createConfig();
        setLoadingView(config.getViewFactory().createView(context, null));
        // Inflated with attachToRoot false, so the view has no parent yet and replace attaches it
        // with its own layout params.
        setErrorView(LayoutInflater.from(context).inflate(config.getErrorLayout(), this, false));
        setEmptyView(LayoutInflater.from(context).inflate(config.getErrorLayout(), this, false));
    }

    public void setLoadingView(View view) {
        loadingView = replace(loadingView, view);
    }

    public void setErrorView(View view) {
        errorView = replace(errorView, view);
        // Each new error view gets this listener. A tap retries only while the current model is in
        // ERROR, so a click arriving after the state has changed does nothing.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null && model != null && model.status == Status.ERROR) {
                    retryListener.loadRetry(v);
                }
            }
        });
    }

    public void setEmptyView(View view) {
        emptyView = replace(emptyView, view);
    }

    private View replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        // addView throws for a child that already has a parent, so the view is first detached from
        // wherever it sits.
        if (view.getParent() != null) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Before the first setModel the new child keeps its default visibility; after it, the
        // child takes the current state at once.
        if (model != null) {
            show();
        }
        return view;
    }

    public void setRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    public void setModel(Model model) {
        this.model = model;
        show();
    }

    private void show() {
        // A null model counts as SUCCESS, which sets all three views to GONE.
        Status status = model != null ? model.status : Status.SUCCESS;
        visible(loadingView, status == Status.LOADING);
        visible(errorView, status == Status.ERROR);
        visible(emptyView, status == Status.EMPTY);
        if (loadingView instanceof ShieldLoadingView) {
            if (status == Status.LOADING) {
                ((ShieldLoadingView) loadingView).startLoading();
            } else {
                ((ShieldLoadingView) loadingView).stopLoading();
            }
        }
        View shown = status == Status.ERROR ? errorView : status == Status.EMPTY ? emptyView : null;
        // model is non-null here: shown is set only for ERROR or EMPTY, and those statuses can
        // only come from a model.
        if (shown instanceof TextView) {
            ((TextView) shown).setText(model.text);
        }
    }

    /**
     * Null views are skipped, so show tolerates a child that has not been set.
     */
    private static void visible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public enum Status {
        SUCCESS, LOADING, ERROR, EMPTY
    }

    public static class Model {
        public static final String DEFAULT_TEXT = "";
        public static final String LOADING_TEXT = "加载中";
        public static final String ERROR_TEXT = "加载失败，点击重试";

        public final String text;
        public final Status status;

        public Model(String text, Status status) {
            this.text = text;
            this.status = status;
        }
    }

    public interface OnRetryListener {
        void loadRetry(View errorView);
    }
}
