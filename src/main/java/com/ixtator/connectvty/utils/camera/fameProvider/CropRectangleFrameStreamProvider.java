package com.ixtator.connectvty.utils.camera.fameProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

import androidx.core.util.Consumer;

import com.ixtator.connectvty.utils.camera.GeneralImageUtils;
import com.ixtator.connectvty.utils.camera.exposureCalculator.IExposureChecker;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;

import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;

import java9.util.function.Supplier;

import timber.log.Timber;

/**
 * Esta clase se encarga de tomar los FrameYUV enviados por la cámara, recortarlos y generar
 * Frames con la imagen recortada y comprimida.
 * <p>
 * Este procedimiento se hace en un thread aparte para no ocupar al UI Thread.
 *
 * Para no saturar el dispositivo con operaciones sobre imágenes, se procesa como máximo un número
 * de frames por lote y se exige un tiempo mínimo entre frames.<br>
 * Si se pide procesar un Frame y el tiempo entre ese frame y el
 * frame anterior (procesado) fue menor al tiempo especificado, entonces se descartará el frame.
 */
public class CropRectangleFrameStreamProvider extends BasicFlowControlFrameStreamProvider implements FrameProcessor {

    /**
     * Both suppliers are read each time they are used, so processing sees the values current at
     * that moment, not when the frame was queued.
     */
    private Supplier<Rect> cropRectSupplier;
    private Supplier<Size> cameraSizeSupplier;

    public CropRectangleFrameStreamProvider(Context context, Supplier<Size> cameraSizeSupplier, Supplier<Rect> cropRectSupplier, Supplier<Integer> deviceRotationSupplier, IExposureChecker exposureChecker){
        super(context, deviceRotationSupplier, exposureChecker);
        this.cropRectSupplier = cropRectSupplier;
        this.cameraSizeSupplier = cameraSizeSupplier;
        Timber.i("Inicializado CropRectangleFrameStreamProvider.");
    }

    @Override
    public void getRectFtoFocus(Consumer<RectF> rectFConsumer) {
        this.focusRectFConsumer = rectFConsumer;
    }

    @Override
    protected RectF getFocusRectf(Bitmap preview){
        Size size = cameraSizeSupplier.get();
        Rect cropRect = cropRectSupplier.get();
        int left = cropRect.left;
        int right = cropRect.right;
        int top = cropRect.top;
        int bottom = cropRect.bottom;
        return new RectF(cropRect);
    }

    @Override
    protected Bitmap getCenteredPreview(Frame frame, int deviceRotation) {
        Size size = cameraSizeSupplier.get();
        Bitmap preview = GeneralImageUtils.yuvToRgb(rs, frame);
        preview = GeneralImageUtils.rotateBitmap(preview, GeneralImageUtils.getRotationForCropping(deviceRotation, frame.getRotation()), true);
        preview = GeneralImageUtils.scaleCenterCrop(preview, size.getHeight(), size.getWidth(), true);
        return preview;
    }

    @Override
    protected ImageProcessor createImageProcessor(Frame frame, long time, int batchNumber, int numInBatch) {
        return new ImageProcessor(frame, time, numInBatch) {

            @AddTrace(name = "CropRectangleFrameStreamProvider.ImageProcessor.get")
            @Override
            public com.ixtator.connectvty.utils.camera.Frame get() {
                Timber.tag("CropRectangleFrameSP").d("Obteniendo imagen. Rotacion Frame: " + frame.getRotation() + ", Rotacion dispositivo: " + deviceRotationSupplier.get());

                //Obteniendo la imagen a partir del frame recibido.
                Rect cropRect = cropRectSupplier.get();

                // Read once for rotation and metadata. The log line above reads it separately.
                int deviceRotation = deviceRotationSupplier.get();

                Bitmap image = getCenteredPreview(frame, deviceRotation);

                Trace trace = FirebasePerformance.getInstance().newTrace("CropRectangleFrameStreamProvider.ImageProcessor.get.ManipulatingImage");

                trace.start();

                // The crop is taken from the center-cropped preview, so cropRect must be in that
                // bitmap's coordinates.
                image = GeneralImageUtils.cropBitmap(image, cropRect);
                int rotation  = GeneralImageUtils.getRotationAfterCropping(deviceRotation, frame.getRotation());
                image = GeneralImageUtils.rotateBitmap(image, rotation, true);
                trace.putMetric("CroppedImageSize", image.getByteCount());

                Bitmap compressedImage = GeneralImageUtils.bitmapToJPEG(rs.getApplicationContext(), image, 80, 650, 650);
                trace.putMetric("CompressedImageSize", compressedImage.getByteCount());
                trace.stop();


                //Construyendo Frame con la imagen comprimida y sus metadatos
                com.ixtator.connectvty.utils.camera.Frame imageFrame = new com.ixtator.connectvty.utils.camera.Frame(compressedImage, time, batchNumber, numInBatch);
                imageFrame.putString("phoneRotation", String.valueOf(deviceRotation));
                imageFrame.putString("cropRect", cropRect.toString());
                // Read again here, so it can differ from the size used for the preview if it
                // changed in between.
                imageFrame.putString("cameraViewSize", cameraSizeSupplier.get().toString());

                long finishTime = System.currentTimeMillis();
                Timber.tag("CropRectangleFrameSP").d("Frame number " + numInBatch + ". Computation time = " + (finishTime - time));
                Timber.i("Finalizada obtención de imagen. Frame number " + numInBatch);
                return imageFrame;
            }
        };
    }

}
