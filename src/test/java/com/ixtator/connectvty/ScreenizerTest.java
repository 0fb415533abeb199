/*
 * Checks that starting the app under Robolectric leaves behind everything Screenizer.onCreate sets
 * up, which other parts read through their getUnicaInstancia accessors and static fields.
 */
package com.ixtator.connectvty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ixtator.connectvty.utils.Constants;
import com.ixtator.connectvty.utils.CustomThreadPoolManager;
import com.ixtator.connectvty.utils.PreferencesManager;
import com.ixtator.connectvty.utils.camera.exposureCalculator.ExposureExecutorThreadSingleManager;
import com.ixtator.connectvty.utils.camera.objectDetection.ObjectDetectorThreadSingleManager;
import com.ixtator.connectvty.utils.client.api.ConnectvtyAPIFactory;
import com.ixtator.connectvty.utils.client.api.ConnectvtyAPINetworkingLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenizerTest {

    @Test
    public void startCreatesTheSingletonsThePartsRead() {
        // Robolectric creates the application class from the manifest and runs its onCreate before
        // the test body, so the checks below see its results.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Screenizer);
        // Equal to the defaults because onCreate overwrites both fields on every start.
        assertEquals(Constants.DEFAULT_FRAMES_PER_BATCH, Constants.FRAMES_PER_BATCH);
        assertEquals(Constants.DEFAULT_FRAME_DELAY, Constants.FRAME_DELAY);
        assertNotNull(PreferencesManager.getUnicaInstancia());
        assertNotNull(CustomThreadPoolManager.getUnicaInstancia());
        assertNotNull(ExposureExecutorThreadSingleManager.getUnicaInstancia());
        assertNotNull(ObjectDetectorThreadSingleManager.getUnicaInstancia());
        assertNotNull(Screenizer.okHttpClient);
        // Only the connect timeout is checked; onCreate gives read and write the same value.
        assertEquals(Constants.ServerConnection.CONNECTION_TIMEOUT, Screenizer.okHttpClient.connectTimeoutMillis());
        // The concrete class shows that the factory was reset without a MalformedURLException.
        assertTrue(ConnectvtyAPIFactory.getUnicaInstancia() instanceof ConnectvtyAPINetworkingLibrary);
    }
}
