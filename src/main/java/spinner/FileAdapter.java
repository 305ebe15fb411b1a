package spinner;

import android.content.Context;
import android.widget.ArrayAdapter;

import dormetix.videocutter.audiovideocutter.R;

import java.util.ArrayList;

/**
 * Adapter of the video-to-MP3 spinners: one row per SpinnerItem, showing its title in light text
 * on the screen's black background.
 */
public class FileAdapter extends ArrayAdapter<SpinnerItem> {
    public FileAdapter(Context context, ArrayList items) {
        super(context, R.layout.spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
