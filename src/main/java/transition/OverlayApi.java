package transition;

import android.graphics.drawable.Drawable;

/**
 * Drawables drawn over a view group.
 */
interface OverlayApi {

  void addDrawable(Drawable drawable);

  void removeDrawable(Drawable drawable);

}
