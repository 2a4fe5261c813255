/*
 * Looks up vehicles for a manually entered VIN off the UI thread and sends their details to a
 * Cordova callback as one JSON object. execute() starts VinManualTask. Its doInBackground creates
 * the DataAccessor, validates and queries the VIN through searchManualVin, getValidVin and
 * checkIfVinTrue, then turns each returned vehicle row into JSON with populateVehicleValues. The
 * lookup result passes from searchManualVin to that conversion loop through the static
 * Utils.selectedManualVinInfo, which is reset to null before each search. onPostExecute adds
 * history-adjustment flags from preferences, dismisses the progress dialog and calls success with
 * mReturnObject; for a rejected VIN that object holds an empty vehiclesReturnedArr and success
 * "false".
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MapToJSONGenerator;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.cordova.CallbackContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one lookup, because the task and the result objects are created with it and
 * filled in place.
 */
public class VINManualAction extends Action {
	
	/**
	 * Receives mReturnObject from onPostExecute.
	 */
	private CallbackContext mCallbackContext;
	/**
	 * Result object: vehiclesReturnedArr is set in doInBackground, success "false" only when the
	 * VIN is rejected, and the history flags are added in onPostExecute.
	 */
	private JSONObject mReturnObject = new JSONObject();
	/**
	 * One JSON object per matched vehicle, appended in doInBackground.
	 */
	private JSONArray mJsonArray = new JSONArray();
	private ProgressDialog mProgressDialog;
	/**
	 * Built with the action, and an AsyncTask can run only once, so a second execute() on the same
	 * action throws IllegalStateException.
	 */
	private VinManualTask mVinManualTask = new VinManualTask();
	/**
	 * Copied into every vehicle's JSON as "lookuptype" and into the history row.
	 */
	private String lookupType;
	
	/**
	 * manualEnterVINStr is the VIN as typed. It must be 9 to 17 characters long to pass
	 * getValidVin and is echoed as "vehiclevin".
	 */
	String manualEnterVINStr, vehicleName;
	
	boolean validVin;
	boolean vinSelected;
	String[] arr;
	 
	/**
	 * Holds just the entered VIN string until checkIfVinTrue replaces it with the DataAccessor's
	 * vector of vehicle HashMaps.
	 */
	private Vector selectedManVin;
	Vector<String> propertyValues;
	/**
	 * Created in doInBackground before the search, and both checkIfVinTrue and
	 * populateVehicleValues read it, so neither may run earlier.
	 */
	private DataAccessor da;
	
	public VINManualAction(ActionType actionType,String vinNumber, String vinCallType, CallbackContext callbackContext) {
		super(actionType);
		this.manualEnterVINStr = vinNumber;
		this.mCallbackContext = callbackContext;
		this.lookupType = vinCallType;
	}

	@Override
	public String execute() {
		
		// Returns at once, and the result reaches the callback later from onPostExecute.
		mVinManualTask.execute();
		
		return null;
	}
	
	/**
	 * Check for validity of VIN
	 */
	private void searchManualVin(){
		// getValidVin does more than a check: it queries the database, replaces selectedManVin and
		// writes the fullvin preference.
		if (getValidVin(manualEnterVINStr) ) {                                                                                                                                       
				 	
			// The get(0) calls inside exist here because checkIfVinTrue returns true only for a
			// non-empty result.
			makeVinsVector();

			// if selectedManVin vector is not empty, store the selection(s)
			if ( selectedManVin.size() != 0) {
					
					// With a single match, fullvin is written again by the same rule getValidVin
					// applied, so the stored value is unchanged.
					if (selectedManVin.size() == 1) {
						SharedPreferences settings = Utils.getAppContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
				    	SharedPreferences.Editor editor = settings.edit();
				    	
				    	// store the full VIN only when 17 characters were entered
				        if(manualEnterVINStr.length() == 17 ) {
				        	editor.putString("fullvin", manualEnterVINStr.toUpperCase());
				        }else {
				        	editor.putString("fullvin", "");
				        }

				    	  // Commit the edits!
				    	editor.commit();
						setResult(Activity.RESULT_OK, getIntent());
						Utils.selectedManualVinInfo = selectedManVin;
					}
					else if (selectedManVin.size() > 1) {		
					
					// Several matches are published without the fullvin rewrite, and
					// doInBackground converts every one of them.
					Utils.selectedManualVinInfo = selectedManVin;
					
					}  
			}
		} else { 
			// Rejected VIN: empty array and success "false". For lengths under 9, getValidVin has
			// already put the same two values.
			try {
				mReturnObject.put("vehiclesReturnedArr", mJsonArray);
				mReturnObject.put("success", "false");
			} catch (JSONException e) {
				e.printStackTrace();
			}                                                                                                                                             
		}
		  
		
	}
	
