/*
 * Lists audio files in a retained fragment and fills its adapter through a background
 * MediaLoadTask. The sort choice is a mode from 1 to 3 plus one direction flag per mode. It is
 * read from the default shared preferences in onCreate, changed from the options menu, and written
 * back by sortAndSave after each re-sort. Bus messages about deleted or renamed files start a new
 * load.
 */
package dormetix.videocutter.audiovideocutter.sakalam;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dormetix.videocutter.audiovideocutter.R;

import app.media.ui.MediaLoadTask;

import app.dispatch.CallbackDispatcher;
import org.greenrobot.eventbus.Subscribe;

import app.task.TaskStatus;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.ThreadMode;

import widgets.RecyclerAttacher;

import app.audiolist.AudioComparator;
import app.audiolist.AudioListAdapter;
import app.audiolist.BusFragment;
import app.audiolist.SearchQueryListener;

import app.storage.AppDirs;

public class AudtioCutterFrag extends BusFragment {
   public MediaLoadTask loadTask;
   public RecyclerView recyclerView;
   public TextView txtWarn;
   public ProgressBar progressBar;
   public AudioListAdapter adapter;
   /**
    * 1 sorts by name, 2 by size and 3 by duration; each flag below holds the direction for its own
    * mode.
    */
   public int sortMode = 1;
   public boolean sortByName = true;
   public boolean sortByDuration = true;
   public boolean sortBySize = true;
   public SharedPreferences prefs;

   public final void sortAndSave(ArrayList files) {
      // A null list returns before anything is saved, so the stored choice stays as it was.
      if (files == null) {
         return;
      }

      Collections.sort(files, new AudioComparator(this));

      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putInt(AppDirs.sortTypeKey, sortMode);

      // Only the active mode's flag is stored, and every mode shares one order key. For mode 2
      // with sortBySize false, the saved pair is type 2 and order false. Any other mode saves the
      // type alone.
      switch(sortMode) {
         case 1:
            editor.putBoolean(AppDirs.sortOrderKey, sortByName);
            break;
         case 2:
            editor.putBoolean(AppDirs.sortOrderKey, sortBySize);
            break;
         case 3:
            editor.putBoolean(AppDirs.sortOrderKey, sortByDuration);
      }

      editor.commit();
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Retaining the instance keeps the adapter and the load task across configuration changes.
      setRetainInstance(true);
      setHasOptionsMenu(true);

      Context context = getContext();
      this.adapter = new AudioListAdapter();
      this.adapter.context = context;

      prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

      sortMode = prefs.getInt(AppDirs.sortTypeKey, 1);

      // Only the saved mode's flag is restored, and the other flags keep their default of true. A
      // saved type 3 with order false gives sortByDuration false and leaves the other two true.
      switch(sortMode) {
         case 1:
            sortByName = prefs.getBoolean(AppDirs.sortOrderKey, true);
            break;
         case 2:
            sortBySize = prefs.getBoolean(AppDirs.sortOrderKey, true);
            break;
         case 3:
            sortByDuration = prefs.getBoolean(AppDirs.sortOrderKey, true);
            break;
      }

   }
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // If building the search view fails, the error is printed and the menu still goes to super.
      try {
         inflater.inflate(R.menu.menu_audio_editor, menu);
         MenuItem searchItem = menu.findItem(R.id.action_search);
         SearchView searchView = (SearchView) searchItem.getActionView();
         SearchView.OnQueryTextListener queryTextListener = new SearchQueryListener(this);
         searchView.setOnQueryTextListener(queryTextListener);
         searchView.setQueryHint(getString(R.string.search));
      } catch (Exception e) {
         e.printStackTrace();
      }

      super.onCreateOptionsMenu(menu, inflater);
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_album, container, false);

      this.recyclerView = view.findViewById(R.id.recyclerview);
      this.txtWarn = view.findViewById(R.id.txt_warn);
      this.progressBar = view.findViewById(R.id.progressBar);
      this.recyclerView.setAdapter(this.adapter);
      // The retained adapter outlives its activity, so it takes the current one's context.
      this.adapter.context = getContext();
      this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      // The dispatcher is built with this fragment and becomes the listener of the recycler's
      // attacher.
      CallbackDispatcher listener = new CallbackDispatcher(this, 14);
      RecyclerAttacher.attach(recyclerView).listener = listener;

      return view;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      switch (item.getItemId()) {
         // Search returns true at once and skips the re-sort.
         case R.id.action_search:
            handled = true;
            return handled;
         case R.id.action_name:
            sortMode = 1;
            // Each sort item switches to its own mode and flips that mode's direction, so picking
            // name twice restores the first order.
            sortByName = !sortByName;
            break;
         case R.id.action_size:
            sortMode = 2;
            sortBySize = !sortBySize;
            break;
         case R.id.action_duration:
            sortMode = 3;
            sortByDuration = !sortByDuration;
            break;
         }

      // Any other item id also reaches this point, re-sorts and saves with unchanged state, and
      // then returns false.
      sortAndSave(adapter.items);
      adapter.notifyDataSetChanged();
      return false;
   }

   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // The first load is skipped while loaded is set.
      if (!this.loaded) {
         reloadAudio();
      }
   }

   public final void reloadAudio() {
      // An unfinished earlier load is cancelled before its replacement starts, while a finished
      // one is simply replaced.
      if (this.loadTask != null && this.loadTask.getStatus() != TaskStatus.FINISHED) {
         this.loadTask.cancel();
      }

      this.loadTask = new MediaLoadTask(this, 7);
      this.loadTask.execute(new Void[0]);
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onMessageEvent(String message) {
      // Messages arrive on the main thread. Null and any message other than these two are ignored.
      if (message != null) {
         if (message.equals("filedel") || message.equals("fileren"))
            reloadAudio();
      }
   }
}
