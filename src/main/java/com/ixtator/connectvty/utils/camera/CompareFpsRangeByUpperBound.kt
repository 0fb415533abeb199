/*
 * Orders frame-rate ranges by their min value alone, so ranges with equal min compare as equal.
 */
package com.ixtator.connectvty.utils.camera

import io.fotoapparat.parameter.FpsRange

object CompareFpsRangeByUpperBound : Comparator<FpsRange> {

    override fun compare(fpsRange1: FpsRange, fpsRange2: FpsRange): Int {
        return fpsRange1.min.compareTo(fpsRange2.min)
    }
}
