/*
 * Runs the whole pipeline once under Robolectric. A local classification server is started, its
 * URL is saved as the server preference and the API client is rebuilt. A frame provider is then
 * fed one synthetic preview frame over and over until the TV listener reports a non-empty
 * rectangle. After that a session begins, the batch stream starts, and processed frames go to the
 * server until the results listener has collected sites, which are printed and must not be empty.
 */
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Size;

import com.ixtator.connectvty.R;
import com.ixtator.connectvty.stubs.ClassificationServer;
import com.ixtator.connectvty.utils.Constants;
import com.ixtator.connectvty.utils.PreferencesManager;
import com.ixtator.connectvty.utils.camera.exposureCalculator.ExposureCheckerRSOnlyTVv2;
import com.ixtator.connectvty.utils.camera.fameProvider.AutoFindTVFrameProvider;
import com.ixtator.connectvty.utils.camera.fameProvider.AutoFindTVFrameProviderBuilder;
import com.ixtator.connectvty.utils.client.APIResultListener;
import com.ixtator.connectvty.utils.client.WebSiteElement;
import com.ixtator.connectvty.utils.client.api.ConnectvtyAPIFactory;
import com.ixtator.connectvty.utils.client.api.ConnectvtyAPINetworkingLibraryBuilder;
import com.ixtator.connectvty.utils.client.api.IConnectvtyAPI;

import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.preview.Frame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: the app boots from its manifest, then this plays the camera's and the
 * screens' part once against the classification-server stand-in on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void findTheTVAndShowItsWebSites() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClassificationServer server = new ClassificationServer(0, Constants.FRAMES_PER_BATCH);
        // The settings screen's part: the server's address, read when the client is built
        PreferencesManager.getUnicaInstancia().setString(R.string.pref_key_url, server.getUrl());
        // Screenizer.onCreate already built a client before this test wrote the preference, so the
        // factory is reset with a new one; building it may throw MalformedURLException, which the
        // test method declares.
        ConnectvtyAPIFactory.reset(new ConnectvtyAPINetworkingLibraryBuilder().setContext(app).build());
        IConnectvtyAPI api = ConnectvtyAPIFactory.getUnicaInstancia();
        ArrayList<WebSiteElement> results = new ArrayList<>();
        // Results and errors arrive through this listener; successes are appended to results,
        // which the second feeding loop polls.
        api.addAPIResultListener(new APIResultListener() {
            @Override public void onSucces(ArrayList<WebSiteElement> elements) { results.addAll(elements); }
            @Override public void onError(int type) { System.out.println("Server error " + type); }
        });

        AtomicReference<Rect> tv = new AtomicReference<>();
        // Matches the 320x480 resolution of the frame built below, so the provider's camera size
        // and the frame data agree.
        Size camera = new Size(320, 480);
        AutoFindTVFrameProvider provider = new AutoFindTVFrameProviderBuilder().setContext(app)
                .setTvListener(tv::set).setDeviceRotationSupplier(() -> 0)
                .setExposureChecker(new ExposureCheckerRSOnlyTVv2(app)).setCameraSizeSupplier(() -> camera)
                .setTVNotFoundListener(statistics -> System.out.println("TV not found"))
                .createAutoFindTVFrameProvider();
        provider.setFrameProcessedListener(frame -> api.sendImageToServer(frame, true));

        // The camera's part: preview frames of a bright TV on a dark wall
        Frame frame = new Frame(new Resolution(320, 480), tvOnAWall(320, 480, new Rect(60, 120, 260, 260)), 0);
        // A rectangle that is set but empty does not count as found; the loop also gives up after
        // 20 seconds, leaving tv null for the print below.
        feedUntil(provider, frame, () -> tv.get() != null && !tv.get().isEmpty());
        System.out.println("TV found at " + tv.get());
        // The session starts only after the TV is located, and the stream then uses the batch size
        // and delay from Constants.
        api.beginSession(app, "example");
        provider.startStream(Constants.FRAMES_PER_BATCH, Constants.FRAME_DELAY).subscribe();
        feedUntil(provider, frame, () -> !results.isEmpty());
        for (WebSiteElement element : results) {
            System.out.println(element.getName() + " | " + element.getDesc() + " | " + element.getUrl());
        }
        // Stopped before asserting, so a failing assertion still leaves the server shut down.
        server.stop();
        assertFalse(results.isEmpty());
    }

    /**
     * Feeds the same frame roughly every 100 ms until done holds or 20 s pass, so at most about
     * 200 rounds; done is checked first, so nothing is fed if it already holds. Idling the main
     * looper after each frame runs callbacks posted to the main thread before done is checked
     * again.
     */
    private static void feedUntil(AutoFindTVFrameProvider provider, Frame frame, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            provider.process(frame);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds an NV21 frame: width*height luma bytes, then width*height/2 interleaved chroma bytes
     * set to 128 so the image has no colour. For 320x480 that is 153600 + 76800 = 230400 bytes.
     * Pixels inside screen get luma 220 and the rest get 30; Rect.contains excludes the right and
     * bottom edges, so Rect(60, 120, 260, 260) lights 200x140 pixels.
     */
    private static byte[] tvOnAWall(int width, int height, Rect screen) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // 220 does not fit a signed byte and is stored as -36, which NV21 readers treat as
                // unsigned 220.
                nv21[y * width + x] = (byte) (screen.contains(x, y) ? 220 : 30);
            }
        }
        return nv21;
    }
}
