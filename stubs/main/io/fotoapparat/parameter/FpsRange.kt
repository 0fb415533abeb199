// Stand-in for Fotoapparat's FpsRange: a preview frame-rate range the camera offers.
package io.fotoapparat.parameter

data class FpsRange(val min: Int, val max: Int) : ClosedRange<Int> {
    override val start: Int get() = min
    override val endInclusive: Int get() = max
}
