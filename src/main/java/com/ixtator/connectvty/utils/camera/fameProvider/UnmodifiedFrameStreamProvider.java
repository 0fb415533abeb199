/*
 * Produces frames of the whole camera image without cropping. On the base class's worker thread,
 * each accepted frame is converted from YUV to a bitmap, passed through bitmapToJPEG with 80, 650
 * and 650, then rotated from the device and frame rotations. ExposureCheckerDummy is passed as the
 * exposure checker.
 */
package com.ixtator.connectvty.utils.camera.fameProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.ixtator.connectvty.utils.camera.GeneralImageUtils;
import com.ixtator.connectvty.utils.camera.exposureCalculator.ExposureCheckerDummy;

import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;

import java9.util.function.Supplier;

public class UnmodifiedFrameStreamProvider extends BasicFlowControlFrameStreamProvider implements FrameProcessor {

    public UnmodifiedFrameStreamProvider(Context context, Supplier<Integer> deviceRotationSupplier){
        super(context, deviceRotationSupplier, new ExposureCheckerDummy());
    }

    @Override
    public ImageProcessor createImageProcessor(Frame frame, long time, int batchNumber, int numInBatch){
        // batchNumber is captured by the anonymous class because ImageProcessor stores only frame,
        // time and position.
        return new ImageProcessor(frame, time, numInBatch) {
            @Override
            public com.ixtator.connectvty.utils.camera.Frame get() {
                Bitmap image = GeneralImageUtils.yuvToRgb(rs, frame);

                // Here compression runs before rotation, and the angle comes from getRotation
                // rather than the crop-specific rotation helpers.
                image = GeneralImageUtils.bitmapToJPEG(rs.getApplicationContext(), image, 80, 650, 650);
                int rotation  = GeneralImageUtils.getRotation(deviceRotationSupplier.get(), frame.getRotation());
                image = GeneralImageUtils.rotateBitmap(image, rotation, true);

                //Construyendo Frame con la imagen comprimida y rotada
                return new com.ixtator.connectvty.utils.camera.Frame(image, time, batchNumber, numInBatch);

            }
        };
    }

    /**
     * Returns null; createImageProcessor builds its bitmap straight from the YUV frame instead of
     * through this hook.
     */
    @Override
    protected Bitmap getCenteredPreview(Frame frame, int deviceRotation) {
        return null;
    }

    @Override
    protected RectF getFocusRectf(Bitmap preview) {
        return null;
    }
}
