/*
 * Hosts a pager of song-list fragments and a two-track merge panel, and stores the panel's views
 * and track paths in static GlobelData fields that the rest of the program shares. The int extra
 * "flag" picks the pages: 1 gives two OutputFiles pages and 0 gives one MusicList page. The merge
 * button checks the shared flags and that both files exist, then starts Trackfusion. Trackfusion
 * joins the raw bytes of the two files into a temporary mp3. On success a dialog asks for a name,
 * renames the temporary file, registers it with MediaStore and clears the shared merge state. The
 * back key and onPause cancel a merge that is still running.
 */
package mp3.cutter.ringtone.maker.trimmer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dormetix.videocutter.audiovideocutter.R;

import dormetix.videocutter.audiovideocutter.activity.ActivityAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PageHolder extends ActivityAds {

	/**
	 * Read from the "flag" extra and used for both the page set and the title order; a value other
	 * than 0 or 1 gives an empty pager.
	 */
	int Flag = 0;
	/**
	 * Holds three empty strings only until the first getPageTitle call, which replaces it with the
	 * resource array every time.
	 */
	private static  String[] CONTENT = new String[] { "","","" };

	/**
	 * Handle to the running merge task, so the back key and onPause can cancel it; it stays null
	 * until the first merge starts.
	 */
	AsyncTask Async_fusion;
	MyPageAdapter pageAdapter;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(R.style.AppTheme);
		}
		setContentView(R.layout.pageholder);

		try {
			// A missing extra yields the default 0, which selects the single MusicList page.
			Flag = getIntent().getIntExtra("flag", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/VideoAudioTrimmer/mp3cutter/"+".T.m.p/");

        // File.mkdir creates only the last folder, so this succeeds only when the parent folders
        // already exist.
        if(!dir.exists() && !dir.isDirectory()) {
            dir.mkdir();
        }



		// GlobelData is static and outlives any earlier instance of this screen, so the busy flag
		// is reset on every creation.
		GlobelData.isbackgroudprocessing = false;

		// The views are published in static fields so other classes can reach them, and they point
		// at this instance's views until the next onCreate replaces them.
		GlobelData.progresscircle = (ProgressBar) findViewById(R.id.progresscircle);
		GlobelData.btn_mainmergebutton = (Button) findViewById(R.id.btn_main_merge);

		GlobelData.btn_swap = (Button) findViewById(R.id.btn_swap);
		GlobelData.img_clear_track1 = (ImageView) findViewById(R.id.img_close1);

		GlobelData.img_clear_track2 = (ImageView) findViewById(R.id.img_close2);
		GlobelData.Txt_Track1 = (TextView) findViewById(R.id.txt_track1);

		GlobelData.Txt_Track2 = (TextView) findViewById(R.id.txt_track2);
		GlobelData.lnr_sublist_merger = (LinearLayout) findViewById(R.id.lnr_merge_list);

		GlobelData.Txt_Track1.setText("");
		GlobelData.Txt_Track2.setText("");

		GlobelData.progresscircle.setVisibility(View.GONE);
		GlobelData.lnr_sublist_merger.setVisibility(View.GONE);

		GlobelData.btn_swap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Swaps the two stored paths only when both labels show text, then rebuilds each
				// label from the last path segment.
				if (GlobelData.Txt_Track1.length() > 0
						&& GlobelData.Txt_Track2.length() > 0) {

					String str_tmp = GlobelData.str_track1;
					GlobelData.str_track1 = GlobelData.str_track2;
					GlobelData.str_track2 = str_tmp;

					GlobelData.Txt_Track1
							.setText(filenameFromURL(GlobelData.str_track1));
					GlobelData.Txt_Track2
							.setText(filenameFromURL(GlobelData.str_track2));

				}
			}
		});

		GlobelData.img_clear_track1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing empties only the label and disarms merging; str_track1 keeps its path,
				// but a merge needs a non-empty label and so never uses it.
				GlobelData.Txt_Track1.setText("");
				GlobelData.setmergerbuttonactive = false;

			}
		});

		GlobelData.img_clear_track2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobelData.Txt_Track2.setText("");
				GlobelData.setmergerbuttonactive = false;

			}
		});

		GlobelData.btn_mainmergebutton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// Merging needs both flags set and both labels non-empty; the path strings
				// themselves are not checked here.
				if (GlobelData.setmergerbuttonactive == true
						&& GlobelData.mergebutton_clickable == true
						&& GlobelData.Txt_Track1.getText().length() > 0
						&& GlobelData.Txt_Track2.length() > 0) {

					File f_track1 = new File(GlobelData.str_track1);
					File f_track2 = new File(GlobelData.str_track2);

					// Both files must exist on disk, and a missing one is named in the toast by
					// its last path segment.
					if (f_track1.exists() && f_track2.exists()) {

						// Both flags are cleared before the task starts, so a second tap during a
						// merge falls to the busy branch; onPostExecute or onCancelled sets
						// mergebutton_clickable back.
						GlobelData.setmergerbuttonactive = false;
						GlobelData.mergebutton_clickable = false;

						Toast.makeText(PageHolder.this, R.string.merging_,
								Toast.LENGTH_SHORT).show();
						GlobelData.progresscircle.setVisibility(View.VISIBLE);

						String addFile[] = { GlobelData.str_track1,
								GlobelData.str_track2 };
						Random generator = new Random(1000000);
						Async_fusion = new Trackfusion().execute();

					} else if (!f_track1.exists() && f_track2.exists()) {

						String trck1 = GlobelData.str_track1;
						String fname = filenameFromURL(trck1);
						String Message = fname + ": "
								+ getString(R.string.file_not_fou);

						Toast.makeText(PageHolder.this, Message,
								Toast.LENGTH_SHORT).show();
					} else if (f_track1.exists() && !f_track2.exists()) {

						String trck2 = GlobelData.str_track2;
						String fname = filenameFromURL(trck2);
						String Message = fname + ": "
								+ getString(R.string.file_not_fou);

						Toast.makeText(PageHolder.this, Message,
								Toast.LENGTH_SHORT).show();
					} else if (!f_track1.exists() && !f_track2.exists()) {

						Toast.makeText(PageHolder.this,
								R.string.file_not_fou,
								Toast.LENGTH_SHORT).show();
					}
				} else if (GlobelData.Txt_Track1.getText().length() == 0
						|| GlobelData.Txt_Track2.getText().length() == 0) {

					Toast.makeText(PageHolder.this,
							R.string.fields_cannot_be_empty_,
							Toast.LENGTH_SHORT).show();
				} else {

					// Other blocked states, such as a disarmed merge with both labels filled, give
					// no message.
					if (GlobelData.isbackgroudprocessing) {

						Toast.makeText(PageHolder.this,
								R.string.operation_progrs,
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		List<Fragment> fragments = getFragments();

		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);

		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);

		// A limit of 3 keeps every page alive, since at most two pages are ever created.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(pageAdapter);

		loadad();

	}

	private List<Fragment> getFragments() {
		List<Fragment> fList = new ArrayList<>();

		// For example, Flag 1 gives pages OutputFiles("4") then OutputFiles("8").
		if(Flag==1) {
			fList.add(OutputFiles.newInstance("4"));
			fList.add(OutputFiles.newInstance("8"));
		} else if(Flag==0) {
			fList.add(MusicList.newInstance("Home"));
		}
		return fList;
	}

	private class MyPageAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Titles are read again from resources on each call; with Flag 1 an array [A, B, C]
			// becomes [B, C, A], so page 0 is titled B. This rotation needs at least three
			// entries.
			CONTENT = getResources().getStringArray(R.array.title);

			if(Flag == 1){
				CONTENT = new String[] { CONTENT[1], CONTENT[2],CONTENT[0] };
			}

			// The modulo keeps any position inside the array, and the title is upper-cased in the
			// default locale.
			return CONTENT[position % CONTENT.length].toUpperCase(Locale
					.getDefault());
		}

		public int getIconResId(int index) {

			return 0;
		}
	}

	void DeleteRecursive(File fileOrDirectory) {

		// Children are deleted depth-first before their directory, because File.delete removes
		// only empty directories.
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);
		}
		fileOrDirectory.delete();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bval = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A running merge is cancelled before the screen finishes, and the key is reported as
			// handled; other keys go to the superclass.
			if (GlobelData.isbackgroudprocessing == true) {
				Async_fusion.cancel(true);
			}

			super.onBackPressed();
			bval = true;
		}

		else {
			bval = super.onKeyDown(keyCode, event);
		}
		return bval;
	}

	/**
	 * Runs without parameters and returns Integer 0 on success or the params array on failure, and
	 * onPostExecute tells the two apart.
	 */
	class Trackfusion extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Object doInBackground(Object... params) {

			try {
				// The busy flag is set on the worker thread, so it stays false for a short time
				// after execute is called.
				GlobelData.isbackgroudprocessing = true;
				Random rand = new Random(5);
				GlobelData.str_temp_name = "temp" + rand.nextInt();
				// Removing "-" drops the sign of a negative number, so nextInt() = -42 gives
				// "temp42".
				GlobelData.str_temp_name = GlobelData.str_temp_name.replace(
						"-", "");
				// Writes the second track's bytes right after the first one's into a temporary file
				InputStream is = new FileInputStream(GlobelData.str_track1);
				// The buffer is 1 MiB, and opening the output with append false truncates any
				// earlier file with the same temporary name.
				byte[] buffer = new byte[1024 * 1024];
				OutputStream os = new FileOutputStream(
						new File(Environment.getExternalStorageDirectory()
								+ "/VideoAudioTrimmer/mp3cutter/"
								+ "Merged/"+GlobelData.str_temp_name + ".mp3"), false);
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
					os.flush();
				}
				is.close();
				is = new FileInputStream(GlobelData.str_track2);
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
					os.flush();
				}
				is.close();
				os.close();

				// The path is stored only after both copies and all closes succeed; the save
				// dialog renames the file from this path.
				GlobelData.str_temp_mergedURL = Environment
						.getExternalStorageDirectory()
						+ "/VideoAudioTrimmer/mp3cutter/"
						+ "Merged/"+GlobelData.str_temp_name
						+ ".mp3";
				// 0 means success and params means failure; onPostExecute shows the save dialog
				// only on success.
				return 0;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The params array never equals Integer 0, so this return always counts as a failure.
			return params;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Both flags are restored before checking the result, so a new merge can start after
			// either outcome.
			GlobelData.isbackgroudprocessing = false;
			GlobelData.mergebutton_clickable = true;
			if (!Integer.valueOf(0).equals(result)) {
				GlobelData.progresscircle.setVisibility(View.GONE);
				Toast.makeText(PageHolder.this, R.string.failed, Toast.LENGTH_LONG).show();
				return;
			}

			final Dialog dialog = new Dialog(PageHolder.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.filesavefusion);

			final EditText edt_filename = (EditText) dialog
					.findViewById(R.id.edt_filename);

			Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
			Button btn_save = (Button) dialog.findViewById(R.id.btn_save);

			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			btn_save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty name gets a toast; otherwise Merged/<name>.mp3 must not already
					// exist, and the temporary file is moved there by rename and not copied.
					if (edt_filename.getText().toString().length() > 0) {

						File tempFile = new File(GlobelData.str_temp_mergedURL);

						File f_file = new File(Environment
								.getExternalStorageDirectory()
								+"/VideoAudioTrimmer/mp3cutter/"
								+"Merged/"+edt_filename.getText()
										.toString() + ".mp3");

						if (f_file.exists() == false) {

							if (!tempFile.renameTo(new File(Environment
									.getExternalStorageDirectory()
									+ "/VideoAudioTrimmer/mp3cutter/"
									+ "Merged/"+edt_filename.getText().toString() + ".mp3"))) {
								Toast.makeText(PageHolder.this, R.string.failed, Toast.LENGTH_LONG).show();
								return;
							}

							Intent mediaScanIntent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

							mediaScanIntent.setData(Uri
									.fromFile(new File(Environment
											.getExternalStorageDirectory()
											+ "/VideoAudioTrimmer/mp3cutter/"
											+ "Merged/"+edt_filename.getText().toString()
											+ ".mp3")));

							File outFil = new File(
									Environment.getExternalStorageDirectory()
											+ "/VideoAudioTrimmer/mp3cutter/"
											+ "Merged/"+edt_filename.getText().toString()
											+ ".mp3");

							// The size is read after the rename, so the MediaStore row records the
							// length of the merged file.
							long size = outFil.length();

							String mimeType = "audio/mpeg";

							String str_artist = "" + getString(R.string.app_name);

							ContentValues values = new ContentValues();
							values.put(MediaStore.MediaColumns.DATA,
									Environment.getExternalStorageDirectory()
											+ "/VideoAudioTrimmer/mp3cutter/"
											+ "Merged/"+edt_filename.getText().toString()
											+ ".mp3");
							values.put(MediaStore.MediaColumns.TITLE, edt_filename
									.getText().toString());

							values.put(MediaStore.MediaColumns.SIZE, size);
							values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
							values.put(MediaStore.Audio.Media.ARTIST, str_artist);

							Uri varUri = MediaStore.Audio.Media
									.getContentUriForPath(Environment
											.getExternalStorageDirectory()
											+"/VideoAudioTrimmer/mp3cutter/"
											+"Merged/"+edt_filename.getText().toString()
											+ ".mp3");
							// Adds a row with path, title, size, MIME type and the app name as
							// artist, and hands the new URI back to the caller through setResult.
							Uri newUri = getContentResolver().insert(varUri, values);
							setResult(RESULT_OK, new Intent().setData(newUri));

							Toast.makeText(PageHolder.this, R.string.saved_,
									1000).show();

							// The media scanner is also asked to index the file at the same path.
							PageHolder.this.sendBroadcast(mediaScanIntent);

							Bundle bntl_uri = new Bundle();
							bntl_uri.putString(
									"Uri",
									Uri.fromFile(
											new File(Environment
													.getExternalStorageDirectory()
													+ "/VideoAudioTrimmer/mp3cutter/"
													+ "Merged/"+edt_filename.getText()
															.toString() + ".mp3"))
											.toString());

							Toast.makeText(getApplicationContext(), R.string.saved_, Toast.LENGTH_LONG).show();
							dialog.dismiss();

							// Clears every shared track and merge path and hides the list panel,
							// so the next merge starts from empty; is_merger_needrefresh is set
							// true for other code to read.
							GlobelData.Txt_Track1.setText("");
							GlobelData.Txt_Track2.setText("");

							GlobelData.str_current_clicked_url = "";
							GlobelData.str_merged_URL = "";
							GlobelData.str_temp_mergedURL = "";
							GlobelData.str_temp_name = "";
							GlobelData.str_track1 = "";
							GlobelData.str_track2 = "";
							GlobelData.str_merged_URL = "";
							GlobelData.lnr_sublist_merger
									.setVisibility(View.GONE);
							GlobelData.is_merger_needrefresh = true;

						} else {

							Toast.makeText(
									PageHolder.this,
									edt_filename.getText().toString()
											+ getString(R.string._already_exist_f),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(PageHolder.this,
								R.string.please_enter_a_filename_, 1000)
								.show();
					}
				}
			});
			// The spinner stays visible until the dialog is built; Dialog.show can throw once the
			// activity window is gone, and here that exception is only logged.
			GlobelData.progresscircle.setVisibility(View.GONE);
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// A merge cancelled when the screen pauses never reaches onPostExecute, so merging is
		// enabled again here.
		@Override
		protected void onCancelled() {
			GlobelData.isbackgroudprocessing = false;
			GlobelData.mergebutton_clickable = true;
			GlobelData.progresscircle.setVisibility(View.GONE);
		}

	}

	private String filenameFromURL(String str_url) {
		// For example, "/sdcard/a/song.mp3" gives "song.mp3"; with no slash, lastIndexOf returns
		// -1 and the whole string is returned.
		return str_url.substring(str_url.lastIndexOf('/') + 1, str_url.length());
	}

	@Override
	public void onPause() {

		// Any pause, such as switching to another app, aborts a merge in progress, and onCancelled
		// then restores the flags.
		if (GlobelData.isbackgroudprocessing == true) {
			Async_fusion.cancel(true);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empties the banner container first and has the ad controller (ActivityAds) load and
	 * refresh its banner, as the program's other screens do.
	 */
	private void loadad() {
		try {
			// Removing old views first stops banners from piling up when this runs again.
			LinearLayout linearlayout = (LinearLayout) findViewById(R.id.linearlayout_ad);
			linearlayout.removeAllViews();
			adController.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
		adController.refresh();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The banner is reloaded so it takes the new screen width.
		loadad();

	}


}
