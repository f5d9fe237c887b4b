/*
 * Holds reusable Rect buffers and scales rectangles with DensityUtils.scaleDimension using the
 * application context. scaleRect writes the four scaled edges of source into target, so passing
 * the same Rect for both scales it in place. getVisibleRect returns the shared visibleRect itself,
 * so callers see any later changes to it.
 */
package app.consent;

import android.content.Context;
import android.graphics.Rect;

import app.internal.base.common.util.DensityUtils;

public class GeometryHelper {

    public final Context appContext;

    public final Rect screenRect;
    public final Rect contentRect;
    public final Rect adRect;
    public final Rect parentRect;
    public final Rect tempRect;
    public final Rect scaledRect;
    public final Rect visibleRect;
    public final Rect oldRect;

    public GeometryHelper(Context context) {
        // The application context keeps this helper from holding on to an Activity.
        this.appContext = context.getApplicationContext();

        screenRect = new Rect();
        contentRect = new Rect();
        adRect = new Rect();
        parentRect = new Rect();
        tempRect = new Rect();
        scaledRect = new Rect();
        visibleRect = new Rect();
        oldRect = new Rect();
    }

    public Rect getVisibleRect() {
        return visibleRect;
    }

    public final void scaleRect(Rect source, Rect target) {
        target.set(
                DensityUtils.scaleDimension(source.left, appContext),
                DensityUtils.scaleDimension(source.top, appContext),
                DensityUtils.scaleDimension(source.right, appContext),
                DensityUtils.scaleDimension(source.bottom, appContext)
        );
    }
}
