/*
 * Turns camera preview frames into TV detection and into timed batches of TV crops. While no batch
 * runs, each frame is made upright, cropped to a band set by the offsets and desiredRatio,
 * exposure-checked and passed to TVFinder, and onProcessResult keeps the rectangle it finds. After
 * startStream, process instead hands up to batchSize frames, at least delay apart, to one worker
 * thread that crops them to that rectangle and compresses them, then posts each Frame to the
 * FrameProcessedListener on the main thread. A semaphore orders batch state changes between
 * startStream, cancelStream and process, and batch numbers let results of a cancelled batch be
 * dropped.
 */
package com.ixtator.connectvty.utils.camera.fameProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.RenderScript;
import android.util.Size;

import androidx.core.util.Consumer;

import com.ixtator.connectvty.utils.ConnectvtyAnnotations.Orientation;
import com.ixtator.connectvty.utils.camera.Frame;
import com.ixtator.connectvty.utils.camera.GeneralImageUtils;
import com.ixtator.connectvty.utils.camera.exposureCalculator.ExposureCheckerRSOnlyTVv2;
import com.ixtator.connectvty.utils.camera.exposureCalculator.ExposureExecutorThreadSingleManager;
import com.ixtator.connectvty.utils.camera.objectDetection.TVFinder;
import com.ixtator.connectvty.utils.camera.objectDetection.TVListener;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;

