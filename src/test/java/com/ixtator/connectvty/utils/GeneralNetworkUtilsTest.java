/*
 * Tests ping against a live server, a stopped one and a page that answers 404, with RxJava's
 * timeout bounding each wait to 5 seconds.
 */
package com.ixtator.connectvty.utils;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.androidnetworking.error.ANError;
import com.ixtator.connectvty.stubs.ClassificationServer;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralNetworkUtilsTest {

    @Test
    public void pingTimesTheServerAndFailsWhereNothingListens() throws Exception {
        ClassificationServer server = new ClassificationServer(0, 1);
        long start = System.currentTimeMillis();
        // The value is an elapsed time in milliseconds, so it lies between 0 and the wall time
        // measured around the call.
        long time = GeneralNetworkUtils.ping(server.getUrl()).timeout(5, SECONDS).blockingGet();
        assertTrue(time >= 0 && time <= System.currentTimeMillis() - start);
        server.stop();
        try {
            // Nothing listens at the URL any more; blockingGet rethrows the failure as a
            // RuntimeException whose cause is the networking library's ANError.
            GeneralNetworkUtils.ping(server.getUrl()).timeout(5, SECONDS).blockingGet();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ANError);
        }
    }

    @Test
    public void pingOfAMissingPageGivesItsTimeAndNothingElse() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        // Errors RxJava cannot deliver to a subscriber go to this handler instead of the thread's
        // default, so they can be counted.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        try {
            assertTrue(GeneralNetworkUtils.ping("http://localhost:" + server.getAddress().getPort() + "/")
                    .timeout(5, SECONDS).blockingGet() >= 0);
            // Gives any late error from the 404 time to arrive before the count.
            Thread.sleep(200);
        } finally {
            // Reset in finally so that later tests get the default handler even if the ping fails.
            RxJavaPlugins.reset();
            server.stop(0);
        }
        // A 404 still yields a time and must not raise a second, undeliverable error.
        assertTrue(undelivered.toString(), undelivered.isEmpty());
    }
}
