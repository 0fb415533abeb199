/*
 * Throttles camera preview frames into numbered batches and processes the accepted ones on one
 * background thread. process runs for each camera frame. It first serves one-shot picture and
 * focus requests, then admits a frame only if the batch isn't full and the delay since the last
 * accepted frame has passed. startStream, cancelStream and process share one semaphore. Comparing
 * batch numbers with lastCancelledBatch keeps a cancelled batch's results from reaching the
 * listener, which is called on the main thread.
 */
package com.ixtator.connectvty.utils.camera.fameProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.RenderScript;

import androidx.core.util.Consumer;

import com.ixtator.connectvty.utils.camera.Frame;
import com.ixtator.connectvty.utils.camera.exposureCalculator.ExposureExecutorThreadSingleManager;
import com.ixtator.connectvty.utils.camera.exposureCalculator.IExposureChecker;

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

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * Clase general que recibe los frames de la cámara y controla cuáles se procesan, por lotes y con
 * un tiempo mínimo entre frames, en un thread aparte.
 */
public abstract class BasicFlowControlFrameStreamProvider implements FrameStreamProvider, FrameProcessor {

    protected static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());
    protected BlockingQueue<Runnable> callableQueue = new LinkedBlockingDeque<Runnable>();

    protected List<Future> mRunningTaskList = new ArrayList<Future>();

    /**
     * These values are read in the constructor, before any subclass field initializer runs, so
     * overriding them in a subclass initializer leaves the pool unchanged.
     */
    protected int NUMBER_OF_THREADS = 1;

    //Tiempo que se mantienen vivos los threads sin hacer nada antes de eliminarse
    protected int KEEP_ALIVE_TIME = 4;
    protected TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    protected ExecutorService executorService;
    protected FrameProcessedListener processedListener;

    /**
     * The single permit works as a lock. startStream, cancelStream and the batch section of
     * process hold it while changing batch state, and every path through process releases it.
     */
    protected Semaphore semaphore = new Semaphore(1);

    /**
     * currentBatch starts at 1 and each startStream increments it. Results are delivered only
     * while their batch number is above lastCancelledBatch, which starts at 0.
     */
    protected AtomicInteger currentBatch;
    protected AtomicInteger lastCancelledBatch;
    /**
     * True while a batch is admitting frames; while it is false, process runs the exposure check
     * instead.
     */
    protected AtomicBoolean working = new AtomicBoolean(false);

    /**
     * Holds the 1-based position for the next accepted frame. With batchSize 3, frames 1, 2 and 3
     * are taken, and the next call that reaches the check sets working to false.
     */
    protected AtomicInteger numInBatch = new AtomicInteger(0);
    protected AtomicInteger batchSize = new AtomicInteger(0);
    /**
     * Minimum milliseconds between accepted frames, compared on times relative to firstFrameTime.
     * lastTime holds the relative time of the last accepted frame.
     */
    protected long delay;
    protected long lastTime;
    protected long firstFrameTime;

    protected RenderScript rs;
    protected IExposureChecker exposureChecker;

    protected Supplier<Integer> deviceRotationSupplier;
    protected Consumer<RectF> focusRectFConsumer;
    protected Consumer<Bitmap> takePictureConsumer;

    public BasicFlowControlFrameStreamProvider(Context context, Supplier<Integer> deviceRotationSupplier, IExposureChecker exposureChecker){
        this.deviceRotationSupplier = deviceRotationSupplier;
        this.rs = RenderScript.create(context);
        currentBatch = new AtomicInteger(1);
        lastCancelledBatch = new AtomicInteger(0);
        this.exposureChecker = exposureChecker;
        // Core and max sizes are equal; core threads may time out, so an idle pool ends its
        // thread after the keep-alive time and a discarded provider leaves none behind.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(NUMBER_OF_THREADS, NUMBER_OF_THREADS, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, callableQueue, new BackgroundThreadFactory());
        executor.allowCoreThreadTimeOut(true);
        executorService = executor;
    }


    /**
     * The future is recorded so cancelAllTasks can cancel it. In the shown code both methods run
     * under the semaphore, which serialises access to the list.
     */
    protected CompletableFuture<Frame> addTask(ImageProcessor preprocessor) {
        CompletableFuture<Frame> task = CompletableFuture.supplyAsync(preprocessor, executorService);
        mRunningTaskList.add(task);
        return task;
    }

    /**
     * Clearing the queue stops queued tasks from starting. Cancelling a CompletableFuture
     * completes it exceptionally, so process's whenComplete logs it instead of delivering a frame.
     */
    protected void cancelAllTasks() {
        synchronized (this){
            callableQueue.clear();
            for (Future task : mRunningTaskList) {
                if(!task.isDone()){
                    task.cancel(true);
                }
            }
            mRunningTaskList.clear();
        }
    }

    /**
     * Fábrica de threads para poder establecer la prioridad y definir nombres para debug
     */
    private static class BackgroundThreadFactory implements ThreadFactory {
        /**
         * The counter is static, so numbering continues across factories. Idle threads time out,
         * so each idle spell is followed by a new thread with a higher number.
         */
        static private int sTag = 1;

        @Override
        public Thread newThread(@NotNull Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("CustomThread" + sTag);
            thread.setPriority(Thread.MAX_PRIORITY);
            // Exceptions thrown by a frame task are captured in its CompletableFuture and reach
            // whenComplete, not this handler.
            thread.setUncaughtExceptionHandler((t, e) -> Timber
                    .tag("APIClient - " + t.getName()).e(e));
            sTag++;
            return thread;
        }
    }

    abstract protected Bitmap getCenteredPreview(io.fotoapparat.preview.Frame frame, int deviceRotation);

    /**
     * Builds the supplier run on the worker for one accepted frame. time is relative to the
     * batch's first frame, and numInBatch is the frame's 1-based position.
     */
    abstract protected ImageProcessor createImageProcessor(io.fotoapparat.preview.Frame frame, long time, int currentBatch, int numInBatch);

    @Override
    public Completable startStream(int batchSize, long delay) throws Exception {
        // Nothing runs until subscription. Old work is drained and the new parameters are set
        // under the semaphore, so a cancelStream meanwhile waits and then stops the new batch.
        // Incrementing currentBatch puts the new batch above lastCancelledBatch, so its results
        // pass the filters.
        return Completable.create(emitter -> {
            semaphore.acquire();
            cancelAllTasks();
            ExposureExecutorThreadSingleManager.getUnicaInstancia().cancelTask();
            working.set(false);
            this.batchSize.set(batchSize);
            this.delay = delay;
            currentBatch.incrementAndGet();
            // Position 1 makes the next accepted frame the batch's first, which resets
            // firstFrameTime and skips the delay check.
            numInBatch.set(1);
            working.set(true);
            semaphore.release();
            emitter.onComplete();
        });
    }

    @Override
    public void setFrameProcessedListener(FrameProcessedListener processedListener) {
        this.processedListener = processedListener;
    }

    @Override
    public void cancelStream() {
        // Set before waiting for the permit, so results of this batch that finish in the meantime
        // are already filtered out at delivery.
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

    @Override
    public void getRectFtoFocus(Consumer<RectF> rectFConsumer) {
        this.focusRectFConsumer = rectFConsumer;
    }

    @Override
    public void takePicture(Consumer<Bitmap> takePictureConsumer) {
        this.takePictureConsumer = takePictureConsumer;
    }

    @Override
    public void process(@NotNull io.fotoapparat.preview.Frame frame) {
        long now = System.currentTimeMillis();

        //Mientras no se está procesando un lote se chequea la exposición
        if (!working.get()) {
            exposureChecker.checkExposure(frame, deviceRotationSupplier.get(), this::getCenteredPreview, this::getFocusRectf);
        }
        // Each request is one-shot: its consumer is cleared before posting, and the frame is not
        // admitted to a batch. A picture request takes priority over a focus request, and its
        // bitmap is built on the calling thread.
        if (takePictureConsumer != null) {
            Bitmap rotatedPreview = getCenteredPreview(frame, deviceRotationSupplier.get());
            Consumer<Bitmap> savedTakePictureConsumer = takePictureConsumer;
            takePictureConsumer = null;
            MAIN_THREAD_HANDLER.post(() -> savedTakePictureConsumer.accept(rotatedPreview));
            return;
        }
        if (focusRectFConsumer != null) {
            Consumer<RectF> saveRectFConsumer = focusRectFConsumer;
            focusRectFConsumer = null;
            MAIN_THREAD_HANDLER.post(() -> {
                Bitmap preview = getCenteredPreview(frame, deviceRotationSupplier.get());
                RectF rect = getFocusRectf(preview);
                saveRectFConsumer.accept(rect);
            });
            return;
        }
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        // Read under the permit so the value can't change mid-admission while startStream or
        // cancelStream run.
        if (!working.get()) {
            semaphore.release();
            return;
        }

        if (numInBatch.get() <= batchSize.get()) {

            int batchNum = currentBatch.get();
            int numInBatchInstance = numInBatch.get();

            if (lastCancelledBatch.get() < batchNum) {

                if (numInBatchInstance == 1) {
                    firstFrameTime = now;
                }

                long relativeTime = now - firstFrameTime;

                // Example with delay 500: the first frame at relative time 0 is accepted; one at
                // 300 is dropped because 300 - 0 < 500; one at 520 is accepted and sets lastTime
                // to 520.
                if (numInBatchInstance == 1 || relativeTime - lastTime >= delay) {

                    numInBatch.incrementAndGet();
                    Timber.d("Delay between frames " + String.valueOf(relativeTime - lastTime));
                    lastTime = relativeTime;

                    CompletableFuture<Frame> task = addTask(createImageProcessor(frame, relativeTime, batchNum, numInBatchInstance));

                    task.whenComplete(((frameReceived, throwable) -> {
                        if (throwable != null) {
                            Timber.tag("FrameProcessor").e(throwable);
                        } else {
                            // Checked again at completion because a cancel may arrive while the
                            // frame is still being processed.
                            if (frameReceived.getBatchNumber() > lastCancelledBatch.get()) {
                                MAIN_THREAD_HANDLER.post(() -> processedListener.onFrameProcessedListener(frameReceived));
                            }

                        }
                    }));
                    semaphore.release();
                } else{
                    semaphore.release();
                }
            } else {
                semaphore.release();
            }
        } else {
            // Batch full: admitting stops, and later frames go back to exposure checks.
            working.set(false);
            semaphore.release();
        }
    }

    abstract protected RectF getFocusRectf(Bitmap preview);

    /**
     * An inner class, so implementations can reach the outer rs and suppliers. The batch number
     * isn't stored here, so implementations capture it from createImageProcessor's arguments.
     */
    abstract protected class ImageProcessor implements Supplier<Frame>{
        
        protected io.fotoapparat.preview.Frame frame;
        protected long time;
        protected int numInBatch;

        public ImageProcessor(io.fotoapparat.preview.Frame frame, long time, int numInBatch) {
            this.frame = frame;
            this.time = time;
            this.numInBatch = numInBatch;
        }
    }

}
