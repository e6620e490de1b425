/*
 * Base SurfaceView for camera previews: the constructor passes only the context upward, and
 * subclasses must report the preview size.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

public abstract class AbstractCameraPreview extends SurfaceView {

    public AbstractCameraPreview(Context context, Camera camera) {
        super(context);
    }

    public abstract android.hardware.Camera.Size getPreviewSize();
}
