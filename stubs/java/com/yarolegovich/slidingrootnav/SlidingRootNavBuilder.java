/*
 * Keeps the sliding menu's settings in public fields, with the drag distance defaulting to 180 dp
 * at the screen's density; unlike the library's builder, this stub has no fluent setters and no
 * inject method that builds the menu.
 */
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.menu.marker.ItemAction;
import app.menu.marker.ItemSelectable;
import app.transform.ViewTransformation;

/**
 * Stand-in for SlidingRootNav's SlidingRootNavBuilder (the library is not served): holds what
 * BrowserActivity sets before it builds the menu layout itself.
 */
public class SlidingRootNavBuilder {

    public Activity activity;
    public ViewGroup contentView;
    public View menuView;
    public int menuLayoutRes;
    public List<ViewTransformation> transformations = new ArrayList<>();
    public List<ItemAction> dragListeners = new ArrayList<>();
    public List<ItemSelectable> dragStateListeners = new ArrayList<>();
    public int dragDistance;
    public Toolbar toolbar;
    public int gravity = Gravity.LEFT;
    public boolean isMenuOpened;
    public boolean isMenuLocked;
    public boolean isContentClickableWhenMenuOpened = true;
    public Bundle savedState;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
        this.dragDistance = dpToPx(180);
    }

    public int dpToPx(int dp) {
        return Math.round(activity.getResources().getDisplayMetrics().density * dp);
    }
}
