/*
 * Lists the device's audio from MediaStore in a RecyclerView, sorts it by name, size or duration,
 * filters it by search text, and opens the audio editor for a tapped row. onCreate restores the
 * sort mode and its direction from the default preferences, and onViewCreated starts a
 * LoadAudioTask. That task queries in the background, then on the main thread installs the new
 * list, sorts it and hands it to the adapter. Menu items flip a mode's direction and re-sort, each
 * sort saves the choice, and a "filedel" or "fileren" bus message triggers a fresh load.
 */
package dormetix.videocutter.audiovideocutter.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;

import org.apache.commons.io.FilenameUtils;
import widgets.RecyclerAttacher;
import app.audiolist.AudioListAdapter;
import app.audiolist.BusFragment;
import app.audiolist.AudioItem;
import app.storage.AppDirs;
import app.audiolist.AudioFilter;
import listeners.ClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentDormeTix extends BusFragment implements SearchView.OnQueryTextListener
{
    public static final int NONE_MODE = 0;
    /**
     * After a load, adapter.allItems and adapter.items both refer to this same list object, so
     * sorting it in place also reorders what the adapter holds.
     */
    public ArrayList<AudioItem> audioFiles;
    public AudioListAdapter adapter;
    public RecyclerView recyclerView;
    public SearchView searchView;
    public LoadAudioTask loadTask;
    public SharedPreferences prefs;
    // 1 = name, 2 = size, 3 = duration
    public int sortMode = 1;
    /**
     * Each mode keeps its own direction, but only the current mode's direction is saved, under one
     * shared key. After a restart, only that mode's direction is restored; the other two start
     * ascending.
     */
    public boolean sortNameAscending = true;
    public boolean sortDurationAscending = true;
    public boolean sortSizeAscending = true;

    public void loadAudioFiles()
    {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so an older, slower
        // query can never overwrite the list from a newer one.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(true);
        loadTask = new LoadAudioTask();
        loadTask.execute();
    }

    public class LoadAudioTask extends AsyncTask
    {

        @Override
        public Object doInBackground(Object... objects)
        {
            // Column order matters: the loop below reads index 3 as the file path (DATA) and index
            // 5 as the duration in milliseconds.
            String projection[] = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION
            };
            // The fragment can be detached while the task runs. Returning null in that case makes
            // onPostExecute leave the current list untouched.
            if (getActivity()!=null)
            {
                Cursor audioCursor = getActivity().getContentResolver().
                        query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null,
                                null, MediaStore.Audio.Media.TITLE);
                // Filled as a new list, so the list the RecyclerView shows is not touched off the
                // main thread; onPostExecute puts it in place.
                ArrayList<AudioItem> found = new ArrayList<>();
                if (audioCursor != null)
                {
                    while (audioCursor.moveToNext())
                    {
                        try
                        {
                            // A null path makes new File throw, so the catch below skips that row
                            // and the loop moves on to the next one.
                            File file = new File(audioCursor.getString(3));
                            String projectName =  FilenameUtils.getBaseName(file.getPath());
                            // Size in kilobytes by integer division: 1536 bytes gives 1.
                            // File.length gives 0 for a missing file, so such a row is still
                            // listed with size 0.
                            long size = file.length()/1024;

                            found.add(new AudioItem(projectName, audioCursor.getString(3), audioCursor.getLong(5),size));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                audioCursor.close();
            }
                return found;
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result)
        {
            super.onPostExecute(result);

            try
            {
                // A cancelled or skipped load (no activity) leaves the list as it was; an empty
                // result empties it.
                if (result != null)
                {
                    audioFiles = (ArrayList<AudioItem>) result;
                    // Sorting runs on the main thread, and it also writes the sort preferences.
                    sortAudioFiles();
                    // items is reset to the whole list here, regardless of any search text already
                    // entered in the SearchView.
                    adapter.allItems = adapter.items = audioFiles;
                    adapter.notifyDataSetChanged();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }




    /**
     * Sorts audioFiles in place for the current sortMode and direction, then saves both. It needs
     * prefs and audioFiles, so it must only run after onCreate.
     */
    public final void sortAudioFiles()
    {
        Collections.sort(audioFiles, new Comparator<AudioItem>()
        {
            @Override
            public int compare(AudioItem lhs, AudioItem rhs) {
                // The mode and direction fields are read on every comparison, so they must not
                // change while the sort runs.
                switch (FragmentDormeTix.this.sortMode)
                {
                    case 1:
                        return FragmentDormeTix.this.sortNameAscending ? lhs.title.compareToIgnoreCase(rhs.title) : rhs.title.compareToIgnoreCase(lhs.title);
                    case 3:
                        if (FragmentDormeTix.this.sortDurationAscending) {
                            // Ascending puts the shorter item first: for 2000 ms against 5000 ms
                            // the result is -3000, so lhs comes first.
                            return lhs.duration.intValue() - rhs.duration.intValue();
                        }
                        return rhs.duration.intValue() - lhs.duration.intValue();
                    case 2:
                        if (FragmentDormeTix.this.sortSizeAscending) {
                            return lhs.size.intValue() - rhs.size.intValue();
                        }
                        return rhs.size.intValue() - lhs.size.intValue();
                    // An unknown mode makes every pair equal. Collections.sort is stable, so the
                    // list keeps its current order, which is the title order from the query.
                    default:
                        return 0;
                }
            }
        });
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(AppDirs.sortTypeKey, sortMode);
        // A mode outside 1 to 3 saves only the type key and leaves the stored direction as it was.
        switch (sortMode)
        {
            case 1:
                editor.putBoolean(AppDirs.sortOrderKey, sortNameAscending);
                break;
            case 3:
                editor.putBoolean(AppDirs.sortOrderKey, sortDurationAscending);
                break;
            case 2:
                editor.putBoolean(AppDirs.sortOrderKey, sortSizeAscending);
                break;
        }
        // commit() writes synchronously. This method is called both from LoadAudioTask's
        // onPostExecute and from menu handling, both on the main thread.
        editor.commit();
    }



    /**
     * The editor activity reads the file path from "url" and the display name from "title". Any
     * failure to start it is swallowed.
     */
    public final void openEditor(String url,String title)
    {
        try
        {
            Intent intent=new Intent(getContext(), ActivityAudioEditor.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", title);
            intent.putExtras(bundle);
            startActivity(intent);
        }catch (Exception e){}

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, so onCreate does not run again;
        // the list, adapter and sort state carry over to the new view.
        setRetainInstance(true);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
        audioFiles=new ArrayList<>();
        adapter=new AudioListAdapter();
        adapter.context=getContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults to name order, ascending, when nothing has been saved.
        sortMode = prefs.getInt(AppDirs.sortTypeKey, 1);
        switch (sortMode)
        {
            case 1:
                sortNameAscending = prefs.getBoolean(AppDirs.sortOrderKey, true);
                break;
            case 3:
                sortDurationAscending = prefs.getBoolean(AppDirs.sortOrderKey, true);
                break;
            case 2:
                sortSizeAscending = prefs.getBoolean(AppDirs.sortOrderKey, true);
        }
    }



    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        try
        {
            inflater.inflate(R.menu.menu_audio_editor, menu);
            // If the menu has no search item or action view, the catch below logs the error and
            // the search field is never wired up.
            searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(getString(R.string.search));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_audio_cutter, container, false);
        recyclerView=rootView.findViewById(R.id.recyclerview);
        // The adapter is created once in onCreate and reused here each time the view is rebuilt.
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        RecyclerAttacher.attach(recyclerView).listener = new ClickListener() {
            @Override
            public void onItemClick(int position)
            {
                try
                {
                    // Reads from items, the filtered list, so the position matches the
                    // row the user tapped.
                    String url=((AudioItem) adapter.items.get(position)).path;
                    String title=((AudioItem) adapter.items.get(position)).title;
                    openEditor(url,title);
                }catch (Exception e){e.printStackTrace();}
            }
        };
        return rootView;
    }
    /**
     * Delivered on the main thread, so loadAudioFiles and loadTask are only touched from that
     * thread. Any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String stringEvent)
    {
        if (stringEvent != null && (stringEvent.equals("filedel") || stringEvent.equals("fileren"))) {
            loadAudioFiles();
        }
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each item switches to its mode and flips that mode's direction. For example, with name
        // ascending restored, the first tap on Name sorts descending, even if another mode was
        // active.
        switch (item.getItemId()) {
            case R.id.action_name:
                sortMode = 1;
                if (sortNameAscending) {
                    sortNameAscending = false;
                } else {
                    sortNameAscending = true;
                }
                sortAudioFiles();
                adapter.notifyDataSetChanged();
                break;

            case R.id.action_size:
                sortMode = 2;
                if (sortSizeAscending) {
                    sortSizeAscending = false;
                } else {
                    sortSizeAscending = true;
                }
                sortAudioFiles();
                adapter.notifyDataSetChanged();
                break;

            case R.id.action_duration:
                sortMode = 3;
                if (sortDurationAscending) {
                    sortDurationAscending = false;
                } else {
                    sortDurationAscending = true;
                }
                sortAudioFiles();
                adapter.notifyDataSetChanged();
                break;

        }
        // Returning false lets normal menu processing continue after this handler.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Nothing happens on submit; filtering already runs on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // The filter is created on the first query change and reused for every change after that.
        if (adapter.filter==null)
            adapter.filter = new AudioFilter(adapter);
        adapter.filter.filter(newText);
        return false;
    }
    @Override
    public void  onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Loads on every view creation, including when the fragment comes back from the back stack
        // with a new view.
        loadAudioFiles();
    }
}
