/*
 * Mutable holder with one public TextView field, null until assigned.
 */
package dormetix.dialogs;

import android.widget.TextView;

public final class TextHolder {
	public TextView textView;
}
