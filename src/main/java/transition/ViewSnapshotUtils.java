/*
 * Builds an image copy of a view for transitions. createGhostView maps the view's bounds into the
 * scene root's coordinates, and captureBitmap draws the view through that matrix into a bitmap
 * whose area is capped. The result is an ImageView laid out exactly at those bounds. A detached
 * view is parked in the root's overlay only while it is drawn. mergeAnimators combines two
 * optional animators into one.
 */
package transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class ViewSnapshotUtils {

  private static final boolean hasKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  private static final boolean hasJellyBeanMr2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
  private static final boolean hasPie = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

  /**
   * If either animator is null the other one is returned, so two nulls give null. When both are
   * present they run together in one AnimatorSet.
   */
  static Animator mergeAnimators(Animator animator1, Animator animator2) {
    if (animator1 == null) {
      return animator2;
    } else if (animator2 == null) {
      return animator1;
    } else {
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(animator1, animator2);
      return animatorSet;
    }
  }

  /**
   * 将view绘制为bitmap。若view已分离且根View也已分离，或边界尺寸为0，返回null。
   *
   * @param bounds 在 matrix 的作用下，View 的边界
   * @param root 根View，用于判断状态，并在view分离时作为临时浮层
   */
  private static Bitmap captureBitmap(
      final View view, final Matrix matrix, final RectF bounds, final ViewGroup root) {
    boolean detached;
    boolean rootAttached;
    // Before KitKat attachment is not queried: both flags stay false, and the view is drawn where
    // it is without any overlay moves.
    if (hasKitKat) {
      detached = !view.isAttachedToWindow();
      if (root != null) {
        rootAttached = root.isAttachedToWindow();
      } else {
        rootAttached = false;
      }
    } else {
      detached = false;
      rootAttached = false;
    }

    ViewGroup parent = null;
    int index = 0;
    Bitmap bitmap = null;
    //处于分离状态
    if (hasJellyBeanMr2 && detached) {
      if (!rootAttached) { //根View处于分离状态，直接返回
        return bitmap;
      }

      // The parent and the child index are saved so the view can go back into the same slot.
      // Adding a view to a ViewGroupOverlay first removes it from its current parent.
      parent = (ViewGroup) view.getParent();
      index = parent.indexOfChild(view);

      //暂时移入根View的浮层
      root.getOverlay().add(view);
    }

    int width = Math.round(bounds.width());
    int height = Math.round(bounds.height());

    // A zero-sized width or height leaves the bitmap null, but a parked view is still put back
    // below.
    if (width > 0 && height > 0) {
      //限制在约一百万像素以内
      float scale = Math.min(1f, 1048576f / (width * height));
      width = Math.round(width * scale);
      height = Math.round(height * scale);

      // These steps change the caller's matrix. They move the bounds' top-left corner to the
      // origin and then apply the size reduction, so the drawing starts at 0,0 of the bitmap.
      matrix.postTranslate(-bounds.left, -bounds.top);
      matrix.postScale(scale, scale);

      // On Pie and later the drawing is recorded into a Picture and the bitmap is created from it.
      // Earlier versions draw straight into a software ARGB_8888 bitmap.
      if (hasPie) {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(width, height);
        canvas.concat(matrix);
        view.draw(canvas);
        picture.endRecording();
        bitmap = Bitmap.createBitmap(picture);
      } else {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.concat(matrix);
        view.draw(canvas);
      }
    }

    // Returns the parked view from the overlay to its saved parent and index.
    if (hasJellyBeanMr2 && detached) {
      root.getOverlay().remove(view);
      parent.addView(view, index);
    }

    return bitmap;
  }

  static View createGhostView(
      final ViewGroup sceneRoot,
      final View view,
      final View referView) {
    final Matrix matrix = new Matrix();
    // Starts from the negated scroll offset of referView, then passes the matrix through
    // ViewUtils.transformToGlobal for the view and transformToLocal for the scene root.
    matrix.setTranslate(-referView.getScrollX(), -referView.getScrollY());
    ViewUtils.transformToGlobal(view, matrix);
    ViewUtils.transformToLocal(sceneRoot, matrix);

    RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
    matrix.mapRect(bounds);
    // The mapped bounds are rounded to whole pixels, and these edges become the ghost's layout
    // rectangle.
    int left = Math.round(bounds.left);
    int top = Math.round(bounds.top);
    int right = Math.round(bounds.right);
    int bottom = Math.round(bounds.bottom);

    ImageView ghostView = new ImageView(view.getContext());
    ghostView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    Bitmap bitmap = captureBitmap(view, matrix, bounds, sceneRoot);
    // Without a bitmap the ImageView stays empty but is still measured and placed at the bounds.
    if(bitmap!=null){
      ghostView.setImageBitmap(bitmap);
    }
    // Measures to exactly the rounded size so that layout matches it. CENTER_CROP fills that size
    // with a bitmap that was scaled down.
    ghostView.measure(
        View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
    ghostView.layout(left, top, right, bottom);

    return ghostView;
  }

}
