/*
 * Builds a ConnectvtyAPINetworkingLibrary from defaults that each setter may override. The context
 * stays null unless setContext is called.
 */
package com.ixtator.connectvty.utils.client.api;

import android.content.Context;

import com.ixtator.connectvty.utils.Constants;
import com.ixtator.connectvty.utils.client.ConnectionPolicy;

import java.net.MalformedURLException;

public class ConnectvtyAPINetworkingLibraryBuilder {

    private Context context;
    /**
     * Also sizes the library's sent-flags array, so it bounds the numberInBatch values that frames
     * may carry.
     */
    private int maxEnvios = Constants.FRAMES_PER_BATCH;
    private boolean debug = false;
    /**
     * The default policy always allows sending, so frames are posted without waiting for earlier
     * ones to be answered.
     */
    private ConnectionPolicy policy = (boolean[] sent, int numberInBatch) -> true;

    public ConnectvtyAPINetworkingLibraryBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public ConnectvtyAPINetworkingLibraryBuilder setMaxEnvios(int maxEnvios) {
        this.maxEnvios = maxEnvios;
        return this;
    }

    public ConnectvtyAPINetworkingLibraryBuilder setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public ConnectvtyAPINetworkingLibraryBuilder setConnectionPolicy(ConnectionPolicy policy) {
        this.policy = policy;
        return this;
    }

    public ConnectvtyAPINetworkingLibrary build() throws MalformedURLException {
        return new ConnectvtyAPINetworkingLibrary(context, maxEnvios, debug, policy);
    }
}
