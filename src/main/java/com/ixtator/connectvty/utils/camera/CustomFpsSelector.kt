/*
 * Builds a selector over candidate frame-rate ranges: it keeps those with start at least fps1 and
 * max at most fps2. Of those, it returns the one with the largest min, or null.
 */
package com.ixtator.connectvty.utils.camera

import io.fotoapparat.parameter.FpsRange

fun minimumEnsuringFps(fps1: Float, fps2: Float): Iterable<FpsRange>.() -> FpsRange? {
    return {
        filter {
            it.start >= fps1 && fps2 >= it.max
        }.maxWithOrNull(CompareFpsRangeByUpperBound)
    }
}
