/*
 * Holds one shared, non-cancelable dialog with a spinner tinted in the primary color, so any
 * screen can show it and any callback can hide it without holding a reference. The dialog is built
 * on the first show after a hide and keeps that show's context until hide dismisses it.
 */
package dj.song.mixer.dj_name_mixer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

public class LoadingDialog {

    private static Dialog loadingDialog;

    public static void show(Context context) {
        // A show while a dialog is already held reuses it, even when called from another screen.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(context, R.style.TransDialog);
            ProgressBar progressBar = new ProgressBar(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            loadingDialog.addContentView(progressBar, layoutParams);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public static void hide() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Dropping the reference makes the next show build a fresh dialog with its caller's
            // context.
            loadingDialog = null;
        }
    }

}
