package com.ixtator.connectvty.utils.client.messages;

import com.google.gson.annotations.SerializedName;
import com.ixtator.connectvty.utils.client.WebSiteElement;

import java.util.ArrayList;

/**
 * Respuestas del servidor.
 * Se reciben en formato JSON.
 */
public class ServerResponse {
    @SerializedName("status")
    private String status;

    // Sitios web encontrados, solo cuando status es GOOD
    @SerializedName("resultados")
    private ArrayList<WebSiteElement> resultados;

    // Motivo del rechazo, solo cuando status es REQ_REJ
    @SerializedName("reason")
    private String reason;

    public String getStatus() {
        return status;
    }

    public ArrayList<WebSiteElement> getResultados() {
        return resultados;
    }

    public String getReason() {
        return reason;
    }
}
