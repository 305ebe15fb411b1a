/*
 * Lists result files in a swipe-to-refresh RecyclerView backed by FileListAdapter, reading its
 * path from the fragment arguments. load starts a MediaLoadTask bound to this fragment with no
 * string arguments, after cancelling an unfinished one. It runs on first view creation, on swipe
 * refresh through RefreshListener, and on "filedel"/"fileren" bus events. Unlike the sheets above,
 * those events reload without any AdConfig.canReload check. onDestroyView cancels a load that is
 * still running.
 */
package app.audioresult;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dormetix.videocutter.audiovideocutter.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.audiolist.BusFragment;
import app.task.TaskStatus;
import app.media.ui.MediaLoadTask;
import config.AdConfig;
import widgets.RecyclerAttacher;
import app.wrappers.MultiCallbackAdapter;

public class SimpleListFragment extends BusFragment {
    public String path;
    public MediaLoadTask task;
    public RecyclerView recycler;
    public FileListAdapter adapter;
    public SwipeRefreshLayout refresher;

    public final void load() {
        // An unfinished task is cancelled before the field is replaced.
        if(task != null && task.getStatus() != TaskStatus.FINISHED) {
            task.cancel();
        }
        task=new MediaLoadTask(this, 6);
        task.execute(new String[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter=new FileListAdapter(getContext());
        // path is read here, but load passes no string arguments to the task.
        path=getArguments().getString(AdConfig.EXTRA_PATH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_swipe_recycler, container, false);
        recycler=rootView.findViewById(R.id.rv);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        RecyclerAttacher recyclerAttacher=RecyclerAttacher.attach(recycler);
        recyclerAttacher.listener=new MultiCallbackAdapter(this, 15);
        refresher=rootView.findViewById(R.id.swiperefresh);
        refresher.setOnRefreshListener(new RefreshListener(this));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only an unfinished task is cancelled and nulled, so a finished task stays referenced.
        if(task != null && task.getStatus() != TaskStatus.FINISHED) {
            task.cancel();
            task=null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if(event!=null) {
            // Unlike AudioListFragment, no canReload check comes before this reload.
            if(event.equals("filedel") || event.equals("fileren")) {
                load();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs only when loaded is false.
        if(!loaded)load();
    }
}
