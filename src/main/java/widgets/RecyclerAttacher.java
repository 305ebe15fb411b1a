/*
 * Turns row taps in a RecyclerView into adapter positions: attach registers one instance as the
 * list's child-attach listener, every row attached to the window gets that same instance as its
 * click listener, and onClick looks up the row's position and forwards it to listener, which
 * callers set after attach.
 */
package widgets;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listeners.ClickListener;

/** Gives the rows of a RecyclerView a click that reports the row's position to {@link #listener}. */
public class RecyclerAttacher implements RecyclerView.OnChildAttachStateChangeListener, View.OnClickListener {
    public ClickListener listener;
    private final RecyclerView recyclerView;

    private RecyclerAttacher(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Rows that attach before listener is set still get the click handler; their taps are
        // ignored until listener is assigned.
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    public static RecyclerAttacher attach(RecyclerView recyclerView) {
        return new RecyclerAttacher(recyclerView);
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }

    @Override
    public void onClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        // NO_POSITION comes back for a row that is being removed or not yet bound to current data,
        // so such taps are dropped.
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onItemClick(position);
        }
    }
}
