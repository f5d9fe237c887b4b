package app.menu.marker;

/**
 *
 *
 * Tag interface.
 *
 *
 * */
public interface ItemAction {
    // marker
}
