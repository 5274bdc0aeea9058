/*
 * Overlay used below API 18. It is obtained through ViewOverlayBase.get for a view group and
 * forwards view additions and removals to the inherited overlay container.
 */
package transition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

class LegacyOverlay extends ViewOverlayBase implements OverlayImpl {

  LegacyOverlay(Context context, ViewGroup hostView, View requestingView) {
    super(context, hostView, requestingView);
  }

  static LegacyOverlay create(ViewGroup viewGroup) {
    return (LegacyOverlay) ViewOverlayBase.get(viewGroup);
  }

  @Override
  public void addView(View view) {
    overlay.addView(view);
  }

  @Override
  public void removeView(View view) {
    overlay.removeView(view);
  }

}
