/*
 * Sets scaleX and scaleY on a TextureView so a video of size videoSize is shown according to a
 * ScaleType. applyScaleType is the entry point: until a positive video size is known, it stores
 * the requested type and a weak reference to the view as pending and returns false. The helpers
 * work relative to the view's own size, since a TextureView stretches its content to fill itself.
 * applyScale then corrects the factors when rotation is 90 or 270 degrees.
 */
package app.video.scale;

import android.graphics.Point;
import android.util.Log;
import android.view.TextureView;

import java.lang.ref.WeakReference;

public class MatrixManager {

    public Point videoSize;
    public int rotation;

    public ScaleType scaleType;
    public Integer pendingRotation;
    public ScaleType pendingScaleType;
    /**
     * Held weakly so a pending request does not keep a detached view in memory.
     */
    public WeakReference<TextureView> pendingView;

    public MatrixManager() {
        videoSize = new Point(0, 0);
        rotation = 0;
        scaleType = ScaleType.FIT_CENTER;
        pendingRotation = null;
        pendingScaleType = null;
        pendingView = new WeakReference<>(null);
    }

    public boolean applyScaleType(TextureView view, ScaleType scaleType) {
        if (!hasSize()) {
            pendingScaleType = scaleType;
            pendingView = new WeakReference<>(view);
            return false;
        }

        // A zero view dimension would divide by zero in the factors below, so no scale is applied.
        if (view.getHeight() == 0 || view.getWidth() == 0) {
            Log.d("MatrixManager",
                    "Unable to apply scale with a view size of (" + view.getWidth() + ", "
                            + view.getHeight() + ")");
            return false;
        }

        this.scaleType = scaleType;
        switch (scaleType) {
            case CENTER:
                scaleToCenter(view);
                break;
            case CENTER_CROP: {
                // View 1000x500 with video 100x100: dx=10, dy=5, largest=10, scale (1, 2), so the
                // video fills the width and its overflow past the height is cropped.
                float dx = (float) view.getWidth() / videoSize.x;
                float dy = (float) view.getHeight() / videoSize.y;
                float largestDimen = Math.max(dx, dy);
                applyScale(view, largestDimen / dx, largestDimen / dy);
                break;
            }
            case CENTER_INSIDE:
                // Smaller video is shown at its own size, and larger video is shrunk to fit, so it
                // is never enlarged.
                if (videoSize.x <= view.getWidth() && videoSize.y <= view.getHeight())
                    scaleToCenter(view);
                else
                    scaleToFit(view);
                break;
            case FIT_CENTER:
                scaleToFit(view);
                break;
            case NONE:
                applyScale(view, 1.0F, 1.0F);
                break;
        }
        return true;
    }

    // Shows the video at its own size, centered in the view
    public void scaleToCenter(TextureView view) {
        // Video 640x360 in a 1280x720 view gives (0.5, 0.5), undoing the stretch to full view
        // size.
        applyScale(view,
                (float) videoSize.x / view.getWidth(),
                (float) videoSize.y / view.getHeight()
        );
    }

    public void applyScale(TextureView videoView, float scaleX, float scaleY) {

        // 90/90=1 and 270/90=3 are odd and count as rotated, while 0 and 180 give even quotients.
        boolean rotated = (rotation / 90) % 2 == 1;

        // a rotation by 90 or 270 degrees swaps the axes of the view
        if (rotated) {
            float tempY = scaleX;
            float tempX = scaleY;
            // After the swap, each factor is corrected by the view's aspect ratio because the
            // rotated content lies across the other axis.
            scaleX = tempX * videoView.getHeight() / videoView.getWidth();
            scaleY = tempY * videoView.getWidth() / videoView.getHeight();
        }

        videoView.setScaleX(scaleX);
        videoView.setScaleY(scaleY);
    }

    public boolean hasSize() {
        // Both dimensions must be positive, since the scale helpers divide by them.
        return videoSize.x > 0 && videoSize.y > 0;
    }

    public void scaleToFit(TextureView view) {
        float dx = (float) view.getWidth() / videoSize.x;
        float dy = (float) view.getHeight() / videoSize.y;
        // View 1000x500 with video 100x100: dx=10, dy=5, smallest=5, scale (0.5, 1), so a 500x500
        // picture is centered with bars left and right.
        float smallestDimen = Math.min(dx, dy);
        float scaleX = smallestDimen / dx;
        float scaleY = smallestDimen / dy;
        applyScale(view, scaleX, scaleY);
    }
}
