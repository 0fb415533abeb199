// Stand-in for Fotoapparat's FocalPointSelector: the camera gives it the listener that takes focus requests.
package io.fotoapparat.view

import io.fotoapparat.hardware.metering.FocalRequest

interface FocalPointSelector {
    fun setFocalPointListener(listener: (FocalRequest) -> Unit)
}
