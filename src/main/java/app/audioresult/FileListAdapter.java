/*
 * Adapts a list of file path strings to rows that show each file's name and a fixed audio icon.
 * Each row has an overflow button that opens a per-row popup through ItemMenuListener.
 */
package app.audioresult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dormetix.videocutter.audiovideocutter.R;

import java.io.File;
import java.util.ArrayList;

public final class FileListAdapter extends RecyclerView.Adapter {
    /**
     * Raw list of path strings. Binding casts each entry to String.
     */
    public ArrayList files;
    public final Context context;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        int count=0;
        try {
            // While files is null, this throws, the count stays 0, and the list shows empty.
            count = files.size();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int viewType) {
        AudioRowHolder audioRowHolder = (AudioRowHolder) holder;
        // The position is read from the holder, not from the int argument.
        int position = audioRowHolder.getBindingAdapterPosition();
        // Only the last path segment is shown. For example, "/out/a/clip.mp3" displays "clip.mp3".
        audioRowHolder.title.setText(new File((String) files.get(position)).getName());
        audioRowHolder.thumb.setImageResource(R.drawable.ic_audio);
        // A fresh listener captures this position at bind time.
        audioRowHolder.more.setOnClickListener(new ItemMenuListener(this, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_audio_row_less_data, parent, false);
        return new AudioRowHolder(v);
    }
}
