package app.transform;

import android.view.View;

/**
 *
 *
 *
 * Abstraction over which a view can perform transformation.
 *
 *
 *
 * */
public interface ViewTransformation {

    /**
     *
     *
     * Apply a transformation to given view with intermediate factor
     *
     *
     * */
    void apply(float factor, View view);

}
