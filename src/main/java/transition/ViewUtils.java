package transition;

import android.graphics.Matrix;
import android.view.View;

/**
 * Maps a matrix between a view's own coordinates and the screen's.
 */
class ViewUtils {

  static void transformToGlobal(View view, Matrix matrix) {
    view.transformMatrixToGlobal(matrix);
  }

  static void transformToLocal(View view, Matrix matrix) {
    view.transformMatrixToLocal(matrix);
  }

}
