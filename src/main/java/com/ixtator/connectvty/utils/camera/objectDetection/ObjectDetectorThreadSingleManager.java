/*
 * Runs object-detection suppliers that produce a Rect on one high-priority background thread,
 * drops any supplier submitted while another is running, and lets callers cancel the results still
 * pending. initialize must be called before getUnicaInstancia returns a usable instance, and each
 * call builds a fresh manager with its own executor. runIfNotWorking and cancelTask lock the same
 * instance and share the list of futures handed out since the last cancel.
 */
package com.ixtator.connectvty.utils.camera.objectDetection;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Supplier;

import timber.log.Timber;

public class ObjectDetectorThreadSingleManager {

    /**
     * Replaced with a new manager on every initialize call.
     */
    private static ObjectDetectorThreadSingleManager unicaInstancia;
    private SynchronousQueue runnableQueue = new SynchronousQueue();
    private List<Future> mRunningTaskList = new ArrayList<>();
    private int KEEP_ALIVE_TIME = 4;
    private TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    // Single worker with a hand-off queue: tasks submitted while the worker is busy are discarded
    private ExecutorService executorService = new ThreadPoolExecutor(1, 1,
            KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT,
            runnableQueue,
            new BackgroundThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());

    public static void initialize() {
        unicaInstancia = new ObjectDetectorThreadSingleManager();
    }


    private static class BackgroundThreadFactory implements ThreadFactory {
        /**
         * Shared by every factory and incremented without locking, so thread names get suffixes 1,
         * 2, and so on across all managers.
         */
        private static int sTag = 1;

        @Override
        public Thread newThread(Runnable runnable) {
            Thread result = new Thread(runnable);
            result.setName("CustomThread EXPOSURE " + sTag++);
            result.setPriority(Thread.MAX_PRIORITY);
            // Exceptions escaping a worker are logged under a tag that includes the thread name.
            result.setUncaughtExceptionHandler((t, e) -> {
                Timber.tag("Exposure - " + t.getName()).e(e);
            });
            return result;
        }
    }


    private ObjectDetectorThreadSingleManager(){


    }

    /**
     * Returns null until initialize has been called.
     */
    public static ObjectDetectorThreadSingleManager getUnicaInstancia(){
        return unicaInstancia;
    }

    /**
     * When the worker is busy, the discard policy drops the task, so the supplier is never called
     * for that future.
     */
    public CompletableFuture<Rect> runIfNotWorking(Supplier<Rect> supplier) {
        synchronized (this) {
            CompletableFuture<Rect> future = CompletableFuture.supplyAsync(supplier, executorService);
            mRunningTaskList.add(future);
            return future;
        }
    }

    public void cancelTask() {
        synchronized (this) {
            runnableQueue.clear();
            // Finished futures are skipped. Cancelling the others completes them with a
            // CancellationException for any waiter, and the list is emptied afterwards.
            for (Future future : mRunningTaskList) {
                if (future.isDone()) {
                    continue;
                }
                future.cancel(true);
            }
            mRunningTaskList.clear();
        }
    }
}
