package app.datasource;

import android.app.AlertDialog;
import android.content.Context;

import dormetix.videocutter.audiovideocutter.R;

import com.google.android.gms.common.util.BiConsumer;

/**
 * What context and message hold depends on mode. Mode 0 needs a Context and a String; any other
 * mode needs a BiConsumer and a q1.f. Otherwise run() throws ClassCastException.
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

            default:
                BiConsumer event = (BiConsumer)context;
                q1.f value = (q1.f)message;
                // title is passed to the consumer as its first argument.
                event.accept(title, value);
        }
    }
}
