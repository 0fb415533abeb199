/*
 * Holds one process-wide executor that runs at most one exposure task at a time and drops any task
 * submitted while it is busy. initialize must run before getUnicaInstancia, which returns null
 * until then. Every submitted Future is kept so that cancelTask can interrupt whatever is still
 * pending or running and then forget them all.
 */
package com.ixtator.connectvty.utils.camera.exposureCalculator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ExposureExecutorThreadSingleManager {

    private SynchronousQueue runnableQueue = new SynchronousQueue();

    private List<Future> mRunningTaskList = new ArrayList<>();

    private static ExposureExecutorThreadSingleManager unicaInstancia;

    private int KEEP_ALIVE_TIME = 4;

    private TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * One thread plus a SynchronousQueue with no capacity: a task is accepted only when the worker
     * is idle and waiting, and otherwise DiscardPolicy drops it without an exception. A dropped
     * task's Future never completes.
     */
    private ExecutorService executorService = new ThreadPoolExecutor(1,1,
                        KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, runnableQueue, new BackgroundThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());

    private ExposureExecutorThreadSingleManager(){}

    public static void initialize() {
        unicaInstancia = new ExposureExecutorThreadSingleManager();
    }

    public static ExposureExecutorThreadSingleManager getUnicaInstancia() {
        return unicaInstancia;
    }

    public Future runIfNotWorking(Runnable task) {
        synchronized (this) {
            Future mTask = executorService.submit(task);
            // The list grows with every submission, dropped ones included, until cancelTask clears
            // it.
            mRunningTaskList.add(mTask);
            return mTask;
        }
    }

    public void cancelTask() {
        synchronized (this) {
            runnableQueue.clear();
            for (Future task : mRunningTaskList) {
                if (!task.isDone()) {
                    // true interrupts the worker thread if the task is running.
                    task.cancel(true);
                }
            }
            mRunningTaskList.clear();
        }
    }

    /**
     * Custom factory to change thread name
     */
    private static class BackgroundThreadFactory implements ThreadFactory {

        private static int sTag = 1;

        @Override
        public Thread newThread(Runnable r) {
            Thread customThread = new Thread(r);
            customThread.setName("CustomThread EXPOSURE " + sTag);
            customThread.setPriority(Thread.MAX_PRIORITY);
            sTag++;
            customThread.setUncaughtExceptionHandler((Thread t, Throwable e) -> {
                Timber.tag("Exposure - "+t.getName()).e(e);
            });
            return customThread;
        }
    }
}
