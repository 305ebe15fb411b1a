/*
 * Lists the videos of one folder in a RecyclerView backed by a ListConsumer in list mode; the
 * folder path arrives in the folpath argument. startLoad runs a VideoDetailsLoadTask on that path
 * and cancels any unfinished earlier one. It is called when a view is created and nothing has
 * loaded yet, after each sort choice is saved through SortPrefs, and on the filedel and fileren
 * bus messages. The instance is retained, and cancelLoad runs on view teardown and on final
 * destroy. Whether action mode was active is saved under actnmd and restarted in onViewCreated.
 */
package dormetix.videocutter.audiovideocutter.video.sakalam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audiolist.BusFragment;
import app.media.ui.BackKeyListener;
import app.media.ui.VideoActionModeCallback;
import app.media.ui.VideoDetailsLoadTask;
import prefs.SortPrefs;
import app.task.TaskStatus;
import app.wrappers.MultiCallbackAdapter;

import dormetix.videocutter.audiovideocutter.R;

import widgets.RecyclerAttacher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import config.AdConfig;

import app.storage.AppDirs;

import adapters.ListConsumer;

public class FragmentVideoDetails extends BusFragment {
    public RecyclerView list;
    public ProgressBar progressBar;
    public ActionMode actionMode;
    public VideoDetailsLoadTask loadTask;
    public ListConsumer adapter;
    public final int selectedPos = -1;
    public int sortType;
    public String folderPath;
    public final VideoActionModeCallback actionCallback = new VideoActionModeCallback(this);

    public void startLoad(String path) {
        // An unfinished earlier load is cancelled first, so loadTask always refers to the newest
        // one.
        if (loadTask != null && loadTask.getStatus() != TaskStatus.FINISHED) {
            loadTask.cancel();
        }
        loadTask = new VideoDetailsLoadTask(this);
        loadTask.execute(path);
    }

    public void cancelLoad() {
        if (loadTask != null && loadTask.getStatus() != TaskStatus.FINISHED) {
            loadTask.cancel();
            loadTask = null;
        }
        if (adapter != null) {
            // releaseAll is static, so it goes through the class; it is only called once this
            // fragment has built an adapter.
            ListConsumer.releaseAll();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps adapter, loadTask and loaded across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        adapter = new ListConsumer(getContext());
        adapter.listMode = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.video_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.fragment_album, viewGroup, false);
        list = root.findViewById(R.id.recyclerview);
        progressBar = root.findViewById(R.id.progressBar);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerAttacher.attach(list)
                .listener = new MultiCallbackAdapter(this, 4);
        list.setAdapter(adapter);
        // folderPath is read here, before onViewCreated passes it to startLoad. A missing folpath
        // key leaves it null, and the task then receives a null path.
        folderPath = getArguments().getString("folpath");
        // getArguments() must return a bundle or this throws; a missing EXTRA_MODE key yields 0.
        sortType = getArguments().getInt(AppDirs.EXTRA_MODE);
        // The root takes focus because a view's key listener only receives keys while focused,
        // which lets BackKeyListener see the back key.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new BackKeyListener(this, 1));
        return root;
    }

    @Override
    public void onDestroy() {
        // Covers a load still running when the retained instance is finally destroyed;
        // onDestroyView already handles each view teardown.
        cancelLoad();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cancelLoad();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event != null && AdConfig.canReload(loadTask)) {
            if (event.equals("filedel")
                    || event.equals("fileren")) {
                // folderPath lives in the retained instance, so the same folder is reloaded.
                startLoad(folderPath);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_date:
                // Each sort item stores its choice before startLoad, so the order is already saved
                // when the new load begins.
                SortPrefs.saveSortOrder(getActivity(), 108, 5);
                startLoad(folderPath);
                return true;
            case R.id.action_location:
                SortPrefs.saveSortOrder(getActivity(), 112, 5);
                startLoad(folderPath);
                return true;
            case R.id.action_name:
                SortPrefs.saveSortOrder(getActivity(), 106, 5);
                startLoad(folderPath);
                return true;
            case R.id.action_size:
                SortPrefs.saveSortOrder(getActivity(), 110, 5);
                startLoad(folderPath);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && selectedPos >= 0)
            adapter.notifyItemChanged(selectedPos);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only whether action mode was active is saved; onViewCreated uses it to start a new mode
        // with actionCallback.
        bundle.putBoolean("actnmd", actionMode != null);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Because loaded survives in the retained instance, a rebuilt view keeps the existing
        // items instead of loading again.
        if (!loaded)
            startLoad(folderPath);
        if (bundle != null && bundle.getBoolean("actnmd", false)) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
            AdConfig.onActionModeStarted(getActivity());
        }
    }
}
