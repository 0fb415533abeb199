/*
 * Holds the data of one request to the server, sent as JSON. The Gson @SerializedName annotations
 * map each field to a one-letter key, and the extra string map goes under "params". The
 * constructor sets every field, and getters read them back. No setters exist, but the map is
 * stored as the reference passed in, so later changes to that map show up in the request.
 */
package com.ixtator.connectvty.utils.client.messages;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Peticiones al servidor.
 * Se envían en formato JSON.
 */
public class ServerRequest{
    /**
     * The JSON key comes from the annotation, not the field name. Renaming the field leaves the
     * output unchanged, but changing the letter does not.
     */
    @SerializedName("c")
    private int numberInBatch;

    @SerializedName("i")
    private String androidId;

    @SerializedName("n")
    private int sessionNumber;

    @SerializedName("m")
    private String imagenBase64;

    @SerializedName("t")
    private long creationTime;

    @SerializedName("r")
    private float imageRatio;

    @SerializedName("d")
    private boolean autoFindTV;

    // Batch de meta datos (cualquier dato adicional que deba ser enviado)
    @SerializedName("params")
    private Map<String, String> additionalParameters;

    /**
     * Creates a new Server Request to be sent to the Server.
     */
    public ServerRequest(int numberInBatch, String androidId, int sessionNumber, String imagenBase64,
                         long creationTime, float imageRatio, boolean autoFindTV, Map<String, String> additionalParameters) {
        // Each argument is stored as given, with no checks, so null strings or a null map pass
        // straight into the request.
        this.numberInBatch = numberInBatch;
        this.androidId = androidId;
        this.sessionNumber = sessionNumber;
        this.imagenBase64 = imagenBase64;
        this.creationTime = creationTime;
        this.imageRatio = imageRatio;
        this.autoFindTV = autoFindTV;
        this.additionalParameters = additionalParameters;
    }

    public int getNumberInBatch() {
        return numberInBatch;
    }

    public String getAndroidId() {
        return androidId;
    }

    public int getSessionNumber() {
        return sessionNumber;
    }

    public String getImagenBase64() {
        return imagenBase64;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public float getImageRatio() {
        return imageRatio;
    }

    public boolean isAutoFindTV() {
        return autoFindTV;
    }
}
