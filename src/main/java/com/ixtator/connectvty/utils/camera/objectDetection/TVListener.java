/*
 * Callback that receives the rectangle of a TV found in an image.
 */
package com.ixtator.connectvty.utils.camera.objectDetection;

import android.graphics.Rect;

public interface TVListener {
    void onTVFoundListener(Rect rect);
}
