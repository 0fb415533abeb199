/*
 * Checks that BboxDrawingView draws only the outline of an added rect until flushRect clears it,
 * and that it takes touch events. It also checks that createRectPath builds a path running
 * clockwise along part of a rect's perimeter.
 */
package com.ixtator.connectvty.view.bboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BboxDrawingViewTest {

    @Test
    public void drawsOnlyTheFrameOfTheAddedRectUntilFlushed() {
        BboxDrawingView v = BboxDrawingView_.build(RuntimeEnvironment.getApplication(), null);
        // An exact 200x200 measure and layout give the view the size it draws into.
        v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 200, 200);
        v.addRect(new Rect(40, 60, 160, 140));
        Bitmap b = draw(v);
        // frame on every edge; no overlay, handles or guides inside or outside it
        for (int[] p : new int[][]{{40, 100}, {160, 100}, {100, 60}, {100, 140}})
            assertEquals(Color.WHITE, b.getPixel(p[0], p[1]));
        // (46,66) lies six pixels inside the top-left corner, so no handle or overlay may be drawn
        // there.
        for (int[] p : new int[][]{{10, 10}, {100, 100}, {46, 66}, {80, 100}, {100, 87}})
            assertEquals(0, b.getPixel(p[0], p[1]));
        v.flushRect();
        // After flushRect the left edge is empty again.
        assertEquals(0, draw(v).getPixel(40, 100));
        // A press inside the view must be consumed.
        assertTrue(v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0)));
    }

    @Test
    public void rectPathWalksThePerimeterClockwise() {
        BboxDrawingView v = BboxDrawingView_.build(RuntimeEnvironment.getApplication(), null);
        Rect r = new Rect(0, 0, 100, 50);
        // 25 px of top, the right edge, 75 px of bottom
        assertEquals(new RectF(25, 0, 100, 50), bounds(v.createRectPath(0.25f, 0.5f, r)));
        // from the left edge it wraps to the top
        assertEquals(new RectF(0, 0, 30, 30), bounds(v.createRectPath(0.9f, 0.2f, r)));
    }

    /**
     * Draws the view onto a fresh 200x200 bitmap, which starts fully transparent, so any pixel not
     * drawn reads 0.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Returns the path's bounding box, used to check which stretch of the rect the path covers.
     */
    private static RectF bounds(android.graphics.Path p) {
        RectF f = new RectF();
        p.computeBounds(f, true);
        return f;
    }
}
