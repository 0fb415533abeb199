/*
 * Checks that adjustStringToTextViewWidth breaks a long title into lines measured with the
 * TextView's paint, and returns a short one unchanged.
 */
package com.ixtator.connectvty.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewHelperTest {

    @Test
    public void longTitlesAreBrokenToFitTheScreenShortOnesKept() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextView t = new TextView(a);
        // Screen width less 100 px is the limit each line is measured against.
        int max = a.getResources().getDisplayMetrics().widthPixels - 100;
        // 200 characters with no spaces, so the breaks must fall inside words.
        String s = "connectvty".repeat(20);
        String[] lines = ViewHelper.adjustStringToTextViewWidth(a, s, t).split("\n");
        assertTrue(lines.length > 1);
        assertEquals(s, String.join("", lines));
        for (int i = 0; i < lines.length; i++) {
            assertTrue(width(t.getPaint(), lines[i]) <= max);
            if (i < lines.length - 1) {
                // Every line but the last must be equally long and full: four more characters
                // would pass the limit.
                assertEquals(lines[0].length(), lines[i].length());
                assertTrue(width(t.getPaint(), lines[i] + "conn") > max);
            }
        }
        String shortOne = "BBC";
        // A title that fits must come back as the same instance.
        assertSame(shortOne, ViewHelper.adjustStringToTextViewWidth(a, shortOne, t));
    }

    /**
     * Measures the pixel width of the text's bounds with the given paint.
     */
    private static int width(Paint p, String s) {
        android.graphics.Rect r = new android.graphics.Rect();
        p.getTextBounds(s, 0, s.length(), r);
        return r.width();
    }
}
