/*
 * Lists the .mp3 files in one output folder, trimmed or merged, chosen by the numeric argument.
 * The user can filter the list by file name and open an action dialog for the tapped file.
 * newInstance stores the argument; onCreateView parses it to pick the folder, builds the dialog
 * and search box, and starts FileListPopulator. That task reads the folder through getMusic on a
 * worker thread, then builds the adapter on the main thread. The tapped path is kept in
 * GlobelData.str_current_clicked_url, and every dialog button reads it. Shared refresh flags let
 * onResume and setMenuVisibility reload the tab whose flag is set.
 */
package mp3.cutter.ringtone.maker.trimmer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * One instance per output folder; the folder follows from FLAG_OPEN_TRIM_OR_MERGE, so the same
 * class serves the trimmed tab and the merged tab.
 */
public class OutputFiles extends Fragment {

	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	View root;
	ListView list_music;
	/**
	 * Full paths of the .mp3 files found by the last scan. Searches, row clicks and delete all
	 * work on this list, and each scan replaces it with a new one.
	 */
	ArrayList Al_listOf_Mp3_URL_In_SDcard;
	Dialog dialog_action;
	Button dialog_button_share;
	Button dialog_button_more;
	Button dialog_button_play;
	Button dialog_button_delete;
	Button dialog_button_merge;
	Button dialog_button_trim;
	File directory;
	/**
	 * Set in onCreateView from the argument; it is compared with FLAG_OPEN_TRIM (4) and
	 * FLAG_OPEN_MERGE (8) to pick the folder and decide which refresh flag this tab answers to.
	 */
	int FLAG_OPEN_TRIM_OR_MERGE;
	EditText edt_searchbox;
	int selectedraw;
	ArrayList Al_temp_searched_results;
	View View_currentraw;
	boolean isbackgroudprocessing = false;
	AsyncTask Async_fusion;
	int EDITING = 5;
	private static final int ID_DELETE = 0;
    private static final int ID_TRIM = 1;
    private static final int ID_MERGE = 2;
    private static final int ID_PLAY = 3;
    private static final int ID_MORE_OPTIONS = 4;
	
    
    int FLAG_OPEN_MERGE = 8;
    int FLAG_OPEN_TRIM = 4;
	

	/**
	 * The message must be an integer string such as "4" or "8", because onCreateView passes it to
	 * Integer.parseInt; a non-numeric message throws there.
	 */
	public static final OutputFiles newInstance(String message) {
		
		OutputFiles fragment = new OutputFiles();
		
		Bundle bdl = new Bundle(1);
		
		bdl.putString(EXTRA_MESSAGE, message);
		
		fragment.setArguments(bdl);
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		
		String message = getArguments().getString(EXTRA_MESSAGE);
		
		root = inflater.inflate(R.layout.list_of_music, container, false);
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
		        Context.INPUT_METHOD_SERVICE);
		
		// A single dialog is built per view and reused for every row; its buttons act on whatever
		// path was stored when the row was tapped, not on the row itself.
		dialog_action = new Dialog(getActivity());
		dialog_action.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_action.setContentView(R.layout.dialog_action_cutter);
		dialog_action.setCancelable(true);

		dialog_button_play=(Button)dialog_action.findViewById(R.id.btn_play);
		dialog_button_delete=(Button)dialog_action.findViewById(R.id.btn_delete);
		dialog_button_merge=(Button)dialog_action.findViewById(R.id.btn_merger);
		dialog_button_more=(Button)dialog_action.findViewById(R.id.btn_more);
		
		dialog_button_share = (Button) dialog_action.findViewById(R.id.btn_share);
		dialog_button_trim=(Button)dialog_action.findViewById(R.id.btn_trimm);
		
