/*
 * On swipe-to-refresh, reloads AudioListFragment's current path through loadPath, which cancels
 * any unfinished load first.
 */
package app.audioresult;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshForwarder implements SwipeRefreshLayout.OnRefreshListener {
    public final AudioListFragment owner;

    public RefreshForwarder(AudioListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {
        owner.loadPath(owner.path);
    }
}
