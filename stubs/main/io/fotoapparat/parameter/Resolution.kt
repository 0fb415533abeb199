// Stand-in for Fotoapparat's Resolution: a picture or preview size in pixels.
package io.fotoapparat.parameter

data class Resolution(@JvmField val width: Int, @JvmField val height: Int) {
    val aspectRatio: Float get() = width.toFloat() / height
}
