/*
 * Scaling modes that MatrixManager.applyScaleType turns into view scale factors.
 */
package app.video.scale;

public enum ScaleType
{
    CENTER,
    CENTER_CROP,
    CENTER_INSIDE,
    FIT_CENTER,
    NONE
}
