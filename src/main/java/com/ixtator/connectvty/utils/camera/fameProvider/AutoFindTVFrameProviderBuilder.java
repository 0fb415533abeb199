/*
 * Collects the arguments of the AutoFindTVFrameProvider constructor through chained setters and
 * passes them unchanged when createAutoFindTVFrameProvider is called. Unset values default to
 * centerInside true, offsets 0 and desiredRatio 1.5; the other references stay null. The context
 * should be set before creating, since the constructor uses it at once for RenderScript and
 * TVFinder.
 */
package com.ixtator.connectvty.utils.camera.fameProvider;

import android.content.Context;
import android.util.Size;

import com.ixtator.connectvty.utils.camera.exposureCalculator.ExposureCheckerRSOnlyTVv2;
import com.ixtator.connectvty.utils.camera.objectDetection.TVListener;

import java9.util.function.Supplier;

public class AutoFindTVFrameProviderBuilder {

    private Context context;
    private TVListener tvListener;
    private Supplier<Integer> deviceRotationSupplier;
    private ExposureCheckerRSOnlyTVv2 exposureChecker;
    private Supplier<Size> cameraSizeSupplier;
    /**
     * true makes batch frames resized to fit, keeping their ratio, instead of centre-cropped.
     */
    private boolean centerInside = true;
    private AutoFindTVFrameProvider.TVNotFoundListener tvNotFoundListener;
    private int topOffset = 0;
    private int bottomOffset = 0;
    /**
     * With 1.5, a 1080-wide view gets a detection band at most 1620 pixels high.
     */
    private float desiredRatio = 1.5f;

    public AutoFindTVFrameProviderBuilder() {
    }

    public AutoFindTVFrameProviderBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public AutoFindTVFrameProviderBuilder setTvListener(TVListener tvListener) {
        this.tvListener = tvListener;
        return this;
    }

    public AutoFindTVFrameProviderBuilder setDeviceRotationSupplier(Supplier<Integer> deviceRotationSupplier) {
        this.deviceRotationSupplier = deviceRotationSupplier;
        return this;
    }

    public AutoFindTVFrameProviderBuilder setExposureChecker(ExposureCheckerRSOnlyTVv2 exposureChecker) {
        this.exposureChecker = exposureChecker;
        return this;
    }

    public AutoFindTVFrameProviderBuilder setCameraSizeSupplier(Supplier<Size> cameraSizeSupplier) {
        this.cameraSizeSupplier = cameraSizeSupplier;
        return this;
    }

    public AutoFindTVFrameProviderBuilder setCenterInside(boolean centerInside) {
        this.centerInside = centerInside;
        return this;
    }

    public AutoFindTVFrameProviderBuilder setTVNotFoundListener(AutoFindTVFrameProvider.TVNotFoundListener tvNotFoundListener) {
        this.tvNotFoundListener = tvNotFoundListener;
        return this;
    }

    public AutoFindTVFrameProviderBuilder setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        return this;
    }

    public AutoFindTVFrameProviderBuilder setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
        return this;
    }

    public AutoFindTVFrameProviderBuilder setDesiredRatio(float desiredRatio) {
        this.desiredRatio = desiredRatio;
        return this;
    }

    /**
     * Each call builds a new provider with its own worker thread and RenderScript context, so a
     * builder can be reused and later setter calls affect only later providers.
     */
    public AutoFindTVFrameProvider createAutoFindTVFrameProvider(){
        return new AutoFindTVFrameProvider(context, tvListener, deviceRotationSupplier, exposureChecker,
                cameraSizeSupplier, centerInside, tvNotFoundListener, topOffset, bottomOffset, desiredRatio);
    }
}
