/*
 * Looks up a vehicle's values in the local database off the UI thread and returns them as JSON to
 * the JavaScript caller. execute starts SearchTask, which shows a progress dialog and runs
 * getVehicleDetails on the stored request array in the background. It keeps the string in
 * mResponseString, then parses it on the UI thread and answers the callback. getVehicleDetails has
 * two modes: a null array yields the year list plus the make, model, series and style lists. A
 * filled array yields value fields, mileage, add/deduct and region tables, and the saved profile,
 * and it records the lookup in the history table. Each action owns one AsyncTask, and Android lets
 * an AsyncTask execute only once.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.model.ActionBean;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MapToJSONGenerator;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences.Key;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.cordova.CallbackContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* SearchAction.java
* -- This file contains functionality of invoking the search action when 
* user enters the vehicle info. 
*/
public class SearchAction extends Action {

	/**
	 * The task answers on this callback once the lookup finishes.
	 */
	private CallbackContext mCallbackContext;
	/**
	 * Positions 0 to 5 are read as make, year, model, series, style and lookup type. Null selects
	 * list mode in getVehicleDetails.
	 */
	JSONArray jsonArr;
	private SearchTask mSearchTask;
	/**
	 * doInBackground writes it and onPostExecute reads it; AsyncTask orders these two steps.
	 */
	private String mResponseString;
	/**
	 * A new dialog is created on each run in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * makeMileageAdjustments refills it with the five condition columns of the matching mileage
	 * row.
	 */
	HashMap mileageAdjustments =new HashMap();
	
	public SearchAction(ActionType type, JSONArray jsonArr, CallbackContext callContext) {
		super(type);
		mSearchTask = new SearchTask();
		this.jsonArr = jsonArr;
		mCallbackContext = callContext;
		
	}

	@Override
	public String execute() {
		// Returns at once; the result reaches the caller later through the callback.
		mSearchTask.execute();
		return null;

	}
	
	/**
	 * Method to get all the years.
	 * 
	 * @return JSON array.
	 */
	private static JSONArray getAllYears() {
	JSONArray jsonArray = new JSONArray();
	// Each year is trimmed and added as a plain string. On an exception the error is logged and
	// the years added so far are returned.
	try {
		JSONObject jsonObj;
		Vector v = DataAccessor.getInstance().getYears();
		for (int i = 0; i < v.size(); i++) {
			jsonObj = new JSONObject();
			String year = v.elementAt(i).toString();
			jsonObj.put("year", year.trim());
			jsonArray.put(year.trim());
		}
	} catch (Exception e) {
		Logger.log(YearAction.class.getSimpleName(), String.valueOf(e.getMessage()));
	}
	return jsonArray;
}
	
	/**
	 * Sums the amount of every selected entry (the engine's "selected" is "YES"), whether marked
	 * "A" or "D"; deduct amounts come signed, so a selected A of 500 and a selected D of -200 give
	 * 300. A null vector gives 0. Any exception, such as a non-numeric amount or a missing key,
	 * ends the loop quietly and keeps the totals so far.
	 */
	public int getAutoAddDeducts(Vector va) {
		Vector deductsvec = new Vector();
		int addDeductValue = 0;
		int result;
		String addDeductDesc;
		int addamt = 0;
		int deductamt = 0;
		try
		{
			if(va != null){
			for (int i = 0; i < va.size(); i++) {
				LinkedHashMap adjusts = (LinkedHashMap) (va.get(i));
				addDeductDesc = (String) adjusts.get("option");
				StringBuffer sb = new StringBuffer(addDeductDesc);
				addDeductDesc = (String) adjusts.get("Add/Deduct");
				if ((addDeductDesc.equals("A"))
						&& ("YES".equals(adjusts.get("selected")))) {
					addamt += (Integer.parseInt((String) adjusts.get("amount")));
				}
				if ((addDeductDesc.equals("D"))
						&& ("YES".equals(adjusts.get("selected")))) {
					deductamt += (Integer.parseInt((String) adjusts.get("amount")));
				}
			}}} catch (Exception e) {
		}

		addDeductValue = addamt + deductamt;
		return addDeductValue;
	}
	
