/*
 * The four menu operations that toggle and click handling need, independent of the menu widget.
 */
package app.ui.menu;

/**
 * The sliding menu as the drawer-toggle adapter and the hidden-menu click consumer see it.
 */
public interface MenuAdaptee {

    void openMenu();

    void closeMenu();

    boolean isMenuLocked();

    boolean isMenuClosed();
}
