/*
 * Narrows the audio list adapter to rows whose title or subtitle contains a query.
 * performFiltering builds the matches from the adapter's allItems, and publishResults swaps them
 * into the adapter's shown items and redraws. allItems is never changed here, so each new query
 * searches the full list again.
 */
package app.audiolist;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Objects;

public final class AudioFilter extends Filter {
    public final AudioListAdapter adapter;

    public AudioFilter(AudioListAdapter audioListAdapter) {
        this.adapter = audioListAdapter;
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
        Objects.toString(charSequence);
        FilterResults filterResults = new FilterResults();
        AudioListAdapter audioListAdapter = this.adapter;
        CharSequence charSequence2 = charSequence;
        // A null or empty query returns allItems itself as the result, so the shown list becomes
        // that same list object.
        if (charSequence2 == null || charSequence2.length() <= 0) {
            filterResults.count = audioListAdapter.allItems.size();
            filterResults.values = audioListAdapter.allItems;
        } else {
            ArrayList arrayList = new ArrayList();
            // Both the query and each field are upper-cased, which makes the substring match
            // ignore case. Example: "rock" matches the title "Hard Rock Mix".
            String upperCase = charSequence.toString().toUpperCase();
            int i = 0;
            while (i < audioListAdapter.allItems.size()) {
                String title = "";
                String subtitle;
                // A missing title or subtitle throws here and is caught. The failed field stays
                // "", so a row still matches if the title it already read contains the query.
                try {
                    title = ((AudioItem) audioListAdapter.allItems.get(i)).title.toUpperCase();
                    subtitle = ((AudioItem) audioListAdapter.allItems.get(i)).subtitle.toUpperCase();
                } catch (Exception e) {
                    e.printStackTrace();
                    subtitle = "";
                }
                if (title.contains(upperCase) || subtitle.contains(upperCase)) {
                    arrayList.add((AudioItem) audioListAdapter.allItems.get(i));
                }
                i++;
            }
            filterResults.count = arrayList.size();
            filterResults.values = arrayList;
        }
        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        // Replaces only the shown items list, and notifyDataSetChanged rebinds every visible row.
        ArrayList<AudioItem> arrayList = (ArrayList) filterResults.values;
        AudioListAdapter audioListAdapter = this.adapter;
        audioListAdapter.items = arrayList;
        audioListAdapter.notifyDataSetChanged();
    }
}
