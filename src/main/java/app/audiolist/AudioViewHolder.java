/*
 * Looks up the text and image views of one inflated audio row once, so AudioListAdapter can fill
 * them at each bind without searching the layout again.
 */
package app.audiolist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dormetix.videocutter.audiovideocutter.R;

public final class AudioViewHolder extends RecyclerView.ViewHolder {
    public final TextView durationView;
    public final ImageView moreButton;
    public final TextView sizeView;
    public final TextView subtitleView;
    public final TextView titleView;

    public AudioViewHolder(View view) {
        super(view);
        // Each lookup expects the result_audio_row layout to contain this id; findViewById returns
        // null when the id is absent, leaving that field null.
        this.titleView = (TextView) this.itemView.findViewById(R.id.audio_title);
        this.subtitleView = (TextView) this.itemView.findViewById(R.id.audio_subtitle);
        this.durationView = (TextView) this.itemView.findViewById(R.id.audio_duration);
        this.sizeView = (TextView) this.itemView.findViewById(R.id.audio_size);
        ImageView thumbView = (ImageView) this.itemView.findViewById(R.id.audio_thumb);
        this.moreButton = (ImageView) this.itemView.findViewById(R.id.audio_more);
    }
}
