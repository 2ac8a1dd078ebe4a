package com.sankuai.model.pager;

import com.sankuai.model.Request;

import java.io.IOException;

/**
 * Loads a request page by page: limit items a page (-1 for all at once), until hasMore turns false.
 */
public class PageIterator<D> {

    /** A request that loads one page and learns the total. */
    public interface PageRequest {
        void setPage(int offset, int limit);

        int getTotal();
    }

    /** Where the pages stand: items loaded so far and the total the server reported. */
    public static class Paging {
        private int offset;
        private int total;

        public int getOffset() {
            return offset;
        }

        public int getTotal() {
            return total;
        }
    }

    private final Request<D> request;
    private final Request.Origin origin;
    private final int limit;
    private final Paging paging = new Paging();
    private boolean hasMore = true;

    public PageIterator(Request<D> request, Request.Origin origin, int limit) {
        this.request = request;
        this.origin = origin;
        this.limit = limit;
    }

    /** Loads the next page; advance(count) then moves past the items it held. */
    public D next() throws IOException {
        if (request instanceof PageRequest) {
            ((PageRequest) request).setPage(paging.offset, limit);
        }
        D data = request.load(origin);
        if (request instanceof PageRequest) {
            paging.total = ((PageRequest) request).getTotal();
        }
        return data;
    }

    public void advance(int count) {
        paging.offset += count;
        hasMore = limit > 0 && count >= limit && paging.offset < paging.total;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public Paging getPaging() {
        return paging;
    }
}
