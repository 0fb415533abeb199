/*
 * Sends camera frames to the server with one request per frame and reports each batch's outcome to
 * listeners on the main thread. sendImageToServer stamps a frame with the session number as its
 * batch number and queues a RunnableSendFrame on the shared pool. Each runnable encodes the image,
 * waits until the ConnectionPolicy lets its slot go, posts the frame, then reacts to the status.
 * lastCancelledBatch, shared by all runnables, marks the highest closed batch, so the first result
 * or error closes a batch and its later frames are dropped. beginSession gives a fresh session
 * number and cancelSession closes the current one.
 */
package com.ixtator.connectvty.utils.client.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.ixtator.connectvty.R;
import com.ixtator.connectvty.Screenizer;
import com.ixtator.connectvty.utils.ConnectvtyAnnotations.ConnError;
import com.ixtator.connectvty.utils.Constants;
import com.ixtator.connectvty.utils.CustomThreadPoolManager;
import com.ixtator.connectvty.utils.PreferencesManager;
import com.ixtator.connectvty.utils.camera.Frame;
import com.ixtator.connectvty.utils.client.APIResultListener;
import com.ixtator.connectvty.utils.client.ConnectionPolicy;
import com.ixtator.connectvty.utils.client.WebSiteElement;
import com.ixtator.connectvty.utils.client.messages.ServerRequest;
import com.ixtator.connectvty.utils.client.messages.ServerRequestBuilder;
import com.ixtator.connectvty.utils.client.messages.ServerResponse;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * Interfaz principal entre la librería y los métodos del servidor.
 *
 * */

