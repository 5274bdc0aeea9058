/*
 * Stand-in for the WhorlView spinner library, which no registry here serves: a platform progress
 * spinner shown by start and hidden by stop.
 */
package com.tt.whorlviewlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class WhorlView extends ProgressBar {

    public WhorlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setVisibility(View.VISIBLE);
    }

    public void stop() {
        setVisibility(View.INVISIBLE);
    }
}
