/*
 * Lists the MP3 files known to the device media store and lets the user act on one through a popup
 * dialog. onCreateView builds the dialog and search box, then starts FileListPopulator, which
 * reads audio paths through getMusic off the main thread, keeps those ending in ".mp3", and on the
 * main thread stores them in the static shared list and binds the list view. Tapping a row stores
 * its path in GlobelData.str_current_clicked_url and shows the dialog, and each dialog button
 * reads that path to play, share, preview, trim, delete or queue it for merging. Typing in the
 * search box filters the shared list by file name and rebinds through displaylist.
 */
package mp3.cutter.ringtone.maker.trimmer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import dormetix.videocutter.audiovideocutter.R;

import androidx.appcompat.app.AlertDialog;

import app.storage.AppDirs;
import dormetix.videocutter.audiovideocutter.activity.ActivityPreviewPlayer;
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("NewApi") public class MusicList extends Fragment {

	/**
	 * Key under which newInstance stores the message; onCreateView reads it back but does not keep
	 * it.
	 */
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	View root;
	ListView list_music;
	/**
	 * Full paths of the found MP3 files, replaced by each FileListPopulator run and shortened by a
	 * delete; it stays null until the first run finishes, and search reads before then end in the
	 * listener's catch.
	 */
	public static ArrayList Al_listOf_Mp3_URL_In_SDcard;

	/**
	 * Wraps the message in a one-entry Bundle set as the arguments, because onCreateView calls
	 * getArguments() and would throw if the fragment had none.
	 */
	public static final MusicList newInstance(String message)
	{
		MusicList fragment = new MusicList();
		Bundle bdl = new Bundle(1);
		bdl.putString(EXTRA_MESSAGE, message);
		fragment.setArguments(bdl);
		return fragment;
	}

	private static final int ID_DELETE=0;
	private static final int ID_TRIM=1;
	private static final int ID_MERGE=2;
	private static final int ID_MORE_OPTIONS=4;

	Dialog dialog_action;
	Button dialog_button_play;
	Button dialog_button_delete;
	Button dialog_button_merge;
	Button dialog_button_more;
	Button dialog_button_share;
	Button dialog_button_trim;
	EditText edt_searchbox;
	/**
	 * Matches for the current search text, cleared and refilled on every keystroke.
	 */
	ArrayList Al_temp_searched_results;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getArguments().getString(EXTRA_MESSAGE);
		root = inflater.inflate(R.layout.list_of_music, container, false);
		// Creates the Merged folder and any missing parent folders; the result is ignored, so an
		// existing folder causes no error.
		new File(Environment.getExternalStorageDirectory() +"/VideoAudioTrimmer/mp3cutter/Merged").mkdirs();

		// Each new view starts with neither merge slot marked full and the merge button clickable.
		GlobelData.setmergerbuttonactive=false;
		GlobelData.mergebutton_clickable=true;

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);



		Al_temp_searched_results = new ArrayList();
		edt_searchbox=(EditText)root.findViewById(R.id.edt_searchbox);
		imm.hideSoftInputFromWindow(edt_searchbox.getWindowToken(), 0);
		edt_searchbox.setEnabled(true);

		try{
			// Asks for a media rescan of external storage; any exception is printed and ignored so
			// the view still gets built.
			getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
		}
		catch (Exception e) { e.printStackTrace(); }

		// One dialog per view, reused for every row; its buttons act on whichever path was last
		// stored in str_current_clicked_url.
		dialog_action = new Dialog(getActivity());
		dialog_action.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_action.setContentView(R.layout.dialog_action_cutter);
		dialog_action.setCancelable(true);

		dialog_button_play = (Button)dialog_action.findViewById(R.id.btn_play);
		dialog_button_delete = (Button)dialog_action.findViewById(R.id.btn_delete);
		dialog_button_merge = (Button)dialog_action.findViewById(R.id.btn_merger);
		dialog_button_more = (Button)dialog_action.findViewById(R.id.btn_more);
		dialog_button_share = (Button)dialog_action.findViewById(R.id.btn_share);
		dialog_button_trim = (Button)dialog_action.findViewById(R.id.btn_trimm);





		dialog_button_play.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(GlobelData.str_current_clicked_url)), "audio/*");
				// getCallingPackage() is null unless the activity was started for a result, and a
				// null package leaves the view intent open to any audio player.
				intent.setPackage(getActivity().getCallingPackage());
				startActivity(intent);
				dialog_action.dismiss();
			}

		});

		// Unlike the other buttons, sharing leaves the action dialog open.
		dialog_button_share.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("audio/*");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(GlobelData.str_current_clicked_url)));
				startActivity(Intent.createChooser(share, getResources().getString(R.string.send)));
			}

		});

		dialog_button_more.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Bundle bntl_url = new Bundle();
				bntl_url.putString(AppDirs.PATH_KEY, GlobelData.str_current_clicked_url);
				startActivity(new Intent(getActivity(), ActivityPreviewPlayer.class).putExtras(bntl_url));
				dialog_action.dismiss();

			}

		});


		dialog_button_merge.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Fills the merge slots in order: both empty puts the path in track 1 and asks for
				// another; track 1 only fills track 2; track 2 only fills track 1; both full shows
				// a reset hint. Filling the second slot sets setmergerbuttonactive, after which
				// taps just close the dialog.
				if(!GlobelData.setmergerbuttonactive){

					GlobelData.lnr_sublist_merger.setVisibility(View.VISIBLE);
					if (GlobelData.Txt_Track1.getText().length() == 0 && GlobelData.Txt_Track2.getText().length() == 0) {
						GlobelData.Txt_Track1.setText(filenameFromURL(GlobelData.str_current_clicked_url));
						GlobelData.str_track1 = GlobelData.str_current_clicked_url;
						Log.d("str_track1", GlobelData.str_track1);
						Toast.makeText(getActivity(), R.string.add_one_more_track_,Toast.LENGTH_SHORT).show();
					} else if (GlobelData.Txt_Track1.getText().length() > 0 && GlobelData.Txt_Track2.getText().length() == 0) {
						GlobelData.Txt_Track2.setText(filenameFromURL(GlobelData.str_current_clicked_url));
						GlobelData.str_track2 = GlobelData.str_current_clicked_url;
						Log.d("str_track2", GlobelData.str_track2);
						GlobelData.setmergerbuttonactive=true;
					} else if (GlobelData.Txt_Track1.getText().length() == 0 && GlobelData.Txt_Track2.getText().length() > 0) {
						GlobelData.Txt_Track1.setText(filenameFromURL(GlobelData.str_current_clicked_url));
						GlobelData.str_track1 = GlobelData.str_current_clicked_url;
						Log.d("str_track1", GlobelData.str_track1);
						GlobelData.setmergerbuttonactive=true;
					} else if(GlobelData.Txt_Track1.getText().length() > 0 && GlobelData.Txt_Track2.getText().length() > 0){
						Toast.makeText(getActivity(), getString(R.string.merger_full_long_press_on_merge_button_to_reset_merger_), Toast.LENGTH_LONG).show();
					}
				}


				dialog_action.dismiss();

			}

		});


		dialog_button_trim.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				Intent intent = new Intent(getActivity(), ActivityAudioEditor.class);
				Bundle bntl_url = new Bundle();
				bntl_url.putString("url", GlobelData.str_current_clicked_url);
				intent.putExtras(bntl_url);
				startActivity(intent);
				dialog_action.dismiss();

			}

		});

		dialog_button_delete.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Deletion waits for confirmation, and the message names the file so the user sees
				// what will be removed.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle(getActivity().getString(R.string.delete));
				alertDialog.setMessage(getActivity().getString(R.string.delete_message, filenameFromURL(GlobelData.str_current_clicked_url)));
				alertDialog.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which)
					{
						// Only a successful delete takes the path from the shared list and the
						// media store, flags the merger and trimmer lists for refresh and
						// reloads this list.

						File fdelete = new File(GlobelData.str_current_clicked_url);
						if (fdelete.delete())
						{
							// remove(Object) drops the entry equal to the clicked path string.
							Al_listOf_Mp3_URL_In_SDcard.remove(GlobelData.str_current_clicked_url);
							getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Audio.Media.DATA + "=?", new String[] {GlobelData.str_current_clicked_url});
							Toast.makeText(getActivity(),R.string.deleted_ts,1000).show();
							GlobelData.is_merger_needrefresh=true;
							GlobelData.is_trimer_needrefresh=true;
							// Reloads from the media store so the rows match the list after the
							// removal.
							new FileListPopulator().execute();

						}
					}
				});

				alertDialog.setNegativeButton(getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which)
					{
						dialog.dismiss();
					}
				});


				alertDialog.show();
				// The action dialog closes at once while the confirmation stays up.
				dialog_action.dismiss();

			}

		});


		edt_searchbox.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
			@Override public void afterTextChanged(Editable s) {        }
			@Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				try {

					// Case-insensitive substring match on the file name only: typing "ring" keeps
					// "/sdcard/Music/MyRingtone.mp3" because "myringtone.mp3" contains "ring";
					// empty text shows the whole list again.
					Al_temp_searched_results.clear();
					if (edt_searchbox.getText().length() != 0) {
						for (int i = 0; i < Al_listOf_Mp3_URL_In_SDcard.size(); i++)
							if (filenameFromURL(Al_listOf_Mp3_URL_In_SDcard.get(i).toString()).toLowerCase().contains(charSequence.toString().toLowerCase()))
							{
								Al_temp_searched_results.add(Al_listOf_Mp3_URL_In_SDcard.get(i));
							}
						  displaylist(Al_temp_searched_results);
					} else {
						displaylist(Al_listOf_Mp3_URL_In_SDcard);
					}
				}catch(Exception e) {Log.e("mylog", "MusicList.java onTextChanged Line:272:72");}

			}


		});


		// First load; rows show up only after the background query finishes.
		new FileListPopulator().execute();



		return root;
	}


	/**
	 * Builds one row per path from its file name and swaps in a new adapter. The click listener
	 * holds the list it was given, so a row position maps into the filtered results and not into
	 * the shared list.
	 */
	protected void displaylist(final ArrayList results) {
		try
		{
			ArrayList<raw> rowItems = new ArrayList<raw>();
			for(int i=0;i<results.size();i++)
			{
				raw item = new raw(R.drawable.ic_audio,filenameFromURL(results.get(i).toString()),"");
				rowItems.add(item);
			}
			// Looked up again on each call, so the field always refers to the current root view.
			list_music = (ListView)root.findViewById(R.id.list_of_musuc);
			listHolder adapter = new listHolder(getActivity(),R.layout.listitem, rowItems);

			list_music.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{

					View_currentraw=view;
					GlobelData.str_current_clicked_url=results.get(position).toString();
					dialog_action.show();
				}
			});

			list_music.setAdapter(adapter);
		} catch (Exception e) {e.printStackTrace();}
	}






	View View_currentraw;
	int selectedraw;
	int EDITING=5;

	/**
	 * Returns the text after the last '/': "/a/b.mp3" gives "b.mp3", a string with no slash gives
	 * all of it (lastIndexOf -1 plus 1 is 0), a trailing slash gives "", and null gives "" after
	 * the exception is caught.
	 */
	private String filenameFromURL(String string)
	{
		String str_filename="";
		try
		{
			int start = string.lastIndexOf('/') + 1;
			int end = string.length();
			str_filename= string.substring(start, end);
		} catch (Exception e) {e.printStackTrace();}
		return str_filename;
	}


	/**
	 * Reads the file path column of every external audio entry, ordered by title without regard to
	 * case; returns an empty array when there are no rows and null when the query fails.
	 */
	private String[] getMusic()
	{
		String[] mAudioList = null;
		try {
			final Cursor mCursor = getActivity().getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] {MediaStore.Audio.Media.DATA}, null, null,
					"LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");

			int count = mCursor.getCount();
			// Sized from the row count so the fill loop below stays within the array.
			mAudioList = new String[count];
			int i = 0;

			if (mCursor.moveToFirst()) {
				do {
					mAudioList[i] = mCursor.getString(0);
					i++;
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}catch (Exception e){e.printStackTrace(); mAudioList = null;}

		return mAudioList;
	}



	/**
	 * Shows the loading panel before the query and hides it after binding, so it covers the time
	 * the list is empty.
	 */
	class FileListPopulator extends AsyncTask {

		 @Override protected void onPreExecute() {
			super.onPreExecute();
			root.findViewById(R.id.lnr_loading).setVisibility(View.VISIBLE);
		}






		 @Override protected Object doInBackground(Object[] objects) {
			// A new list is filled here and replaces the shared one on the main thread, so paths
			// from an earlier run never repeat and the rows shown never change under a reader.
			ArrayList<String> found = new ArrayList<String>();
			try {

				 String[] mMusicList = getMusic();
				 if (mMusicList != null) {
					 for (int i = 0; i < mMusicList.length; i++) {
						 // The extension test ignores case, so "Song.MP3" is kept as well.
						 if (mMusicList[i].toLowerCase(Locale.getDefault()).endsWith(".mp3")) {
							 found.add(mMusicList[i]);
						 }
					 }
					 Log.e("FileUrl", "total files " + found.size());
				 }
			 }catch(Exception e){e.printStackTrace();}
			return found;
		}

		 @Override protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The shared list is assigned here on the main thread, so search and clicks see either
			// the old list or the complete new one.
			Al_listOf_Mp3_URL_In_SDcard = (ArrayList) result;

			ArrayList<raw> rowItems = new ArrayList<raw>();
			for(int i=0; i<Al_listOf_Mp3_URL_In_SDcard.size();i++){
				raw item = new raw(R.drawable.ic_audio,filenameFromURL(Al_listOf_Mp3_URL_In_SDcard.get(i).toString()),"");
				rowItems.add(item);
			}
			list_music = (ListView)root.findViewById(R.id.list_of_musuc);
			listHolder adapter = new listHolder( getActivity(),R.layout.listitem, rowItems);

			// This listener indexes the shared list, which matches the rows because the adapter
			// was built from that same list; a later search replaces it through displaylist.
			list_music.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						View_currentraw=view;
						GlobelData.str_current_clicked_url=Al_listOf_Mp3_URL_In_SDcard.get(position).toString();
						Log.e("clickedurl",GlobelData.str_current_clicked_url);
						dialog_action.show();

					} catch (Exception e) {e.printStackTrace();}

				}
			});

			list_music.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			root.findViewById(R.id.lnr_loading).setVisibility(View.GONE);

		}
	}

	/**
	 * Adds nothing; the list reloads only when the view is created and after a delete.
	 */
	@Override	public void onResume() {
		super.onResume();


	}



}
