/*
 * Checks the camera selectors against fixed lists: each one returns the best match, or null when
 * nothing qualifies.
 */
package com.ixtator.connectvty.utils.camera;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import io.fotoapparat.parameter.FpsRange;
import io.fotoapparat.parameter.Resolution;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraSelectorsTest {

    @Test
    public void fpsRangeInsideBoundsWithHighestMin() {
        List<FpsRange> r = asList(new FpsRange(7000, 30000), new FpsRange(24000, 30000),
                new FpsRange(15000, 30000), new FpsRange(30000, 60000));
        // Only 15000-30000 and 24000-30000 lie inside 15000-30000, because 7000 starts too low and
        // 60000 ends too high; of these two, the higher minimum, 24000, wins.
        assertEquals(new FpsRange(24000, 30000), CustomFpsSelectorKt.minimumEnsuringFps(15000f, 30000f).invoke(r));
        assertNull(CustomFpsSelectorKt.minimumEnsuringFps(40000f, 50000f).invoke(r));
    }

    @Test
    public void exactResolutionAndNearestRatio() {
        List<Resolution> r = asList(new Resolution(640, 360), new Resolution(1280, 960), new Resolution(1920, 1200));
        assertEquals(new Resolution(1280, 960), CustomPreviewResolutionSelectorKt.exactResolution(1280, 960).invoke(r));
        assertNull(CustomPreviewResolutionSelectorKt.exactResolution(1280, 360).invoke(r));
        // 640x360 has the closest ratio, 1.78, but the 1000 bound rules it out; 1920x1200 at 1.6
        // is then nearer than 1280x960 at 1.33, and 4000 rules out all three.
        assertEquals(new Resolution(1920, 1200), CustomPreviewResolutionSelectorKt.nearestRatio(16 / 9f, 1000).invoke(r));
        assertNull(CustomPreviewResolutionSelectorKt.nearestRatio(16 / 9f, 4000).invoke(r));
    }
}
