/*
 * Base fragment that stays subscribed to the default EventBus from attach to detach. It registers
 * after super.onAttach and unregisters before super.onDetach, so subclasses receive events only
 * while attached.
 */
package app.audiolist;

import android.content.Context;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

public class BusFragment extends Fragment {
    public boolean loaded;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
