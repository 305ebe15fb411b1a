/*
 * Shows a list of result files in a bottom sheet dialog with a close button. newInstance stores
 * the path in the arguments, and onCreate reads it back. load starts a MediaLoadTask bound to this
 * sheet with no string arguments, cancelling an unfinished one first. It runs on first view
 * creation unless loaded is set, and again on "filedel"/"fileren" events. The sheet is registered
 * on the default EventBus from onAttach to onDetach, and onDestroyView cancels a load still in
 * flight.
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

import app.task.TaskStatus;
import app.media.ui.MediaLoadTask;
import config.AdConfig;
import widgets.RecyclerAttacher;
import app.wrappers.MultiCallbackAdapter;

public class AudioResultSheet extends BottomSheetDialogFragment {
    public String path;
    /**
     * When true, onViewCreated skips the initial load.
     */
    public boolean loaded;
    public MediaLoadTask task;
    public RecyclerView recycler;
    public FileListAdapter adapter;

    public static AudioResultSheet newInstance(String path) {
        AudioResultSheet fragment = new AudioResultSheet();
        Bundle args = new Bundle();
        args.putString(AdConfig.EXTRA_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    public final void load() {
        // Replaces any earlier task, cancelling it first if it is unfinished.
        if(task != null && task.getStatus() != TaskStatus.FINISHED) {
            task.cancel();
        }
        task = new MediaLoadTask(this, 3);
        // Passes an empty array. The task receives the sheet itself through its constructor, not
        // the path.
        task.execute(new String[0]);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pairs with the unregister in onDetach, so events arrive for the whole attached lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter=new FileListAdapter(getContext());
        path=getArguments().getString(AdConfig.EXTRA_PATH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragmnt_vidcut_result, container, false);
        // Kind 0 makes DismissOnClick cast its fragment to AudioResultSheet.
        rootView.findViewById(R.id.close).setOnClickListener(new DismissOnClick(this, 0));
        recycler=rootView.findViewById(R.id.recycler_view_ordr);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        RecyclerAttacher attacher = RecyclerAttacher.attach(recycler);
        attacher.listener=new MultiCallbackAdapter(this, 13);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only an unfinished task is cancelled and nulled. A finished task stays referenced.
        if(task != null && task.getStatus() != TaskStatus.FINISHED) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if(event!=null) {
            if(event.equals("filedel") || event.equals("fileren")) {
                load();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!loaded) load();
    }
}
