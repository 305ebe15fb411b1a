package app.datasource;

/**
 * The list screen's action mode, closed when a menu action has run.
 */
public interface ActionCallback {
    void finishActionMode();
}
