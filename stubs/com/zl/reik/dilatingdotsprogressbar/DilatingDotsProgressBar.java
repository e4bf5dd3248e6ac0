/* Stand-in for the DilatingDotsProgressBar library (not served here): a plain view that shows and
 * hides, without the animated dots. */
package com.zl.reik.dilatingdotsprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DilatingDotsProgressBar extends View {
    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showNow() {
        setVisibility(VISIBLE);
    }

    public void hideNow() {
        setVisibility(GONE);
    }
}
