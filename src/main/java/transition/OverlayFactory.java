/*
 * Chooses the overlay and layout-suppression implementations by platform level. API 18 and later
 * use ViewGroupOverlayWrapper and ViewGroupUtilsApi18; earlier versions use LegacyOverlay and
 * ViewGroupUtilsImpl.
 */
package transition;

import android.os.Build;
import android.view.ViewGroup;

class OverlayFactory {
  static OverlayImpl getOverlay(ViewGroup sceneRoot) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      return new ViewGroupOverlayWrapper(sceneRoot);
    } else {
      return LegacyOverlay.create(sceneRoot);
    }
  }

  static void setSuppressLayout(ViewGroup sceneRoot, boolean suppress) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      ViewGroupUtilsApi18.setSuppressLayout(sceneRoot, suppress);
    } else {
      ViewGroupUtilsImpl.setSuppressLayout(sceneRoot, suppress);
    }
  }
}
