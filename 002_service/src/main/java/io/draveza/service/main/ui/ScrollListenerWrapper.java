/*
 * Stands in for a list's scroll listener and forwards both callbacks unchanged, so the list
 * behaves as before. With no wrapped listener it does nothing.
 */
package io.draveza.service.main.ui;

import android.widget.AbsListView;

/**
 * Passes both scroll callbacks on to the list's own listener, which may be null.
 */
public class ScrollListenerWrapper implements AbsListView.OnScrollListener {

    /**
     * Null when the list had no listener of its own, which is why each forward checks it.
     */
    private AbsListView.OnScrollListener wrappedListener;

    public ScrollListenerWrapper(AbsListView.OnScrollListener wrappedListener) {
        this.wrappedListener = wrappedListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (wrappedListener != null) {
            wrappedListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (wrappedListener != null) {
            wrappedListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