public class ConnectvtyAPINetworkingLibrary implements IConnectvtyAPI {
    /**
     * Listener callbacks are posted through this handler so that they run on the main thread,
     * whichever pool thread received the response.
     */
    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());
    private static final String TAG = "ConnectvtyAPINetLib";

    /**
     * Guarded by this instance's monitor. The notify methods iterate over a clone, so callbacks
     * never see the list change under them.
     */
    private Vector<APIResultListener> listeners = new Vector<>();
    private String serverURL;
    /**
     * Holds one flag per frame position, at index numberInBatch minus one, set when the server
     * answers DONE or CONTINUE for that frame. The array is also the monitor that senders wait on
     * and responses notify, so every access holds its lock.
     */
    private final boolean[] enviados;
    private Context ctx;
    private ConnectionPolicy connPolicy;

    /**
     * Highest batch number already closed by a result, an error or a cancel. It starts at -1 so
     * that frames stamped with batch 0 before any beginSession still pass. Synchronizing on it
     * keeps each compare-and-set of a new value atomic across threads.
     */
    private final AtomicInteger lastCancelledBatch = new AtomicInteger(-1);
    private String authToken;
    private int maxEnvios;
    /**
     * Becomes the batch number of every frame queued until the next beginSession; it stays 0 until
     * then.
     */
    private int sessionNumber;
    /**
     * Extra key-value pairs added to every request; each request copies them when it is built.
     */
    private Map<String, String> globalParameters = new HashMap<>();

    private final boolean debug;

    public ConnectvtyAPINetworkingLibrary(Context context, int maxEnvios, boolean debug, ConnectionPolicy connPolicy) throws MalformedURLException {
        serverURL = PreferencesManager.getUnicaInstancia().getString(R.string.pref_key_url, Constants.ServerConnection.DEFAULT_SERVER_URL);
        this.maxEnvios = maxEnvios;
        Timber.tag(TAG).i("Iniciada conexión con el servidor");
        ctx = context;
        this.debug = debug;
        this.connPolicy = connPolicy;
        // Sized by maxEnvios, so a frame's numberInBatch must lie between 1 and maxEnvios, or the
        // index numberInBatch minus one falls outside the array.
        enviados = new boolean[maxEnvios];
    }

    @Override
    public void sendImageToServer(Frame frameImagen, boolean autoFindTV) {
        synchronized (lastCancelledBatch) {
            // The frame receives the current session number as its batch number, so every frame
            // sent in one session belongs to one batch.
            frameImagen = frameImagen.withNewBatchNumber(sessionNumber);
            // Example: after a cancel in session 5, lastCancelledBatch is 5, so a frame stamped 5
            // is not queued until beginSession moves to session 6.
            if (lastCancelledBatch.get() < frameImagen.getBatchNumber()) {
                Timber.tag(TAG).i("El frame "+ frameImagen.getNumberInBatch() +" del lote "+frameImagen.getBatchNumber()+" va a entrar a la cola de procesamiento");
                CustomThreadPoolManager.getUnicaInstancia().addTaskToQueue(new RunnableSendFrame(frameImagen, autoFindTV));
            }
        }
    }

    @Override
    public void beginSession(Context ctx, String token) {
        synchronized (lastCancelledBatch) {
            // Closes the session that is ending, so its waiting runnables give up and its late
            // responses are ignored. The flags are then reset so the next batch starts with no
            // slot sent.
            lastCancelledBatch.set(sessionNumber);
            synchronized (enviados) {
                for (int i = 0; maxEnvios > i; i++) {
                    enviados[i] = false;
                }
            }
        }
        authToken = token;
        // Runs after the reset. Example: with 7 stored, the new session is 7 and 8 is saved for
        // the next call.
        updateSessionNumber(ctx);
    }

    @Override
    public void addAPIResultListener(APIResultListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }

    @Override
    public void clearAPIResultListeners() {
        synchronized (this) {
            listeners.clear();
        }
    }

    @Override
    public void setServerUrl(String url) {
        serverURL = url;
    }

    @Override
    public void putString(String key, String value) {
        globalParameters.put(key, value);
    }

    private void notifyError(int errorType) {
        Vector<APIResultListener> list;
        synchronized (this) {
            // Copying under the lock lets listeners be added or cleared while callbacks run.
            list = (Vector<APIResultListener>) listeners.clone();
        }
        for(APIResultListener listener: list) {
            listener.onError(errorType);
        }
    }

    private void notifySucces(ArrayList<WebSiteElement> elements) {
        Vector<APIResultListener> list;
        synchronized(this){
            list = (Vector<APIResultListener>) listeners.clone();
        }
        for (APIResultListener listener: list) {
            // Each listener gets its own copy of the list, so a change made by one listener does
            // not reach the next.
            listener.onSucces(new ArrayList<>(elements));
        }
    }

    /**
     * Takes the stored counter as this session's number and saves the next one. On first use the
     * read default is 1, so the session is 1 and 2 is saved.
     */
    private void updateSessionNumber(Context ctx) {
        sessionNumber = readSessionFromSharedPreferences(ctx);
        saveSessionToSharedPreferences(ctx, sessionNumber+1);
    }

    private void saveSessionToSharedPreferences(Context ctx, int counter) {
        PreferencesManager preferencesManager = PreferencesManager.with(ctx, Constants.ServerConnection.SESSION_NUMBER_PREFERENCES_KEY, Context.MODE_PRIVATE);
        preferencesManager.setInteger(Constants.ServerConnection.SESSION_NUMBER_PREFERENCES_KEY, counter);
    }

    private int readSessionFromSharedPreferences(Context ctx) {
        PreferencesManager preferencesManager = PreferencesManager.with(ctx, Constants.ServerConnection.SESSION_NUMBER_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return preferencesManager.getInteger(Constants.ServerConnection.SESSION_NUMBER_PREFERENCES_KEY, 1);
    }

    @Override
    public void cancelSession() {
        synchronized (lastCancelledBatch) {
            // From now on, frames of the current session are not queued. Runnables already waiting
            // see the cancel within one 500 ms wait and return without posting.
            lastCancelledBatch.set(sessionNumber);
        }
    }

    /**
     * Handles one frame in four steps: encode it, wait for the policy, post it, and react to the
     * parsed response. Several instances run at once on the pool.
     */
    private class RunnableSendFrame implements Runnable {
        private final Frame frame;
        private final boolean autoFindTV;
        private ByteArrayOutputStream byteArrayOutputStream;

        public RunnableSendFrame(Frame frame, boolean autoFindTV) {
            this.frame = frame;
            this.autoFindTV = autoFindTV;
        }

        /**
         * Closes the frame's batch with an error, but only for the first terminal outcome; once
         * lastCancelledBatch reaches this batch, later calls do nothing. It also empties the pool
         * queue so pending frames are not sent, and drops pooled HTTP connections.
         */
        private void finishProcess(int errorType) {
            synchronized (lastCancelledBatch) {
                if (lastCancelledBatch.get() < frame.getBatchNumber()) {
                    lastCancelledBatch.set(frame.getBatchNumber());
                    synchronized (this) {
                        CustomThreadPoolManager.getUnicaInstancia().clearRunnableQueue();
                    }
                    MAIN_THREAD_HANDLER.post(() -> notifyError(errorType));
                    Screenizer.okHttpClient.connectionPool().evictAll();
                }
            }
        }

        /**
         * Applies the same first-outcome rule as finishProcess, but hands the server's elements to
         * the listeners instead of an error.
         */
        private void sendResult(ArrayList<WebSiteElement> webSiteElements) {
            synchronized (lastCancelledBatch) {
                if (lastCancelledBatch.get() < frame.getBatchNumber()) {
                    lastCancelledBatch.set(frame.getBatchNumber());
                    synchronized (this) {
                        CustomThreadPoolManager.getUnicaInstancia().clearRunnableQueue();
                    }
                    MAIN_THREAD_HANDLER.post(() -> notifySucces(webSiteElements));
                    Screenizer.okHttpClient.connectionPool().evictAll();
                }
            }
        }

        @AddTrace(name = "ConnectvtyAPINetworkingLibrary.RunnableSendFrame.getEncodeImage")
        private String getEncodeImage(Bitmap image) {
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 85, then Base64-encodes the bytes for the JSON body.
            image.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        }

        @AddTrace(name = "ConnectvtyAPINetworkingLibrary.RunnableSendFrame.run")
        public void run() {
            Timber.tag(TAG).i("Comienza el procesamiento del frame " + frame.getNumberInBatch() + " del lote " + frame.getBatchNumber()+" en el HILO "+Thread.currentThread().getName());
            Crashlytics.log("Comienza el procesamiento del frame " + frame.getNumberInBatch() + " del lote " + frame.getBatchNumber() + " en el HILO " + Thread.currentThread().getName());
            Bitmap image = frame.getImage();
            String encodeImage = getEncodeImage(image);
            // The ratio is read before recycle frees the bitmap's pixels. Example: 1280 by 720
            // gives about 1.78.
            float imageRatio = (float) image.getWidth() / (float) image.getHeight();

            image.recycle();

            // The global parameters are copied, so a later putString does not change a request
            // already built; the frame's log properties are added on top.
            ServerRequest request = new ServerRequestBuilder()
                    .setAndroidId(authToken)
                    .setAutoFindTV(autoFindTV)
                    .setCreationTime(frame.getCreationTime())
                    .setImagenBase64(encodeImage)
                    .setSessionNumber(sessionNumber)
                    .setImageRatio(imageRatio)
                    .setNumberInBatch(frame.getNumberInBatch())
                    .setAdditionalParameters(new HashMap<>(globalParameters))
                    .addAdditionalParameters(frame.getLogProperties())
                    .createServerRequest();

            // Esperamos a enviar el frame, según la política de conexión
            synchronized (enviados) {
                // wait releases the enviados lock so that responses can set flags and call
                // notifyAll. The 500 ms timeout also re-checks cancellation when no notify
                // arrives.
                while (!connPolicy.send(enviados, frame.getNumberInBatch())) {
                    if (lastCancelledBatch.get() >= frame.getBatchNumber()) {
                        break;
                    }
                    try {
                        enviados.wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Checamos si hubo una cancelación mientras esperábamos
            if (lastCancelledBatch.get() >= frame.getBatchNumber()) {
                // If the batch was closed or cancelled during the wait, this frame is never
                // posted.
                return;
            }

            Timber.v(new Gson().toJson(request));
            // The request runs on the shared pool's executor, and the response body is parsed into
            // a ServerResponse.
            AndroidNetworking.post(serverURL)
                    .addApplicationJsonBody(request)
                    .setContentType("application/json")
                    .setExecutor(CustomThreadPoolManager.getUnicaInstancia().getExecutor())
                    .build()
                    .getAsObject(ServerResponse.class, new ParsedRequestListener<ServerResponse>() {
                        @Override
                        public void onResponse(ServerResponse response) {
                            // A null parsed response closes the batch only for a frame at position
                            // maxEnvios or above. For earlier frames it is ignored and other
                            // frames may still close the batch.
                            if (response == null) {
                                Timber.tag(TAG).i(frame.getNumberInBatch() + "-" + frame.getBatchNumber() + ": NULL respuesta");
                                if (frame.getNumberInBatch() >= maxEnvios) {
                                    finishProcess(ConnError.DEFAULT_ERROR);
                                }
                                return;
                            }
                            if (debug) {
                                Timber.tag(TAG).d(frame.getNumberInBatch() + "-" + frame.getBatchNumber() + " response: " + new Gson().toJson(response));
                            }
                            String status = response.getStatus();
                            if (status == null) {
                                if (debug) {
                                    Timber.tag(TAG).i(frame.getNumberInBatch() + "-" + frame.getBatchNumber() + ": status=NULL");
                                }
                                // A response without a status cannot be classified, so the batch
                                // ends as malformed.
                                finishProcess(ConnError.RESPONSE_MALFORMED);
                                return;
                            } else {
                                Timber.tag(TAG).i(frame.getNumberInBatch() + "-" + frame.getBatchNumber() + ": status=" + status);
                            }
                            switch (status) {
                                case "ERROR":
                                    finishProcess(ConnError.DEFAULT_ERROR);
                                    return;
                                case "DONE":
                                    // DONE and CONTINUE do not close the batch. Unless the batch
                                    // is already closed, they mark this frame's slot as sent and
                                    // wake any runnables waiting on the policy.
                                    synchronized (lastCancelledBatch) {
                                        if (lastCancelledBatch.get() >= frame.getBatchNumber())
                                            return;
                                        synchronized(enviados){
                                            enviados[frame.getNumberInBatch()-1] = true;
                                            enviados.notifyAll();
                                        }
                                        return;
                                    }
                                case "CONTINUE":
                                    synchronized (lastCancelledBatch) {
                                        if (lastCancelledBatch.get() >= frame.getBatchNumber())
                                            return;
                                        synchronized (enviados) {
                                            enviados[frame.getNumberInBatch()-1] = true;
                                            enviados.notifyAll();
                                        }
                                    }
                                    return;
                                case "GOOD":
                                    // GOOD is the only status that delivers elements to listeners.
                                    sendResult(response.getResultados());
                                    return;
                                case "CLASSIFICATION_ERROR":
                                    finishProcess(ConnError.CLASSIFICATION_ERROR);
                                    return;
                                case "TV_NOT_FOUND":
                                    finishProcess(ConnError.TV_NOT_FOUND);
                                    return;
                                case "REQ_REJ":
                                    // Each rejection reason maps to an error type, and any
                                    // unlisted reason becomes REQUEST_REJECTED.
                                    switch (response.getReason()) {
                                        case "TOO_BUSY":
                                            finishProcess(ConnError.TOO_BUSY);
                                            break;
                                        case "CONN_TOO_SLOW":
                                            finishProcess(ConnError.CONN_TOO_SLOW);
                                            break;
                                        case "INCORR_PARAM":
                                            Timber.w(new Exception("Server ha recibido un JSON incorrecto:\n" + new Gson().toJson(request)));
                                            finishProcess(ConnError.INCORR_PARAM);
                                            break;
                                        default:
                                            finishProcess(ConnError.REQUEST_REJECTED);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Reached only after REQ_REJ or an unlisted status. After REQ_REJ the
                            // batch is already closed, so this call does nothing; an unlisted
                            // status closes the batch as UNKNOWN.
                            finishProcess(ConnError.UNKNOWN);
                        }

                        @Override
                        public void onError(ANError anError) {
                            // A socket timeout is reported as TIMEOUT, and every other failure is
                            // reported as UNKNOWN.
                            if (anError.getCause() instanceof SocketTimeoutException) {
                                finishProcess(ConnError.TIMEOUT);
                            } else {
                                finishProcess(ConnError.UNKNOWN);
                            }
                            Timber.tag(TAG).e(anError);
                        }
                    });
        }
    }
}
