/*
 * Measures how bright a detected TV region is in camera frames and proposes a new exposure
 * compensation from it. checkExposure returns early while no range is set or while the last
 * accepted call was less than EXPOSURE_MIN_DELAY ago. Otherwise it hands the work to the shared
 * single-thread executor, which drops it if a check is still running. The task converts the frame,
 * finds the TV rectangle, builds a RenderScript luminance histogram of the crop, averages it, asks
 * NewExposureSelector for a value, clamps it to the range and offers it to the listener if it
 * changed. The stored compensation changes only when the listener's Completable completes.
 */
package com.ixtator.connectvty.utils.camera.exposureCalculator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.RenderScript;
import android.util.TimingLogger;

import com.ixtator.connectvty.utils.Constants;
import com.ixtator.connectvty.utils.Function;
import com.ixtator.connectvty.utils.camera.GeneralImageUtils;

import io.fotoapparat.preview.Frame;

import java.util.Arrays;

import kotlin.ranges.IntRange;

import timber.log.Timber;

public class ExposureCheckerRSOnlyTV implements IExposureChecker {

    /**
     * Created once per checker and reused for every histogram.
     */
    private RenderScript renderScript;

    /**
     * Allowed compensation range; while null, checkExposure does nothing.
     */
    private IntRange rangeExposure = null;

    private ExposureCheckedListener listener;

    /**
     * Last compensation known to be applied, set by setCurrentExposureCompensation or by a
     * completed listener call and read at the start of each task.
     */
    private int currentExposureCompensation;

    private final String TAG = "ExposureCheckerRS";

    /**
     * Time in milliseconds of the last call that passed the throttle; read and set on the caller's
     * thread before the task is submitted.
     */
    private long lastTime = 0;

    public ExposureCheckerRSOnlyTV(Context context) {
        renderScript = RenderScript.create(context);
    }

    @Override
    public void setExposureCheckedListener(ExposureCheckedListener lis) {
        synchronized(this) {
            listener = lis;
        }
    }

    @SuppressLint({"DefaultLocale", "TimberArgCount"})
    @Override
    public void checkExposure(Frame frame, int deviceRotation, Function<Frame, Integer, Bitmap> frameToBitmapFunction, java9.util.function.Function<Bitmap, RectF> tvFinder) {
        if (rangeExposure == null) return;
        if ((System.currentTimeMillis() - lastTime) < Constants.Exposure.EXPOSURE_MIN_DELAY) return;
        lastTime = System.currentTimeMillis();
        // runIfNotWorking drops this task while the worker is busy, so at most one analysis runs
        // at a time and frames in between are skipped.
        ExposureExecutorThreadSingleManager.getUnicaInstancia().runIfNotWorking(() -> {
            TimingLogger timingLogger = new TimingLogger(TAG, "checkExposure");
            // Snapshot so the whole task compares against one value even if the field is changed
            // meanwhile.
            int currentCompensation = currentExposureCompensation;
            Bitmap src = frameToBitmapFunction.apply(frame, deviceRotation);
            // Reading and translating TV from image
            RectF rectTV = tvFinder.apply(src);
            if (rectTV == null) {
                // Without a TV there is nothing to measure, so the converted bitmap is released
                // before leaving.
                src.recycle();
                return;
            }
            Rect rectTVInt = new Rect();
            // The crop needs integer bounds; each edge is rounded to the nearest integer.
            rectTV.round(rectTVInt);
            Bitmap cropRect = GeneralImageUtils.cropBitmap(src, rectTVInt);
            timingLogger.addSplit("Get Image and Crop rectangle");
            // Divisor for the mean: the TV's pixel count. For example, a rect from 0 to 100 wide
            // and 0 to 50 tall gives 100 * 50 = 5000.
            float amountTVPixels = (rectTV.right - rectTV.left) * (rectTV.bottom - rectTV.top);
            timingLogger.addSplit("Prepare Script execution");
            int[] histogramTV = GeneralImageUtils.luminanceHistogram(renderScript, cropRect);
            src.recycle();
            cropRect.recycle();
            timingLogger.addSplit("RenderScript execution");
            double meanValueIn = 0;
            // Bin 0 adds nothing to the sum, so it is skipped. Example: a 5000-pixel crop with
            // 2500 pixels at 40 and 2500 at 120 gives 2500*40/5000 + 2500*120/5000 = 20 + 60 = 80.
            for (int i = 1; i < 256; i++) {
                meanValueIn += (histogramTV[i] * i) / amountTVPixels;
            }
            Timber.tag(TAG).v("Rectangle: %s\nhistogramTV: %s\nmeanValueIn: %s", rectTV.toString(), Arrays.toString(histogramTV), meanValueIn);
            timingLogger.addSplit("Calculate mean values");

            // While the mean lies inside the preferred band this returns currentCompensation
            // unchanged, which ends the task at the equality check below. With range -12..12, a
            // proposal of 15 becomes 12 and -20 becomes -12.
            int newCompensation = NewExposureSelector.OnlyTVLinearProportion(rangeExposure, currentCompensation, meanValueIn);

            // Verify range of compensation
            if(newCompensation > rangeExposure.getEndInclusive()) {
                newCompensation = rangeExposure.getEndInclusive();
            }  else if(rangeExposure.getStart() > newCompensation) {
                newCompensation = rangeExposure.getStart();
            }

            // No listener call when nothing would change; this return also skips the timing dump.
            if(newCompensation == currentCompensation) return;

            // Inside the lambda, this is the checker, so this is the same lock
            // setExposureCheckedListener takes and the listener cannot be swapped mid-call.
            synchronized(this) {
                final int suggestedCompensation = newCompensation;
                // Both doOnError steps only log. The empty error consumer in subscribe keeps the
                // failure from reaching RxJava's global handler, and currentExposureCompensation
                // keeps its old value.
                listener.onExposureChecked(newCompensation)
                        .doOnError((Throwable t) -> {
                            t.printStackTrace();
                            Timber.e(t);
                        })
                        .doOnError((Throwable t) -> Timber.w(t))
                        .subscribe(() -> {
                            Timber.tag(TAG).d("SuggestedCompensation: %s", suggestedCompensation);
                            currentExposureCompensation = suggestedCompensation;
                        }, (Throwable t) -> {
                            // Logged above; the old value is kept.
                        });
            }
            timingLogger.dumpToLog();
        });
    }

    @Override
    public void setExposureCompensationRange(int minExposure, int maxExposure) {
        rangeExposure = new IntRange(minExposure, maxExposure);
    }

    @Override
    public void setExposureCompensationRange(IntRange range) {
        rangeExposure = range;
    }

    @Override
    public void setCurrentExposureCompensation(int currentExposureCompensation) {
        this.currentExposureCompensation = currentExposureCompensation;
    }

}
