/*
 * Pairs a result code with the website elements that came back. The element list stays null until
 * setElements is called or until the first addElement creates it, so getElements can return null.
 */
package com.ixtator.connectvty.utils.client;

import java.util.ArrayList;

/**
 * Clase principal utilizada para representar la respuesta del servidor.
 *
 * */

public class APIResult {

    private APIResultCode code;

    private ArrayList<WebSiteElement> elements;

    public APIResult(APIResultCode code) {
        this.code = code;
    }

    public APIResultCode getCode() {
        return code;
    }

    public ArrayList<WebSiteElement> getElements() {
        return elements;
    }

    public void setElements(ArrayList<WebSiteElement> elements) {
        this.elements = elements;
    }

    public void addElement(WebSiteElement element) {
        if (elements == null)
            elements = new ArrayList<>();

        elements.add(element);
    }

}
