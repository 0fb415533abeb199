/*
 * Holds one captured bitmap with its capture time, batch number and position in the batch, plus a
 * string map for logging. The four capture fields are final, and only the map changes, through
 * putString. withNewBatchNumber gives the new frame the same map object, so properties put on
 * either frame appear on both. getLogProperties returns a copy that callers may change freely.
 */
package com.ixtator.connectvty.utils.camera;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class Frame {
    private final Bitmap image;
    private final long creationTime;
    private final int batchNumber;
    private final int numberInBatch;
    private Map<String, String> logProperties = new HashMap<>();

    public Frame(Bitmap image, long creationTime, int batchNumber, int numberInBatch){
        this.image = image;
        this.creationTime = creationTime;
        this.batchNumber = batchNumber;
        this.numberInBatch = numberInBatch;
    }

    public Frame(Bitmap image, long creationTime, int batchNumber, int numberInBatch, Map<String, String> logProperties){
        this.image = image;
        this.creationTime = creationTime;
        this.batchNumber = batchNumber;
        this.numberInBatch = numberInBatch;
        // Stores the caller's map itself rather than a copy, so later changes the caller makes to
        // it also reach this frame.
        this.logProperties = logProperties;
    }

    public Frame withNewBatchNumber(int newBatchNumber){
        return new Frame(image, creationTime, newBatchNumber, numberInBatch, this.logProperties);
    }

    public Bitmap getImage() {
        return image;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public int getBatchNumber(){
        return batchNumber;
    }

    public int getNumberInBatch(){
        return numberInBatch;
    }

    public void putString(String key, String value){
        logProperties.put(key, value);
    }

    public Map<String, String> getLogProperties(){
        return new HashMap<>(logProperties);
    }
}
