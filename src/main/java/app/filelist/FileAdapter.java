/*
 * Lists File objects, here ActivityTrimmed's output files, in the platform's one-line row, showing
 * each file's name.
 */
package app.filelist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;

import dormetix.videocutter.audiovideocutter.cutter.ActivityTrimmed;

/**
 * One row per output file of ActivityTrimmed, showing its name.
 */
public final class FileAdapter extends ArrayAdapter<File> {
    public FileAdapter(ActivityTrimmed activity, File[] files) {
        super(activity, android.R.layout.simple_list_item_1, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 is a single TextView, so the base row can be cast and its text
        // replaced. File.toString would otherwise show the full path.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
