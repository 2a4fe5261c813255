package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.eldalin.deus.myusedcar.screens.VinscanSelection;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.IntentHelper;
import com.eldalin.deus.myusedcar.utils.Utils;

import org.apache.cordova.CallbackContext;

/**
 * Opens the VIN scanner from HomeMenu. The callback waits in IntentHelper until
 * HomeMenu.onActivityResult(Utils.VIN_SCAN_REQUEST) looks the scanned VIN up with it.
 */
public class VINAction extends Action {

	private CallbackContext mCallbackContext;

	public VINAction(ActionType type, CallbackContext callbackContext) {
		super(type);
		this.mCallbackContext = callbackContext;
	}

	/**
	 * Starts the scan and returns null: the result goes through the stored callback.
	 */
	@Override
	public String execute() {
		try {
			IntentHelper.addObjectForKey(mCallbackContext, Constants.CLLBACK_CONTEXT);
			Intent intent = new Intent(Utils.getAppContext(), VinscanSelection.class);
			// VinscanSelection keeps its intent's extras and adds the VIN to them, so it needs a
			// bundle to start with.
			intent.putExtra("scanVinCancelled", false);
			((Activity) Utils.getAppContext()).startActivityForResult(intent,
					Utils.VIN_SCAN_REQUEST);
		} catch (Exception e) {
			Log.e("VINAction", "", e);
		}
		return null;
	}
}