		dialog_button_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("audio/*");
				// The chooser receives a file Uri built straight from the stored absolute path.
				Uri	 uri = Uri.fromFile(new File(GlobelData.str_current_clicked_url));
				share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share,  getResources().getString(R.string.send)));
			}
		});

		dialog_button_play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(GlobelData.str_current_clicked_url)), "audio/*");
				// getCallingPackage returns null unless the activity was started for a result, and
				// a null package leaves the intent open to any player.
				intent.setPackage(
				        getActivity().getCallingPackage()
				);
				startActivity(intent);
				dialog_action.dismiss();
			}
		});

		dialog_button_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bntl_url = new Bundle();
				// The preview screen gets the path under AppDirs.PATH_KEY, while the trim button
				// uses the plain key "url".
				bntl_url.putString(AppDirs.PATH_KEY, GlobelData.str_current_clicked_url);
				startActivity(new Intent(getActivity(),ActivityPreviewPlayer.class).putExtras(bntl_url));
				dialog_action.dismiss();
			}
		});
		
		
		
		dialog_button_merge.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the merger is marked full, tapping merge only closes the dialog.
				if(!GlobelData.setmergerbuttonactive){
					GlobelData.lnr_sublist_merger.setVisibility(View.VISIBLE);
					
					// The tapped file fills the first empty track slot. With both slots empty it
					// goes to track 1 and a toast asks for another; with one slot filled it goes
					// to the other slot and the merger is marked full. For example, tapping A and
					// then B gives track1=A, track2=B and setmergerbuttonactive=true.
					if(GlobelData.Txt_Track1.getText().length()==0&& GlobelData.Txt_Track2.getText().length()==0){
						GlobelData.Txt_Track1.setText(filenameFromURL(GlobelData.str_current_clicked_url));
						GlobelData.str_track1=GlobelData.str_current_clicked_url;
						Log.d("str_track1", GlobelData.str_track1);
						Toast.makeText(getActivity(), R.string.add_one_more_track_, Toast.LENGTH_SHORT).show();
					}
					else if(GlobelData.Txt_Track1.getText().length()>0&& GlobelData.Txt_Track2.getText().length()==0){
						GlobelData.Txt_Track2.setText(filenameFromURL(GlobelData.str_current_clicked_url));
						GlobelData.str_track2=GlobelData.str_current_clicked_url;
						Log.d("str_track2", GlobelData.str_track2);
						GlobelData.setmergerbuttonactive=true;
					}
					else if(GlobelData.Txt_Track1.getText().length()==0 && GlobelData.Txt_Track2.getText().length()>0){
						GlobelData.Txt_Track1.setText(filenameFromURL(GlobelData.str_current_clicked_url));
						GlobelData.str_track1=GlobelData.str_current_clicked_url;//update real url to track1 url
						Log.d("str_track1", GlobelData.str_track1);
						GlobelData.setmergerbuttonactive=true;
					}
					else if(GlobelData.Txt_Track1.getText().length()>0 && GlobelData.Txt_Track2.getText().length()>0){
						Toast.makeText(getActivity(), getString(R.string.merger_full_long_press_on_merge_button_to_reset_merger_), Toast.LENGTH_LONG).show();
					}
				}
				dialog_action.dismiss();
			}
		});
		
		dialog_button_trim.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(getActivity(), ActivityAudioEditor.class);
				Bundle bntl_url = new Bundle();
				bntl_url.putString("url",GlobelData.str_current_clicked_url);
				intent.putExtras(bntl_url);
				
				startActivity(intent);
				dialog_action.dismiss();
			}
		});
		dialog_button_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

	            			    
			    // Deletion happens only from the confirmation's OK button; the action dialog is
			    // closed right after the alert is shown.
			    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		        // Setting Dialog Title
		        alertDialog.setTitle(getActivity().getString(R.string.delete));
		        // Setting Dialog Message
		        alertDialog.setMessage(getActivity().getString(R.string.delete_message, filenameFromURL(GlobelData.str_current_clicked_url)));
		        // Setting Positive "Yes" Button
		        alertDialog.setPositiveButton(getActivity().getString(android.R.string.ok),new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog,int which) {
		                    	// The path is dropped from the list only once the file is deleted, so
		                    	// a failed delete leaves the list as the rows show it.
				        		File fdelete = new File(GlobelData.str_current_clicked_url);
				        		if(fdelete.delete())
				        		{
			        				// Removes the path by equality, so the stored path must match
			        				// the list entry string exactly.
			        				Al_listOf_Mp3_URL_In_SDcard.remove(GlobelData.str_current_clicked_url);
			        				Toast.makeText(getActivity(),R.string.deleted_ts, 1000).show();
			        				//refresh the merge and trim listing
				        			GlobelData.is_merger_needrefresh=true;
				        			GlobelData.is_trimer_needrefresh=true;
				        			new FileListPopulator().execute();
				        		}
		                    }
		                });
		        // Setting Negative "NO" Button
		        alertDialog.setNegativeButton(getActivity().getString(android.R.string.cancel),new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog,int which) {
		                    dialog.dismiss();
		                    }
		            });
		        alertDialog.show();
			dialog_action.dismiss();
			}
		});
		
		GlobelData.progresscircle.setVisibility(View.GONE);
		
		GlobelData.Txt_Track1.setText("");
		GlobelData.Txt_Track2.setText("");
		GlobelData.lnr_sublist_merger.setVisibility(View.GONE);
		
		new Intent();
		
		getActivity().getIntent();
		
		// the message tells whether this tab lists trimmed or merged files
		FLAG_OPEN_TRIM_OR_MERGE=Integer.parseInt(message);
		// Any value other than 4 or 8 leaves directory null, so getMusic fails inside its try,
		// returns null and the list shows empty.
		if(FLAG_OPEN_TRIM_OR_MERGE==FLAG_OPEN_TRIM){
			directory=new File(Environment.getExternalStorageDirectory()+"/VideoAudioTrimmer/mp3cutter/Trimmed/");
		}else if(FLAG_OPEN_TRIM_OR_MERGE==FLAG_OPEN_MERGE){
			directory=new File(Environment.getExternalStorageDirectory()+"/VideoAudioTrimmer/mp3cutter/Merged/");
		}
		
		GlobelData.setmergerbuttonactive=false;
		GlobelData.mergebutton_clickable=true;
				
		Al_temp_searched_results=new ArrayList();

		edt_searchbox=(EditText)root.findViewById(R.id.edt_searchbox);
		// Search stays disabled until onPostExecute enables it, so the watcher never reads the
		// list before the first scan has filled it.
		imm.hideSoftInputFromWindow(edt_searchbox.getWindowToken(), 0);
		edt_searchbox.setEnabled(false);
		edt_searchbox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				
				// Any failure while filtering is swallowed, and the list then keeps whatever rows
				// it last showed.
				try{
				
					//temp list to store search result
					Al_temp_searched_results.clear();
					
					// user input is empty then display the full list
					if(edt_searchbox.getText().length()==0){
						
						displaylist(Al_listOf_Mp3_URL_In_SDcard);
					}else{
						//loop thourgh the main list and take that list which matches
						
						for(int i=0;i<Al_listOf_Mp3_URL_In_SDcard.size();i++){
							// if any character matching found
							if(filenameFromURL(Al_listOf_Mp3_URL_In_SDcard.get(i).toString()).toLowerCase().contains(cs.toString().toLowerCase())){
								Al_temp_searched_results.add(Al_listOf_Mp3_URL_In_SDcard.get(i));
							}
						}
						// display that search result
						displaylist(Al_temp_searched_results);
						}
				
					
				}catch(Exception ex){}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
				
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		
    	 //LETS PUPULATE THE LIST TO SHOW CURRENT
		 new FileListPopulator().execute();
		
		return root;
	}

	/**
	 * Rebuilds rows from the given paths and installs a new adapter and click listener each call.
	 * The listener keeps a reference to results, so its positions index that list, not the main
	 * one.
	 */
	protected void displaylist(final ArrayList results) {
		
		ArrayList<raw> rowItems=new ArrayList<raw>();
		 for (int i = 0; i < results.size(); i++) {
				 // Each row shows the audio icon and the file name, with an empty third field.
				 raw item = new raw(R.drawable.ic_audio, filenameFromURL(results.get(i).toString()) ,"");
				 rowItems.add(item);
	    }
		
		
		    list_music=(ListView)root.findViewById(R.id.list_of_musuc);
			listHolder adapter = new listHolder(getActivity(), R.layout.listitem,rowItems);
			list_music.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					
					View_currentraw=view;
					
					GlobelData.str_current_clicked_url=results.get(position).toString();
			
					dialog_action.show();
					
					Toast.makeText(getActivity(), "Show", 1000).show();
					
				}
			});
	        list_music.setAdapter(adapter);
				
	   
		
	
	}
	
	/**
	 * Returns the text after the last '/'. With no slash, lastIndexOf gives -1, so the whole
	 * string is returned; "/a/b/song.mp3" gives "song.mp3".
	 */
	private String filenameFromURL(String string) {
        return string.substring(string.lastIndexOf('/') + 1, string.length());     
	}
	
	/**
	 * Rescans the folder: onPreExecute shows the loading view, doInBackground rebuilds the path
	 * list, and onPostExecute rebuilds the rows, rebinds clicks to the full list and enables
	 * search.
	 */
	class FileListPopulator extends AsyncTask{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			root.findViewById(R.id.lnr_loading).setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
						
			try{
				
			// A new list replaces the old one before the scan, so a failed or unmounted scan
			// leaves an empty list rather than stale paths.
			Al_listOf_Mp3_URL_In_SDcard=new ArrayList<>();
						
			String[] mMusicList= getMusic();
			
			if(mMusicList!=null){
            int i;

            for (i = 0; i < mMusicList.length; i++) {
                       // Only the exact suffixes ".mp3" and ".MP3" pass; "song.Mp3" is left out.
                       if (mMusicList[i].endsWith(".mp3") || mMusicList[i].endsWith(".MP3")) {
                              Al_listOf_Mp3_URL_In_SDcard.add(mMusicList[i]);
                       }
            }
                      for (i = 0; i < Al_listOf_Mp3_URL_In_SDcard.size(); i++){
                    	  Log.e("FileUrl", Al_listOf_Mp3_URL_In_SDcard.get(i).toString());
                      }
            	
			}//END OF NOT NULL PART
			
			
				}catch(Exception e){
					e.printStackTrace();
				}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			ArrayList<raw> rowItems=new ArrayList<raw>();
			 // Rows come from the unfiltered list, so opening or refreshing the tab clears any
			 // earlier filter view.
			 for (int i = 0; i < Al_listOf_Mp3_URL_In_SDcard.size(); i++) {
				 raw item = new raw(R.drawable.ic_audio, filenameFromURL(Al_listOf_Mp3_URL_In_SDcard.get(i).toString()) ,"");
					rowItems.add(item);
		     }
	     
			 list_music=(ListView)root.findViewById(R.id.list_of_musuc);
				listHolder adapter = new listHolder(getActivity(), R.layout.listitem,rowItems);
				list_music.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						
						try{
							// The click reads the main list by position. An index outside it is
							// caught and logged, and the dialog is not shown.
							GlobelData.str_current_clicked_url=Al_listOf_Mp3_URL_In_SDcard.get(position).toString();
							Log.e("current clicked url", GlobelData.str_current_clicked_url);
				
							dialog_action.show();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
		        list_music.setAdapter(adapter);
		        root.findViewById(R.id.lnr_loading).setVisibility(View.GONE);
		        // Enabled only after the adapter is set; until then the search box stays disabled.
		        edt_searchbox.setEnabled(true);
			
		}
		
	}
	
	/**
	 * Returns the full path of every entry in directory, subfolders included, or null when storage
	 * is not mounted or listing the folder throws.
	 */
	private String[] getMusic() {
		  	
		try{
	     String state = Environment.getExternalStorageState();
	              if (Environment.MEDIA_MOUNTED.equals(state)) {          
	            	  
	                     //our app output folder
	                     File outDir= directory;

	                     
	                     // listFiles returns null when the folder is missing or is not a
	                     // directory. The length read below then throws, the catch logs it, and
	                     // the method returns null.
	                     File[] mMusicList = outDir.listFiles();
	                     
	                     // Entries are not filtered here, so subfolders and non-audio files pass
	                     // through until doInBackground checks the suffix.
	                     String mMusics[] = new String[mMusicList.length]; 
	                     for (int i = 0; i < mMusicList.length; i++) {
	                               mMusics[i] = mMusicList[i].toString();                        
	                     }
	                     return mMusics;
	              }
	              else
	              {
	                    // runs on the populator's worker thread, so the toast is shown on the main one
	                    getActivity().runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                    Toast.makeText(getActivity(),R.string.media_not_mounted, 1000).show(); 
	                        }
	                    });
	              }
	       }
		       catch(Exception e)
		       {
		    	   e.printStackTrace();
		       }
	                  // Reached when storage is not mounted or the listing threw; doInBackground
	                  // treats null as no files.
	                  return null;
		
		
	}

	
    /**
     * Async_fusion is cancelled only when isbackgroudprocessing is true.
     */
    @Override 
    public void onPause() {
    	super.onPause();
    	 if(isbackgroudprocessing){
    		Async_fusion.cancel(true);
    	 }
    }
    	
    /**
     * When the tab becomes visible, it rescans only if the flag for its own kind is set. It clears
     * only that flag, so the other tab still reloads when it appears.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
       super.setMenuVisibility(visible);
       if (visible) {
    	   
    	   if(GlobelData.is_merger_needrefresh)
    	   {
    		 if(FLAG_OPEN_TRIM_OR_MERGE==FLAG_OPEN_MERGE){
    		 new FileListPopulator().execute();
    		 GlobelData.is_merger_needrefresh=false;
    		 }
    	   }
    	     if(GlobelData.is_trimer_needrefresh)
    	     {
    		   if(FLAG_OPEN_TRIM_OR_MERGE==FLAG_OPEN_TRIM){
    		   new FileListPopulator().execute();
    		   GlobelData.is_trimer_needrefresh=false;
    		   }
    	     }
    	   
       }
    }

    
    
    /**
     * Does the same check as setMenuVisibility. Because each flag is cleared right after its
     * rescan, a tab whose flag was set starts only one extra scan across both callbacks.
     */
    @Override
    public void onResume() {
    	super.onResume();

    	if(GlobelData.is_trimer_needrefresh)
    	{
    	 if(FLAG_OPEN_TRIM_OR_MERGE==FLAG_OPEN_TRIM){
    		 new FileListPopulator().execute();
    		 GlobelData.is_trimer_needrefresh=false;
    	  }
    	}
    	if(GlobelData.is_merger_needrefresh){
    		if(FLAG_OPEN_TRIM_OR_MERGE==FLAG_OPEN_MERGE){
    			 new FileListPopulator().execute();
    			 GlobelData.is_merger_needrefresh=false;
    		}
    	}
    	
    }

}
