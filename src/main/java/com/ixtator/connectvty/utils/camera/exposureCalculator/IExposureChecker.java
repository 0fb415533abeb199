/*
 * Contract shared by the exposure checkers: set a listener, a compensation range and the current
 * compensation, then feed camera frames to checkExposure.
 */
package com.ixtator.connectvty.utils.camera.exposureCalculator;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.ixtator.connectvty.utils.Function;

import io.fotoapparat.preview.Frame;

import kotlin.ranges.IntRange;

public interface IExposureChecker {

    void setExposureCheckedListener(ExposureCheckedListener listener);

    /**
     * Analysing implementations convert the frame with deviceRotation and locate the TV with
     * tvFinder; a null rectangle means no TV.
     */
    void checkExposure(Frame frame, int deviceRotation, Function<Frame, Integer, Bitmap> frameToBitmapFunction, java9.util.function.Function<Bitmap, RectF> tvFinder);

    void setExposureCompensationRange(int minExposure, int maxExposure);

    void setExposureCompensationRange(IntRange range);

    void setCurrentExposureCompensation(int currentExposureCompensation);
}
