/*
 * Shows a list of video file paths, one row each with the file name, a fixed thumbnail and a tiled
 * background picked by SDK level. Tapping a row opens VideoPlayerActivity with the path in the
 * "URL" extra. Tapping the row's icon first points a single shared share/delete dialog at that
 * row's path and position, then shows it. Share sends the file through an ACTION_SEND chooser.
 * Delete asks for confirmation, deletes the file, drops the entry from the list and refreshes,
 * then asks MediaFileFunctions to remove the entry through the content provider.
 */
package dormetix.videocutter.audiovideocutter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.LaouncherActivity;
import dormetix.videocutter.audiovideocutter.activity.VideoPlayerActivity;
import dormetix.videocutter.audiovideocutter.utils.MediaFileFunctions;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import java.io.File;
import java.util.ArrayList;

public class AdapterTrimedVIdeos extends ArrayAdapter<String> {
	/**
	 * The same list object handed to the ArrayAdapter superclass, so removing from it changes what
	 * the adapter shows after notifyDataSetChanged.
	 */
	ArrayList<String> arrayitems;
	Activity context;
	/**
	 * One dialog and its two buttons are shared by every row. prepareDialog replaces their
	 * listeners before each show, so they always act on the row whose icon was tapped last.
	 */
	Button btn_dlete, btn_share;
	Dialog dialog_deleshare;
	/**
	 * Overwritten on every getView call, so it only holds the background of the most recently
	 * bound row.
	 */
	LinearLayout bg_tile_noice;

	public AdapterTrimedVIdeos(Activity context, int resourceId,
			ArrayList<String> al_templateitem) {
		super(context, resourceId, al_templateitem);
		this.context = context;
		this.arrayitems = al_templateitem;
		dialog_deleshare = new Dialog(context);
		dialog_deleshare.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_deleshare.setContentView(R.layout.dialog_rem_share);
		btn_dlete = (Button) dialog_deleshare.findViewById(R.id.btn_delete);
		btn_share = (Button) dialog_deleshare.findViewById(R.id.btn_share);

	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("GOTVIEW", position + "position");
		final String rowItem = arrayitems.get(position);
		Log.e("position", "position:" + position);
		// Recycled rows are reused as they are. No view holder is kept, so every child view is
		// looked up again on each call.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.raw_trimmed, null);

		}
		TextView txt_txtTitle = (TextView) convertView
				.findViewById(R.id.txt_title);
		ImageView img_dialog_oush = (ImageView) convertView
				.findViewById(R.id.dilog_push);
		txt_txtTitle.setText(new File(rowItem).getName());

		bg_tile_noice = (LinearLayout) convertView.findViewById(R.id.root);
		((ImageView) convertView.findViewById(R.id.im_video_thump))
				.setImageResource(R.drawable.ic_launcherbw);
		// Branches by SDK level. Below 14, a tiled bitmap is used through fixBackgroundRepeat.
		// From 21 up, the themed getDrawable is used with a null theme. Levels 16 to 20 use
		// setBackground, and levels 14 and 15 fall to the deprecated setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < 14) {
			fixBackgroundRepeat(bg_tile_noice);
		} else if (android.os.Build.VERSION.SDK_INT > 15) {
			if (android.os.Build.VERSION.SDK_INT > 20) {
				bg_tile_noice.setBackground(context.getResources()
						.getDrawable(R.drawable.slect_list_noicy, null));
			} else {
				bg_tile_noice.setBackground(context.getResources().getDrawable(
						R.drawable.slect_list_noicy));
			}
		} else {
			bg_tile_noice.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.slect_list_noicy));
		}

		// The listener captures this binding's rowItem and position, which are then handed to the
		// shared dialog.
		img_dialog_oush.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				prepareDialog(rowItem, position);
				dialog_deleshare.show();

			}
		});
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						VideoPlayerActivity.class).putExtra("URL", rowItem));

			}
		});
		return convertView;
	}

	private void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Decodes the grey bitmap and repeats it horizontally, then lets LaouncherActivity apply its
	 * own repeat handling to the same view.
	 */
	private void fixBackgroundRepeat(View view) {
		BitmapDrawable bg = new BitmapDrawable(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.noiced_greylt));
		bg.setTileModeX(Shader.TileMode.REPEAT);
		view.setBackgroundDrawable(bg);
		LaouncherActivity.fixBackgroundRepeat(view);
	}

	/**
	 * Must run before dialog_deleshare.show(). Without it, the buttons would still act on an
	 * earlier row.
	 */
	void prepareDialog(final String rowitem, final int position) {

		btn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("video/*");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
						rowitem)));
				context.startActivity(Intent.createChooser(share, context
						.getResources().getString(R.string.share_audio_file)));
				dialog_deleshare.dismiss();
			}
		});

		btn_dlete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialogWrapper.Builder alertDialog = new AlertDialogWrapper.Builder(context);
				alertDialog.setTitle(context.getString(R.string.deletedilog));
				alertDialog.setMessage(context.getString(R.string.do_you_want_to_delete_));
				alertDialog.setPositiveButton(context.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The list row is removed only when File.delete returns true. The
								// content-provider deletion below runs whether or not the file
								// delete succeeded.
								File file = new File(rowitem);
								boolean deleted = file.delete();
								if (deleted) {
									Toast.makeText(context, R.string.deleted_ts,
											1000).show();
									updateReceiptsList(arrayitems,
											position);
								}
								MediaFileFunctions.deleteViaContentProvider(context, rowitem);
							}
						});

				// Setting Negative "NO" Button
				alertDialog.setNegativeButton(
						context.getString(R.string.nop),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
				dialog_deleshare.dismiss();
			}
		});

	}


	public void RemVideo(String videoFile) {
		try {
			// The string is parsed as a URI and passed to the content resolver. Any exception is
			// printed and swallowed.
			context.getContentResolver().delete(Uri.parse(videoFile), null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateReceiptsList(ArrayList<String> al_temp, int position) {
		// Removes by the index captured when the dialog was prepared. For example, deleting index
		// 2 of 5 entries leaves 4, and the entries that were at indices 3 and 4 move to 2 and 3.
		arrayitems.remove(position);

		notifyDataSetChanged();

	}
}