	/**
	 * Method to make the mileage adjustments.
	 * @param mileageAdjustVec Vector containing mileage info.
	 * @param mileageKey Key containing mileage info.
	 */
	private void makeMileageAdjustments(Vector mileageAdjustVec,
			String mileageKey) {
		// Clearing first means a key that matches no row leaves the map empty instead of holding
		// an earlier lookup's values. If several rows share the same BeginRange, the last one
		// wins.
		mileageAdjustments.clear();
		for (int i=0; i<mileageAdjustVec.size(); i++) {
			HashMap hm = (HashMap)mileageAdjustVec.get(i);
			String bRange = (String) hm.get("BeginRange");
			// This is an exact string comparison. A row without BeginRange throws
			// NullPointerException to the caller.
			if (bRange.equals(mileageKey)) {
				mileageAdjustments.put("XClean", hm.get("XClean"));
				mileageAdjustments.put("Clean", hm.get("Clean"));
				mileageAdjustments.put("Average", hm.get("Average"));
				mileageAdjustments.put("Rough", hm.get("Rough"));
				mileageAdjustments.put("FinAdv", hm.get("FinAdv"));
			}
		}
	}
	
	/**
	 * Method to fetch the vehicle details based on input fields.
	 * @param args vehicle fields, or null to read the selection lists only
	 * @return JSON string with the vehicle details
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public static String getVehicleDetails(JSONArray args) {
		// Only the detail mode opens the adapter; the finally block closes it on every path.
		DatabaseAdapter db = new DatabaseAdapter(Utils.getAppContext());
		String json = null;
		String vehMake, vehYear, vehModel, vehSeries, vehStyle;
		long odometer;
		String lookupType;
		JSONObject jsonObj = new JSONObject();
		JSONObject valuesObj = new JSONObject();

		try {
			if (args == null) { // args == null means read only from local
								// database, then fill GUI fields with the
								// contents

				DataAccessor dataAccessor = DataAccessor.getInstance();
				
				jsonObj.put("success", "true");
				JSONArray jyearArray = getAllYears();
				jsonObj.put("yearArr", jyearArray);
				
				// The lists cascade from the first entry at each level. Makes come from the first
				// year, models from the first make, series from the first model, and styles from
				// the first series. An empty list at any level makes elementAt(0) throw, and the
				// catch then returns success false.
				String first = dataAccessor.getFirstYear();
				Vector vAllMakes = dataAccessor.getMakes(first);
				JSONArray jMakeArray = new JSONArray();
				for (int i = 0; i < vAllMakes.size(); i++) {
					JSONObject jsonObj1 = new JSONObject();
					String make = vAllMakes.elementAt(i).toString();
					jsonObj1.put("make", make.trim());
					jMakeArray.put(make.trim());
					// The same array object is stored again on each pass, so the final object
					// holds the full list. If the list is empty, the key is never added.
					jsonObj.put("makeArr", jMakeArray);
				}				

				Vector vModels = dataAccessor.getModels(first,
						vAllMakes.elementAt(0).toString());
				JSONArray jmodelArray = new JSONArray();
				for (int i = 0; i < vModels.size(); i++) {
					JSONObject jsonObj1 = new JSONObject();
					String model = vModels.elementAt(i).toString();
					jsonObj1.put("model", model.trim());
					jmodelArray.put(model.trim());
					jsonObj.put("modelsArr", jmodelArray);
				}

				Vector vSeries = dataAccessor.getSeries(first,
						vAllMakes.elementAt(0).toString(), vModels
								.elementAt(0).toString());
				JSONArray jseriesArray = new JSONArray();
				for (int i = 0; i < vSeries.size(); i++) {
					JSONObject jsonObj1 = new JSONObject();
					String series = vSeries.elementAt(i).toString();
					jsonObj1.put("series", series.trim());
					jseriesArray.put(series.trim());
					jsonObj.put("seriesArr", jseriesArray);
				}
				
				Vector vStyles = dataAccessor.getStyles(first, vAllMakes
						.elementAt(0).toString(), vModels.elementAt(0)
						.toString(), vSeries.elementAt(0).toString());
				JSONArray jstyleArray = new JSONArray();
				for (int i = 0; i < vStyles.size(); i++) {
					JSONObject jsonObj1 = new JSONObject();
					String style = vStyles.elementAt(i).toString();
					jsonObj1.put("style", style.trim());
					jstyleArray.put(style.trim());
					jsonObj.put("styleArr", jstyleArray);
				}
				// Unescapes slashes and unquotes embedded objects; other escapes in values are kept.
				json = jsonObj.toString().replace("\\/", "/");
				json = json.replace("\"{", "{");
				json = json.replace("}\"", "}");
			}else{
			// The database is opened here for the history insert at the end of this branch.
			db.open();
			vehMake = args.getString(0);
			vehYear = args.getString(1);
			vehModel = args.getString(2);
			vehSeries = args.getString(3);
			vehStyle = args.getString(4);
			lookupType = args.getString(5);

			DataAccessor dataAccessor = DataAccessor.getInstance();
			ActionBean actionBean = new ActionBean();
			// The odometer is passed as 0.
			Vector getValuesVecHM = dataAccessor.getValues(vehMake, vehYear,
					vehModel, vehSeries, vehStyle, odometer = 0, "NT");
			String publishDate = new SimpleDateFormat("MM/dd/yyyy").format(dataAccessor.getPubDate());
			HashMap getValuesKeyWithValuesHM = new HashMap(); // getValuesVecHM
																// value;

			for (int i = 0; i < getValuesVecHM.size(); i++) {
				// The vector's maps are merged into one flat map keyed by field name. A duplicate
				// key takes the value from the later map.
				getValuesKeyWithValuesHM.putAll((HashMap) (getValuesVecHM.get(i)));
			} // end for (int i=0; i<n; i++)
			
			Logger.log(getValuesVecHM.toString());
			
			////////////////////////////////////////////////////////////////////////
			/** ***** Mileage *** Vector **/
			Vector mileageVecHM = (Vector)(getValuesKeyWithValuesHM
					.get("Mileage"));
			Map mileageVecHM1 = new HashMap();
			ObjectMapper om2 = new ObjectMapper();
			ArrayList mileageVec = new ArrayList();
			JSONArray mileageArray = new JSONArray();
			if( mileageVecHM != null ) {
			if(mileageVecHM.size()>0){
			
			Map mileagedummyVecHM1 = new HashMap();
			ObjectMapper om3 = new ObjectMapper();
			mileagedummyVecHM1.put("avg", "0");
			mileagedummyVecHM1.put("clean", "0");
			mileagedummyVecHM1.put("finance", "0");
			mileagedummyVecHM1.put("range", "0");
			mileagedummyVecHM1.put("rough", "0");
			mileagedummyVecHM1.put("xClean", "0");
			// A row of zeros is placed first, so a table of n rows gives n+1 entries. Example: 3
			// mileage rows produce 4 objects, and index 0 is all "0".
			mileageArray.put(new JSONObject(om3.writeValueAsString(mileagedummyVecHM1)));
			
				for (int i=0; i<mileageVecHM.size(); i++){
				HashMap hashvalue = new HashMap();
				hashvalue=(HashMap)(mileageVecHM.get(i));
				// One map is reused, and all six keys are overwritten for each row before it is
				// serialised, so each JSON object is a snapshot of that row. A missing column
				// makes toString throw, and the whole lookup then answers success false.
				mileageVecHM1.put("avg", hashvalue.get("Average").toString());
				mileageVecHM1.put("clean", hashvalue.get("Clean").toString());
				mileageVecHM1.put("finance", hashvalue.get("FinAdv").toString());
				// Example: BeginRange "0" and EndRange "10000" give "0 - 10000".
				mileageVecHM1.put("range", (hashvalue.get("BeginRange")+ " - " +hashvalue.get("EndRange")));
				mileageVecHM1.put("rough", hashvalue.get("Rough").toString());
				mileageVecHM1.put("xClean", hashvalue.get("XClean").toString());
				
				
				mileageArray.put(new JSONObject(om2.writeValueAsString(mileageVecHM1)));
				}
			
			}}

