/*
 * Comparator that orders either folder entries or media files, chosen by mode, while the sort key
 * chooses the field and the direction. Mode 0 casts both arguments to MediaItem and compares their
 * folder date, name or count. Any other mode casts to MediaWrapper and compares file name,
 * last-modified time, size or path. Each pair of keys gives an ascending and a descending variant
 * by swapping the operands.
 */
package app.datasource;

import models.MediaItem;

import dormetix.videocutter.audiovideocutter.video.objcts.MediaWrapper;

import java.util.Comparator;

public final class MediaComparator implements Comparator {
    public final int mode;
    public final int sortKey;

    /**
     * Arguments arrive as (sortKey, mode), so new MediaComparator(102, 0) sorts folders by
     * ascending date; swapping them would select a different branch and key.
     */
    public MediaComparator(int sortKey, int mode) {
        this.mode = mode;
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object one, Object another) {
        int result;
        int order;

        switch (mode) {
            case 0:
                MediaItem me1 = (MediaItem)one;
                MediaItem me2 = (MediaItem)another;
                switch (sortKey) {
                    // The even key compares me1 against me2 (ascending) and the odd key beside it
                    // swaps them (descending); keys outside 100 to 105 return 0, so every pair
                    // counts as equal.
                    case 102: result = me1.folder.getDate().compareTo(me2.folder.getDate()); break;
                    case 103: result = me2.folder.getDate().compareTo(me1.folder.getDate()); break;
                    case 100: result = me1.folder.getName().compareToIgnoreCase(me2.folder.getName()); break;
                    case 101: result = me2.folder.getName().compareToIgnoreCase(me1.folder.getName()); break;
                    // Order comes from the sign of the difference: counts 3 and 5 give -2, so key
                    // 104 puts the 3-count folder first.
                    case 104: result = me1.folder.getCount() - me2.folder.getCount(); break;
                    case 105: result = me2.folder.getCount() - me1.folder.getCount(); break;
                    default: return 0;
                }
                order = result;
                break;

            default:
                MediaWrapper media1 = (MediaWrapper)one;
                MediaWrapper media2 = (MediaWrapper)another;

                order = 0;
                switch (sortKey) {
                    case 106: result = media1.fileName.compareToIgnoreCase(media2.fileName); break;
                    case 107: result = media2.fileName.compareToIgnoreCase(media1.fileName); break;
                    // Boxing to Long lets compareTo return a negative, zero or positive result for
                    // the long timestamps and sizes.
                    case 108: result = Long.valueOf(media1.lastModified).compareTo(Long.valueOf(media2.lastModified)); break;
                    case 109: result = Long.valueOf(media2.lastModified).compareTo(Long.valueOf(media1.lastModified)); break;
                    case 110: result = Long.valueOf(media1.size).compareTo(Long.valueOf(media2.size)); break;
                    case 111: result = Long.valueOf(media2.size).compareTo(Long.valueOf(media1.size)); break;
                    case 112: result = media1.path.compareToIgnoreCase(media2.path); break;
                    case 113: result = media2.path.compareToIgnoreCase(media1.path); break;
                    default: return order;
                }
                order = result;
                break;
        }

        return order;
    }
}
