/*
 * Application subclass that prepares process-wide state in onCreate before any screen runs. It
 * sets up debug logging, the preferences singleton, frame batch constants reset to their defaults,
 * three worker managers, a shared OkHttp client, and the API client held by ConnectvtyAPIFactory.
 */
package com.ixtator.connectvty;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.ixtator.connectvty.utils.Constants;
import com.ixtator.connectvty.utils.CustomThreadPoolManager;
import com.ixtator.connectvty.utils.PreferencesManager;
import com.ixtator.connectvty.utils.camera.exposureCalculator.ExposureExecutorThreadSingleManager;
import com.ixtator.connectvty.utils.camera.objectDetection.ObjectDetectorThreadSingleManager;
import com.ixtator.connectvty.utils.client.api.ConnectvtyAPIFactory;
import com.ixtator.connectvty.utils.client.api.ConnectvtyAPINetworkingLibraryBuilder;

import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import timber.log.Timber;

/**
 * Application de la app: crea los singletons que leen las demás partes.
 */
public class Screenizer extends Application {

    /**
     * Shared client handed to AndroidNetworking; it is static so tests can read its settings.
     */
    public static OkHttpClient okHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        PreferencesManager.initialize(this);
        Constants.FRAMES_PER_BATCH = Constants.DEFAULT_FRAMES_PER_BATCH;
        Constants.FRAME_DELAY = Constants.DEFAULT_FRAME_DELAY;
        // The pool is sized from FRAMES_PER_BATCH, so this call must follow the reset above.
        CustomThreadPoolManager.initialize(Constants.FRAMES_PER_BATCH);
        ExposureExecutorThreadSingleManager.initialize();
        ObjectDetectorThreadSingleManager.initialize();
        // Connect, read and write timeouts all use CONNECTION_TIMEOUT, in milliseconds.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(Constants.ServerConnection.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(Constants.ServerConnection.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(Constants.ServerConnection.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        AndroidNetworking.initialize(this, okHttpClient);
        try {
            ConnectvtyAPIFactory.reset(new ConnectvtyAPINetworkingLibraryBuilder().setContext(this).build());
        } catch (MalformedURLException e) {
            // A malformed URL is only logged, and the factory keeps whatever instance it held
            // before.
            Timber.e(e);
        }
    }
}
