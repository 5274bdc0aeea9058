package transition;

import android.view.ViewGroup;

/**
 * Stops or allows layout passes on a view group.
 */
class ViewGroupUtilsImpl {

  static void setSuppressLayout(ViewGroup group, boolean suppress) {
    group.suppressLayout(suppress);
  }

}
