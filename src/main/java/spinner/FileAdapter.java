package spinner;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter of the video-to-MP3 spinners: one row per SpinnerItem, showing its title.
 */
public class FileAdapter extends ArrayAdapter<SpinnerItem> {
    public FileAdapter(Context context, ArrayList items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
