package com.ixtator.connectvty.utils.camera.fameProvider;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.core.util.Consumer;

import io.reactivex.Completable;

/**
 * Esta interface genera, por lotes, frames procesados a partir de los de la cámara y permite
 * obtener el rectángulo de enfoque o una foto del preview.
 */
public interface FrameStreamProvider {

    /**
     * Work starts on subscription. batchSize is the number of frames per batch, and delay is the
     * minimum number of milliseconds between accepted frames.
     */
    Completable startStream(int batchSize, long delay) throws Exception;
    /**
     * One-shot: the consumer is served by the next camera frame and then cleared.
     */
    void getRectFtoFocus(Consumer<RectF> rectFConsumer);
    void takePicture(Consumer<Bitmap> bitmapConsumer);
    void setFrameProcessedListener(FrameProcessedListener listener);
    void cancelStream();
}
