/*
 * Adds view insertion and removal to the OverlayApi operations.
 */
package transition;

import android.view.View;

interface OverlayImpl extends OverlayApi {

  void addView(View view);

  void removeView(View view);

}