			Logger.log(mileageVecHM1.toString());

			// //////////////////////////////////////////////////////////////////////////////
			/** ***********Add/Deducts**************** */
			Vector addDeductsVecHM = (Vector) getValuesKeyWithValuesHM
					.get("Add/Deducts");
			int addDeductsSize = 0; //
			HashMap addDeductsKeyWithValuesHM = new HashMap(); // addDeductsVecHM
			ArrayList addDeducts = new ArrayList(); // value - index;
			
			JSONArray addDeductArray = new JSONArray();

			if (addDeductsVecHM != null){
			addDeductsSize = addDeductsVecHM.size();

			ObjectMapper om4 = new ObjectMapper();
			

			for (int i=0; i<addDeductsSize; i++) {
				// Each row is merged into one map that is never cleared, and then serialised. A
				// key absent from this row therefore carries the previous row's value into this
				// row's object.
				addDeductsKeyWithValuesHM.putAll((HashMap) (addDeductsVecHM.get(i)));
				addDeductArray.put(new JSONObject(om4.writeValueAsString(addDeductsKeyWithValuesHM)));}
			
			}
			Logger.log(addDeducts.toString());
			
			// //////////////////////////////////////////////////////////////////////////
			/** *****Region********************* */
			Vector regionsHM = dataAccessor.getRegions();
			Map regionsHM1 = new HashMap();
			ObjectMapper om5 = new ObjectMapper();
			JSONArray regionsArray = new JSONArray();
			if(regionsHM!=null){
			for (int i=0; i<regionsHM.size(); i++){
			 HashMap hashvalue = new HashMap();
			hashvalue= (HashMap)(regionsHM.get(i));
			
			// Any missing column here throws, and the lookup answers success false.
			regionsHM1.put("carRegionNumber", (hashvalue.get("CarRegion").toString()));
			regionsHM1.put("truckRegionNumber", (hashvalue.get("TruckRegion").toString()));
			regionsHM1.put("stateAbbr", (hashvalue.get("Abbrev").toString()));
			regionsHM1.put("stateName", (hashvalue.get("Name").toString()));
			// This is the region's position in the vector as text; the third region gets "2".
			regionsHM1.put("regionListIndex", (""+i)); 
			
			regionsArray.put(new JSONObject(om5.writeValueAsString(regionsHM1)));}}
			// //////////////////////////////////////////////////////

