/*
 * Pages a Retrofit call through an Android loader. The embedded CallLoaderCallbacks asks the
 * subclass for a call through createCall, adding offset and limit parameters when paging is on. On
 * success it folds each returned page into one accumulated value and advances the offset. A true
 * "refresh" flag in the loader's Bundle clears that state before the next call is built, and
 * results and failures are handed to onLoadFinished and onLoadFailed.
 */
package com.sankuai.meituan.page;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.meituan.retrofit2.androidadapter.CallLoaderCallbacks;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.model.pager.Pageable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PagedLoader<D> {
    /**
     * Number of items received so far in paged mode; sent as the "offset" parameter and advanced
     * by each page's count.
     */
    private int offset;
    private int lastOffset;
    /**
     * Sent as "limit"; when the server reports no total, a page shorter than this ends paging.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    public CallLoaderCallbacks<D> loader;
    /**
     * Accumulated result: the first page's own object, into which later pages are appended or
     * merged.
     */
    private D data;
    private boolean paged;

    public PagedLoader(Context context, boolean paged) {
        this.paged = paged;
        loader = new CallLoaderCallbacks<D>(context) {

            @Override
            public Call<D> onCreateCall(int id, Bundle args) {
                // The reset runs before the parameters are built, so a refresh always requests
                // offset 0.
                boolean refresh = args == null ? false : args.getBoolean("refresh");
                if (refresh) {
                    reset();
                }
                Map<String, String> paramMap = new HashMap<>();
                if (PagedLoader.this.paged) {
                    paramMap.put("offset", String.valueOf(offset));
                    paramMap.put("limit", String.valueOf(pageSize));
                }
                return createCall(id, args, paramMap);
            }

            @Override
            public void onSuccess(Loader loader, D data) {
                if (PagedLoader.this.paged) {
                    // total count reported by the server, 0 if unknown
                    int pagerCount = 0;
                    if (data instanceof Countable) {
                        pagerCount = ((Countable) data).getCount();
                    }
                    // A null page stops paging, yet onLoadFinished below is still called with
                    // null.
                    if (data == null) {
                        hasMore = false;
                    } else {
                        lastOffset = PagedLoader.this.offset;
                        int count = 0;
                        if (data instanceof List) {
                            count = ((List) data).size();
                            // The first page becomes the accumulator, so later pages are added
                            // into that same list object.
                            if (PagedLoader.this.data == null) {
                                PagedLoader.this.data = data;
                            } else {
                                ((List) PagedLoader.this.data).addAll((List) data);
                            }
                        } else if (data instanceof Pageable) {
                            count = ((Pageable) data).getCount();
                            if (PagedLoader.this.data == null) {
                                PagedLoader.this.data = data;
                            } else {
                                ((Pageable) PagedLoader.this.data).merge(((Pageable) data));
                            }
                        } else {
                            throw new IllegalStateException("D must be a List or Pageable");
                        }
                        // Example with pageSize 20 and no total: pages of 20 then 5 move offset
                        // 0→20→25; the 20 leaves hasMore true and the 5 sets it false. With a
                        // total of 45, hasMore stays true until offset reaches 45.
                        offset += count;
                        if (pagerCount > 0) {
                            hasMore = offset < pagerCount;
                        } else if (count < pageSize) {
                            hasMore = false;
                        }
                    }
                } else {
                    // Unpaged loads keep only the latest result.
                    PagedLoader.this.data = data;
                }
                // Receives only this page, not the accumulated data; getData returns the whole
                // set.
                PagedLoader.this.onLoadFinished(loader, data);
            }

            @Override
            public void onFailure(Loader loader, Throwable error) {
                onLoadFailed(loader, error);
            }
        };
    }

    /**
     * Called from onCreateCall on refresh; clearing data makes the next page replace the
     * accumulator instead of being added to it.
     */
    private void reset() {
        data = null;
        lastOffset = 0;
        offset = 0;
        hasMore = true;
    }

    public abstract Call<D> createCall(int id, Bundle args, Map<String, String> paramMap);

    public abstract void onLoadFinished(Loader<D> loader, D data);

    public abstract void onLoadFailed(Loader<D> loader, Throwable error);

    public int getOffset() {
        return offset;
    }

    public boolean hasMoreData() {
        return hasMore;
    }

    public D getData() {
        return data;
    }
}
