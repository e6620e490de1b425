/*
 * Interface for sticker messages: a URI to display, plus the item and pack names.
 */
package com.peltevio.pointblank.model.messaging;

import android.net.Uri;

public interface StickerMessage {
    Uri getStickerUri();
    String getStickerItem();
    String getStickerPack();
}
