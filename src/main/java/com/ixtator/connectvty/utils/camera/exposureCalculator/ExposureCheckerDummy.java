/*
 * No-op IExposureChecker: every method ignores its arguments, so no frame is analysed and no
 * listener is ever called. It fits anywhere an IExposureChecker is required but no exposure
 * adjustment is wanted.
 */
package com.ixtator.connectvty.utils.camera.exposureCalculator;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.ixtator.connectvty.utils.Function;

import io.fotoapparat.preview.Frame;

import kotlin.ranges.IntRange;

public class ExposureCheckerDummy implements IExposureChecker {

    @Override
    public void setExposureCheckedListener(ExposureCheckedListener listener) {

    }

    @Override
    public void checkExposure(Frame frame, int deviceRotation, Function<Frame, Integer, Bitmap> frameToBitmapFunction, java9.util.function.Function<Bitmap, RectF> tvFinder) {

    }

    @Override public void setExposureCompensationRange(int minExposure, int maxExposure) {}

    @Override public void setExposureCompensationRange(IntRange range) {}

    @Override public void setCurrentExposureCompensation(int currentExposureCompensation) {}

}
