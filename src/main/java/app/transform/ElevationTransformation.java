/*
 * Sets a view's elevation to factor times a fixed target, so factor 0 gives 0 and factor 1 gives
 * the full elevation.
 */
package app.transform;

import android.os.Build;
import android.view.View;

public class ElevationTransformation implements ViewTransformation {

    public final float elevation;

    public ElevationTransformation(float elevation) {
        this.elevation = elevation;
    }

    @Override
    public void apply(float factor, View view) {
        // View.setElevation exists only from Lollipop on, so older devices are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // lerp over from 0 to elevation
            float to_elevation = 0 + (elevation - 0) * factor;
            view.setElevation(to_elevation);
        }
    }
}
