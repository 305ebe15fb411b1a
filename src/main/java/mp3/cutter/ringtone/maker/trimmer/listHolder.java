package mp3.cutter.ringtone.maker.trimmer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import dormetix.videocutter.audiovideocutter.R;

/**
 * Adapter of the MusicList and OutputFiles lists: inflates the given row layout and shows each
 * raw's icon, title and second line (hidden when empty).
 */
public class listHolder extends ArrayAdapter<raw> {
	private final int layout;

	public listHolder(Context context, int layout, List<raw> items) {
		super(context, layout, items);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layout, parent, false);
		raw item = getItem(position);
		((ImageView) row.findViewById(R.id.row_icon)).setImageResource(item.icon);
		((TextView) row.findViewById(R.id.row_title)).setText(item.title);
		TextView sub = row.findViewById(R.id.row_sub);
		sub.setText(item.sub);
		sub.setVisibility(item.sub == null || item.sub.isEmpty() ? View.GONE : View.VISIBLE);
		return row;
	}
}
