package com.ixtator.connectvty.utils.camera.objectDetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Size;

import com.ixtator.connectvty.stubs.TVDetector;

import java9.util.concurrent.CompletableFuture;

/**
 * Busca la TV en una imagen en el hilo de ObjectDetectorThreadSingleManager.
 */
public class TVFinder {

    // No guarda nada: el detector no necesita contexto y quien recibe el resultado avisa al listener
    public TVFinder(Context context, TVListener tvListener) {
    }

    /**
     * Rectángulo de la TV en bitmap, o null si no hay. Si el hilo está ocupado, la imagen se
     * descarta y el future no se completa. La imagen ya viene girada como el dispositivo, así que
     * deviceRotation no se usa.
     */
    public CompletableFuture<Rect> processImage(Bitmap bitmap, int deviceRotation) {
        return ObjectDetectorThreadSingleManager.getUnicaInstancia().runIfNotWorking(() -> TVDetector.detect(bitmap));
    }

    /**
     * Gira rect, de una imagen de tamaño imageSize, degrees grados en sentido horario (0, 90, 180
     * o 270; 360 es 0), como Matrix.postRotate.
     */
    public static Rect rotateRect(Size imageSize, Rect rect, int degrees) {
        int w = imageSize.getWidth(), h = imageSize.getHeight();
        switch (degrees % 360) {
            case 90: return new Rect(h - rect.bottom, rect.left, h - rect.top, rect.right);
            case 180: return new Rect(w - rect.right, h - rect.bottom, w - rect.left, h - rect.top);
            case 270: return new Rect(rect.top, w - rect.right, rect.bottom, w - rect.left);
            default: return new Rect(rect);
        }
    }
}
