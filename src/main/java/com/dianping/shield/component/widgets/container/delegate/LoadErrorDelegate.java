/*
 * Switches a page between its content layout and a loading, error or empty placeholder, and passes
 * pull-to-refresh and retry events on to listeners held here. The mode and model set before the
 * host is attached are applied in setupView, which runs from attachHost and needs the root view
 * set. After that, setModel picks visibility from the model's status: SUCCESS shows the content
 * and hides the placeholder, and any other status does the reverse. Each state change first
 * completes a refresh still running on a pull-to-refresh host.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.shield.component.R;
import com.dianping.shield.component.widgets.container.ContainerHost;
import com.dianping.voyager.widgets.container.GCPullToRefreshRecyclerView;
import com.dianping.voyager.widgets.container.LoadErrorEmptyView;
import com.dianping.voyager.widgets.container.PullToRefreshBase;

public class LoadErrorDelegate extends HostDelegate<ViewGroup> {

    /**
     * Kept so setupView can apply a mode chosen before the host existed.
     */
    private PullToRefreshBase.RefreshConfig mode = PullToRefreshBase.RefreshConfig.PULL_DOWN_TO_REFRESH;

    private ContainerHost.OnRefreshListener refreshListener;
    
    private LoadErrorEmptyView.OnRetryListener retryListener;
    
    private LoadErrorEmptyView loadErrorView;

    private View contentLayout;
    private LoadErrorEmptyView.Model model;
    private View loadingView;

    private View errorView;

    private View emptyView;

    public LoadErrorDelegate(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        // Only a GCPullToRefreshRecyclerView host gets refresh wiring. The wrapper reads
        // refreshListener when the event fires, so a listener stored before attach still receives
        // refreshes.
        if (getHost() instanceof GCPullToRefreshRecyclerView) {
            ((GCPullToRefreshRecyclerView) getHost()).setMode(mode);
            ((GCPullToRefreshRecyclerView) getHost()).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
                @Override
                public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    if (LoadErrorDelegate.this.refreshListener != null) {
                        LoadErrorDelegate.this.refreshListener.onRefresh(refreshView);
                    }
                }
            });
        }

        loadErrorView = (LoadErrorEmptyView) getRootView().findViewById(R.id.load_data_view);
        contentLayout = getRootView().findViewById(R.id.content_layout);
        // Starts hidden with a SUCCESS model so the placeholder stays out of view until a model
        // says otherwise.
        loadErrorView.setVisibility(View.GONE);
        loadErrorView.setModel(new LoadErrorEmptyView.Model(LoadErrorEmptyView.Model.DEFAULT_TEXT, LoadErrorEmptyView.Status.SUCCESS));
        // This wrapper reads retryListener on every retry, so setRetryListener works whether it is
        // called before or after setup.
        loadErrorView.setRetryListener(new LoadErrorEmptyView.OnRetryListener() {
            @Override
            public void loadRetry(final View errorView) {
                if (LoadErrorDelegate.this.retryListener != null) {
                    LoadErrorDelegate.this.retryListener.loadRetry(errorView);
                }
            }
        });

        // Each custom view replaces the placeholder's own only when it is non-null.
        if(loadingView != null){
            loadErrorView.setLoadingView(loadingView);
        }
        if(errorView != null){
            loadErrorView.setErrorView(errorView);
        }
        if(emptyView != null){
            loadErrorView.setEmptyView(emptyView);
        }

        // Replays a model passed to setModel before setup, when loadErrorView was still null and
        // only the field was stored.
        if (model != null) {
            loadErrorView.setModel(model);
            if (model.status == LoadErrorEmptyView.Status.SUCCESS) {
                loadErrorView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                loadErrorView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setMode(PullToRefreshBase.RefreshConfig mode) {
        this.mode = mode;
        // Before attach the host is null, so the mode is only stored here and applied later in
        // setupView.
        if(mode != null && getHost() instanceof GCPullToRefreshRecyclerView){
            ((GCPullToRefreshRecyclerView) getHost()).setMode(mode);
        }
    }

    public void setRefreshListener(final ContainerHost.OnRefreshListener listener) {
        refreshListener = listener;
        // On an attached host this replaces the setupView wrapper with one bound to this listener.
        // A null listener leaves the old wrapper in place, and it then forwards nothing because
        // refreshListener is null.
        if (getHost() instanceof GCPullToRefreshRecyclerView && listener != null) {
            ((GCPullToRefreshRecyclerView) getHost()).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
                @Override
                public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    listener.onRefresh(refreshView);
                }
            });
        }
    }

    public void setRetryListener(LoadErrorEmptyView.OnRetryListener listener) {
        this.retryListener = listener;
    }

    public void setModel(LoadErrorEmptyView.Model model) {
        // Completes a pull that triggered the reload, so it does not keep spinning once the result
        // state is shown.
        cancelRefresh();
        this.model = model;
        // Before setupView both views are null, so only the field is stored for setupView to
        // replay.
        if (loadErrorView != null && contentLayout != null) {
            if (model == null) {
                // A null model restores the content only while the placeholder is visible. For
                // example, after showError, setModel(null) shows the content and resets the
                // placeholder to an empty SUCCESS model, and a second null call does nothing.
                if (loadErrorView.getVisibility() != View.GONE) {
                    contentLayout.setVisibility(View.VISIBLE);
                    loadErrorView.setVisibility(View.GONE);
                    loadErrorView.setModel(new LoadErrorEmptyView.Model("",LoadErrorEmptyView.Status.SUCCESS));
                }
            } else {
                if (model.status == LoadErrorEmptyView.Status.SUCCESS) {
                    contentLayout.setVisibility(View.VISIBLE);
                    loadErrorView.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    loadErrorView.setVisibility(View.VISIBLE);
                }
                loadErrorView.setModel(model);
            }
        }
    }

    /**
     * Hides the content and shows the placeholder in LOADING status with its loading text.
     */
    public void showLoading() {
        cancelRefresh();
        setModel(new LoadErrorEmptyView.Model(LoadErrorEmptyView.Model.LOADING_TEXT, LoadErrorEmptyView.Status.LOADING));
    }

    public void showError() {
        cancelRefresh();
        setModel(new LoadErrorEmptyView.Model(LoadErrorEmptyView.Model.ERROR_TEXT, LoadErrorEmptyView.Status.ERROR));
    }

    /**
     * Returns to the content: a SUCCESS model with empty text hides the placeholder.
     */
    public void reset() {
        cancelRefresh();
        setModel(new LoadErrorEmptyView.Model("", LoadErrorEmptyView.Status.SUCCESS));
    }

    // Ends a pull-to-refresh that is still running on the host.
    public void cancelRefresh() {
        if (getHost() instanceof GCPullToRefreshRecyclerView && ((GCPullToRefreshRecyclerView) getHost()).isRefreshing()) {
            ((GCPullToRefreshRecyclerView) getHost()).completeRefresh(true);
        }
    }

    public void onRelease() {

    }
}
