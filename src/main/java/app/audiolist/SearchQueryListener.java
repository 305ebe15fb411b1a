/*
 * Sends every change and every submit of the search text to the list fragment's adapter filter, so
 * the list narrows as the user types.
 */
package app.audiolist;

import androidx.appcompat.widget.SearchView;

import dormetix.videocutter.audiovideocutter.sakalam.AudtioCutterFrag;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final AudtioCutterFrag fragment;

    public SearchQueryListener(AudtioCutterFrag audtioCutterFrag) {
        this.fragment = audtioCutterFrag;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        // The filter is created on the first query and reused afterwards. Filter.filter runs
        // performFiltering off the main thread and delivers publishResults on the main thread.
        AudioListAdapter audioListAdapter = this.fragment.adapter;
        if (audioListAdapter.filter == null) {
            audioListAdapter.filter = new AudioFilter(audioListAdapter);
        }
        audioListAdapter.filter.filter((CharSequence) query);
        // Returns true to mark the event as handled, so the SearchView takes no default action of
        // its own.
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        AudioListAdapter audioListAdapter = this.fragment.adapter;
        if (audioListAdapter.filter == null) {
            audioListAdapter.filter = new AudioFilter(audioListAdapter);
        }
        audioListAdapter.filter.filter((CharSequence) query);
        return true;
    }
}
