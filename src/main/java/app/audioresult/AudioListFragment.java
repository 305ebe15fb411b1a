/*
 * Lists media found under a path passed in the fragment arguments, in a swipe-to-refresh
 * RecyclerView backed by a ListConsumer adapter. loadPath starts a MediaLoadTask for that path and
 * cancels any unfinished task first. Swipe refresh and the "filedel"/"fileren" bus events both
 * route through it. Action mode is driven by the shared ActionModeCallback, which writes
 * actionMode back, and its on/off state survives recreation through the "actnmd" saved-state flag.
 * Pending loads are cancelled and ListConsumer resources released in both onDestroyView and
 * onDestroy.
 */
package app.audioresult;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dormetix.videocutter.audiovideocutter.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import adapters.ListConsumer;
import app.audiolist.BusFragment;
import app.dispatch.CallbackDispatcher;
import app.task.TaskStatus;
import app.media.ui.BackKeyListener;
import app.media.ui.MediaLoadTask;
import config.AdConfig;
import widgets.RecyclerAttacher;

public class AudioListFragment extends BusFragment {
    /**
     * Adapter position to rebind on resume. -1 means none, and onResume skips negative values.
     */
    public int selected=-1;
    public String path;
    public ActionMode actionMode;
    public ListConsumer adapter;
    public RecyclerView recycler;
    public MediaLoadTask task;
    public SwipeRefreshLayout refresher;
    public final ActionModeCallback callback=new ActionModeCallback(this);

    public final void loadPath(String path) {
        // An unfinished task is cancelled before the field is replaced by the new one.
        if(task != null && task.getStatus() != TaskStatus.FINISHED) {
            task.cancel();
        }
        task=new MediaLoadTask(this, 4);
        task.execute(new String[]{path});
    }

    public final void cancelTask() {
        if(task != null && task.getStatus() != TaskStatus.FINISHED) {
            task.cancel();
            task=null;
        }
        if(adapter!=null) {
            // releaseAll is called on the class, not on this adapter. The null check only decides
            // whether it runs.
            ListConsumer.releaseAll();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its adapter and task, across configuration changes, so the
        // adapter built in onCreate is reused by a later onCreateView.
        setRetainInstance(true);
        adapter=new ListConsumer(getContext());
        path=getArguments().getString(AdConfig.EXTRA_PATH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_swipe_recycler, container, false);
        recycler=rootView.findViewById(R.id.rv);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerAttacher recyclerAttacher=RecyclerAttacher.attach(recycler);
        recyclerAttacher.listener=new CallbackDispatcher(this, 12);
        refresher=rootView.findViewById(R.id.swiperefresh);
        refresher.setOnRefreshListener(new RefreshForwarder(this));
        recycler.setAdapter(adapter);
        rootView.setFocusableInTouchMode(true);
        // The root view needs focus to receive key events for the back-key listener set below.
        rootView.requestFocus();
        rootView.setOnKeyListener(new BackKeyListener(this, 2));
        return rootView;
    }

    @Override
    public void onDestroy() {
        cancelTask();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cancelTask();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if(event!=null) {
            // Returns early when AdConfig.canReload rejects the current task, so that bus event
            // starts no new load.
            if(!AdConfig.canReload(task)) return;
            if(event.equals("filedel") || event.equals("fileren")) {
                loadPath(path);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the last selected row. For example, selected = 3 redraws position 3 whenever the
        // fragment resumes.
        if(adapter!=null && selected>=0) adapter.notifyItemChanged(selected);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only whether action mode was on is saved. The checked positions themselves are not
        // stored here.
        outState.putBoolean("actnmd", actionMode!=null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The initial load runs only when loaded is false.
        if(!loaded)loadPath(path);
        // When the saved flag is true, restarts action mode with the same callback and reassigns
        // actionMode, so later saves and onDestroyActionMode see it.
        if(savedInstanceState!=null && savedInstanceState.getBoolean("actnmd", false)) {
            actionMode=((AppCompatActivity) getActivity()).startSupportActionMode(callback);
            AdConfig.onActionModeStarted(getActivity());
        }
    }
}
