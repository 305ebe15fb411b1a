package app.audiolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dormetix.videocutter.audiovideocutter.R;

import util.TimeFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class AudioListAdapter extends RecyclerView.Adapter {
    public ArrayList allItems;
    public Context context;
    public AudioFilter filter;
    public ArrayList items;

    /**
     * The unit index is floor(log1024(size)), and index 0 is labelled KB, so size is read as kilobytes.
     * Example: 1536 gives index 1 and 1536/1024 = 1.5, so "1.5 MB". size <= 0 returns "".
     */
    public static String formatSize(long size) {
        if (size <= 0) {
            return "";
        }
        String[] units = {"KB", "MB", "GB"};
        double sizeValue = (double) size;
        int unitIndex = (int) (Math.log10(sizeValue) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(sizeValue / Math.pow(1024.0d, (double) unitIndex)) + " " + units[unitIndex];
    }

    @Override
    public final int getItemCount() {
        ArrayList arrayList = this.items;
        // A null list counts as empty.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            // Uses the holder's current binding position, not the one passed in. Any exception is printed and
            // leaves the row partly bound.
            int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
            AudioViewHolder audioViewHolder = (AudioViewHolder) viewHolder;
            AudioItem audioItem = (AudioItem) this.items.get(bindingAdapterPosition);
            audioViewHolder.titleView.setText(audioItem.title);
            audioViewHolder.subtitleView.setText(audioItem.subtitle);
            // duration goes through its decimal string, so it must fit in an int.
            audioViewHolder.durationView.setText(TimeFormatter.formatTime(Integer.parseInt(audioItem.duration.toString())));
            audioViewHolder.sizeView.setText(formatSize(audioItem.size.longValue()));
            audioViewHolder.moreButton.setOnClickListener(new MoreClickListener(this, bindingAdapterPosition));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.result_audio_row, viewGroup, false);
        return new AudioViewHolder(view);
    }
}
