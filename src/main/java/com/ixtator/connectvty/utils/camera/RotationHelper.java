/*
 * Reports a fixed rotation of zero degrees, whatever the device state.
 */
package com.ixtator.connectvty.utils.camera;

public class RotationHelper {
    @SuppressWarnings("all")
    public static int getDegreesToRotate() {
        return 0;
    }
}
