/*
 * Covers the shared helpers. The interpolation curves and lerp are checked at fixed points. An
 * anonymous DefaultModule is called through both of its interfaces. LegacyOverlay reuses one
 * overlay view per root, layout suppression is switched on, and ViewSnapshotUtils makes an
 * ImageView ghost of a laid-out view while the view stays in its parent.
 */
package transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import interpolators.Interpolators;
import modules.DefaultModule;
import modules.EnabledModule;
import modules.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 8: the shared curves and lerp, the default module, and the transition helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPiecesTest {

    @Test
    public void interpolatorsAndModules() {
        assertEquals(0f, Interpolators.fastOutSlowIn.getInterpolation(0f), 0.001f);
        assertEquals(1f, Interpolators.fastOutLinearIn.getInterpolation(1f), 0.001f);
        // the curves differ in the middle: slow in is behind fast in
        assertTrue(Interpolators.fastOutLinearIn.getInterpolation(0.5f) < Interpolators.linearOutSlowIn.getInterpolation(0.5f));
        // lerp gives a + (b − a) × t: 10 + 10 × 0.25 = 12.5, and t = 1.5 gives 25, so t is not
        // clamped to 0..1.
        assertEquals(12.5f, Interpolators.lerp(10, 20, 0.25f), 0f);
        assertEquals(25f, Interpolators.lerp(10, 20, 1.5f), 0f);

        final boolean[] called = {false};
        // Only the two-argument initialize is overridden. Both calls below must leave the module
        // usable, and at least one must reach the override.
        DefaultModule module = new DefaultModule() {
            @Override
            public void initialize(android.content.Context context, loader.LoaderBuilder options) {
                called[0] = true;
            }
        };
        assertTrue(module.isEnabled());
        ((Module) module).initialize(RuntimeEnvironment.getApplication(), null, null);
        ((EnabledModule) module).initialize(RuntimeEnvironment.getApplication(), null);
        assertTrue(called[0]);
    }

    @Test
    public void overlaysSnapshotsAndLayoutSuppression() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        LegacyOverlay overlay = LegacyOverlay.create(root);
        // A second create on the same root returns the same overlay, whose view sits directly
        // under the root.
        assertSame(overlay, LegacyOverlay.create(root));
        View view = new View(root.getContext());
        overlay.addView(view);
        assertSame(overlay.overlay, view.getParent());
        assertSame(root, overlay.overlay.getParent());
        ColorDrawable drawable = new ColorDrawable();
        overlay.addDrawable(drawable);
        // A drawable added to the overlay gets the overlay view as its callback, so it invalidates
        // that view.
        assertSame(overlay.overlay, drawable.getCallback());

        OverlayFactory.setSuppressLayout(root, true);
        assertTrue(root.isLayoutSuppressed());

        // a view whose parent is not on screen is drawn in the attached root's overlay, then put back
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);
        FrameLayout holder = new FrameLayout(root.getContext());
        View content = new View(root.getContext());
        // The filler child puts content at index 1, which is checked after the ghost is made to
        // show that content stayed in place.
        holder.addView(new View(root.getContext()));
        holder.addView(content);
        // Laying out to 40 × 30 gives the ghost's width of 40 and a bitmap to draw.
        content.layout(0, 0, 40, 30);
        ImageView ghost = (ImageView) ViewSnapshotUtils.createGhostView(root, content, root);
        assertEquals(40, ghost.getWidth());
        assertNotNull(((BitmapDrawable) ghost.getDrawable()).getBitmap());
        assertSame(content, holder.getChildAt(1));
    }
}
