package mp3.cutter.ringtone.maker.trimmer;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * State of the two-track merger, shared by PageHolder and its pages (MusicList, OutputFiles):
 * PageHolder binds the views, the pages fill the track slots, PageHolder merges them.
 */
public class GlobelData {
	public static boolean isbackgroudprocessing;
	public static boolean setmergerbuttonactive;
	public static boolean mergebutton_clickable;
	/** Set after a delete or a saved merge so the trimmed and merged output pages rescan. */
	public static boolean is_merger_needrefresh;
	public static boolean is_trimer_needrefresh;

	public static ProgressBar progresscircle;
	public static Button btn_mainmergebutton;
	public static Button btn_swap;
	public static ImageView img_clear_track1;
	public static ImageView img_clear_track2;
	public static TextView Txt_Track1;
	public static TextView Txt_Track2;
	public static LinearLayout lnr_sublist_merger;

	public static String str_track1;
	public static String str_track2;
	public static String str_temp_name;
	public static String str_temp_mergedURL;
	/** Path of the row last tapped in a page list; the action dialog's buttons act on it. */
	public static String str_current_clicked_url;
	public static String str_merged_URL;
}
