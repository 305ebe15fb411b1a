package app.datasource;

import android.app.AlertDialog;
import android.content.Context;

import dormetix.videocutter.audiovideocutter.R;

/**
 * Mode 0 needs a Context and a String, or run() throws ClassCastException. (The other mode, a
 * remote-config listener call merged in here, reached by no job, was removed.)
 */
public final class MessageDialogTask implements Runnable {
    public final String title;
    public final int mode;
    public final Object context;
    public final Object message;

    public MessageDialogTask(int mode, String title, Object context, Object message) {
        this.mode = mode;
        this.context = context;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Context c = (Context)context;
                String m = (String)message;
                AlertDialog.Builder b = new AlertDialog.Builder(c);
                b.setTitle(title);
                b.setMessage(m);
                b.setNegativeButton(R.string.close, new DismissClickListener(1));
                b.show();
                return;
        }
    }
}
