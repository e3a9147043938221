package com.cylerio.updates;

/**
 * This is a simple interface for the FeedAdapter to call its top-level Fragment whenever new items needs to be fetched.
 */
public interface LoadMoreListener {
    /**
     * Called from the scroll callback, at most once until FeedAdapter.resetLoading or replaceItems is called.
     */
    void onLoadMore();
}
