/*
 * Sorts AudioItem rows using the sort settings held by the list fragment. The settings are read
 * again at every comparison, so changing the fragment's fields changes the result of the next
 * sort.
 */
package app.audiolist;

import dormetix.videocutter.audiovideocutter.sakalam.AudtioCutterFrag;

import java.util.Comparator;

public final class AudioComparator implements Comparator {

    public final AudtioCutterFrag fragment;

    public AudioComparator(AudtioCutterFrag audtioCutterFrag) {
        this.fragment = audtioCutterFrag;
    }

    @Override
    public final int compare(Object first, Object second) {
        AudioItem audioItem = (AudioItem) first;
        AudioItem audioItem2 = (AudioItem) second;
        AudtioCutterFrag audtioCutterFrag = this.fragment;
        // Mode 1 sorts by title ignoring case, mode 2 by size and mode 3 by duration. Any other
        // mode returns 0, so every pair compares as equal.
        int sortMode = audtioCutterFrag.sortMode;
        if (sortMode != 1) {
            if (sortMode != 2) {
                if (sortMode == 3) {
                    // The fragment's flag chooses ascending (true) or descending (false), and
                    // descending swaps the operands. Example: durations 3000 and 5000 with the
                    // flag set give -2000, so the 3000 item comes first.
                    if (audtioCutterFrag.sortByDuration) {
                        return audioItem.duration.intValue() - audioItem2.duration.intValue();
                    }
                    return audioItem2.duration.intValue() - audioItem.duration.intValue();
                }
            } else if (audtioCutterFrag.sortBySize) {
                return audioItem.size.intValue() - audioItem2.size.intValue();
            } else {
                return audioItem2.size.intValue() - audioItem.size.intValue();
            }
        } else if (audtioCutterFrag.sortByName) {
            return audioItem.title.compareToIgnoreCase(audioItem2.title);
        } else {
            return audioItem2.title.compareToIgnoreCase(audioItem.title);
        }
        return 0;
    }
}
