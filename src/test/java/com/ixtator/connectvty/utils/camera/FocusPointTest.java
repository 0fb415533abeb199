/*
 * Checks that setPoint hands exactly one FocalRequest, built from the point and the resolution, to
 * the listener.
 */
package com.ixtator.connectvty.utils.camera;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import io.fotoapparat.hardware.metering.FocalRequest;
import io.fotoapparat.hardware.metering.PointF;
import io.fotoapparat.parameter.Resolution;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FocusPointTest {

    @Test
    public void setPointSendsTheRequestToTheCameraListener() {
        FocusPoint f = new FocusPoint();
        List<FocalRequest> got = new ArrayList<>();
        // The listener is a Kotlin function type, so the lambda must return Unit.INSTANCE.
        f.setFocalPointListener(r -> { got.add(r); return Unit.INSTANCE; });
        Resolution res = new Resolution(1280, 720);
        f.setPoint(10f, 20f, res);
        assertEquals(singletonList(new FocalRequest(new PointF(10f, 20f), res)), got);
    }
}
