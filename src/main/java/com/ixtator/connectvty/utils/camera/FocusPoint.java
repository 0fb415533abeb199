/*
 * Passes a caller-chosen point to the Fotoapparat camera library. The library hands in its focus
 * callback through setFocalPointListener. setPoint wraps the coordinates and the preview
 * resolution into a focus request and passes it to that callback.
 */
package com.ixtator.connectvty.utils.camera;

import io.fotoapparat.hardware.metering.FocalRequest;
import io.fotoapparat.hardware.metering.PointF;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.view.FocalPointSelector;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class FocusPoint implements FocalPointSelector {
    private Function1<? super FocalRequest, Unit> listener;

    @Override
    public void setFocalPointListener(@NotNull Function1<? super FocalRequest, Unit> listener) {
        this.listener = listener;
    }

    /**
     * Call this only after the library has registered its listener, because the field starts out
     * null.
     */
    public void setPoint(float x, float y, Resolution resolution){
        this.listener.invoke(new FocalRequest(new PointF(x, y), resolution));
    }
}
