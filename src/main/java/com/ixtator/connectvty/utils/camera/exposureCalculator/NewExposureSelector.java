/*
 * Turns luminance means on a 0 to 255 scale into a proposed exposure compensation. Each public
 * strategy computes a target brightness shift and hands it to MapToCompensationRange, which scales
 * it linearly into compensation steps.
 */
package com.ixtator.connectvty.utils.camera.exposureCalculator;

import com.ixtator.connectvty.R;
import com.ixtator.connectvty.utils.Constants;
import com.ixtator.connectvty.utils.PreferencesManager;

import kotlin.ranges.IntRange;

public class NewExposureSelector {

    /**
     * Darkening uses meanIn/(current - start) brightness units per step; brightening uses (255 -
     * meanIn)/(end - current). Example with range -12..12 and current 0: meanIn 30 and shift +30
     * give 225/12 = 18.75 per step, and 30/18.75 = 1.6 rounds to 2.
     */
    private static int MapToCompensationRange(IntRange rangeExposure, int currentCompensation, double meanValueDiff, double meanValueIn) {
        long mapToCompensRange;
        if(meanValueDiff < 0.0) { // diferencia = meanOut - meanIn; <- por eso
            mapToCompensRange = Math.round(currentCompensation + meanValueDiff/(meanValueIn/(currentCompensation-rangeExposure.getStart())));
        } else if(0.0 < meanValueDiff) {
            mapToCompensRange = Math.round(currentCompensation + meanValueDiff/((255.0-meanValueIn)/(rangeExposure.getEndInclusive()-currentCompensation)));
        } else return currentCompensation;
        return (int) mapToCompensRange;
    }

    public static int OnlyTVLinearProportion(IntRange rangeExposure, int currentCompensation, double meanValueIn) {
        double meanValueDevTarget;
        // The preferred TV band comes from string preferences, defaulting to 50..100; a
        // non-numeric value makes parseInt throw.
        int minExposure = Integer.parseInt(PreferencesManager.getUnicaInstancia().getString(R.string.pref_key_min_exposure, "50"));
        int maxExposure = Integer.parseInt(PreferencesManager.getUnicaInstancia().getString(R.string.pref_key_max_exposure, "100"));
        if(meanValueIn < minExposure) {
            // Aim 20% inside the band: min 50 and mean 40 give 60 - 40 = +20 (brighten); max 100
            // and mean 120 give 80 - 120 = -40 (darken).
            meanValueDevTarget = minExposure*(1.2) - meanValueIn;
        } else if (maxExposure < meanValueIn) {
            meanValueDevTarget = maxExposure*(0.8) - meanValueIn;
        } else return currentCompensation;
        return Math.round(MapToCompensationRange(rangeExposure, currentCompensation, meanValueDevTarget, meanValueIn));
    }

    /**
     * Checks run in this order: a whole frame that is too dark or too bright moves one step.
     * Otherwise, a TV/frame gap beyond the allowed difference maps minus half of it, so meanIn 150
     * and meanOut 90 give -30. Otherwise, the TV alone is pulled toward 40..146.
     */
    public static int LinearProportion(IntRange rangeExposure, int currentCompensation, double meanValueOut, double meanValueIn) {
        double meanValueDiff = (meanValueIn-meanValueOut);
        double meanValueDevTarget;
        if(meanValueOut < Constants.Exposure.EXPOSURE_MIN_MEAN_VALUE) { // Imagen totalmente oscura
            currentCompensation = currentCompensation + 1;
        } else if (meanValueOut > Constants.Exposure.EXPOSURE_MAX_MEAN_VALUE) { // Imagen totalmente clara
            currentCompensation = currentCompensation - 1;
        } else if(Math.abs(meanValueDiff) > Constants.Exposure.EXPOSURE_MEAN_VALUE_DIF_ALLOWED) { // Luz sobre los TV
            currentCompensation = MapToCompensationRange(rangeExposure, currentCompensation, -meanValueDiff/2.0, meanValueIn);
        } else {
            if(meanValueIn < 40.0) { // TV oscuro
                meanValueDevTarget = 40.0 - meanValueIn;
                currentCompensation = MapToCompensationRange(rangeExposure, currentCompensation, meanValueDevTarget, meanValueIn);
            } else if (meanValueIn > 146L) { // TV claro
                currentCompensation = MapToCompensationRange(rangeExposure, currentCompensation, 146.0 - meanValueIn, meanValueIn);
            }
        }
        // Out-of-range results move back by one step only, so 15 with end 12 becomes 14.
        if(currentCompensation > rangeExposure.getEndInclusive()) {
            currentCompensation = currentCompensation - 1;
        }  else if(rangeExposure.getStart() > currentCompensation) {
            currentCompensation = currentCompensation + 1;
        }
        return currentCompensation;
    }

}