	/**
	 * Making a vector of displaying results
	 */
	private void makeVinsVector() {
		 
		HashMap hMap = new HashMap();
		propertyValues = new Vector<String>();		
		
		// The name is built from the first row only, while the loop below covers every row.
		vehicleName = ((HashMap) selectedManVin.get(0)).get("Year").toString().trim() 
				+ " " 
				+ ((HashMap) selectedManVin.get(0)).get("Make").toString().trim()
				+ " " 
				+ ((HashMap) selectedManVin.get(0)).get("Model").toString().trim();
				
		 
		if (selectedManVin != null ) {
			 // Each row becomes "Year Make Model Series BodyStyle" with each part trimmed. A
			 // missing key makes toString throw a NullPointerException.
			 for ( int i = 0; i <= selectedManVin.size()-1; i++) {
				 
				 hMap = (HashMap) selectedManVin.get(i);
				 
				 String vehicleDetails = hMap.get("Year").toString().trim() 
						 + " " 
						 + hMap.get("Make").toString().trim() 
						 + " "
						 + hMap.get("Model").toString().trim() 
						 + " "
						 + hMap.get("Series").toString().trim()
						 + " "
						 + hMap.get("BodyStyle").toString().trim();

				 propertyValues.add(vehicleDetails);								
			}			
		}	
		// Copies the display strings into a plain array.
		arr = new String[propertyValues.size()];
		propertyValues.toArray(arr);
	}
	
