package videoplayer;

/**
 * One entry of the player's horizontal strip menu: the view id the click handler switches on, the
 * title shown when the strip is expanded, and the icon drawable.
 */
public final class MenuItemInfo {
    public final int id;
    public final String title;
    public final int icon;

    public MenuItemInfo(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
