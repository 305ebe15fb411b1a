package adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.thumbnail.CoverLoadTask;
import app.thumbnail.ThumbnailCache;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.objcts.MediaWrapper;

/**
 * Shows a list of MediaWrapper files (thumbnail, name, size and date). The rows checked while an
 * action mode is open are kept in {@link #checked}, keyed by adapter position; a long press starts
 * the owning screen's action mode (see {@link SelectionStarter}).
 */
public class ListConsumer extends RecyclerView.Adapter<ListConsumer.Holder> {
    public final Context context;
    public ArrayList items;
    /** true: one row per file with its size and date; false: the name only. */
    public boolean listMode;
    public final SparseBooleanArray checked = new SparseBooleanArray();

    public ListConsumer(Context context) {
        this.context = context;
    }

    /** Replaces the list with a loaded one (null shows an empty list). */
    public void accept(ArrayList list) {
        items = list;
        checked.clear();
        notifyDataSetChanged();
    }

    /** The files of the checked rows, in position order. */
    public ArrayList<MediaWrapper> getSelected() {
        ArrayList<MediaWrapper> selected = new ArrayList<>();
        if (items == null) return selected;
        for (int i = 0; i < checked.size(); i++) {
            int position = checked.keyAt(i);
            if (checked.valueAt(i) && position < items.size()) {
                selected.add((MediaWrapper) items.get(position));
            }
        }
        return selected;
    }

    /** Drops the thumbnails still waiting to load. */
    public static void releaseAll() {
        ThumbnailCache cache = ThumbnailCache.getInstance();
        cache.queue.clear();
        cache.pending.clear();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_media_file, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MediaWrapper media = (MediaWrapper) items.get(position);
        holder.name.setText(media.fileName);
        if (listMode) {
            holder.info.setVisibility(View.VISIBLE);
            holder.info.setText(Formatter.formatFileSize(context, media.size) + "  "
                    + DateFormat.getDateFormat(context).format(media.lastModified));
        } else {
            holder.info.setVisibility(View.GONE);
        }
        holder.itemView.setActivated(checked.get(position, false));
        holder.itemView.setOnLongClickListener(new SelectionStarter(this, position));
        // The cover is loaded off the main thread; the tag lets a recycled row drop a stale one.
        holder.thumb.setImageResource(R.drawable.ic_video_file);
        holder.thumb.setTag(R.id.img_cover, media.path);
        ThumbnailCache cache = ThumbnailCache.getInstance();
        if (media.path != null) {
            cache.pending.add(media.path);
            cache.postHandler.post(new CoverLoadTask(cache, new WeakReference(holder.thumb), media.path,
                    new WeakReference(context), media.path));
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView name;
        public final TextView info;

        public Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.media_thumb);
            name = itemView.findViewById(R.id.media_name);
            info = itemView.findViewById(R.id.media_info);
        }
    }
}
