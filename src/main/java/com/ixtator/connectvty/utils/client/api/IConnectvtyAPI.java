package com.ixtator.connectvty.utils.client.api;

import android.content.Context;

import androidx.lifecycle.LifecycleObserver;

import com.ixtator.connectvty.utils.camera.Frame;
import com.ixtator.connectvty.utils.client.APIResultListener;

/**
 * La clase que implemente esta interfaz asume ser responsable de gestionar el número de secuencia
 * de las imágenes, además de ser responsables de realizar el envío de las imágenes.
 *
 * */
public interface IConnectvtyAPI extends LifecycleObserver {
    void sendImageToServer(Frame frame, boolean autoFindTV);

    void beginSession(Context ctx, String token);

    void addAPIResultListener(APIResultListener apiResultListener);

    void clearAPIResultListeners();

    void setServerUrl(String url);

    void putString(String key, String value);

    void cancelSession();
}
