package com.sankuai.android.spawn.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.sankuai.model.pager.PageIterator;

/**
 * Loads the next page of a PageIterator off the main thread; a failure is kept in getException.
 */
public class PageLoader<D> extends AsyncTaskLoader<D> {

    private final String dataType;
    private final Object tag;
    private final boolean reloadOnStart;
    private final PageIterator<D> pageIterator;
    private Exception exception;
    private D data;

    /**
     * @param dataType      names the data, for the screens that tell loaders apart
     * @param tag           anything the caller wants back with the loader
     * @param reloadOnStart load again each time the loader starts, not only the first time
     */
    public PageLoader(Context context, String dataType, Object tag, boolean reloadOnStart, PageIterator<D> pageIterator) {
        super(context);
        this.dataType = dataType;
        this.tag = tag;
        this.reloadOnStart = reloadOnStart;
        this.pageIterator = pageIterator;
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (data == null || (reloadOnStart && takeContentChanged())) {
            forceLoad();
        }
    }

    @Override
    public D loadInBackground() {
        exception = null;
        try {
            return pageIterator.next();
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    public void deliverResult(D data) {
        this.data = data;
        super.deliverResult(data);
    }

    public Exception getException() {
        return exception;
    }

    public PageIterator<D> getPageIterator() {
        return pageIterator;
    }

    public String getDataType() {
        return dataType;
    }

    public Object getTag() {
        return tag;
    }
}
