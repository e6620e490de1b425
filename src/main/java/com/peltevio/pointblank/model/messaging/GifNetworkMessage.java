/*
 * A GIF message from the server. The nested body and data hold a default URL and a list of size
 * variants, and the GIF URI is parsed from that URL. The snippet text depends on whether the
 * sender matches the stored user ID.
 */
package com.peltevio.pointblank.model.messaging;

import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.media.SizesV2;

import java.io.Serializable;
import java.util.ArrayList;

public class GifNetworkMessage extends AbsNetworkMsg implements GifMessage {

    /**
     * Body and data are inner, non-static classes, so each instance holds a reference to an
     * enclosing message. Both are Serializable.
     */
    public class GifBody implements Serializable {
        GifData data;

        public GifData getData() {
            return data;
        }
    }

    public class GifData implements Serializable {
        String default_url;
        ArrayList<SizesV2> sizes;

        String getURL() {
            return default_url;
        }
    }

    GifBody message;

    @Override
    public Uri getGifUri() {
        // Requires message and its data to be non-null. Uri.parse does not validate, so a
        // malformed URL still gives a Uri object.
        return Uri.parse(message.getData().getURL());
    }

    @Override
    public String getSnippet() {
        // Returns the "You" text only when the stored user ID equals the sender string. Otherwise
        // it returns "They".
        return PrefManager.getInstance().getMyUserID().equals(getFromUserId()) ? "You sent a gif." : "They sent a gif.";
    }

    @Override
    public SpannableStringBuilder getSnippetSpannable() {
        final SpannableStringBuilder snippet;

        // On Lollipop and later, append attaches the image span to a single space in one call.
        // Earlier versions set the span over indices 0 to 1 of " ". Both branches produce the same
        // one-character snippet with the inactive photos drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            snippet = new SpannableStringBuilder();
            snippet.append(" ", new ImageSpan(PointBlankApplication.getInstance().getApplicationContext(),
                    R.drawable.selector_photos_inactive),
                    0);
        } else {
            snippet = new SpannableStringBuilder(" ");
            snippet.setSpan(new ImageSpan(PointBlankApplication.getInstance().getApplicationContext(),
                    R.drawable.selector_photos_inactive, 0),
                    (snippet.length() - 1), snippet.length(),
                    0);
        }
        return snippet;
    }
}
