package timeline;

/**
 * Listener of VideoTimelinePlayViewZoom: the trim handles, the play position and the drags.
 */
public interface ResultListener {
    void onStartChanged(float startFraction);

    void onEndChanged(float endFraction);

    void onPositionChanged(float position);

    void onDragStarted(int dragMode);

    void onDragEnded(float position, int dragMode);
}
