/*
 * Shared interpolator instances for animations, plus lerp, which maps a fraction to a value
 * between two endpoints.
 */
package interpolators;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class Interpolators {

    public static final TimeInterpolator fastOutSlowIn = new FastOutSlowInInterpolator();

    public static final TimeInterpolator fastOutLinearIn = new FastOutLinearInInterpolator();

    public static final TimeInterpolator linearOutSlowIn = new LinearOutSlowInInterpolator();

    public static final TimeInterpolator decelerate = new DecelerateInterpolator();

    /**
     * lerp(10, 20, 0.25) gives 10 + 0.25 * 10 = 12.5; a fraction outside 0 to 1 goes past the
     * endpoints.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        return startValue + (fraction * (endValue - startValue));
    }
}
