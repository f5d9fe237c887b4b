package com.yarolegovich.slidingrootnav;

/**
 * Stand-in for SlidingRootNav's SlidingRootNav (the library is not served): the sliding menu as
 * the activity holds it, with the members the app calls.
 */
public interface SlidingRootNav {

    void closeMenu();
}
