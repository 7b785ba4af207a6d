/*
 * Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter, a small replacement written for
 * this project: the two callbacks the app overrides.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /** Called when a pull down at the top begins a refresh. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** Called when a pull up at the bottom begins loading more. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
