package com.obdelin.tabandroid.diziizle.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page (2, 3, ...) once the list is scrolled near its end. No
 * further call is made until the item count has grown, i.e. the page asked for has arrived.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    // Items left below the last visible one when the next page is asked for.
    private static final int VISIBLE_THRESHOLD = 5;
    private int previousTotal = 0;
    private boolean loading = true;
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this(linearLayoutManager, 1);
    }

    /** For a list that already shows pages 1 to current_page: the next call asks for the page after. */
    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int current_page) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.current_page = current_page;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            current_page++;
            loading = true;
            onLoadMore(current_page);
        }
    }

    public abstract void onLoadMore(int current_page);
}
