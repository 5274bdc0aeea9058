/*
 * Adapts a scene root's framework ViewGroupOverlay to OverlayImpl, mapping each drawable and view
 * call to the overlay's add or remove.
 */
package transition;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

class ViewGroupOverlayWrapper implements OverlayImpl {
  private final ViewGroupOverlay overlay;

  ViewGroupOverlayWrapper(ViewGroup sceneRoot) {
    // The overlay is fetched once, so every later call acts on this root's overlay.
    overlay = sceneRoot.getOverlay();
  }

  @Override
  public void addDrawable(Drawable drawable) {
    overlay.add(drawable);
  }

  @Override
  public void addView(View view) {
    overlay.add(view);
  }

  @Override
  public void removeDrawable(Drawable drawable) {
    overlay.remove(drawable);
  }

  @Override
  public void removeView(View view) {
    overlay.remove(view);
  }

}
