/*
 * Receives a proposed exposure compensation; checkers store it once the returned Completable
 * completes.
 */
package com.ixtator.connectvty.utils.camera.exposureCalculator;

import io.reactivex.Completable;

public interface ExposureCheckedListener {

    Completable onExposureChecked(int exposureCompensation);
}
