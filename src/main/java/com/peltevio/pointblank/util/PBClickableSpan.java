/*
 * Base clickable span whose click and long-click handlers do nothing, left for subclasses to
 * override.
 */
package com.peltevio.pointblank.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

// Clickable span drawn without an underline
public class PBClickableSpan extends ClickableSpan {

    @Override
    public void onClick(View widget) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Skipping super means ClickableSpan's link color isn't applied either.
        ds.setUnderlineText(false);
    }

    public void onLongClick(View v) {

    }
}
