package listeners;

/** Receives the adapter position of a tapped RecyclerView row (see widgets.RecyclerAttacher). */
public interface ClickListener {
    void onItemClick(int position);
}
