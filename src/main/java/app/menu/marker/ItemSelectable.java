package app.menu.marker;

/**
 *
 *
 * Told when the menu starts to move and where it settles.
 *
 *
 *
 * */
public interface ItemSelectable {
    void onDragStart();

    void onDragEnd(boolean isMenuOpened);
}
