package app.menu.marker;

/**
 *
 *
 * Told how far the menu is open (0 closed, 1 open) while it moves.
 *
 *
 * */
public interface ItemAction {
    void onDrag(float progress);
}
