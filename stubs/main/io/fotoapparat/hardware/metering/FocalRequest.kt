// Stand-in for Fotoapparat's FocalRequest: a point to focus on and the preview size it refers to.
package io.fotoapparat.hardware.metering

import io.fotoapparat.parameter.Resolution

data class FocalRequest(val point: PointF, val previewResolution: Resolution)
