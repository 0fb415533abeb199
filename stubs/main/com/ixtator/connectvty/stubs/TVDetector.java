package com.ixtator.connectvty.stubs;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Stand-in for the app's TV detection model: the TV is the bounding box of the bright screen, the
 * pixels whose luminance lies above the midpoint between the image's mean and its brightest pixel.
 */
public class TVDetector {

    /**
     * Null when the brightest pixel is not clearly above the mean or the bright pixels cover less
     * than 1% of the bitmap.
     */
    public static Rect detect(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] lum = new int[w * h];
        bitmap.getPixels(lum, 0, w, 0, 0, w, h);
        long sum = 0;
        int max = 0;
        for (int i = 0; i < lum.length; i++) {
            int p = lum[i];
            lum[i] = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
            sum += lum[i];
            max = Math.max(max, lum[i]);
        }
        int mean = (int) (sum / lum.length);
        if (max - mean < 32) return null;
        int threshold = (mean + max) / 2, count = 0;
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (lum[y * w + x] <= threshold) continue;
                count++;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        if (count * 100L < lum.length) return null;
        return new Rect(left, top, right + 1, bottom + 1);
    }
}
