/*
 * Scales a view evenly from 1 toward a target on both axes. With scale 0.8 and factor 0.5, it sets
 * 1 + (0.8 - 1) * 0.5 = 0.9.
 */
package app.transform;

import android.view.View;

public class ScaleTransformation implements ViewTransformation {

    public final float scale;

    public ScaleTransformation(float scale) {
        this.scale = scale;
    }

    @Override
    public void apply(float factor, View view) {
        // lerp over from 1 to some scale value.
        float to_scale = 1 + (scale - 1) * factor;
        view.setScaleX(to_scale);
        view.setScaleY(to_scale);
    }

}
