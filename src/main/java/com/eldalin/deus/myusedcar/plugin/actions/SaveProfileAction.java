/*
 * Saves the profile settings sent from the JavaScript side as string preferences, then runs a
 * GetProfilePreferencesAction on the same callback to read the profile back. The received array is
 * read by position. Indexes 0 to 12 must be present, 13 to 16 are optional, and the language falls
 * back to "En" when index 16 is absent. The writes come first, so the read-back sees the new
 * values.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences.Key;
import com.eldalin.deus.myusedcar.utils.Utils;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

/**
* SaveProfileAction.java
* -- This file contains functionality of saving the user preferences. 
*/
public class SaveProfileAction extends Action {
	
	/**
	 * Not called here; it is handed to the read-back action in execute.
	 */
	private CallbackContext mCallbackContext;
	/**
	 * The empty array is replaced by the constructor argument.
	 */
	private JSONArray mReceivedArray = new JSONArray();
	
	public SaveProfileAction(ActionType type, JSONArray jsonArr, CallbackContext callContext) {
		super(type);
		this.mCallbackContext = callContext;
		mReceivedArray = jsonArr;
	}

	@Override
	public String execute() {
		
		// Writing the preferences to Preference Manager.
		writePreferences();
		
		// Returning the user preferences.
		GetProfilePreferencesAction getProfilePreference = new GetProfilePreferencesAction(ActionType.GET_PROFILE_PREFERENCES, mCallbackContext);
		// The read-back runs after writePreferences returns, so it sees the values just stored.
		// This method returns null, so any reply goes through the callback handed to that action.
		getProfilePreference.execute();
		return null;
	}

	/**
	 * Method to store the user preferences in the Preferences.
	 */
	private void writePreferences() {	
		// If any index from 0 to 12 is missing, getString throws JSONException. Keys written
		// before it stay saved, and every later key, the language included, is skipped.
		try {
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.SHOW_RETAIL, mReceivedArray.getString(0));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.SHOW_TRADEIN, mReceivedArray.getString(1));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.SHOW_MARKETREPORT, mReceivedArray.getString(2));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.SHOW_DEMANDINDEX, mReceivedArray.getString(3));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.SHOW_TRENDS, mReceivedArray.getString(4));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.SHOW_SPECS, mReceivedArray.getString(5));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.SHOW_PHOTO, mReceivedArray.getString(6));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.CHOOSE_MILEAGE, mReceivedArray.getString(7));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.DEFAULT_MAKE, mReceivedArray.getString(8));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.DEFAULT_STATE, mReceivedArray.getString(9));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.BUY_FEETEXT, mReceivedArray.getString(10));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.RECONTEXT, mReceivedArray.getString(11));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.TRANSTEXT, mReceivedArray.getString(12));
			// The length check comes first, so a shorter array skips this key and leaves its
			// previously stored value instead of throwing.
			if((mReceivedArray.length() > 13) && (mReceivedArray.getString(13) != null)){
				MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.CACPURCHASEFOLIO, mReceivedArray.getString(13));
			}
			if((mReceivedArray.length() > 14) && (mReceivedArray.getString(14) != null)){
				MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.CACDOWNPAYMENTPERCENT, mReceivedArray.getString(14));
			}
			if((mReceivedArray.length() > 15) && (mReceivedArray.getString(15) != null)){
				MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.CACAMNTREDUCE, mReceivedArray.getString(15));
			}
			if(mReceivedArray.length() > 16 && mReceivedArray.getString(16)!= null)
			{
            MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.LANGUAGE, mReceivedArray.getString(16));             
			}
			
			else
			{
					// Example: an array of 13 or 16 items reaches this branch and stores "En".
					// SearchAction compares the language with equalsIgnoreCase("en"), so this
					// default matches it.
					MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.LANGUAGE, "En"); 
				
			}
		
		} catch (JSONException e) {
			// The failure is only printed, and execute still goes on to the read-back.
			e.printStackTrace();
		}
	}
	
}
