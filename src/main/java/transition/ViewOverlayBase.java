package transition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * An overlay built from views: a group laid over the host as its last child, which draws the added
 * drawables above the added views.
 */
class ViewOverlayBase {

  protected OverlayViewGroup overlay;

  ViewOverlayBase(Context context, ViewGroup hostView, View requestingView) {
    overlay = new OverlayViewGroup(context, this);
  }

  /**
   * The host's overlay, created and added to the host on the first call.
   */
  static ViewOverlayBase get(ViewGroup hostView) {
    for (int i = 0; i < hostView.getChildCount(); i++) {
      View child = hostView.getChildAt(i);
      if (child instanceof OverlayViewGroup) {
        return ((OverlayViewGroup) child).owner;
      }
    }
    LegacyOverlay legacyOverlay = new LegacyOverlay(hostView.getContext(), hostView, hostView);
    hostView.addView(legacyOverlay.overlay,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return legacyOverlay;
  }

  public void addDrawable(Drawable drawable) {
    overlay.drawables.add(drawable);
    drawable.setCallback(overlay);
    overlay.invalidate();
  }

  public void removeDrawable(Drawable drawable) {
    overlay.drawables.remove(drawable);
    drawable.setCallback(null);
    overlay.invalidate();
  }

  static class OverlayViewGroup extends ViewGroup {
    final ViewOverlayBase owner;
    final ArrayList<Drawable> drawables = new ArrayList<>();

    OverlayViewGroup(Context context, ViewOverlayBase owner) {
      super(context);
      this.owner = owner;
      setWillNotDraw(false);
    }

    /**
     * Added views keep the bounds they were laid out with.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      for (Drawable drawable : drawables) {
        drawable.draw(canvas);
      }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
      return super.verifyDrawable(who) || drawables.contains(who);
    }
  }
}
