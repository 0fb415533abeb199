// Stand-in for Fotoapparat's metering PointF: a point on the preview.
package io.fotoapparat.hardware.metering

data class PointF(val x: Float, val y: Float)
