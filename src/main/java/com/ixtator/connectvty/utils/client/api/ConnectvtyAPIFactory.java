/*
 * Holds one shared IConnectvtyAPI; getUnicaInstancia returns null until reset is first called.
 */
package com.ixtator.connectvty.utils.client.api;

public class ConnectvtyAPIFactory {
    private static IConnectvtyAPI unicaInstancia;

    public static void reset(IConnectvtyAPI iConnectvtyAPI) {
        // The replaced instance has its listeners cleared, so it stops notifying them.
        if (unicaInstancia != null)
            unicaInstancia.clearAPIResultListeners();
        unicaInstancia = iConnectvtyAPI;
    }

    public static IConnectvtyAPI getUnicaInstancia() {
        return unicaInstancia;
    }
}
