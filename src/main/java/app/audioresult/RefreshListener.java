/*
 * On swipe-to-refresh, calls SimpleListFragment.load, which cancels any unfinished task and starts
 * a new MediaLoadTask.
 */
package app.audioresult;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SimpleListFragment owner;

    public RefreshListener(SimpleListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {
        owner.load();
    }
}
