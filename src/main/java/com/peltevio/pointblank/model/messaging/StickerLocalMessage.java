/*
 * A sticker being sent from this device, built from a Sticker and an initial send state. Its URI,
 * item and pack all come from that sticker, so mSticker must be non-null. Unlike the photo and GIF
 * local messages, its spannable snippet is null.
 */
package com.peltevio.pointblank.model.messaging;

import android.net.Uri;
import android.text.SpannableStringBuilder;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.sticker.Sticker;
import com.peltevio.pointblank.util.Utilities;

public class StickerLocalMessage extends AbsLocalMsg implements StickerMessage {
    private Sticker mSticker;

    public StickerLocalMessage(Sticker sticker, State state) {
        mSticker = sticker;
        setState(state);
    }

    @Override
    public Uri getStickerUri() {
        // The URI points at the sticker's resource ID, converted by Utilities.resIdToUri, rather
        // than at a network URL.
        return Utilities.resIdToUri(mSticker.getResID());
    }

    @Override
    public String getSnippet() {
        return PointBlankApplication.getInstance().getResources().getString(R.string.NAME_has_sent_you_a_sticker);
    }

    @Override
    public SpannableStringBuilder getSnippetSpannable() {
        return null;
    }

    @Override
    public Type getType() {
        return Type.STICKER;
    }

    @Override
    public String getMessageText() {
        return null;
    }

    public Sticker getSticker() {
        return mSticker;
    }

    @Override
    public String getStickerItem() {
        return mSticker.getItem();
    }

    @Override
    public String getStickerPack() {
        return mSticker.getPack();
    }
}
