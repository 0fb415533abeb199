/*
 * Feeds synthetic camera frames to the frame-stream providers through their FrameProcessor side
 * and checks what comes back. That covers batches of numbered, spaced frames delivered on the main
 * thread, pictures and focus rectangles, and frames cropped to the TV rect. Helper feed calls
 * process, then idles the Robolectric main looper, so callbacks posted there run inside the loop.
 * The auto-finding provider is also checked for locating, rotating and giving up on the TV, for
 * tuning exposure through a real checker, and for letting its worker threads end.
 */
package com.ixtator.connectvty.utils.camera.fameProvider;

import static com.ixtator.connectvty.utils.camera.exposureCalculator.ExposureCheckersTest.TV;
import static com.ixtator.connectvty.utils.camera.exposureCalculator.ExposureCheckersTest.frame;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Size;

import com.ixtator.connectvty.utils.Function;
import com.ixtator.connectvty.utils.camera.Frame;
import com.ixtator.connectvty.utils.camera.exposureCalculator.ExposureCheckerDummy;
import com.ixtator.connectvty.utils.camera.exposureCalculator.ExposureCheckerRSOnlyTVv2;

import io.fotoapparat.preview.FrameProcessor;
import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameStreamProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Size camera = new Size(160, 240);
    /**
     * served collects picture sizes, focus rects and stray frames; notFound collects no-TV
     * reports.
     */
    private final List<Object> served = new ArrayList<>(), notFound = new ArrayList<>();
    /**
     * Filled from inside the rotation supplier, so only threads that ask for the rotation are
     * caught.
     */
    private final Set<Thread> workers = ConcurrentHashMap.newKeySet(); // the providers' own threads

    private static void feed(FrameProcessor p, io.fotoapparat.preview.Frame f, long ms, BooleanSupplier done) throws InterruptedException {
        // Sends a frame every 50 ms until done reports true or ms elapse; idling the main looper
        // after each frame runs whatever the provider posted there.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            p.process(f);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs a batch and checks it: n frames of w x h, numbered, spaced, delivered on the main thread. */
    private static <P extends FrameStreamProvider & FrameProcessor> void batch(P p, io.fotoapparat.preview.Frame f, int n, long delay, int w, int h, boolean tvAtCorner) throws Exception {
        List<Frame> got = new ArrayList<>();
        // Frames arriving off the main thread are ignored, so a delivery on the wrong thread shows
        // up as a short count.
        p.setFrameProcessedListener(fr -> { if (Looper.myLooper() == Looper.getMainLooper()) got.add(fr); });
        p.startStream(n, delay).subscribe();
        // Feeds for n plus three delays and half a second more: for 3 frames 150 ms apart that is
        // 1400 ms.
        feed(p, f, (n + 3) * delay + 500, () -> false);
        assertEquals(n, got.size());
        for (int i = 0; i < n; i++) {
            Bitmap b = got.get(i).getImage();
            // Pixel (2,2) lies at a TV corner only when the frame was cropped to the TV, where
            // luma 220 gives a bright red; in a whole frame it sits on the black surround.
            assertEquals(asList(i + 1, w, h, tvAtCorner), asList(got.get(i).getNumberInBatch(), b.getWidth(), b.getHeight(), Color.red(b.getPixel(2, 2)) > 20));
            // Creation times of consecutive frames must be at least delay apart.
            if (i > 0) assertTrue(got.get(i).getCreationTime() - got.get(i - 1).getCreationTime() >= delay);
        }
    }

    private void askPictureAndFocus(FrameStreamProvider p) {
        // The picture is recorded as its width and height, and the focus rect as it is.
        p.takePicture(b -> served.add(asList(b.getWidth(), b.getHeight())));
        p.getRectFtoFocus(served::add);
    }

    private AutoFindTVFrameProvider autoFind(AtomicReference<Rect> tv, int rotation, Size cam, ExposureCheckerRSOnlyTVv2 c) {
        // Threads named CustomThread followed by digits are taken as the provider's workers; they
        // are caught because the supplier runs on them.
        return new AutoFindTVFrameProviderBuilder().setContext(app).setTvListener(tv::set).setDeviceRotationSupplier(() -> { if (Thread.currentThread().getName().matches("CustomThread\\d+")) workers.add(Thread.currentThread()); return rotation; })
                .setExposureChecker(c).setCameraSizeSupplier(() -> cam).setTVNotFoundListener(notFound::add).createAutoFindTVFrameProvider();
    }

    @Test
    public void cropRectangleBatchesAreCroppedAndCancellable() throws Exception {
        List<Object> checks = new ArrayList<>();
        // The camera size, TV rect and rotation are fixed; the checker records the converted
        // bitmap's size and the finder's answer instead of checking exposure.
        CropRectangleFrameStreamProvider p = new CropRectangleFrameStreamProvider(app, () -> camera, () -> TV, () -> 0, new ExposureCheckerDummy() {
            @Override
            public void checkExposure(io.fotoapparat.preview.Frame f, int rotation, Function<io.fotoapparat.preview.Frame, Integer, Bitmap> toBitmap, java9.util.function.Function<Bitmap, RectF> finder) {
                Bitmap b = toBitmap.apply(f, rotation);
                checks.add(asList(b.getWidth(), b.getHeight(), finder.apply(b)));
            }
        });
        var f = frame(220);
        askPictureAndFocus(p);
        feed(p, f, 250, () -> false);
        // The picture keeps the whole 160x240 frame, while the focus rect is the TV.
        assertEquals(asList(asList(160, 240), new RectF(TV)), served);
        // The checker sees the full frame, and the finder returns the TV rect.
        assertEquals(asList(160, 240, new RectF(TV)), checks.get(0));
        // Batches come out cropped to the 80x60 TV, so their corner is bright.
        batch(p, f, 3, 150, 80, 60, true);
        List<Frame> got = new ArrayList<>();
        // Cancelling from inside the first delivery must stop the remaining four frames.
        p.setFrameProcessedListener(fr -> { got.add(fr); p.cancelStream(); });
        p.startStream(5, 300).subscribe();
        feed(p, f, 1200, () -> false);
        assertEquals(1, got.size());
    }

    @Test
    public void unmodifiedBatchesKeepTheWholeFrame() throws Exception {
        // Frames keep their 160x240 size, and their corner lies on the black surround.
        batch(new UnmodifiedFrameStreamProvider(app, () -> 0), frame(220), 2, 100, 160, 240, false);
    }

    @Test
    public void autoFindTVFindsTheTVTunesExposureAndCropsBatchesToIt() throws Exception {
        List<Integer> exposure = new CopyOnWriteArrayList<>();
        ExposureCheckerRSOnlyTVv2 checker = new ExposureCheckerRSOnlyTVv2(app);
        checker.setExposureCompensationRange(-6, 6);
        checker.setExposureCheckedListener(v -> { exposure.add(v); return Completable.complete(); });
        AtomicReference<Rect> tv = new AtomicReference<>();
        AutoFindTVFrameProvider p = autoFind(tv, 0, camera, checker);
        var f = frame(50); // TV mean 40, below the 50..100 band
        // Feeds for up to 5 s, stopping as soon as the checker has reported.
        feed(p, f, 5000, () -> !exposure.isEmpty());
        assertEquals(TV, tv.get());
        // Exactly one step of +1 is expected, even though frames kept coming until the report.
        assertEquals(singletonList(1), exposure);
        askPictureAndFocus(p);
        feed(p, f, 250, () -> false);
        assertEquals(asList(asList(160, 240), new RectF(TV)), served);
        batch(p, f, 3, 150, 80, 60, true);
        // At least one worker must have asked for the rotation, or the liveness check below would
        // prove nothing.
        assertFalse(workers.isEmpty());
        Thread.sleep(4500); // past the worker's keep-alive time
        // Every caught worker must have ended by now.
        for (Thread worker : workers) assertFalse(worker.getName(), worker.isAlive());
    }

    @Test
    public void autoFindTVRotatesTheRectAndGivesUpWithoutTV() throws Exception {
        AtomicReference<Rect> tv = new AtomicReference<>();
        // The rotation is 90 and the camera size is given as 240x160, swapped against the 160x240
        // frame.
        AutoFindTVFrameProvider p = autoFind(tv, 90, new Size(240, 160), new ExposureCheckerRSOnlyTVv2(app));
        feed(p, frame(220), 5000, () -> tv.get() != null);
        // The found rect is the TV rect with x and y exchanged: (40,80,120,140) becomes
        // (80,40,140,120).
        assertEquals(new Rect(80, 40, 140, 120), tv.get());
        p = autoFind(tv, 0, camera, new ExposureCheckerRSOnlyTVv2(app));
        p.setFrameProcessedListener(served::add);
        p.startStream(3, 100).subscribe();
        // An all-black frame has no TV, so the stream must end with one not-found report and no
        // frame.
        feed(p, frame(16), 500, () -> false);
        assertEquals(1, notFound.size());
        assertTrue(served.isEmpty());
    }
}
