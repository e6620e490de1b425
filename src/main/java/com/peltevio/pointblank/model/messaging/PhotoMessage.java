/*
 * Interface for messages that can give a URI for their photo content.
 */
package com.peltevio.pointblank.model.messaging;

import android.net.Uri;

public interface PhotoMessage {
    Uri getPhotoURI();
}
