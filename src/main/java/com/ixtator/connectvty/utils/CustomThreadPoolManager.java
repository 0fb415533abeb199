/*
 * Runs background work on one shared ThreadPoolExecutor whose core and maximum sizes come from the
 * core count and a limit passed by the caller. initialize must run before getUnicaInstancia
 * returns anything but null, and each later call replaces the singleton. Tasks submitted through
 * addTaskToQueue are kept as futures, so cancelAllTasks can drop queued work and interrupt the
 * tasks still running.
 */
package com.ixtator.connectvty.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

// Thread pool sized after the number of available cores, capped by a given limit
public class CustomThreadPoolManager {
    private static CustomThreadPoolManager singleton;
    private ExecutorService executorService;
    private int NUMBER_OF_CORES=Runtime.getRuntime().availableProcessors();
    private  BlockingQueue<Runnable> runnableQueue=new LinkedBlockingDeque<>();
    /**
     * Futures pile up here until cancelAllTasks clears the list; a task that finishes is not
     * removed.
     */
    private List<Future> mRunningTaskList=new ArrayList<>();

    private int KEEP_ALIVE_TIME=4; // in seconds
    private TimeUnit KEEP_ALIVE_TIME_UNIT=TimeUnit.SECONDS;

    private CustomThreadPoolManager(int threadLimit) {
        // With 8 cores and a limit of 6, the core size is min(8,6)=6 and the maximum is
        // min(16,6)=6; with a limit of 20 they are 8 and 16.
        executorService= new ThreadPoolExecutor(
                Math.min(NUMBER_OF_CORES, threadLimit),
                Math.min(NUMBER_OF_CORES*2, threadLimit),
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                runnableQueue,
                new BackgroundThreadFactory());
    }

    public static void initialize(int threadLimit){
        singleton=new CustomThreadPoolManager(threadLimit);
    }

    public Executor getExecutor(){
        return executorService;
    }

    public static CustomThreadPoolManager getUnicaInstancia() {
        return singleton;
    }

    /**
     * submit wraps the runnable, so an exception it throws is stored in the Future and does not
     * reach the thread's uncaught-exception handler. The add is synchronized so it cannot
     * interleave with the loop in cancelAllTasks.
     */
    public Future addTaskToQueue(Runnable task){
        Future future=executorService.submit(task);
        synchronized (this){
            mRunningTaskList.add(future);
        }
        return future;
    }

    /**
     * Drops only the tasks still waiting for a thread; running tasks and their tracked futures
     * stay as they are.
     */
    public void clearRunnableQueue(){
        synchronized (this){
            runnableQueue.clear();
        }
    }

    /**
     * Queued tasks are discarded first, then cancel(true) interrupts the running ones, and a task
     * stops only if it reacts to the interrupt.
     */
    public void cancelAllTasks(){
        synchronized (this){
            runnableQueue.clear();
            // Cancellation of all runnable tasks
            for (Future future:mRunningTaskList) {
                if (!future.isDone()) future.cancel(true);
            }
            mRunningTaskList.clear();
        }
    }

    // Names each created thread and sets it to the highest priority (Thread.MAX_PRIORITY)
    private static class BackgroundThreadFactory implements ThreadFactory {
        /**
         * Static, so the numbering goes on rising across every factory, including the ones made by
         * later calls to initialize.
         */
        private static int sTag=1;

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("CustomThread SERVER "+sTag++);
            thread.setPriority(Thread.MAX_PRIORITY);
            // Uncaught errors are only logged, under a tag built from the thread name.
            thread.setUncaughtExceptionHandler((t,e)->Timber.tag("APIClient - "+t.getName()).e(e.getMessage()));
            return thread;
        }
    }
}