import io.fotoapparat.preview.FrameProcessor;
import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class AutoFindTVFrameProvider implements FrameProcessor, FrameStreamProvider {


    /**
     * Every listener and consumer callback is posted through this handler so it runs on the main
     * thread, whichever thread process or the worker is on.
     */
    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Minimum milliseconds between two captured frames of a batch, set by startStream.
     */
    private long delay;
    /**
     * firstFrameTime is the entry time of the batch's first frame; lastTime is the offset from it
     * of the last frame accepted, so the gap test in process compares offsets within one batch.
     */
    private long firstFrameTime, lastTime;
    /**
     * Queue of the worker thread's pending tasks; cancelAllTasks clears it directly so queued
     * frames never run.
     */
    private BlockingQueue<Runnable> callableQueue = new LinkedBlockingDeque<>();
    /**
     * Futures from addTask, kept so cancelAllTasks can cancel those not yet done; it is emptied
     * only there.
     */
    private List<Future> mRunningTaskList = new ArrayList<>();
    private int NUMBER_OF_THREADS = 1;
    private int KEEP_ALIVE_TIME = 4;
    private TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * One permit, so the batch bookkeeping in startStream, cancelStream and the batch branch of
     * process never interleaves; it is not reentrant, so code holding it must release it before
     * calling cancelStream.
     */
    private Semaphore semaphore = new Semaphore(1);
    /**
     * True while a batch is being captured; detection in process only runs while it is false.
     */
    private AtomicBoolean working = new AtomicBoolean(false);
    /**
     * Number the next captured frame will get, starting at 1; once it exceeds batchSize the batch
     * ends. For batchSize 3, frames 1, 2 and 3 are submitted and the next call stops the batch.
     */
    private AtomicInteger numInBatch = new AtomicInteger(0);
    private AtomicInteger batchSize = new AtomicInteger(0);
    /**
     * Last TV rectangle in the coordinates of the upright, camera-sized image, used for exposure
     * checks and batch crops; null before the first detection and all zero after a loss.
     */
    private AtomicReference<Rect> lastTVFoundReference = new AtomicReference<>();
    /**
     * The same rectangle rotated back by the device rotation, handed to the TV listener and the
     * focus consumer.
     */
    private AtomicReference<Rect> lastTVFoundReferenceRotated = new AtomicReference<>();
    private Consumer focusRectFConsumer, takePictureConsumer;
    private FrameProcessedListener processedListener;
    private long lastTvDetectedTime = 0l;
    /**
     * Milliseconds of failed detections after which the stored rectangles are cleared.
     */
    private final long ALLOWED_TIME_WITHOUT_TV = 3500;
    private Supplier<Integer> deviceRotationSupplier;
    private final int topOffset;
    private final int bottomOffset;
    private final float desiredRatio;
    /**
     * currentBatch rises with each startStream; cancelStream copies it into lastCancelledBatch, so
     * any batch number not above lastCancelledBatch belongs to a cancelled batch.
     */
    private AtomicInteger currentBatch;
    private AtomicInteger lastCancelledBatch;
    private ExposureCheckerRSOnlyTVv2 exposureChecker;
    private RenderScript rs;
    private Supplier<Size> cameraSizeSupplier;
    private TVFinder tvFinder;
    private TVListener tvListener;
    private final boolean centerInside;
    private ExecutorService executorService;
    private DetectorStatistics statistics;
    private final TVNotFoundListener tvNotFoundListener;

    public AutoFindTVFrameProvider(Context context, TVListener tvListener,
                                   Supplier<Integer> deviceRotationSupplier, ExposureCheckerRSOnlyTVv2 exposureChecker,
                                   Supplier<Size> cameraSizeSupplier, boolean centerInside,
                                   TVNotFoundListener tvNotFoundListener, int topOffset, int bottomOffset, float desiredRatio) {
        this.deviceRotationSupplier = deviceRotationSupplier;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        this.desiredRatio = desiredRatio;
        currentBatch = new AtomicInteger(1);
        lastCancelledBatch = new AtomicInteger(0);
        this.exposureChecker = exposureChecker;
        // Used for every YUV-to-RGB conversion, and its application context for JPEG compression.
        rs = RenderScript.create(context);
        this.cameraSizeSupplier = cameraSizeSupplier;
        tvFinder = new TVFinder(context,tvListener);
        this.tvListener = tvListener;
        this.centerInside = centerInside;

        // A single worker thread, so image tasks run one at a time in submission order. Pending
        // ones wait in callableQueue, which cancelAllTasks clears. The worker ends after
        // KEEP_ALIVE_TIME idle, so a discarded provider leaves no thread behind.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(NUMBER_OF_THREADS, NUMBER_OF_THREADS,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, callableQueue, new BackgroundThreadFactory());
        executor.allowCoreThreadTimeOut(true);
        executorService = executor;

        statistics = new DetectorStatistics();
        this.tvNotFoundListener = tvNotFoundListener;
    }

    /**
     * Runs the processor on the single worker thread and records the future for cancelAllTasks.
     */
    private CompletableFuture<Frame> addTask(final ImageProcessor imageProcessor) {
        CompletableFuture<Frame> future = CompletableFuture.supplyAsync(imageProcessor, executorService);
        mRunningTaskList.add(future);
        return future;
    }

    private void cancelAllTasks() {
        synchronized (this) {
            // Clearing the queue drops tasks that have not started; the loop then cancels every
            // future not yet done, including those whose task was just dropped, and their
            // whenComplete callbacks get a CancellationException and only log it.
            callableQueue.clear();
            for (Future future : mRunningTaskList) {
                if (!future.isDone()) future.cancel(true);
            }
            mRunningTaskList.clear();
        }
    }

    @Override
    public Completable startStream(int batchSize, long timeBetweenFrames) throws Exception {
        // Nothing happens until the Completable is subscribed; the reset then runs on the
        // subscribing thread, which may block on the semaphore.
        return Completable.create(emitter -> {
            semaphore.acquire();
            // Pending and running frames of the previous batch are discarded before the new batch
            // begins.
            cancelAllTasks();
            ExposureExecutorThreadSingleManager.getUnicaInstancia().cancelTask();
            working.set(false);
            this.batchSize.set(batchSize);
            this.delay = timeBetweenFrames;
            // The new batch number is above lastCancelledBatch, so results of this batch pass the
            // cancellation checks.
            currentBatch.incrementAndGet();
            // Numbering restarts at 1, which also makes the next accepted frame reset
            // firstFrameTime.
            numInBatch.set(1);
            // working goes true only after the counters are reset; from here process skips
            // detection and captures frames.
            working.set(true);
            semaphore.release();
            emitter.onComplete();
        });
    }

    @Override
    public void getRectFtoFocus(Consumer<RectF> consumer) {
        // One-shot: process serves it on the next frame and sets the field back to null.
        focusRectFConsumer = consumer;
    }

    @Override
    public void takePicture(Consumer<Bitmap> takePictureConsumer) {
        // Also one-shot; a pending picture is served before any focus request or batch work.
        this.takePictureConsumer = takePictureConsumer;
    }

    @Override
    public void setFrameProcessedListener(FrameProcessedListener listener) {
        processedListener = listener;
    }

    @Override
    public void cancelStream() {
        // The batch is marked cancelled before waiting for the semaphore, so worker results
        // finishing meanwhile are already dropped by the check in process.
        lastCancelledBatch.set(currentBatch.get());
        try {
            semaphore.acquire();
            working.set(false);
            cancelAllTasks();
            semaphore.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-width rectangle inside the band between the top and bottom margins, whose
     * height is at most desiredRatio times the width, centred vertically in that band. For a 1080
     * by 1920 size, margins 200 and 100 and ratio 1.0: the band is 1620 high, heightAdjusted is
     * 1080, margin is 270, giving top 470 and bottom 1550.
     */
    private Rect getBigCropRect(Size originalSize, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        int originalHeight = originalSize.getHeight();
        final int height = originalHeight - (topMargin + bottomMargin);
        int width = originalSize.getWidth();
        //Ajustamos el ratio al especificado por el detector (a menos que no quepa)
        int heightAdjusted = (int) Math.min(height, desiredRatio * width);
        int margin = (height - heightAdjusted) / 2;
        Rect rectEnGrande = new Rect();
        rectEnGrande.top = topMargin + margin;
        rectEnGrande.bottom = rectEnGrande.top + heightAdjusted;
        rectEnGrande.left = leftMargin;
        rectEnGrande.right = width - rightMargin;
        return rectEnGrande;
    }

    @Override
    public void process(@NotNull io.fotoapparat.preview.Frame frame) {
        // Taken before any work, so batch timing reflects when the frame arrived.
        long timeAtEntrance = System.currentTimeMillis();

        //Buscamos la TV mientras no se esté procesando un lote
        if (!working.get() && cameraSizeSupplier.get() != null) {
            long procesadorInicio = System.currentTimeMillis();

            Size tamanoCamara = cameraSizeSupplier.get();
            int rotacionDispositivo = deviceRotationSupplier.get();
            // The frame is rotated for cropping, scaled and centre-cropped to the camera view
            // size, then rotated to the device orientation; the picture branch repeats these
            // steps, and batch frames do too unless centerInside is set.
            int rotation = GeneralImageUtils.getRotationForCropping(rotacionDispositivo, frame.getRotation());
            Bitmap imagenNO = GeneralImageUtils.rotateBitmap(GeneralImageUtils.yuvToRgb(rs, frame), rotation, true);

            //Necesitamos que la imagen tenga la resolución esperada por la cámara (es la que se mostrará en la vista).
            imagenNO = GeneralImageUtils.scaleCenterCrop(imagenNO, tamanoCamara.getHeight(), tamanoCamara.getWidth(), true);
            //Rotamos la imagen, para que sea vertical (como el dispositivo)
            rotation = GeneralImageUtils.getRotationAfterCropping(rotacionDispositivo);
            Bitmap image = GeneralImageUtils.rotateBitmap(imagenNO, rotation, true);

            Size imageSize = new Size(image.getWidth(), image.getHeight());
            int orientation = rotationToOrientation(rotacionDispositivo);

            Rect areaOfInterest;
            //0: vertical, 3: vertical invertido
            if (orientation == Orientation.PORTRAIT) {
                areaOfInterest = getBigCropRect(tamanoCamara, topOffset, bottomOffset, 0, 0);
            } else if(orientation == Orientation.PORTRAIT_REVERSE){
                // Upside down, the top and bottom offsets trade places.
                areaOfInterest = getBigCropRect(tamanoCamara, bottomOffset, topOffset, 0, 0);
            }else{
                //En horizontal, el área de interés se calcula sobre el tamaño con los ejes intercambiados y sin márgenes
                areaOfInterest = getBigCropRect(new Size(tamanoCamara.getHeight(), tamanoCamara.getWidth()), 0, 0, 0, 0);
            }
            // Only this band goes to TVFinder; onProcessResult later adds its top-left corner back
            // to the result.
            Bitmap mBitmap = GeneralImageUtils.cropBitmap(image,areaOfInterest);

            //image ya no se usa tras el recorte, así que el comprobador de exposición puede reciclarlo
            exposureChecker.checkExposure(image, lastTVFoundReference.get());

            // Detection completes asynchronously; the callback gets the entry time, batch number,
            // crop rectangle and upright image size.
            tvFinder.processImage(mBitmap, deviceRotationSupplier.get()).whenComplete(new AutoFindTVFrameProviderLambda(this, timeAtEntrance, currentBatch.get(), procesadorInicio, areaOfInterest, imageSize));
        }

        // A pending picture request wins over focus and batch work: the frame is converted like
        // the detection image, the request is cleared so it is served once, and the bitmap is
        // delivered on the main thread.
        if (takePictureConsumer != null) {
            Size tamanoCamara = cameraSizeSupplier.get();
            int rotacionDispositivo = deviceRotationSupplier.get();
            int rotation = GeneralImageUtils.getRotationForCropping(rotacionDispositivo, frame.getRotation());
            Bitmap imagenNO = GeneralImageUtils.rotateBitmap(GeneralImageUtils.yuvToRgb(rs, frame), rotation, true);
            imagenNO = GeneralImageUtils.scaleCenterCrop(imagenNO, tamanoCamara.getHeight(), tamanoCamara.getWidth(), true);
            rotation = GeneralImageUtils.getRotationAfterCropping(rotacionDispositivo);
            Bitmap photo = GeneralImageUtils.rotateBitmap(imagenNO, rotation, true);
            // Copied to a local before clearing, since the posted lambda runs later.
            Consumer photoConsumer = takePictureConsumer;
            takePictureConsumer = null;
            MAIN_THREAD_HANDLER.post(() -> {
                photoConsumer.accept(photo);
            });
        } else if (focusRectFConsumer != null) {
            Consumer<RectF> lFocusRectFConsumer = focusRectFConsumer;
            focusRectFConsumer = null;
            MAIN_THREAD_HANDLER.post(() -> {
                lFocusRectFConsumer.accept(new RectF(lastTVFoundReferenceRotated.get()));
            });
        } else {
            // The batch branch: every check below runs holding the permit, and each exit releases
            // it.
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            if (!working.get()) {
                semaphore.release();
                return;
            }

            // Batch complete: working goes false, so detection resumes on the next frame.
            if (numInBatch.get() > batchSize.get()) {
                working.set(false);
                semaphore.release();
                return;
            }

            int lastBatch = currentBatch.get();
            int lastNumInBatch = numInBatch.get();
            // Without a usable TV rectangle there is nothing to crop, so the batch is cancelled
            // and TVNotFoundListener is told. The permit is released first because cancelStream
            // acquires it too and would otherwise block forever.
            if(!isValidRect(lastTVFoundReference.get()) ) {
                semaphore.release();
                cancelStream();
                MAIN_THREAD_HANDLER.post(() -> {
                    tvNotFoundListener.onTVNotFound(statistics);
                });
                return;
            }
            // Stops here once cancelStream has marked the current batch.
            if (lastCancelledBatch.get() >= lastBatch) {
                semaphore.release();
                return;
            }

            if (lastNumInBatch == 1) {
                firstFrameTime = timeAtEntrance;
            }

            // Offset of this frame from the batch's first frame. With delay 200 and lastTime 0, a
            // frame at offset 150 is skipped and one at 210 is taken, making lastTime 210.
            long lastChrono = timeAtEntrance - firstFrameTime;
            // The first frame of a batch is always taken.
            if (lastNumInBatch == 1 || (lastChrono - lastTime) >= delay) {
                numInBatch.incrementAndGet();
                Timber.d("Delay between frames %s", String.valueOf(lastChrono - lastTime));
                lastTime = lastChrono;
                // The slot number is claimed before submission, so only frames counted here reach
                // the worker.
                addTask(createImageProcessor(frame, lastChrono, lastBatch, lastNumInBatch))
                        .whenComplete((frame1, throwable) -> {
                            if (throwable != null || frame1 == null) {
                                Timber.tag("FrameProcessor").e(throwable);
                            } else {
                                if (frame1.getBatchNumber() > lastCancelledBatch.get()) { /*Se vuelve a comprobar el mismo lote, por si se canceló
                                                 una vez ya se mostró en la cola del hilo main */
                                    MAIN_THREAD_HANDLER.post(() -> {
                                        processedListener.onFrameProcessedListener(frame1);
                                    });
                                }
                            }
                        });
                semaphore.release();
            } else {
                semaphore.release();
            }
        }
    }

    /**
     * Handles a detection result; called through AutoFindTVFrameProviderLambda.
     */
    void onProcessResult(long time, int batchNumber, long startTime, Rect cropRect, Size cameraSize, Rect result, Throwable error) {
        long tflowTiempo = System.currentTimeMillis() - startTime;
        Timber.tag("TF").d("TFLite full computation time: %S",String.valueOf(tflowTiempo));
        // The rotation that made the image upright; rotating by 360 minus it maps the rectangle
        // back to the orientation given to the listener and to focus.
        int degreesToRotate = GeneralImageUtils.getRotationAfterCropping(deviceRotationSupplier.get());
        if(result!=null){
            // Hits and misses are compared by startTime; time goes into the statistics handed to
            // TVNotFoundListener.
            lastTvDetectedTime = startTime;
            statistics.setLastFoundTime(time);
            //Como la referencia que nos viene es sobre lo recortado, sumamos el recorte que se le hizo para dejarlo
            // con la referencia de la imagen rotada con las dimensiones del dispositivo
            result.offset(cropRect.left, cropRect.top);
            lastTVFoundReference.set(new Rect(result));
            Rect rotatedRect = TVFinder.rotateRect(cameraSize, result, 360-degreesToRotate);
            lastTVFoundReferenceRotated.set(rotatedRect);
        }else{
            // A miss only clears the rectangles once ALLOWED_TIME_WITHOUT_TV has passed since the
            // last hit: a hit started at 1000 and a miss started at 4600 differ by 3600, so both
            // are cleared and a batch frame after that triggers onTVNotFound.
            if( (startTime - lastTvDetectedTime) >= ALLOWED_TIME_WITHOUT_TV){
                // Copying from null yields an all-zero rectangle, which isValidRect rejects
                // because left equals right.
                lastTVFoundReference.set(new Rect((Rect) null));
                lastTVFoundReferenceRotated.set(new Rect((Rect) null));
            }
        }
        // Posted on every result, found or not, so the listener sees the kept rectangle, which is
        // null before any detection.
        Rect lTVReferenceRotated = lastTVFoundReferenceRotated.get();
        MAIN_THREAD_HANDLER.post(() -> tvListener.onTVFoundListener(lTVReferenceRotated));
    }

    /**
     * The job reads lastTVFoundReference when it runs on the worker, not when it is submitted, so
     * a detection finishing in between changes its crop.
     */
    private ImageProcessor createImageProcessor(io.fotoapparat.preview.Frame frame, long timestamp, int batch, int numInBatch) {
        return new ImageProcessor(frame, timestamp, numInBatch) {
            @Override
            @AddTrace(name = "CropRectangleFrameStreamProvider.ImageProcessor.get")
            public Frame get() {
                Timber.tag("AutpFindTVFP").d("Obteniendo imagen. Rotacion Frame: " + frame.getRotation() + ", Rotacion dispositivo: " + deviceRotationSupplier.get());
                Size tamanoCamara = cameraSizeSupplier.get();
                Rect tvRegionSize = lastTVFoundReference.get();
                int rotacionDispositivo = deviceRotationSupplier.get();
                int rotation = GeneralImageUtils.getRotationForCropping(rotacionDispositivo, frame.getRotation());
                Bitmap imagenNO = GeneralImageUtils.rotateBitmap(GeneralImageUtils.yuvToRgb(rs, frame), rotation, true);
                // With centerInside the whole frame is resized to fit the view size keeping its
                // ratio; otherwise it is centre-cropped like the detection image.
                if (!centerInside) {
                    imagenNO = GeneralImageUtils.scaleCenterCrop(imagenNO, tamanoCamara.getHeight(), tamanoCamara.getWidth(), true);
                } else {
                    imagenNO = GeneralImageUtils.resizeKeepRatio(imagenNO, tamanoCamara.getWidth(), tamanoCamara.getHeight());
                }
                rotation = GeneralImageUtils.getRotationAfterCropping(rotacionDispositivo);
                Bitmap croppedImage = GeneralImageUtils.rotateBitmap(imagenNO, rotation, true);
                Trace trace = FirebasePerformance.getInstance().newTrace("AutoFindTVFP.ImageProcessor.get.ManipulatingImage");
                trace.start();
                // Crops to the last TV rectangle, then compresses; the trace records the byte
                // count before and after.
                croppedImage = GeneralImageUtils.cropBitmap(croppedImage, tvRegionSize);
                trace.putMetric("CroppedImageSize", croppedImage.getByteCount());
                croppedImage = GeneralImageUtils.bitmapToJPEG(rs.getApplicationContext(), croppedImage, 80, 650, 650);
                trace.putMetric("CompressedImageSize", croppedImage.getByteCount());
                trace.stop();
                // The result carries the batch-relative time, the batch number used by the
                // cancellation check and the number in the batch, plus strings describing
                // rotation, crop and view size.
                Frame frame = new Frame(croppedImage, time, batch, this.numInBatch);
                frame.putString("phoneRotation", String.valueOf(rotacionDispositivo));
                frame.putString("cropRect",tvRegionSize.toString());
                frame.putString("cameraViewSize",cameraSizeSupplier.get().toString());
                Timber.tag("AutpFindTVFP").d("Frame number " + numInBatch + ". Computation time = " + (System.currentTimeMillis() - this.time));
                Timber.i("Finalizada obtención de imagen. Frame number " + numInBatch);
                return frame;
            }
        };
    }

    /**
     * A rectangle counts as found only when it exists and has non-zero width, which rules out the
     * cleared all-zero value.
     */
    private boolean isValidRect(Rect rect){
        return rect!=null && ( rect.left != rect.right );
    }

    /**
     * Maps degrees to an orientation in 90-degree sectors centred on 0, 90, 180 and 270; for
     * example 100 gives LANDSCAPE_REVERSE and 350 wraps to PORTRAIT.
     */
    private int rotationToOrientation(int rotation) {
        if (rotation <= 45) return Orientation.PORTRAIT;
        if (rotation <= 135) return Orientation.LANDSCAPE_REVERSE;
        if (rotation <= 225) return Orientation.PORTRAIT_REVERSE;
        if (rotation <= 315) return Orientation.LANDSCAPE;
        return Orientation.PORTRAIT;
    }

    private static class BackgroundThreadFactory implements ThreadFactory {

        /**
         * Shared by every factory instance, so thread names keep counting across providers.
         */
        private static int sTag = 1;

        @Override
        public Thread newThread(@NotNull Runnable runnable) {
            Thread result = new Thread(runnable);
            result.setName("CustomThread" + sTag++);
            // Any exception escaping a task on this thread is logged by the handler below.
            result.setPriority(Thread.MAX_PRIORITY);
            result.setUncaughtExceptionHandler((thread, throwable) -> {
                Timber.tag("APIClient - " + thread.getName()).e(throwable);
            });
            return result;
        }
    }

    /**
     * Supplier run by the worker for one captured frame; time is its offset in milliseconds from
     * the batch's first frame and numInBatch its position, starting at 1.
     */
    protected abstract class ImageProcessor implements Supplier<Frame> {
        protected io.fotoapparat.preview.Frame frame;
        long time;
        int numInBatch;

        public ImageProcessor(io.fotoapparat.preview.Frame frame, long timestamp, int numInBatch) {
            this.frame = frame;
            this.time = timestamp;
            this.numInBatch = numInBatch;
        }
    }

    /**
     * Told on the main thread when a batch has no valid TV rectangle to crop.
     */
    public interface TVNotFoundListener{
        void onTVNotFound(DetectorStatistics statistics);
    }

    /**
     * Holds the time value of the last successful detection, 0 until one happens; it is passed to
     * onTVNotFound.
     */
    public static class DetectorStatistics{
        private long lastFoundTime;

        public DetectorStatistics(){
            this.lastFoundTime = 0l;
        }

        public long getLastFoundTime() {
            return lastFoundTime;
        }

        public void setLastFoundTime(long lastFoundTime) {
            this.lastFoundTime = lastFoundTime;
        }
    }
}
