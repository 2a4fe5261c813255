/*
 * Gathers the user's saved display and purchase settings from app preferences, plus region and
 * make lists from DataAccessor, into one JSON object and sends it to a Cordova callback. execute
 * starts an AsyncTask, so the work leaves the caller's thread. onPreExecute shows a blocking
 * progress dialog, doInBackground builds the object through the static getProfilePreferences and
 * stores it in gResponseObject, and onPostExecute dismisses the dialog and reports that object.
 * The task and the action share the dialog, result and callback fields.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.cordova.CallbackContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProfilePreferencesAction extends Action {

	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it is null until the task starts.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Starts as an empty object so the error branches in doInBackground have something to add to
	 * when getProfilePreferences throws before assigning it.
	 */
	private JSONObject gResponseObject = new JSONObject();
	/**
	 * One task per action, and an AsyncTask may be executed only once, so execute can run only
	 * once per action instance.
	 */
	private GetProfilePreferencesTask mGetProfilePreferencesTask = new GetProfilePreferencesTask();
	private CallbackContext mCallbackContext ;

	public GetProfilePreferencesAction(ActionType type,CallbackContext callbackContext) {
		super(type);
		mCallbackContext = callbackContext;
	}

	@Override
	public String execute() {
		// Returns null at once; the result reaches JavaScript later through mCallbackContext, not
		// through this return value.
		mGetProfilePreferencesTask.execute();
		return null;
	}

	/**
	 * Builds the response synchronously and needs no instance. Each preference falls back to its
	 * default when unset, e.g. the show flags to "on", downpaymentpercent to "20", and the fee
	 * fields to the string "0". JSONException comes from put and IOException from Jackson
	 * serialization.
	 */
	public static JSONObject getProfilePreferences() throws JSONException, IOException{
		
		DataAccessor dataAccessor = DataAccessor.getInstance();
		JSONObject jResponseObject;

		jResponseObject = new JSONObject();
		jResponseObject.put("success", "true");
		jResponseObject.put("showretail", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_RETAIL,
				"on"));
		jResponseObject.put("showtradein", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_TRADEIN,
				"on"));
		jResponseObject
				.put(
						"showmarketreport",
						MyUsedCarPreferences.readString(
								Utils.getAppContext(),
								MyUsedCarPreferences.Key.SHOW_MARKETREPORT,
								"on"));
		jResponseObject
				.put("showdemandindex", MyUsedCarPreferences.readString(
						Utils.getAppContext(),
						MyUsedCarPreferences.Key.SHOW_DEMANDINDEX, "on"));
		jResponseObject.put("showtrends", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_TRENDS,
				"on"));
		jResponseObject.put("showspecs", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_SPECS, "on"));
		jResponseObject.put("showphoto", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_PHOTO, "on"));
		jResponseObject
				.put("choosemileageselect", MyUsedCarPreferences.readString(
						Utils.getAppContext(),
						MyUsedCarPreferences.Key.CHOOSE_MILEAGE,
						"Mileage Input Range"));
		jResponseObject.put("defaultMake", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.DEFAULT_MAKE,
				"Default Make..."));
		jResponseObject.put("defaultState", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.DEFAULT_STATE,
				"Default State..."));
		jResponseObject.put("buyfeetext", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.BUY_FEETEXT,
				"0"));
		jResponseObject.put("recontext", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.RECONTEXT, "0"));
		jResponseObject.put("transtext", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.TRANSTEXT, "0"));
		jResponseObject.put("purchasefolio", MyUsedCarPreferences
				.readString(Utils.getAppContext(),
						MyUsedCarPreferences.Key.CACPURCHASEFOLIO, "Folio"));
		jResponseObject
				.put("downpaymentpercent", MyUsedCarPreferences.readString(
						Utils.getAppContext(),
						MyUsedCarPreferences.Key.CACDOWNPAYMENTPERCENT, "20"));
		jResponseObject.put("cacamounttoreduce", MyUsedCarPreferences
				.readString(Utils.getAppContext(),
						MyUsedCarPreferences.Key.CACAMNTREDUCE, "0"));
		jResponseObject.put("cacpurchase", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.CACPURCHASE,
				"N"));
		jResponseObject.put("cacflag", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.CACFLAG, "N"));
		jResponseObject.put("productid", MyUsedCarPreferences.readString(
				Utils.getAppContext(), MyUsedCarPreferences.Key.PRODUCTID, "0"));
		jResponseObject
				.put("langusel", MyUsedCarPreferences.readString(
						Utils.getAppContext(),
						MyUsedCarPreferences.Key.LANGUAGE,
						"en"));

		// Null regions gives an empty regionsArr; otherwise every row must hold CarRegion,
		// TruckRegion, Abbrev and Name, since toString is called on each value.
		Vector regions = dataAccessor.getRegions();
		ObjectMapper objectMapper = new ObjectMapper();
		// One map is reused for all rows, which works because every iteration overwrites all five
		// keys and serializes the map into a fresh JSONObject before the next row.
		Map currentRegionMap = new HashMap();
		JSONArray jsarr = new JSONArray();
		if (regions != null) {
			for (int index = 0; index < regions.size(); index++) {
				HashMap rowMap = (HashMap) regions.get(index);
				currentRegionMap.put("carRegionNumber",
						rowMap.get("CarRegion").toString());
				currentRegionMap.put("truckRegionNumber",
						rowMap.get("TruckRegion").toString());
				currentRegionMap.put("stateAbbr",
						rowMap.get("Abbrev").toString());
				currentRegionMap.put("stateName",
						rowMap.get("Name").toString());
				// Zero-based row position as a string, e.g. the third row gets "2".
				currentRegionMap.put("regionListIndex",
						"" + index);
				// Jackson writes the map as JSON text, which is parsed back into an org.json
				// object so it fits the org.json array.
				jsarr.put(new JSONObject(objectMapper
						.writeValueAsString(currentRegionMap)));
			}
		}
		jResponseObject.put("regionsArr", jsarr);

		// Makes are looked up for the fixed year "2012"; the result must be non-null because
		// size() is called on it directly.
		Vector makes = dataAccessor.getMakes("2012");
		JSONArray mkarr = new JSONArray();

		for (int i = 0; i < makes.size(); i++) {
			JSONObject mk = new JSONObject();
			String m = makes.elementAt(i).toString();
			mk.put("make", m.trim());
			// The array holds plain trimmed names, e.g. " Ford " becomes "Ford", not objects.
			mkarr.put(m.trim());
		}
		jResponseObject.put("makeArr", mkarr);

		return jResponseObject;
	}

	/**
	 * Non-static inner class so it can reach the action's dialog, result and callback fields.
	 */
	class GetProfilePreferencesTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			// Any saved language other than "en" (case-insensitive), e.g. "es", selects the
			// Spanish message.
			if (MyUsedCarPreferences
					.readString(Utils.getAppContext(),
							MyUsedCarPreferences.Key.LANGUAGE,
							"en")
					.equalsIgnoreCase("en")) {
				mProgressDialog.setMessage("Loading profile details.Please wait.");
			} else {
				mProgressDialog.setMessage("Cargando perfil details.please espera.");
			}

			mProgressDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss it before the background work finishes.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			DataAccessor.getInstance();

			try {
				// On success the newly built object replaces the initial empty one.
				gResponseObject = getProfilePreferences();

			} catch (JSONException jEx) {
				jEx.printStackTrace();
				try {
					gResponseObject.put("success", "false");
					gResponseObject.put("message",
							"Error while getting the data from local.");
				} catch (JSONException jEx1) {
					jEx1.printStackTrace();
				}
			} catch (IOException iOEx) {
				iOEx.printStackTrace();
			} finally {
				
				// Runs whichever branch was taken, reporting from the background thread.
				mCallbackContext.success(gResponseObject);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after doInBackground returns, closing the dialog opened in
			// onPreExecute.
			mProgressDialog.dismiss();
			mCallbackContext.success(gResponseObject);
		}
	}
}
