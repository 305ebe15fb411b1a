/*
 * Bottom sheet listing the app's output directory with a ListConsumer adapter. loadPath starts a
 * MediaLoadTask for the directory path, cancelling any unfinished one first. It runs on first view
 * creation unless loaded is set, and again on "filedel"/"fileren" bus events that
 * AdConfig.canReload allows. The sheet listens on the default EventBus from onAttach to onDetach.
 * cancelTask runs in both onDestroyView and onDestroy to stop a pending load and release
 * ListConsumer resources.
 */
package app.audioresult;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dormetix.videocutter.audiovideocutter.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import adapters.ListConsumer;
import app.dispatch.CallbackDispatcher;
import app.storage.AppDirs;
import app.task.TaskStatus;
import app.media.ui.MediaLoadTask;
import config.AdConfig;
import widgets.RecyclerAttacher;

public class FileResultSheet extends BottomSheetDialogFragment {
    public String path;
    /**
     * When true, onViewCreated skips the initial load.
     */
    public boolean loaded;
    public MediaLoadTask task;
    public RecyclerView recycler;
    public ListConsumer adapter;

    public final void loadPath(String path) {
        if(task != null && task.getStatus() != TaskStatus.FINISHED) {
            task.cancel();
        }
        // Unlike AudioResultSheet's load, the path is passed to the task as its single string
        // argument.
        task=new MediaLoadTask(this, 5);
        task.execute(new String[]{path});
    }

    public final void cancelTask() {
        if(task != null && task.getStatus() != TaskStatus.FINISHED) {
            task.cancel();
            // Only an unfinished task is nulled, so a finished one stays referenced and is what
            // canReload later receives.
            task=null;
        }
        if(null!=adapter) {
            ListConsumer.releaseAll();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter=new ListConsumer(getContext());
        // The path comes from the output directory rather than the fragment arguments, so this
        // sheet reads no arguments.
        path=AppDirs.getOutputDir().getAbsolutePath();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragmnt_vidcut_result, container, false);
        // Kind 1 makes DismissOnClick cast its fragment to FileResultSheet.
        rootView.findViewById(R.id.close).setOnClickListener(new DismissOnClick(this, 1));
        recycler=rootView.findViewById(R.id.recycler_view_ordr);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerAttacher recyclerAttacher=RecyclerAttacher.attach(recycler);
        recyclerAttacher.listener=new CallbackDispatcher(this, 13);
        recycler.setAdapter(adapter);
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

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if(event!=null) {
            // A bus event is ignored when canReload rejects the current task.
            if(!AdConfig.canReload(task)) return;
            if(event.equals("filedel") || event.equals("fileren")) {
                loadPath(path);
            }
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!loaded) loadPath(path);
    }
}
