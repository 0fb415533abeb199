/*
 * Runs the networking client against a local HTTP server and records what reaches the registered
 * result listener. The server is either the ClassificationServer stub or a hand-made HttpServer
 * whose reply body, status and delay come from the volatile fields. Each test builds a fresh
 * client through api, which stores the server URL preference, replaces the factory's single
 * instance and opens a session; stop shuts the servers after each test. The tests check that a
 * batch returns sites on the main thread unless the session is cancelled, that each kind of reply
 * maps to one ConnError code, and that a connection policy holds frames back in order.
 */
package com.ixtator.connectvty.utils.client.api;

import static android.os.Looper.getMainLooper;
import static com.ixtator.connectvty.utils.ConnectvtyAnnotations.ConnError.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ixtator.connectvty.R;
import com.ixtator.connectvty.stubs.ClassificationServer;
import com.ixtator.connectvty.utils.Constants;
import com.ixtator.connectvty.utils.PreferencesManager;
import com.ixtator.connectvty.utils.camera.Frame;
import com.ixtator.connectvty.utils.client.APIResultListener;
import com.ixtator.connectvty.utils.client.ConnectionPolicy;
import com.ixtator.connectvty.utils.client.WebSiteElement;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectvtyAPINetworkingLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Results in arrival order; a result delivered off the main thread is stored as a marker
     * string instead.
     */
    private final List<Object> got = new ArrayList<>();
    /**
     * Filled on the server's handler thread, hence a concurrent list.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * Read by the handler thread, so the test can change the reply between sessions.
     */
    private volatile String answer;
    private volatile int delay;
    private HttpServer own;
    private ClassificationServer stand;

    @After
    public void stop() {
        if (own != null) own.stop(0);
        if (stand != null) stand.stop();
    }

    private IConnectvtyAPI api(String url, ConnectionPolicy policy) throws Exception {
        PreferencesManager.getUnicaInstancia().setString(R.string.pref_key_url, url);
        ConnectvtyAPINetworkingLibraryBuilder builder = new ConnectvtyAPINetworkingLibraryBuilder().setContext(app);
        // Replacing the factory's instance makes each test start from a client built with its own
        // policy and context.
        ConnectvtyAPIFactory.reset((policy == null ? builder : builder.setConnectionPolicy(policy)).build());
        IConnectvtyAPI api = ConnectvtyAPIFactory.getUnicaInstancia();
        api.addAPIResultListener(new APIResultListener() {
            public void onSucces(ArrayList<WebSiteElement> elements) { add(elements); }
            public void onError(int type) { add(type); }
        });
        // A session is already open on return, so tests that want a fresh one call beginSession
        // again.
        api.beginSession(app, "tok");
        return api;
    }

    private void add(Object result) {
        // Results are expected on the main thread; anything else becomes a marker that fails the
        // comparisons.
        got.add(Looper.myLooper() == getMainLooper() ? result : "off the main thread");
    }

    // Frames 8x6, each with its number as a log property
    private void send(IConnectvtyAPI api, int... numbers) {
        for (int n : numbers) {
            // The fourth argument carries the frame's number, which the frame also holds as the
            // string property n.
            Frame frame = new Frame(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), 5, 0, n);
            frame.putString("n", "" + n);
            api.sendImageToServer(frame, false);
        }
    }

    private List<Object> await(long millis, BooleanSupplier done) throws InterruptedException {
        // Idles the main looper every 20 ms so listener calls posted there run, until done or the
        // time is up; it returns the live list.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got;
    }

    // Answers every POST with the fixed body after the delay, keeping what was posted
    private String ownServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        own = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        own.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            try { Thread.sleep(delay); } catch (InterruptedException e) { }
            byte[] body = answer.getBytes(UTF_8);
            // The answer 500 gives an HTTP 500 and any other a 200; a length of -1 tells
            // HttpServer there is no body, as for the empty answer.
            exchange.sendResponseHeaders(answer.equals("500") ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        own.start();
        return "http://localhost:" + own.getAddress().getPort() + "/";
    }

    @Test
    public void batchBringsTheSitesToTheMainThreadUnlessCancelled() throws Exception {
        stand = new ClassificationServer(0, 3);
        IConnectvtyAPI api = api(stand.getUrl(), null);
        send(api, 1, 2, 3);
        // One batch of three frames must bring exactly one result within 5 s.
        assertEquals(1, await(5000, () -> !got.isEmpty()).size());
        WebSiteElement site = ((List<WebSiteElement>) got.get(0)).get(0);
        assertTrue(site.getName().startsWith("Frames received: "));
        // The stub describes the frames it got, 8x6 JPEG, together with the session number.
        assertEquals("8x6 JPEG, session 1", site.getDesc());
        assertEquals(stand.getUrl() + "session/1", site.getUrl());
        got.clear();
        api.beginSession(app, "tok");
        send(api, 1, 2, 3);
        // Cancelling right after sending must keep any result from arriving within a second.
        api.cancelSession();
        assertTrue(await(1000, () -> !got.isEmpty()).isEmpty());
    }

    @Test
    public void everyOtherAnswerMapsToItsConnError() throws Exception {
        String url = ownServer();
        IConnectvtyAPI api = api(url, null);
        // This property must appear in the posted JSON; the first body is checked for it at the
        // end.
        api.putString("k", "v");
        // Binds a free port and closes it at once, giving an address that should refuse
        // connections.
        ServerSocket closed = new ServerSocket(0, 1, null);
        closed.close();
        // Each answer pairs with the code at the same index in codes: an empty body expects
        // DEFAULT_ERROR, an unknown reject reason REQUEST_REJECTED, {} RESPONSE_MALFORMED and an
        // HTTP 500 UNKNOWN.
        String[] answers = {st("ERROR"), st("CLASSIFICATION_ERROR"), st("TV_NOT_FOUND"), rej("TOO_BUSY"),
                rej("CONN_TOO_SLOW"), rej("INCORR_PARAM"), rej("NEW_REASON"), "{}", st("NEW_STATUS"), "", "500", "not a url", "refused", "slow"};
        int[] codes = {DEFAULT_ERROR, CLASSIFICATION_ERROR, TV_NOT_FOUND, TOO_BUSY,
                CONN_TOO_SLOW, INCORR_PARAM, REQUEST_REJECTED, RESPONSE_MALFORMED, UNKNOWN, DEFAULT_ERROR, UNKNOWN, UNKNOWN, UNKNOWN, TIMEOUT};
        for (int i = 0; i < answers.length; i++) {
            answer = answers[i];
            // The answer refused points at the closed port, not a url is itself set as the URL,
            // and every other answer uses the local server.
            api.setServerUrl(answer.equals("refused") ? "http://localhost:" + closed.getLocalPort() + "/"
                    : answer.equals("not a url") ? answer : url);
            // The slow answer waits half a second past the client's connection timeout and expects
            // TIMEOUT.
            delay = answer.equals("slow") ? Constants.ServerConnection.CONNECTION_TIMEOUT + 500 : 0;
            got.clear();
            api.beginSession(app, "tok");
            // Sends a single frame numbered FRAMES_PER_BATCH; each case expects exactly one code
            // within 4 s.
            send(api, Constants.FRAMES_PER_BATCH);
            assertEquals(answer, singletonList(codes[i]), await(4000, () -> !got.isEmpty()));
        }
        assertTrue(bodies.get(0).contains("\"k\":\"v\""));
    }

    /**
     * Builds a reply with only a status field.
     */
    private static String st(String status) {
        return "{\"status\":\"" + status + "\"}";
    }

    /**
     * Builds a REQ_REJ reply with the given reason.
     */
    private static String rej(String reason) {
        return "{\"status\":\"REQ_REJ\",\"reason\":\"" + reason + "\"}";
    }

    @Test
    public void policyHoldsAFrameBackUntilTheEarlierIsDoneOrTheSessionEnds() throws Exception {
        answer = st("DONE");
        // The policy lets frame n go only when n is 1, or when frame n-1, at index n-2 of sent,
        // has been sent.
        IConnectvtyAPI api = api(ownServer(), (sent, n) -> n == 1 || sent[n - 2]);
        // Frame 2 of the first session is held, since frame 1 was never sent.
        send(api, 2);
        Thread.sleep(300);
        api.beginSession(app, "tok");
        send(api, 2);
        Thread.sleep(600);
        // Neither the first session's frame 2 nor the new one may have been posted yet.
        assertTrue(bodies.isEmpty());
        send(api, 1);
        await(4000, () -> bodies.size() == 2);
        // Frame 1 is posted first and releases frame 2; the c field carries each frame's number.
        assertTrue(bodies.get(0).contains("\"c\":1,") && bodies.get(0).contains("\"n\":\"1\""));
        assertTrue(bodies.get(1).contains("\"c\":2,") && bodies.get(1).contains("\"n\":\"2\""));
    }
}
