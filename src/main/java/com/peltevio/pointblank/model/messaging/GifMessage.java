/*
 * Interface for messages that can give a URI for their GIF content.
 */
package com.peltevio.pointblank.model.messaging;

import android.net.Uri;

public interface GifMessage {
    Uri getGifUri();
}
