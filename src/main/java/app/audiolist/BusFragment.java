package app.audiolist;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.dispatch.Analytics;

public class BusFragment extends Fragment {
    public boolean registered;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Analytics.getInstance().register(this);
    }

    @Override
    public final void onDetach() {
        Analytics.getInstance().unregister(this);
        super.onDetach();
    }
}
