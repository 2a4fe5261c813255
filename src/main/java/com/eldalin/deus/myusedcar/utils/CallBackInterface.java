/*
 * Holds a Cordova CallbackContext in a Serializable wrapper, so the context can be passed wherever
 * a Serializable is accepted. The setter lets a holder swap in a new context later.
 */
package com.eldalin.deus.myusedcar.utils;

import java.io.Serializable;

import org.apache.cordova.CallbackContext;

public class CallBackInterface implements Serializable {
    private CallbackContext callbackContext;

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }

    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public CallBackInterface(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }


}
