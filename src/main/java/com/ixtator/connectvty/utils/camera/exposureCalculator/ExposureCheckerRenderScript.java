/*
 * Proposes an exposure compensation by comparing the mean luminance of a detected TV region with
 * that of the whole converted frame. checkExposure returns while no range is set and otherwise
 * submits a task to the shared single-thread executor, which drops it while another check runs;
 * there is no time throttle here. The task builds RenderScript histograms of the full bitmap and
 * of the TV crop, turns each into a mean and passes both to NewExposureSelector.LinearProportion.
 * The listener is offered every result, even one equal to the current value, and the stored
 * compensation follows only on successful completion.
 */
package com.ixtator.connectvty.utils.camera.exposureCalculator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.RenderScript;
import android.util.TimingLogger;

import com.ixtator.connectvty.utils.Function;
import com.ixtator.connectvty.utils.camera.GeneralImageUtils;

import io.fotoapparat.preview.Frame;

import java.util.Arrays;

import kotlin.ranges.IntRange;

import timber.log.Timber;

public class ExposureCheckerRenderScript implements IExposureChecker {

    private RenderScript renderScript;

    private IntRange rangeExposure = null;

    private ExposureCheckedListener listener;

    /**
     * Read at the start of each task and replaced when the listener's Completable completes.
     */
    private int currentExposureCompensation;

    private final String TAG = "ExposureCheckerRS";

    public ExposureCheckerRenderScript(Context context) {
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
        if(rangeExposure == null) return;
        ExposureExecutorThreadSingleManager.getUnicaInstancia().runIfNotWorking(() -> {
            TimingLogger timingLogger = new TimingLogger(TAG, "checkExposure");
            // Snapshot so the selector works from one value for the whole task.
            int currentCompensation = currentExposureCompensation;
            Bitmap src = frameToBitmapFunction.apply(frame, deviceRotation);
            // Reading and translating TV from image
            RectF rectTV = tvFinder.apply(src);
            if (rectTV == null) {
                // No TV found: release the converted frame and stop.
                src.recycle();
                return;
            }
            Rect rectTVInt = new Rect();
            rectTV.round(rectTVInt);
            Bitmap cropRect = GeneralImageUtils.cropBitmap(src, rectTVInt);
            timingLogger.addSplit("Get Image and Crop rectangle");
            float amountTVPixels = (rectTV.right - rectTV.left) * (rectTV.bottom - rectTV.top);
            // Divisor for the frame mean, the full bitmap area; for example, 640 x 480 gives
            // 307200.
            float amountTotalPixels = src.getWidth() * src.getHeight();
            timingLogger.addSplit("Prepare Script execution");
            // Covers the whole frame, TV included, and must run before src is recycled below.
            int[] histogramOut = GeneralImageUtils.luminanceHistogram(renderScript, src);
            int[] histogramTV = GeneralImageUtils.luminanceHistogram(renderScript, cropRect);
            src.recycle();
            cropRect.recycle();
            timingLogger.addSplit("RenderScript execution");
            Timber.tag(TAG).d("Rectangle: %s", rectTV.toString());
            Timber.tag(TAG).d("histogramTV: %s", Arrays.toString(histogramTV));
            Timber.tag(TAG).d("histogramOut: %s", Arrays.toString(histogramOut));
            double meanValueIn = 0;
            double meanValueOut = 0;
            // Both means come from one pass. Example: 1000 TV pixels at 100 give meanValueIn 100,
            // and a 307200-pixel frame with 153600 pixels at 50 and the rest at 0 gives
            // meanValueOut 153600*50/307200 = 25.
            for (int i = 1; i < 256; i++) {
                meanValueIn += (histogramTV[i]*i)/amountTVPixels;
                meanValueOut += (histogramOut[i]*i)/amountTotalPixels;
            }
            Timber.tag(TAG).d("meanValueIn: %s", meanValueIn);
            Timber.tag(TAG).d("meanValueOut: %s", meanValueOut);
            timingLogger.addSplit("Calculate mean values");

            // LinearProportion nudges an out-of-range result back by one step instead of clamping,
            // and nothing here bounds it further.
            int newCompensation = NewExposureSelector.LinearProportion(rangeExposure, currentCompensation, meanValueOut, meanValueIn);
            // this is the checker, so this lock matches setExposureCheckedListener.
            synchronized(this){
                listener.onExposureChecked(newCompensation)
                        .doOnError((Throwable t) -> Timber.e(t))
                        .subscribe(() -> {
                            Timber.tag(TAG).i("SuggestedCompensation: "+newCompensation);
                            // Runs on the thread that completes the Completable; newCompensation
                            // is effectively final, so the lambda captures it directly.
                            currentExposureCompensation = newCompensation;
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