			String wsxclean = (String) getValuesKeyWithValuesHM
					.get("WholesaleXClean");
			String wsclean = (String) getValuesKeyWithValuesHM.get("WholesaleClean");
			String wsavg = (String) getValuesKeyWithValuesHM.get("WholesaleAverage");
			String wsrough = (String) getValuesKeyWithValuesHM.get("WholesaleRough");
			String rxclean = (String) getValuesKeyWithValuesHM.get("RetailXClean");
			String rclean = (String) getValuesKeyWithValuesHM.get("RetailClean");
			String ravg = (String) getValuesKeyWithValuesHM.get("RetailAverage");
			String rrough = (String) getValuesKeyWithValuesHM.get("RetailRough");
			String tclean = (String) getValuesKeyWithValuesHM.get("TradeinClean");
			String tavg = (String) getValuesKeyWithValuesHM.get("TradeinAverage");
			String trough = (String) getValuesKeyWithValuesHM.get("TradeinRough");
			String uvc = (String) getValuesKeyWithValuesHM.get("UVC");
			String finAdv = (String) getValuesKeyWithValuesHM.get("FinAdv");
			String region2Adj = (String) getValuesKeyWithValuesHM.get("Region2Adj");
			String region3Adj = (String) getValuesKeyWithValuesHM.get("Region3Adj");
			String region4Adj = (String) getValuesKeyWithValuesHM.get("Region4Adj");
			String region5Adj = (String) getValuesKeyWithValuesHM.get("Region5Adj");
			String region6Adj = (String) getValuesKeyWithValuesHM.get("Region6Adj");
			String vehiclesegmentcode = (String) getValuesKeyWithValuesHM
					.get("VehClass");
			String groupNumber = (String) getValuesKeyWithValuesHM.get("GroupNumber");
			String msrp = (String) getValuesKeyWithValuesHM
					.get("MSRP");
			String mpg = (String) getValuesKeyWithValuesHM
					.get("MPG");
			String equipRetail = (String) getValuesKeyWithValuesHM
					.get("EquipRetail");
			String vehiclevin = (String) getValuesKeyWithValuesHM.get("VIN");
			String mc = (String) getValuesKeyWithValuesHM.get("ManufacturerCode");

			// Make, manufacturer code and model are joined with no separator. A null code appears
			// as the text "null".
			String specFileName = vehMake + mc + vehModel;
			
