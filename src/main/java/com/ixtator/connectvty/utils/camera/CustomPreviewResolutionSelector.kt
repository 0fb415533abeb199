/*
 * Builds preview-resolution selectors, each returning one candidate from a list or null when none
 * qualifies.
 */
package com.ixtator.connectvty.utils.camera

import io.fotoapparat.parameter.Resolution
import kotlin.math.abs

fun exactResolution(width: Int, height: Int): Iterable<Resolution>.() -> Resolution? {
    return {
        // Returns a resolution matching both dimensions, or null if none matches.
        filter { it.width == width && height == it.height }.maxByOrNull { it.width.compareTo(0) }
    }
}

fun nearestRatio(ratio: Float, minWidth: Int) : Iterable<Resolution>.() -> Resolution? {
    return {
        // For example, with ratio 1.5, aspects 1.33 and 1.78 differ by 0.17 and 0.28, so 1.33
        // wins. On ties, the first in iteration order wins.
        filter { it.width >= minWidth }.minByOrNull { abs(it.aspectRatio - ratio) }
    }
}