	/**
	 * This method checks the validity of VIN
	 * @param strVin
	 * @return returns true if VIN is valid else false
	 */
	private boolean getValidVin(String strVin)
	{
	    Boolean isTrue = false;
	    // Together these tests accept lengths 9 through 17 inclusive. For example, 12 passes the
	    // range test, an 8-character VIN falls to the else-if, and an 18-character VIN matches
	    // neither branch, so it returns false without touching mReturnObject.
	    if ((strVin.length() == 10) || (strVin.length() == 9) || (strVin.length() == 17) || ((strVin.length() > 9) && strVin.length() < 17)){
	    	// True only when the DataAccessor returned at least one vehicle.
	    	if (checkIfVinTrue(strVin)) {
	    	// vin is valid
	    		isTrue = true;
	    		
	    		// store the full VIN only when 17 characters were entered
	    		SharedPreferences settings = Utils.getAppContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	
		        // A 17-character VIN is stored upper-cased. Any other accepted length clears
		        // fullvin to an empty string.
		        if(strVin.length() == 17 ) {
		        	editor.putString("fullvin", strVin.toUpperCase());
		        }else {
					editor.putString("fullvin", "");
		        }
		        // Commit the edits!
		    	editor.commit();
	    	}
	    }else if(strVin.length() < 10){
	    	// Reached only for lengths under 9, because a length of 9 takes the first branch.
	    	isTrue = false;
	    	try {
		    	mReturnObject.put("vehiclesReturnedArr", mJsonArray);
				mReturnObject.put("success", "false");
		    }catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    return isTrue;
	}
	
	/**
	 * Checks with the database if entered VIN is valid
	 * @param vinNum
	 * @return false if the database returns no vehicle for the VIN, else true
	 */
	private boolean checkIfVinTrue(String vinNum)
    {
		// partial VINs longer than 9 characters are queried with their first 10 characters
		if ((vinNum.length() > 9 ) && (vinNum.length() < 17 )){
			// A 12-character partial VIN such as "ABCDEFGHJK12" is queried as "ABCDEFGHJK".
			// Lengths 9 and 17 are sent unchanged.
			vinNum = vinNum.substring(0, 10);
		}
		
		try {
            // Overwrites the vector that held the typed VIN, so later steps see only database
            // rows.
            selectedManVin = da.getVehicleByVIN(vinNum, "0");
            
            // an empty result means the VIN was not found
            if (selectedManVin.size() == 0){
                    return false;
            }
    } catch (Exception ex)
    {
            // a failed lookup means the VIN was not found
            return false;
    }
    // Reached when rows came back.
    return true;
    }
	
	
	/**
	 * This method takes in a map of the selected vehicle's full details and returns the JSON we pass in callback
	 * @param map
	 * @return JSON in the form of a String
	 */
	private String populateVehicleValues(HashMap map ) {
		// Used only by the failure path in the catch block.
		JSONObject jsonObject = new JSONObject();
		DatabaseAdapter dbHelper = new DatabaseAdapter(Utils.getAppContext());
		// Opened before the try, so the finally block closes it on every exit, including both
		// returns.
		dbHelper.open();
		try { 
			// miles adjustment
			Vector propertyList = (Vector) map.get("Mileage");
			
			HashMap propertyMap = new HashMap();
			ObjectMapper mapper = new ObjectMapper();
			
			JSONArray mileageJSONArray = new JSONArray();
			JSONObject mileageJSONObject = new JSONObject();
			
			if (propertyList != null) {
				if(propertyList.size() > 0){
					
					// first entry is an all-zero row
					propertyMap = new HashMap();
					mapper = new ObjectMapper();
					propertyMap.put("avg", "0");
                    propertyMap.put("clean", "0");
                    propertyMap.put("finance", "0");
                    propertyMap.put("range", "0");
                    propertyMap.put("rough", "0");
                    propertyMap.put("xClean", "0");
					
					// convert the map to JSON with Jackson
					mileageJSONObject = new JSONObject(mapper.writeValueAsString(propertyMap));
					mileageJSONArray.put(mileageJSONObject);
					
					// propertyMap is reused, but all six keys are overwritten on each pass and
					// each pass is serialized at once, so earlier array entries keep their own
					// values.
					for (int i = 0; i < propertyList.size(); i++) {
                        
						HashMap propertyHashMap = (HashMap) propertyList.get(i);
						propertyMap.put("avg", propertyHashMap.get("Average").toString());
						propertyMap.put("clean", propertyHashMap.get("Clean").toString());
						propertyMap.put("finance", propertyHashMap.get("FinAdv").toString());
						// The range is plain concatenation, so BeginRange 0 and EndRange 10000
						// give "0 - 10000".
						propertyMap.put("range", propertyHashMap.get("BeginRange") + " - " + propertyHashMap.get("EndRange"));
						propertyMap.put("rough", propertyHashMap.get("Rough").toString());
						propertyMap.put("xClean", propertyHashMap.get("XClean").toString());
						
						// convert the map to JSON with Jackson
						mileageJSONObject = new JSONObject(mapper.writeValueAsString(propertyMap));
						mileageJSONArray.put(mileageJSONObject);
					}
				} 
			}
			Logger.log(propertyMap.toString());
			 
			// Add Deducts adjustment
			Vector addDeductsList = (Vector) map.get("Add/Deducts");
			
			HashMap addDeductsMap = new HashMap();				 
			ArrayList jsonArr = new ArrayList();
			
			JSONArray addDeductsJSONArray = new JSONArray();
			JSONArray autoAddDeductOptionsJSONArray = new JSONArray();
			
			if (addDeductsList != null) {
				for (int i = 0; i < addDeductsList.size(); i++) {
                    
					// The map is never cleared, so each option's entries are merged over those of
					// the options before it.
					addDeductsMap.putAll((HashMap) addDeductsList.get(i));
					
					// A row without a "selected" key throws here, and the outer catch then returns
					// the failure JSON.
					if(((HashMap) addDeductsList.get(i)).get("selected").equals("NO")){
                        // Making value of overrideAllowed to YES as the option is not selected
                        addDeductsMap.put("overRideAllowed", "YES");
                    }else if(((HashMap) addDeductsList.get(i)).get("selected").equals("YES")){
                    	// Collects the option numbers of preselected options for
                    	// "autoAddDeductOptionsArr".
                    	autoAddDeductOptionsJSONArray.put(((HashMap) addDeductsList.get(i)).get("optionNumber"));
                    	
                        // Making value of overrideAllowed to NO as the option is selected
                        addDeductsMap.put("overRideAllowed", "NO");
                    }
					
					// The generator's text is parsed back into a JSONObject, so each option is
					// stored as a nested object, not as a string.
					String addDeductJSONArrStr = MapToJSONGenerator.createJsonString(addDeductsMap).toString(); 
					
					// Each option goes in as a nested object.
					addDeductsJSONArray.put(new JSONObject(addDeductJSONArrStr));
				}					 
			} 
			
			Logger.log(jsonArr.toString()); 
	        
	        //adding regions to jsonObject
        	Vector regions = da.getRegions();
			
			HashMap regionsMap = new HashMap();
			ObjectMapper regionsMapper = new ObjectMapper();
			JSONObject regionsJSONObject = new JSONObject();
			JSONArray regionsJSONArray = new JSONArray();
			
			if (regions != null) {
				for (int j = 0; j < regions.size(); j++) {
					HashMap propertyHashMap = (HashMap) regions.get(j);
					 
					regionsMap.put("carRegionNumber", propertyHashMap.get("CarRegion").toString());
					regionsMap.put("truckRegionNumber", propertyHashMap.get("TruckRegion").toString());
					regionsMap.put("stateAbbr", propertyHashMap.get("Abbrev").toString());
					regionsMap.put("stateName", propertyHashMap.get("Name").toString());
					// Records each region's position in the list as a string: the third region
					// gets "2".
					regionsMap.put("regionListIndex", "" + j);
					
					// convert the map to JSON with Jackson
					regionsJSONObject = new JSONObject(regionsMapper.writeValueAsString(regionsMap));
					regionsJSONArray.put(regionsJSONObject);
				}
			}
	        
			//adding values to jsonObject
	        String wXClean = (String) map.get("WholesaleXClean");
			String wClean = (String) map.get("WholesaleClean");
			String wAvg = (String) map.get("WholesaleAverage");
			String wRough = (String) map.get("WholesaleRough");
			String rXClean = (String) map.get("RetailXClean");
			String rClean = (String) map.get("RetailClean");
			String rAvg = (String) map.get("RetailAverage");
			String rRough = (String) map.get("RetailRough");
			String tClean = (String) map.get("TradeinClean");
			String tAvg = (String) map.get("TradeinAverage");
			String tRough = (String) map.get("TradeinRough");
			// The publication date comes from the DataAccessor, not the row, formatted like
			// "03/15/2012".
			String date = new SimpleDateFormat("MM/dd/yyyy").format(da.getPubDate());
			String uvc = (String) map.get("UVC");
			String finAdvVal = (String) map.get("FinAdv");
			String region2Val = (String) map.get("Region2Adj");
			String region3Val = (String) map.get("Region3Adj");
			String region4Val = (String) map.get("Region4Adj");
			String region5Val = (String) map.get("Region5Adj");
			String region6Val = (String) map.get("Region6Adj");				
			String vehClass = (String) map.get("VehClass");
			String groupNumber = (String) map.get("GroupNumber");
			String msrp = (String) map.get("MSRP");
			String mpg = (String) map.get("MPG");
			String equiptRetail = (String) map.get("EquipRetail");
			 
			String selectedVIN = (String) map.get("VIN");
			String year = (String) map.get("Year");
			String make = (String) map.get("Make");
			String model = (String) map.get("Model");
			String series = (String) map.get("Series");
			String bodyStyle = (String) map.get("BodyStyle");
			String manCode = (String) map.get("ManufacturerCode");
			
			// Concatenated without separators: year "2010", code "07" and model "ABC " give
			// "201007ABC".
			String specFileName = year + manCode + model.trim();
			
			// Starts from every entry of the row, and the puts below add keys or replace
			// same-named ones.
			String vehicleJSONStr = MapToJSONGenerator.createJsonString(map).toString();
			Logger.log(vehicleJSONStr);
			JSONObject vehicleJSONObject = new JSONObject(vehicleJSONStr);
			
			// putting miles array in the mapping
			vehicleJSONObject.put("mileageArr", mileageJSONArray);
			
			// AddDeducts array
			vehicleJSONObject.put("addDeductsArr", addDeductsJSONArray);
			
			vehicleJSONObject.put("autoAddDeductOptionsArr", autoAddDeductOptionsJSONArray);
			
			vehicleJSONObject.put("regionsArr", regionsJSONArray);
			
			vehicleJSONObject.put("wsxclean", wXClean);
			vehicleJSONObject.put("wsclean", wClean);
			vehicleJSONObject.put("wsavg", wAvg);
			vehicleJSONObject.put("wsrough", wRough);
			vehicleJSONObject.put("rxclean", rXClean);
			vehicleJSONObject.put("rclean", rClean);
			vehicleJSONObject.put("ravg", rAvg);
			vehicleJSONObject.put("rrough", rRough);
			vehicleJSONObject.put("tclean", tClean);
			vehicleJSONObject.put("tavg", tAvg);
			vehicleJSONObject.put("trough", tRough);
			
			vehicleJSONObject.put("valuestittle", year + " " + make + " " + model);
			vehicleJSONObject.put("valuestittle2", series + " " + bodyStyle);
			
			vehicleJSONObject.put("uvc", uvc);
			vehicleJSONObject.put("year", year);
			vehicleJSONObject.put("make", make);
			vehicleJSONObject.put("model", model);
			vehicleJSONObject.put("series", series);
			vehicleJSONObject.put("style", bodyStyle);
			
			vehicleJSONObject.put("lookuptype", lookupType);
			
			vehicleJSONObject.put("vehiclevin", manualEnterVINStr);
			
			vehicleJSONObject.put("financeadv", finAdvVal);
			vehicleJSONObject.put("region2Value", region2Val);
			vehicleJSONObject.put("region3Value", region3Val);
			vehicleJSONObject.put("region4Value", region4Val);
			vehicleJSONObject.put("region5Value", region5Val);
			vehicleJSONObject.put("region6Value", region6Val);
			vehicleJSONObject.put("groupNumber", groupNumber);
			vehicleJSONObject.put("publishDate", date);
			vehicleJSONObject.put("specFileName", specFileName);
			vehicleJSONObject.put("msrp", msrp);
			vehicleJSONObject.put("mpg", mpg);
			vehicleJSONObject.put("equipRetail", equiptRetail);
			vehicleJSONObject.put("vehiclesegmentcode", vehClass);
			
			// Attaches the stored profile preferences to each vehicle.
			vehicleJSONObject.put("profile", GetProfilePreferencesAction.getProfilePreferences());
			
			Logger.log(vehicleJSONObject.toString());
	        
	        // The string edits below act on the whole text. They unescape slashes and unquote
	        // any "{...}" value, including text inside ordinary values.
	        String sVehicleJSON = vehicleJSONObject.toString();
	        
	        // unescape slashes and strip the quotes around nested JSON objects
	        sVehicleJSON = sVehicleJSON.replace("\\/", "/");
	        sVehicleJSON = sVehicleJSON.replace("\"{", "{");
	        sVehicleJSON = sVehicleJSON.replace("}\"", "}");

	        //inserting a row in db for history table
	        dbHelper.insertHistoryTable(
	        		year, model, make, series, bodyStyle, manualEnterVINStr, new Date(), lookupType, uvc);
	        return sVehicleJSON;
			
		} catch (Exception e) {
			// Any failure while building returns {"success":"false"}, and doInBackground appends
			// that object in place of the vehicle.
			e.printStackTrace();
			
			try {
				jsonObject = new JSONObject();
				jsonObject.put("success", "false");
				
				String sVehicleJSON = jsonObject.toString();
		        // Removes every backslash from the text.
		        sVehicleJSON = sVehicleJSON.replaceAll("\\\\", "");
		        sVehicleJSON = sVehicleJSON.replace("\"{", "{");
		        sVehicleJSON = sVehicleJSON.replace("}\"", "}");
		        
		        return sVehicleJSON;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}				
        } finally { 
        	dbHelper.close();
        }   
		// Reached only if building the failure JSON throws.
		return null;
	}
	
	/**
	 * Runs the lookup off the UI thread and hands the result back on it.
	 */
	class VinManualTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//Create a new progress dialog
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			//Set the progress dialog message
			mProgressDialog.setMessage("Fetching vehicle details.Please wait.");
			//Set whether dialog in indeterminate mode
			mProgressDialog.setIndeterminate(false);
			//Set whether the progress dialog is cancelable
			mProgressDialog.setCancelable(false);
			//Display the dialog
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
            // The app's private files directory is passed to the DataAccessor.
            String str = Utils.getAppContext().getFilesDir().getPath();

            // Data Accessor
            da = new DataAccessor(str, "YOUR_LICENSE_KEY", "U");
            
            //Check if manual data entered, then look up the vehicle(s) for it
            Utils.selectedManualVinInfo = null;
    		// A null VIN skips the search, which gives an empty array with no success key.
    		if (manualEnterVINStr != null) {
    			selectedManVin = new Vector();
                selectedManVin.add(manualEnterVINStr);
                searchManualVin();
    		}
           
            HashMap propertyMap = new HashMap();
            
            //Convert each selected vehicle to JSON
    		if(Utils.selectedManualVinInfo != null){
    			//adding properties to array
    			for (int i = 0; i < Utils.selectedManualVinInfo.size(); i++) {
    				
    				propertyMap.putAll((HashMap) Utils.selectedManualVinInfo.get(i));
    				try {
						// Each matched vehicle's row is converted separately and appended in
						// lookup order.
						mJsonArray.put(new JSONObject(populateVehicleValues((HashMap) Utils.selectedManualVinInfo.get(i))));
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    			Logger.log(Utils.selectedManualVinInfo.toString());
    		}
			
    		try {
				// Set on every run, replacing the same array that a rejected VIN put there
				// earlier.
				mReturnObject.put("vehiclesReturnedArr", mJsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Relax the thread policy on newer Android versions
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			  // Applies to the UI thread after the background work has finished.
			  StrictMode.ThreadPolicy policy = 
			    new StrictMode.ThreadPolicy.Builder().permitAll().build();
			  StrictMode.setThreadPolicy(policy);
			} 
			
			// The flag defaults to "N" when unset, and only "Y" or "U" (any case) take this
			// branch.
			if((MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, "N").equalsIgnoreCase("Y")
                    || MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, "N").equalsIgnoreCase("U"))){
                try {
					// "adjust_ob" is added only in this branch.
					mReturnObject.put("adjust_ob", "historyob");
					
					mReturnObject.put("history_adjust", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, "N"));
					mReturnObject.put("show_vehicle_history_warning", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_VEHICLE_WARNING, "N"));
				
			
					// Dismissal and callback come after the puts, so an exception in them skips
					// both.
					mProgressDialog.dismiss();

	        		//Sends success in callback
	        		mCallbackContext.success(mReturnObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
            } else {        
				// no history adjustment, return the results directly
	        		mProgressDialog.dismiss();

	        		try {
	        			mReturnObject.put("history_adjust", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, "N"));
	        			mReturnObject.put("show_vehicle_history_warning", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_VEHICLE_WARNING, "N"));
					} catch (Exception e) {
					}

	        		//Sends success in callback
	        		mCallbackContext.success(mReturnObject);
            }
			
		}
	}
}
