package com.ixtator.connectvty.utils.client;

import java.util.ArrayList;

/**
 * Usar este listener es la forma más sencilla de recibir los resultados y errores del servidor.
 * Registrar e instancia de {@link APIResultListener} en {@link
 * ConnectvtyAPINetworkingLibrary#addAPIResultListener(APIResultListener)}.
 * */
public interface APIResultListener {

    void onSucces(ArrayList<WebSiteElement> elements);

    void onError(int type);
}
