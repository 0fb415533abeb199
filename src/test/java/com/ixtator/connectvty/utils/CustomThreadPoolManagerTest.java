/*
 * Drives the shared thread pool through three behaviours: queued tasks run, clearRunnableQueue
 * drops tasks still waiting, and cancelAllTasks interrupts tasks already running.
 */
package com.ixtator.connectvty.utils;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomThreadPoolManagerTest {

    @Test
    public void runsTasksClearDropsQueuedAndCancelInterruptsRunning() throws Exception {
        CustomThreadPoolManager m = CustomThreadPoolManager.getUnicaInstancia();
        // The cast assumes getExecutor returns a ThreadPoolExecutor; the n core threads are all
        // filled below.
        int n = ((ThreadPoolExecutor) m.getExecutor()).getCorePoolSize();
        CountDownLatch started = new CountDownLatch(n), go = new CountDownLatch(1);
        for (int i = 0; i < n; i++) m.addTaskToQueue(() -> {
            started.countDown();
            try { go.await(5, SECONDS); } catch (InterruptedException ignored) { }
        });
        // Once every core thread is blocked on go, the next task can only wait in the queue.
        assertTrue(started.await(5, SECONDS));
        AtomicBoolean ran = new AtomicBoolean();
        m.addTaskToQueue(() -> ran.set(true));
        // Cleared while still queued, so ran stays false if the clear removed it.
        m.clearRunnableQueue();
        go.countDown();
        // All threads busy at once: none can still be running or owe the dropped task
        CountDownLatch all = new CountDownLatch(n), interrupted = new CountDownLatch(n);
        for (int i = 0; i < n; i++) m.addTaskToQueue(() -> {
            all.countDown();
            try { Thread.sleep(10000); } catch (InterruptedException e) { interrupted.countDown(); }
        });
        assertTrue(all.await(5, SECONDS));
        assertFalse(ran.get());
        m.cancelAllTasks();
        // Each sleeping task counts down only when it is interrupted, so all n must see the
        // interrupt within 5 seconds.
        assertTrue(interrupted.await(5, SECONDS));
    }
}
