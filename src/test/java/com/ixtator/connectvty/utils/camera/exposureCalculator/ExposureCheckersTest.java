/*
 * Drives each exposure checker with synthetic NV21 frames whose TV area has a chosen luma, and
 * records every compensation value the checkers hand to their listener. The listener's reply comes
 * from the shared answer field, so a test can make an apply fail or succeed between checks.
 * Results arrive on other threads, so helper await polls the shared calls list. The tests check
 * four things: values step towards the band only after an apply succeeds, checks too close
 * together or without a TV are ignored, an in-band TV gives no call, and the selectors turn a
 * luminance gap into a step.
 */
package com.ixtator.connectvty.utils.camera.exposureCalculator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.RenderScript;

import com.ixtator.connectvty.R;
import com.ixtator.connectvty.utils.PreferencesManager;
import com.ixtator.connectvty.utils.camera.GeneralImageUtils;

import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.preview.Frame;
import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.ranges.IntRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExposureCheckersTest {
    /**
     * The TV is 80 by 60 pixels; FrameStreamProvidersTest reuses it and frame to build its own
     * inputs.
     */
    public static final Rect TV = new Rect(40, 80, 120, 140);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written from checker threads and read by the test thread, hence a concurrent list.
     */
    private final List<Integer> calls = new CopyOnWriteArrayList<>();
    /**
     * Read at the moment each listener call happens, so changing it affects only later applies.
     */
    private volatile Completable answer;

    /** NV21 160x240 frame: luminance lum inside TV, 16 (black) elsewhere. */
    public static Frame frame(int lum) {
        // NV21 holds a full-size luma plane followed by interleaved chroma at half resolution each
        // way, 1.5 bytes per pixel: 57600 bytes here.
        byte[] nv21 = new byte[160 * 240 * 3 / 2];
        // Chroma 128 is neutral, leaving every pixel grey at its luma.
        Arrays.fill(nv21, 160 * 240, nv21.length, (byte) 128);
        // Index i lies at column i % 160 and row i / 160; Rect.contains excludes the right and
        // bottom edges, so exactly 80x60 luma bytes get lum.
        for (int i = 0; i < 160 * 240; i++) nv21[i] = (byte) (TV.contains(i % 160, i / 160) ? lum : 16);
        return new Frame(new Resolution(160, 240), nv21, 0);
    }

    // kind 0 RSOnlyTV, 1 RSOnlyTVv2 frame entry, 2 RSOnlyTVv2 bitmap entry, 3 RenderScript, 4 Dummy
    private IExposureChecker checker(int kind) {
        // Kinds 1 and 2 share a class and differ only in which checkExposure overload check calls.
        IExposureChecker c = kind == 0 ? new ExposureCheckerRSOnlyTV(app) : kind < 3 ? new ExposureCheckerRSOnlyTVv2(app)
                : kind == 3 ? new ExposureCheckerRenderScript(app) : new ExposureCheckerDummy();
        // Records the value and returns the current answer, which tells the checker whether the
        // compensation was applied.
        c.setExposureCheckedListener(v -> { calls.add(v); return answer; });
        return c;
    }

    /**
     * Sends one frame with the given TV luma; found decides whether the TV finder returns the TV
     * rect or null.
     */
    private void check(IExposureChecker c, int kind, int lum, boolean found) {
        RenderScript rs = RenderScript.create(app);
        // Kind 2 skips the frame overload: the frame is converted to RGB here and handed over with
        // the plain Rect.
        if (kind == 2) ((ExposureCheckerRSOnlyTVv2) c).checkExposure(GeneralImageUtils.yuvToRgb(rs, frame(lum)), found ? TV : null);
        else c.checkExposure(frame(lum), 0, (f, r) -> GeneralImageUtils.yuvToRgb(rs, f), b -> found ? new RectF(TV) : null);
    }

    /**
     * Waits at most 3 s for n recorded calls and never fails by itself; the assertion after it
     * does.
     */
    private void await(int n) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 3000; calls.size() < n && System.currentTimeMillis() < end; ) Thread.sleep(10);
    }

    @Test
    public void checkersMoveTheCompensationTowardsTheBandOnceApplied() throws Exception {
        List<Throwable> unhandled = new CopyOnWriteArrayList<>();
        // Collects errors RxJava would otherwise route to its global hook; the list must still be
        // empty at the end.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        IExposureChecker dummy = checker(4);
        dummy.setExposureCompensationRange(-6, 6);
        // The dummy only has to accept a range and a check without throwing or raising an Rx
        // error; the loop clears any calls it makes.
        check(dummy, 4, 20, true);
        for (int kind = 0; kind < 4; kind++) {
            calls.clear();
            answer = Completable.error(new Exception("not applied"));
            IExposureChecker c = checker(kind);
            // No call is expected before a range is set; the final list of three values shows it.
            check(c, kind, 20, true); // no range yet
            c.setExposureCompensationRange(-6, 6);
            // A TV at luma 20 is below the band, so the first step is +1, which the error answer
            // then refuses.
            check(c, kind, 20, true);
            await(1);
            if (kind < 3) { Thread.sleep(100); check(c, kind, 20, true); } // within 400 ms
            // Sleeps past the 400 ms spacing so the next check counts.
            Thread.sleep(450);
            answer = Completable.complete();
            check(c, kind, 20, true); // starts again from 0, the error kept it
            await(2);
            Thread.sleep(450);
            // After the successful apply the compensation stands at 1, so the next step asks for
            // 2.
            check(c, kind, 20, true);
            await(3);
            assertEquals("kind " + kind, asList(1, 1, 2), calls);
            c = checker(kind);
            c.setExposureCompensationRange(new IntRange(-6, 6));
            // For the frame-entry and bitmap kinds, a frame without TV must add no call; the pause
            // keeps the bright check after it out of the 400 ms window.
            if (kind < 3) { check(c, kind, 20, false); Thread.sleep(450); }
            // Luma 235 is far above the band, so the fourth value must be negative.
            check(c, kind, 235, true);
            await(4);
            assertEquals("kind " + kind, 4, calls.size());
            assertTrue("kind " + kind, calls.get(3) < 0);
        }
        RxJavaPlugins.reset();
        assertEquals(asList(), unhandled); // a failed apply is consumed, not sent to the global hook
    }

    @Test
    public void frameWithoutTVIsDroppedAndRecycled() throws Exception {
        IExposureChecker c = checker(3);
        c.setExposureCompensationRange(-6, 6);
        RenderScript rs = RenderScript.create(app);
        AtomicReference<Bitmap> src = new AtomicReference<>();
        // The finder returns null, so the converted bitmap must be recycled without any listener
        // call.
        c.checkExposure(frame(20), 0, (f, r) -> { src.set(GeneralImageUtils.yuvToRgb(rs, f)); return src.get(); }, b -> null);
        // Polls for up to 3 s until the bitmap has been recycled.
        for (long end = System.currentTimeMillis() + 3000; (src.get() == null || !src.get().isRecycled()) && System.currentTimeMillis() < end; ) Thread.sleep(10);
        assertTrue(src.get().isRecycled());
        assertEquals(asList(), calls);
    }

    @Test
    public void inBandTVGivesNoCall() throws Exception {
        answer = Completable.complete();
        for (int kind = 0; kind < 3; kind++) {
            calls.clear();
            IExposureChecker c = checker(kind);
            c.setExposureCompensationRange(-6, 6);
            check(c, kind, 100, true); // red 98 over the TV's 80x60 pixels, inside 50..100
            Thread.sleep(450);
            // A dark frame after the in-band one shows the checker is still live, so the empty
            // first result does not come from a stall.
            check(c, kind, 20, true);
            await(1);
            assertEquals("kind " + kind, asList(1), calls);
        }
    }

    @Test
    public void selectorsFollowTheirBands() {
        IntRange r = new IntRange(-6, 6);
        // The quotients in these comments, 0.8, -2.8 and 1.85, are expected as 1, -3 and 2,
        // rounded to the nearest step.
        assertEquals(1, NewExposureSelector.OnlyTVLinearProportion(r, 0, 30)); // target 60: 30 / (225 / 6)
        // From a current value of 3, a mean of 75 is expected to leave the compensation where it
        // is.
        assertEquals(3, NewExposureSelector.OnlyTVLinearProportion(r, 3, 75));
        assertEquals(-3, NewExposureSelector.OnlyTVLinearProportion(r, 0, 150)); // target 80: -70 / (150 / 6)
        // Raising the minimum-exposure preference moves the target and shrinks the scale, as the
        // next comment shows.
        PreferencesManager.getUnicaInstancia().setString(R.string.pref_key_min_exposure, "100");
        assertEquals(2, NewExposureSelector.OnlyTVLinearProportion(r, 0, 60)); // target 120: 60 / (195 / 6)
        assertEquals(1, NewExposureSelector.LinearProportion(r, 0, 126, 30)); // diff +48: 48 / (225 / 6)
        assertEquals(1, NewExposureSelector.LinearProportion(r, 2, 180, 100));
        assertEquals(1, NewExposureSelector.LinearProportion(r, 0, 15, 10));
        assertEquals(-1, NewExposureSelector.LinearProportion(r, 0, 160, 170));
        // With equal luminances a current value of 3 is kept, while 9 and -9 come back one step
        // towards zero.
        assertEquals(3, NewExposureSelector.LinearProportion(r, 3, 100, 100));
        assertEquals(8, NewExposureSelector.LinearProportion(r, 9, 100, 100));
        assertEquals(-8, NewExposureSelector.LinearProportion(r, -9, 100, 100));
    }
}