			// The merged map is the base object, and the puts below add or replace keys. On
			// Android, put with a null value removes the key, so any absent field is left out.
			json = MapToJSONGenerator.createJsonString(getValuesKeyWithValuesHM)
					.toString();
			Logger.log(json);
			jsonObj = new JSONObject(json);
			jsonObj.put("mileageArr", mileageArray);
			jsonObj.put("addDeductsArr", addDeductArray);
			jsonObj.put("regionsArr", regionsArray);
			jsonObj.put("wsxclean", wsxclean);
			jsonObj.put("wsclean", wsclean);
			jsonObj.put("wsavg", wsavg);
			jsonObj.put("wsrough", wsrough);
			jsonObj.put("rxclean", rxclean);
			jsonObj.put("rclean", rclean);
			jsonObj.put("ravg", ravg);
			jsonObj.put("rrough", rrough);
			jsonObj.put("tclean", tclean);
			jsonObj.put("tavg", tavg);
			jsonObj.put("trough", trough);
			jsonObj.put("valuestittle", (vehMake+" "+vehYear+" "+vehModel));
			jsonObj.put("valuestittle2", (vehSeries+" "+vehStyle));
			jsonObj.put("uvc", uvc);
			jsonObj.put("vehiclevin", vehiclevin);
			jsonObj.put("financeadv", finAdv);
			jsonObj.put("region2Value", region2Adj); 
			jsonObj.put("region3Value", region3Adj);
			jsonObj.put("region4Value", region4Adj);
			jsonObj.put("region5Value", region5Adj);
			jsonObj.put("region6Value", region6Adj);
			jsonObj.put("groupNumber", groupNumber);
			jsonObj.put("publishDate", publishDate);
			jsonObj.put("specFileName", specFileName);
			jsonObj.put("lookuptype", lookupType);
			jsonObj.put("msrp", msrp);
			jsonObj.put("mpg", mpg);
			jsonObj.put("equipRetail", equipRetail);
			jsonObj.put("year", vehMake);
			jsonObj.put("make", vehYear);
			jsonObj.put("model", vehModel);
			jsonObj.put("series",vehSeries);
			jsonObj.put("style", vehStyle);
			jsonObj.put("vehiclesegmentcode", vehiclesegmentcode);
			
            // The saved profile preferences go into the same reply, so the page needs no second
            // call.
            jsonObj.put("profile",GetProfilePreferencesAction.getProfilePreferences());
            
			Logger.log(jsonObj.toString());
			// These are the same string clean-ups as in list mode.
			json = jsonObj.toString().replace("\\/", "/");
			json = json.replace("\"{", "{");
			json = json.replace("}\"", "}");
			
			// The insert runs after the JSON is built. If it throws, the catch replaces that JSON
			// with the success false reply.
			db.insertHistoryTable(vehMake, vehModel, vehYear, vehSeries,
					vehStyle, vehiclevin, new Date(), lookupType, uvc);					
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				jsonObj = new JSONObject();
				jsonObj.put("success", "false");
				// This yields {"success":"false"}, which the UI thread parses successfully.
				json = jsonObj.toString().replaceAll("\\\\", "");
				json = json.replace("\"{", "{");
				json = json.replace("}\"", "}");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} finally {
			// The finally block closes the database whether the lookup succeeded or failed.
			db.close();
		}
		return json;
	}

	/**
	 * Background task that fetches the vehicle details while a progress
	 * dialog is shown, then passes the result to the callback.
	 */
	class SearchTask extends AsyncTask<String, String, String> {
		/**
		 * It is set in onPreExecute before the dialog is shown.
		 */
		Long startTime;

		protected void onPreExecute() {
			super.onPreExecute();
			startTime = System.currentTimeMillis();
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			// The language defaults to "en" when none is stored. Any other value, for example
			// "Es", shows the Spanish message.
			if (MyUsedCarPreferences
					.readString(Utils.getAppContext(), Key.LANGUAGE, "en")
					.equalsIgnoreCase("en")) {
				mProgressDialog
						.setMessage("Fetching available vehicle details.Please wait.");
			} else {
				mProgressDialog
						.setMessage("Adquiriendo los detalles del vehículo disponibles. Por Favor Espere");
			}
			mProgressDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the user cannot dismiss it while the lookup runs.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		protected String doInBackground(String... args) {
			// The result is passed through the field, not the return value, so onPostExecute
			// ignores its argument.
			mResponseString = getVehicleDetails(jsonArr);
			return null;
		}

		protected void onPostExecute(String args) {
			mProgressDialog.dismiss();
			try {
				Long elapsedTime = System.currentTimeMillis() - startTime;
				elapsedTime = elapsedTime / 1000;
				// A response that does not parse is answered as an error.
				JSONObject jsonObject = new JSONObject(mResponseString);
				// A reply of {"success":"false"} also parses and goes through success, so the
				// caller must check the success field.
				mCallbackContext.success(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				// The unparsed response string is sent as the error message.
				mCallbackContext.error(mResponseString);
			}
		}
}
} // end class SearchAction
