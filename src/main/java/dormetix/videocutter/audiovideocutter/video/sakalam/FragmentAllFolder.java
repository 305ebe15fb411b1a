/*
 * Shows the video folder list in a RecyclerView. onCreate first fills it from JSON cached under
 * prefKey in the localpref preferences, and loadFolders then starts a MediaLoadTask when a view is
 * created and nothing has loaded yet. setFolders puts a list into the adapter and updates the
 * progress bar and warning, and saveFolders writes a list back to that cache. The sort menu items
 * save an order through SortPrefs and reload, as do the filedel and fileren bus messages. The
 * instance is retained, and whether action mode was active is saved under actnmd and restarted
 * once the view is rebuilt.
 */
package dormetix.videocutter.audiovideocutter.video.sakalam;

import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audiolist.BusFragment;
import app.dispatch.CallbackDispatcher;
import app.media.ui.BackKeyListener;
import app.media.ui.FolderActionModeCallback;
import app.media.ui.MediaLoadTask;
import prefs.SortPrefs;
import app.task.TaskStatus;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.activity.VideoSearchActivity;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;

import widgets.RecyclerAttacher;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import config.AdConfig;

import app.storage.AppDirs;

import adapters.FolderAdapter;

public class FragmentAllFolder extends BusFragment {
    public ActionMode actionMode;
    public FolderAdapter adapter;
    public SharedPreferences prefs;
    public ProgressBar progressBar;
    public int mode = 1;
    public TextView warningText;
    public final String prefKey = "saveKeyV2";
    public boolean needScan = true;
    public MediaLoadTask loadTask;
    public boolean hasCache = true;
    public final FolderActionModeCallback actionCallback = new FolderActionModeCallback(this);

    /**
     * Does nothing before onCreate has made the adapter. A null list leaves the warning untouched,
     * and an empty one shows it. loaded is set only if nothing throws, so a failure lets
     * onViewCreated load again.
     */
    public void setFolders(ArrayList folders) {

        if (adapter != null) {
            try {
                // progressBar is only assigned in onCreateView, so this check covers folders that
                // arrive while no view exists.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                adapter.items = folders;
                adapter.notifyDataSetChanged();
                if (folders != null)
                    warningText.setVisibility(folders.size() < 1 ? View.VISIBLE : View.GONE);

                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Serializes the folder list to JSON and caches it in the preferences.
    public static void saveFolders(FragmentAllFolder fragment, ArrayList folders) {
        SharedPreferences.Editor edit = fragment.prefs.edit();
        Gson gson = new Gson();
        String json;
        // A null list is stored as the JSON literal null. onCreate then finds a non-empty string,
        // so hasCache stays true and needScan becomes false, and Gson decodes it back to a null
        // list.
        if (folders == null) {
            StringWriter writer = new StringWriter();
            try {
                gson.toJson(JsonNull.INSTANCE, gson.newJsonWriter(writer));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            json = writer.toString();
        } else {
            Class listClass = folders.getClass();
            StringWriter writer = new StringWriter();
            try {
                gson.toJson(folders, listClass, gson.newJsonWriter(writer));
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            json = writer.toString();
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // it does not block the calling thread.
        edit.putString(fragment.prefKey, json);
        edit.apply();
    }

    public void loadFolders() {
        // An unfinished earlier task is cancelled first, so loadTask always refers to the newest
        // load.
        if (loadTask != null && loadTask.getStatus() != TaskStatus.FINISHED) {
            loadTask.cancel();
        }
        loadTask = new MediaLoadTask(this, 0);
        loadTask.execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the adapter, loaded and loadTask across configuration
        // changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        prefs = getContext().getSharedPreferences("localpref", Context.MODE_PRIVATE);
        adapter = new FolderAdapter(getContext());
        ArrayList items = null;
        try {
            Gson gson = new Gson();
            // With no cached key the default empty string is returned, so hasCache becomes false
            // and needScan stays true. Gson decodes an empty string to null, so the adapter starts
            // with no items. A stored list sets needScan to false instead.
            String json = prefs.getString(prefKey, "");
            if (json == null || json.equals("")) hasCache = false;
            else needScan = false;
            items = (ArrayList) gson.fromJson(json, new VideoListTypeToken().getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            needScan = true;
        }
        adapter.items = items;
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.video_folder, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // EventBus delivers this on the main thread, so loadFolders touches loadTask and the views
        // from the same thread as the lifecycle methods.
        if (event != null && AdConfig.canReload(loadTask)) {
            if (event.equals("filedel")
                    || event.equals("fileren")) {
                loadFolders();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_count:
                // The sort choice is saved before loadFolders, so the new order is already stored
                // when the new task starts.
                SortPrefs.saveSortOrder(getActivity(), 104, 4);
                loadFolders();
                return true;
            case R.id.action_date:
                SortPrefs.saveSortOrder(getActivity(), 102, 4);
                loadFolders();
                return true;
            case R.id.action_name:
                SortPrefs.saveSortOrder(getActivity(), 100, 4);
                loadFolders();
                return true;
            case R.id.action_search:
                // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition when the search screen
                // opens.
                Intent intent = new Intent(getContext(), VideoSearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                return true;
            default:
                return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewInflate = layoutInflater.inflate(R.layout.fragment_album, viewGroup, false);
        final RecyclerView recyclerView = viewInflate.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // getArguments() must return a bundle or this throws. A missing EXTRA_MODE key yields 0,
        // which replaces the field's initial 1.
        mode = getArguments().getInt(AppDirs.EXTRA_MODE);
        RecyclerAttacher.attach(recyclerView)
                .listener = new CallbackDispatcher(this, 3);
        warningText = viewInflate.findViewById(R.id.txt_warn);
        progressBar = viewInflate.findViewById(R.id.progressBar);
        recyclerView.setAdapter(adapter);
        // A view's key listener only receives key events while that view has focus, so the root is
        // made focusable and takes focus for BackKeyListener to see the back key.
        viewInflate.setFocusableInTouchMode(true);
        viewInflate.requestFocus();
        viewInflate.setOnKeyListener(new BackKeyListener(this, 0));
        return viewInflate;
    }

    @Override
    public void onDestroy() {
        // onDestroyView already cancels on each view teardown; this covers a task still running
        // when the retained instance is finally destroyed.
        if (loadTask != null && loadTask.getStatus() != TaskStatus.FINISHED) {
            loadTask.cancel();
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here before loaded is set means the next onViewCreated starts a fresh load
        // for the rebuilt view.
        if (loadTask != null && loadTask.getStatus() != TaskStatus.FINISHED) {
            loadTask.cancel();
            loadTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only whether action mode was active is saved; onViewCreated uses this flag to start a
        // new mode with actionCallback.
        bundle.putBoolean("actnmd", actionMode != null);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Because the instance is retained, loaded survives a configuration change, so a rebuilt
        // view reuses the adapter's items instead of loading again.
        if (!loaded)
            loadFolders();
        if (bundle != null && bundle.getBoolean("actnmd", false)) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
            AdConfig.onActionModeStarted(getActivity());
        }
    }
}
