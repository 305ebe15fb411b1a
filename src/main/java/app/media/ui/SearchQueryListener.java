/*
 * Feeds typed search text to the search fragment. Text of two or more characters runs a search at
 * once if the videos are loaded. Otherwise it is stored as a pending query for the load task to
 * run when loading finishes.
 */
package app.media.ui;

import androidx.appcompat.widget.SearchView;

import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentSearch;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final FragmentSearch searchFragment;

    public SearchQueryListener(FragmentSearch searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Null and one-character text are ignored but still reported as handled.
        if (newText != null && newText.length() > 1) {
            FragmentSearch searchFragment = this.searchFragment;
            if (searchFragment.loaded) {
                searchFragment.runSearch(newText);
                return true;
            }
            // Media not loaded yet: remember the query and run it once loading finishes
            searchFragment.query = newText;
            searchFragment.pending = true;
        }
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String str) {
        return false;
    }
}
