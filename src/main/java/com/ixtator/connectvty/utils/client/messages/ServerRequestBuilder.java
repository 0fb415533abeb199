/*
 * Collects ServerRequest values through chained setters that each return this, then passes all of
 * them to the ServerRequest constructor in one call. Fields never set keep Java defaults: 0, null,
 * false and 0f. The parameter map starts as an empty HashMap. setAdditionalParameters replaces it
 * with the caller's map, while addAdditionalParameters copies entries into whichever map is
 * current.
 */
package com.ixtator.connectvty.utils.client.messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder for ServerRequest.
 */
public class ServerRequestBuilder {
    private int numberInBatch;
    private String androidId;
    private int sessionNumber;
    private String imagenBase64;
    private long creationTime;
    private float imageRatio;
    private boolean autoFindTV;
    /**
     * createServerRequest hands over this same map, not a copy. Entries added after building
     * therefore also appear in requests already created.
     */
    private Map<String, String> additionalParameters = new HashMap<>();

    public ServerRequestBuilder setNumberInBatch(int numberInBatch) {
        this.numberInBatch = numberInBatch;
        return this;
    }

    public ServerRequestBuilder setAndroidId(String androidId) {
        this.androidId = androidId;
        return this;
    }

    public ServerRequestBuilder setSessionNumber(int sessionNumber) {
        this.sessionNumber = sessionNumber;
        return this;
    }

    public ServerRequestBuilder setImagenBase64(String imagenBase64) {
        this.imagenBase64 = imagenBase64;
        return this;
    }

    public ServerRequestBuilder setCreationTime(long creationTime) {
        this.creationTime = creationTime;
        return this;
    }

    public ServerRequestBuilder setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
        return this;
    }

    public ServerRequestBuilder setAutoFindTV(boolean autoFindTV) {
        this.autoFindTV = autoFindTV;
        return this;
    }

    /**
     * Only the reference is replaced. A later addAdditionalParameters then writes into the
     * caller's map, and passing null makes that call throw NullPointerException.
     */
    public ServerRequestBuilder setAdditionalParameters(Map<String, String> additionalParameters) {
        this.additionalParameters = additionalParameters;
        return this;
    }

    /**
     * putAll overwrites keys already present: adding {"a":"2"} to {"a":"1"} leaves "a" mapped to
     * "2".
     */
    public ServerRequestBuilder addAdditionalParameters(Map<String, String> additionalParameters) {
        this.additionalParameters.putAll(additionalParameters);
        return this;
    }

    /**
     * Can be called more than once. Each call builds a new request from the current values, and
     * all of them share the parameter map.
     */
    public ServerRequest createServerRequest(){
        return new ServerRequest(numberInBatch, androidId, sessionNumber, imagenBase64, creationTime,
        imageRatio, autoFindTV, additionalParameters);
    }
}
