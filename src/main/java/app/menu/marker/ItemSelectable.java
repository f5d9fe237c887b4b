package app.menu.marker;

/**
 *
 *
 * Tag interface.
 *
 *
 *
 * */
public interface ItemSelectable {
    // marker
}
