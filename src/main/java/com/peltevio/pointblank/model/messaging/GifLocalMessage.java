/*
 * A GIF being sent from this device, identified by a local URI and an initial send state set in
 * the constructor. Its preview snippet is the localized message string. Its spannable snippet is a
 * single space covered by an image span, built differently depending on the platform level.
 */
package com.peltevio.pointblank.model.messaging;

import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;

public class GifLocalMessage extends AbsLocalMsg implements GifMessage {
    Uri mUri;

    public GifLocalMessage(Uri path, State state) {
        mUri = path;
        setState(state);
    }

    @Override
    public Uri getGifUri() {
        return mUri;
    }

    @Override
    public String getSnippet() {
        return PointBlankApplication.getInstance().getResources().getString(R.string.NAME_has_sent_you_a_message);
    }

    @Override
    public SpannableStringBuilder getSnippetSpannable() {
        final SpannableStringBuilder snippet;

        // On Lollipop and later, append attaches the span in one call. Both branches yield the
        // text " " with an ImageSpan over indices 0 to 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            snippet = new SpannableStringBuilder();
            snippet.append(" ", new ImageSpan(PointBlankApplication.getInstance().getApplicationContext(),
                    R.drawable.selector_photos_inactive),
                    0);
        } else {
            snippet = new SpannableStringBuilder(" ");
            // The range runs from length minus one to length, which for the one space is 0 to 1.
            // The last ImageSpan argument, 0, is the bottom alignment value.
            snippet.setSpan(new ImageSpan(PointBlankApplication.getInstance().getApplicationContext(),
                    R.drawable.selector_photos_inactive, 0),
                    (snippet.length() - 1), snippet.length(),
                    0);
        }

        return snippet;
    }

    @Override
    public Type getType() {
        return Type.GIF;
    }

    @Override
    public String getMessageText() {
        return null;
    }
}
