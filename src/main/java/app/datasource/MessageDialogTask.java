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
                Context ctx = (Context)context;
                String text = (String)message;
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(title);
                builder.setMessage(text);
                builder.setNegativeButton(R.string.close, new DismissClickListener(1));
                builder.show();
                return;
        }
    }
}
