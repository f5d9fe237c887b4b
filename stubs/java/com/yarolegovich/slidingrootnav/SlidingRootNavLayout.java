package com.yarolegovich.slidingrootnav;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.menu.marker.ItemAction;
import app.menu.marker.ItemSelectable;
import app.transform.ViewTransformation;
import app.ui.menu.MenuAdaptee;

/**
 * Stand-in for SlidingRootNav's SlidingRootNavLayout (the library is not served): holds the menu
 * under the app's root view and opens or closes it by sliding the root view aside and applying
 * the root transformation, telling the drag listeners as it goes.
 */
public class SlidingRootNavLayout extends FrameLayout implements SlidingRootNav, MenuAdaptee {

    private static final long ANIMATION_MS = 250;

    private final List<ItemAction> dragListeners = new ArrayList<>();
    private final List<ItemSelectable> dragStateListeners = new ArrayList<>();
    private ViewTransformation rootTransformation;
    private View rootView;
    private int maxDragDistance;
    private int gravity = Gravity.LEFT;
    private boolean contentClickableWhenMenuOpened = true;
    private boolean menuLocked;
    private float dragProgress;
    private ValueAnimator animator;

    public SlidingRootNavLayout(Context context) {
        super(context);
    }

    public void setRootTransformation(ViewTransformation transformation) {
        this.rootTransformation = transformation;
    }

    public void setMaxDragDistance(int maxDragDistance) {
        this.maxDragDistance = maxDragDistance;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void setContentClickableWhenMenuOpened(boolean clickable) {
        this.contentClickableWhenMenuOpened = clickable;
    }

    public void addDragListener(ItemAction listener) {
        dragListeners.add(listener);
    }

    public void addDragStateListener(ItemSelectable listener) {
        dragStateListeners.add(listener);
    }

    public void setMenuLocked(boolean locked) {
        this.menuLocked = locked;
    }

    @Override
    public boolean isMenuLocked() {
        return menuLocked;
    }

    @Override
    public boolean isMenuClosed() {
        return dragProgress == 0f;
    }

    @Override
    public void openMenu() {
        openMenu(true);
    }

    @Override
    public void closeMenu() {
        closeMenu(true);
    }

    public void openMenu(boolean animated) {
        moveTo(1f, animated);
    }

    public void closeMenu(boolean animated) {
        moveTo(0f, animated);
    }

    /**
     * The menu moves only through openMenu and closeMenu; no finger drag is tracked, unlike
     * SlidingRootNav, which also follows swipes on the content.
     */
    private void moveTo(final float target, boolean animated) {
        if (animator != null) {
            animator.cancel();
        }
        for (ItemSelectable listener : dragStateListeners) {
            listener.onDragStart();
        }
        if (!animated) {
            setProgress(target);
            endMove();
            return;
        }
        animator = ValueAnimator.ofFloat(dragProgress, target).setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() >= 1f) {
                    endMove();
                }
            }
        });
        animator.start();
    }

    private void endMove() {
        animator = null;
        for (ItemSelectable listener : dragStateListeners) {
            listener.onDragEnd(dragProgress == 1f);
        }
    }

    private void setProgress(float progress) {
        dragProgress = progress;
        if (rootView != null) {
            int direction = gravity == Gravity.RIGHT ? -1 : 1;
            rootView.setTranslationX(direction * maxDragDistance * progress);
            if (rootTransformation != null) {
                rootTransformation.apply(progress, rootView);
            }
        }
        for (ItemAction listener : dragListeners) {
            listener.onDrag(progress);
        }
    }

    // With the menu open and the content not clickable, a touch on the content closes the menu.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !contentClickableWhenMenuOpened && !isMenuClosed() && isOnRootView(event)
                || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!contentClickableWhenMenuOpened && !isMenuClosed() && isOnRootView(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                closeMenu();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnRootView(MotionEvent event) {
        if (rootView == null) {
            return false;
        }
        float left = rootView.getX() + rootView.getWidth() * (1 - rootView.getScaleX()) / 2;
        float right = left + rootView.getWidth() * rootView.getScaleX();
        return event.getX() >= left && event.getX() <= right;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putBoolean("opened", dragProgress == 1f);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        setProgress(bundle.getBoolean("opened") ? 1f : 0f);
    }
}
