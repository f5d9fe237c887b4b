/*
 * Carries the GalleryFragment that GalleryLoader's posted task reads back through owner.
 */
package app.gallery;

public class GalleryCallbackImpl implements GalleryLoader.GalleryCallback {
  public final GalleryFragment owner;

  public GalleryCallbackImpl(GalleryFragment owner) {
    this.owner = owner;
  }
}
