/*
 * Registers a Cordova plugin whose execute forwards every action, its arguments and its callback
 * unchanged to the CordovaPlugin base implementation.
 */
package com.eldalin.deus.myusedcar.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NetworkServicePlugin extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		return super.execute(action, args, callbackContext);
	}
}
