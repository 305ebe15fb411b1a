/*
 * Caches the title, thumbnail and overflow icon views of one audio result row, so FileListAdapter
 * can bind them without repeated view lookups.
 */
package app.audioresult;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dormetix.videocutter.audiovideocutter.R;

public final class AudioRowHolder extends RecyclerView.ViewHolder{
    public final TextView title;
    public final ImageView thumb;
    public final ImageView more;

    public AudioRowHolder(View itemView) {
        super(itemView);
        title=itemView.findViewById(R.id.audio_title);
        thumb=itemView.findViewById(R.id.audio_thumb);
        more=itemView.findViewById(R.id.audio_more);
    }
}
