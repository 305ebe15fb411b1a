/*
 * A list preference whose summary shows the label of the chosen entry and is refreshed once its
 * dialog closes.
 */
package dormetix.videocutter.audiovideocutter.extras;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class PreferenceList extends ListPreference
{
    public PreferenceList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final CharSequence getSummary()
    {
        return getEntry();
    }

    public final void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        // Makes the settings screen read the summary again.
        notifyChanged();
    }
}
