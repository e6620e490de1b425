/*
 * Interface for messages that can give a URI for their video content.
 */
package com.peltevio.pointblank.model.messaging;

import android.net.Uri;

public interface VideoMessage {
    Uri getVideoURI();
}
