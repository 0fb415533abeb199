package com.ixtator.connectvty.view;

import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Simple helper class that applies a float ratio to a CropImageView as an integer pair.
 */
public class RatioToIntegers {
    private CropImageView cropImageView;

    public RatioToIntegers(CropImageView c){
        cropImageView = c;
    }

    /**
     * Sets the aspect ratio of the CropImageView as (imageRatio * 100) : 100.
     *
     * @param imageRatio the ratio to apply
     */
    public void setRatio(float imageRatio){
        // Truncates to two decimals: 1.777 gives 177:100. Any ratio below 0.01 gives a width of 0.
        this.cropImageView.setAspectRatio( (int) (imageRatio * 100), 100);
    }
}
