/*
 * Checks that RatioToIntegers sets a CropImageView's aspect ratio as hundredths of the given
 * float.
 */
package com.ixtator.connectvty.view;

import static org.junit.Assert.assertEquals;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatioToIntegersTest {

    @Test
    public void ratioBecomesHundredths() {
        CropImageView v = new CropImageView(RuntimeEnvironment.getApplication());
        new RatioToIntegers(v).setRatio(1.777f);
        // 1.777 times 100 is 177.7, expected as 177 over 100, so the fraction is cut rather than
        // rounded.
        assertEquals(177, (int) v.getAspectRatio().first);
        assertEquals(100, (int) v.getAspectRatio().second);
    }
}
