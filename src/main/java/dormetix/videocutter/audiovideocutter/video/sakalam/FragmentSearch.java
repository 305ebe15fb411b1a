/*
 * Runs media searches for a retained search screen and shows the matches in a RecyclerView backed
 * by a ListConsumer in list mode. On a fresh start onViewCreated runs a SearchMediaTask built with
 * 0 and no arguments. runSearch builds one with 1, passes it the query and cancels any unfinished
 * earlier search. The menu's SearchView gets a SearchQueryListener bound to this fragment, and the
 * filedel and fileren bus messages rerun the stored query. When the view or the fragment is
 * destroyed, cancelTasks stops both tasks and calls ListConsumer.releaseAll.
 */
package dormetix.videocutter.audiovideocutter.video.sakalam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audiolist.BusFragment;
import app.dispatch.CallbackDispatcher;
import app.media.ui.SearchMediaTask;
import app.media.ui.SearchQueryListener;
import app.task.TaskStatus;

import dormetix.videocutter.audiovideocutter.R;

import widgets.RecyclerAttacher;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import config.AdConfig;

import adapters.ListConsumer;

public class FragmentSearch extends BusFragment {
    public String query;
    public ArrayList results;
    public RecyclerView list;
    public SearchMediaTask initTask;
    public SearchMediaTask searchTask;
    public ListConsumer adapter;
    public boolean pending;
    /**
     * -1 means no row is selected; onResume redraws the row at selectedPos only when it is 0 or
     * more.
     */
    public int selectedPos = -1;
    public boolean loading = false;

    public void runSearch(String query) {
        // An unfinished earlier search is cancelled first, so searchTask always refers to the
        // newest one.
        if (searchTask != null && searchTask.getStatus() != TaskStatus.FINISHED) {
            searchTask.cancel();
        }
        searchTask = new SearchMediaTask(this, 1);
        searchTask.execute(query);
    }

    public void cancelTasks() {
        if (initTask != null && initTask.getStatus() != TaskStatus.FINISHED) {
            initTask.cancel();
            initTask = null;
        }
        if (searchTask != null && searchTask.getStatus() != TaskStatus.FINISHED) {
            searchTask.cancel();
            searchTask = null;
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
        setRetainInstance(true);
        setHasOptionsMenu(true);
        results = new ArrayList();
        adapter = new ListConsumer(getContext());
        adapter.listMode = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.acivity_video_search, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        // setIconified(false) opens the search field expanded as soon as the menu is built,
        // instead of showing only the search icon.
        searchView.setIconified(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.fragment_album, viewGroup, false);
        list = (RecyclerView) root.findViewById(R.id.recyclerview);
        root.findViewById(R.id.progressBar).setVisibility(View.GONE);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerAttacher.attach(list)
                .listener = new CallbackDispatcher(this, 4);
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onDestroy() {
        cancelTasks();
        // results is cleared only on the final destroy; onDestroyView leaves it, so a retained
        // instance still has it when its view is rebuilt.
        results = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cancelTasks();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event != null && AdConfig.canReload(initTask)) {
            if (event.equals("filedel")
                    || event.equals("fileren")) {
                // Nothing is rerun until query has been set.
                if (query != null)
                    runSearch(query);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && selectedPos >= 0)
            adapter.notifyItemChanged(selectedPos);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // A null bundle marks the first creation. After a configuration change the retained
        // instance receives a saved bundle, so this initial task is not run again.
        if (bundle == null) {
            if (initTask != null && initTask.getStatus() != TaskStatus.FINISHED) {
                initTask.cancel();
            }
            initTask = new SearchMediaTask(this, 0);
            initTask.execute();
        }
    }
}
