/*
 * A subclass supplies the adapter, the page iterator, the loader and the mapping from a loaded
 * page to its items. onCreateView inflates the layout and wires pull-down to refresh and item taps
 * to the overridable click hooks. onActivityCreated then creates the adapter. The LoaderManager
 * calls onCreateLoader, which builds a PageIterator from forNext and wraps it in a loader. Results
 * go from onLoadFinished to onLoadResult, which hides the spinner and either shows the error view
 * or passes the items to the adapter and shows or hides the empty view.
 */
package com.sankuai.android.spawn.base;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sankuai.android.spawn.R;
import com.sankuai.android.spawn.task.PageLoader;
import com.sankuai.model.pager.PageIterator;

import java.util.List;

/**
 * A pull-to-refresh list that loads its data page by page through a PageLoader. D is what one
 * page load gives, I an item of the list. Shows a spinner until the first result, then the list,
 * the empty view or the error state.
 */
public abstract class PagedItemListFragment<D, I> extends BaseFragment implements LoaderManager.LoaderCallbacks<D> {

    private PullToRefreshBase<ListView> pullToRefreshView;
    private BaseListAdapter<I> adapter;
    private View progressView;
    private View errorView;
    private FrameLayout emptyContainer;
    /**
     * Read by onCreateLoader when it builds the page iterator; refresh clears it before restarting
     * so the new iterator starts from the first page.
     */
    private boolean forNext;
    /** The loader id subclasses start their first load with. */
    protected static final int LOADER_ID = 100;

    protected abstract BaseListAdapter<I> createAdapter();

    protected abstract PageIterator<D> createPageIterator(boolean forNext);

    protected abstract PageLoader<D> createLoader(PageIterator<D> pageIterator);

    protected abstract List<I> getItems(D data);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.paged_list_fragment, container, false);
        // findViewById returns a plain View, so the cast is unchecked; the layout must place a
        // PullToRefreshBase that wraps a ListView at paged_list.
        @SuppressWarnings("unchecked")
        PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) root.findViewById(R.id.paged_list);
        pullToRefreshView = pull;
        progressView = root.findViewById(R.id.paged_progress);
        errorView = root.findViewById(R.id.paged_error);
        emptyContainer = (FrameLayout) root.findViewById(R.id.paged_empty);
        View empty = createEmptyView();
        // A subclass that returns null leaves the empty container with no content.
        if (empty != null) {
            emptyContainer.addView(empty);
        }
        // Only pull-down is enabled, so the list never triggers a load from the bottom.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase<?> refreshView) {
                refresh();
            }
        });
        ListView list = getListView();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted so that subclasses get an index into the adapter's
                // data: with one header, a tap on the first data row at position 1 arrives as 0.
                onListItemClick((ListView) parent, view, position - ((ListView) parent).getHeaderViewsCount(), id);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return onListItemLongClick((ListView) parent, view, position - ((ListView) parent).getHeaderViewsCount(), id);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter exists only from this point on, which is why onLoadResult and setData allow
        // a null adapter.
        adapter = createAdapter();
        getListView().setAdapter(adapter);
    }

    public ListView getListView() {
        return pullToRefreshView.getRefreshableView();
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    protected PullToRefreshBase<ListView> getPullToRefreshView() {
        return pullToRefreshView;
    }

    protected View createEmptyView() {
        return null;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public boolean onListItemLongClick(ListView l, View v, int position, long id) {
        return false;
    }

    /** Loads the list again from its first page. */
    protected void refresh() {
        forNext = false;
        // restartLoader drops the current loader and calls onCreateLoader again, so forNext must
        // be set before this call.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<D> onCreateLoader(int id, Bundle args) {
        return createLoader(createPageIterator(forNext));
    }

    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        // Only a PageLoader exposes a failure; any other loader passes null, and its result is
        // treated as success.
        onLoadFinished(loader, data, loader instanceof PageLoader ? ((PageLoader<D>) loader).getException() : null);
    }

    public void onLoadFinished(Loader<D> loader, D data, Exception exception) {
        // The view is null until onCreateView has run.
        if (pullToRefreshView != null) {
            // Stops the pull-to-refresh indicator whether or not the load succeeded.
            pullToRefreshView.onRefreshComplete();
        }
        onLoadResult(exception, data);
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }

    /** Shows the data, or the error state when the load failed. */
    protected void onLoadResult(Exception e, D data) {
        // The spinner is hidden in every outcome, including an error.
        setContentShown(true);
        // The error state needs both a failure and no data; a load that failed but still returned
        // data shows that data.
        if (e != null && data == null) {
            setErrorState(true);
            return;
        }
        setErrorState(false);
        setData(data);
        // The empty view appears when there is no adapter or no rows; for example, a first page
        // with zero items shows the empty container.
        boolean empty = adapter == null || adapter.getCount() == 0;
        emptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    protected void setData(D data) {
        if (adapter != null) {
            // The adapter's list is replaced with the items of this result, not extended by them.
            adapter.setData(getItems(data));
        }
    }

    protected void setContentShown(boolean shown) {
        // The progress view is visible exactly while the content is not shown.
        progressView.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    protected void setErrorState(boolean error) {
        errorView.setVisibility(error ? View.VISIBLE : View.GONE);
        if (error) {
            // The empty view is hidden along with the error so that the two never show together.
            emptyContainer.setVisibility(View.GONE);
        }
    }
}
