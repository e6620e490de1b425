/*
 * A sticker message from the server. Its body data carries the pack and item names, a default URL
 * and a list of size variants. The URI is parsed from the default URL. Pack and item are read
 * directly from the data. The spannable snippet uses the inactive stickers drawable instead of the
 * photos one.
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

public class StickerNetworkMessage extends AbsNetworkMsg implements StickerMessage {
    /**
     * Body and data are inner, non-static classes, so each instance holds a reference to an
     * enclosing message. Both are Serializable.
     */
    public class StickerBody implements Serializable {
        StickerData data;

        public StickerData getData() {
            return data;
        }
    }

    public class StickerData implements Serializable {
        String pack;
        String item;
        String default_url;
        ArrayList<SizesV2> sizes;

        public String getPack() {
            return pack;
        }

        public String getItem() {
            return item;
        }

        public String getURL() {
            return default_url;
        }

        public ArrayList<SizesV2> getSizes() {
            return sizes;
        }
    }

    StickerBody message;

    /**
     * Returns the raw body so callers can reach the data, including the size list, which has no
     * direct accessor on the message.
     */
    public StickerBody getBody() {
        return message;
    }

    @Override
    public Uri getStickerUri() {
        // Requires message and its data to be non-null. The stickers' item and pack accessors
        // below have the same precondition.
        return Uri.parse(message.getData().getURL());
    }

    @Override
    public String getSnippet() {
        // Returns the "You" text only when the stored user ID equals the sender string. Otherwise
        // it returns "They".
        return PrefManager.getInstance().getMyUserID().equals(getFromUserId()) ? "You sent a sticker." : "They sent a sticker.";
    }

    @Override
    public SpannableStringBuilder getSnippetSpannable() {
        final SpannableStringBuilder snippet;

        // Both branches produce " " with an ImageSpan over indices 0 to 1. Lollipop and later
        // attach it through append. Earlier versions use setSpan with bottom alignment 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            snippet = new SpannableStringBuilder();
            snippet.append(" ", new ImageSpan(PointBlankApplication.getInstance().getApplicationContext(),
                    R.drawable.selector_stickers_inactive),
                    0);
        } else {
            snippet = new SpannableStringBuilder(" ");
            snippet.setSpan(new ImageSpan(PointBlankApplication.getInstance().getApplicationContext(),
                    R.drawable.selector_stickers_inactive, 0),
                    (snippet.length() - 1), snippet.length(),
                    0);
        }
        return snippet;
    }

    @Override
    public String getStickerItem() {
        return message.getData().getItem();
    }

    @Override
    public String getStickerPack() {
        return message.getData().getPack();
    }
}
