package com.ixtator.connectvty.utils;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.androidnetworking.error.ANError;
import com.ixtator.connectvty.stubs.ClassificationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralNetworkUtilsTest {

    @Test
    public void pingTimesTheServerAndFailsWhereNothingListens() throws Exception {
        ClassificationServer server = new ClassificationServer(0, 1);
        long start = System.currentTimeMillis();
        long time = GeneralNetworkUtils.ping(server.getUrl()).timeout(5, SECONDS).blockingGet();
        assertTrue(time >= 0 && time <= System.currentTimeMillis() - start);
        server.stop();
        try {
            GeneralNetworkUtils.ping(server.getUrl()).timeout(5, SECONDS).blockingGet();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ANError);
        }
    }
}
