/*
 * Holds an NV21 byte buffer together with its width and height, as yuvToRgb accepts it.
 */
package com.ixtator.connectvty.utils.camera;

public class Nv21Image {
    public final byte[] nv21ByteArray;
    public final int width;
    public final int height;

    public Nv21Image(byte[] nv21ByteArray, int width, int height){
        this.nv21ByteArray = nv21ByteArray;
        this.width = width;
        this.height = height;
    }
}
