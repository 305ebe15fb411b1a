/*
 * Binds folder entries to rows of row_video_folder, showing the last segment of the folder path as
 * the name, the full path, the video count and a mark for new folders. Rows whose position is true
 * in selected are drawn activated. Each bound row gets a SelectionStarter for its position, which
 * on a long press marks that position in selected and starts the folder screen's action mode.
 * items is assigned from outside and must hold MediaItem objects, since binding casts each one.
 */
package adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import dormetix.videocutter.audiovideocutter.R;
import models.MediaItem;

/**
 * Shows the video folders (models.MediaItem): the folder's name, its path and how many videos it
 * holds. The rows checked while an action mode is open are kept in {@link #selected}.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.Holder> {
    public final Context context;
    /**
     * A raw list. null is counted as empty by getItemCount.
     */
    public ArrayList items;
    /**
     * Keyed by adapter position, not by folder, so it describes rows only while items keeps its
     * order.
     */
    public final SparseBooleanArray selected = new SparseBooleanArray();

    public FolderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_folder, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MediaItem item = (MediaItem) items.get(position);
        String path = item.folder.path;
        // File.getName keeps only the last path segment, so "/storage/emulated/0/Movies" is shown
        // as "Movies".
        holder.name.setText(new File(path).getName());
        holder.path.setText(path);
        holder.count.setText(String.valueOf(item.folder.count));
        holder.newMark.setVisibility(item.folder.isNew ? View.VISIBLE : View.GONE);
        // Positions never checked read as false, so recycled rows lose a stale activated look.
        holder.itemView.setActivated(selected.get(position, false));
        // A new listener per bind captures the position this holder shows now, not the one it had
        // when it was first used.
        holder.itemView.setOnLongClickListener(new SelectionStarter(this, position));
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView path;
        public final TextView count;
        public final ImageView newMark;

        public Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.folder_name);
            path = itemView.findViewById(R.id.folder_path);
            count = itemView.findViewById(R.id.folder_count);
            newMark = itemView.findViewById(R.id.folder_new);
        }
    }
}
