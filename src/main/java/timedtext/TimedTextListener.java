package timedtext;

import android.os.Binder;

/** CopyService's binder: bound clients get only this handle. */
public class TimedTextListener extends Binder {
    public TimedTextListener() {
    }
}
