/*
 * Looks up a vehicle by the VIN stored in a saved list entry and answers a Cordova callback with
 * one JSON object of its values. execute() only starts VinManualTask, so the result arrives later
 * through the callback, not through the return value. The background step queries DataAccessor,
 * keeps the matches in selectedManVin and in the shared Utils.selectedManualVinInfo, and picks the
 * match whose UVC equals the saved one, or else the first. It passes that match to
 * populateVehicleValues, which merges the lookup data with regions, the entry's saved options and
 * the profile preferences. The outcome waits in mReturnObject between the background work and
 * onPostExecute.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.model.QListBean;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MapToJSONGenerator;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.cordova.CallbackContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QlistVINManualAction extends Action{

	/**
	 * VIN taken from the bean; when it is null the lookup is skipped and the callback gets the
	 * failure answer.
	 */
	String manualEnterVINStr;
	
	String vehicleName;
    private Vector selectedManVin;
    String[] arr; //for the vehicles manual vin.
    Vector<String> propertyValues;
    /**
     * Created in doInBackground before any lookup; checkIfVinTrue and populateVehicleValues both
     * use it, so they must run after that point.
     */
    private DataAccessor da;
    boolean vinSelected;
    boolean validVin;
	
    /**
     * Answer handed to the callback. It stays null until getValidVin (for VINs of 0 to 8
     * characters) or doInBackground fills it, and a non-null value stops the first-match fallback
     * in doInBackground.
     */
    private JSONObject mReturnObject = null;
    
    private JSONArray mJsonArray = new JSONArray();
    private ProgressDialog mProgressDialog;
    
    /**
     * Created with the action, and an AsyncTask instance can run only once, so calling execute()
     * twice on the same action throws.
     */
    private VinManualTask mVinManualTask = new VinManualTask();
    
    private QListBean mQListBean;
    private CallbackContext mCallbackContext;
    private String lookupType;
    private int qlistID;
    /**
     * UVC saved in the list entry; doInBackground prefers the lookup result whose UVC equals it.
     */
    String uvc;
    
	public QlistVINManualAction(ActionType actionType,QListBean bean,String lookupType,int qlistID,CallbackContext cb) {
		super(actionType);
		this.manualEnterVINStr = bean.getVehiclevin();
		this.uvc=bean.getUvc();
		this.qlistID=qlistID;
		this.mQListBean=bean;
		this.mCallbackContext=cb;
		this.lookupType=lookupType;
	}

	@Override
	public String execute() {
			// Returns before the lookup finishes; the answer goes out through mCallbackContext in
			// onPostExecute.
			mVinManualTask.execute();
		return null;
	}
	
	
	
	/**
	 * Utils.selectedManualVinInfo is assigned only when the lookup returned at least one vehicle.
	 * Otherwise it stays null, as doInBackground left it.
	 */
	private void searchManualVin(){
        if(getValidVin(manualEnterVINStr)){
        	// Runs only after checkIfVinTrue has replaced selectedManVin with the lookup result,
        	// so makeVinsVector reads vehicle maps and not the raw VIN string that doInBackground
        	// put there.
        	makeVinsVector();
        	if(selectedManVin.size()!=0){
	            if(selectedManVin.size() == 1){
	                 Utils.selectedManualVinInfo=selectedManVin;
	            }else if(selectedManVin.size() > 1){
	                 Utils.selectedManualVinInfo=selectedManVin;
	            }
        	}
        }
	}
	
	/**
	 * Builds one label per match, e.g. Year "2010", Make "M", Model "X", Series "S", BodyStyle
	 * "Coupe" give "2010 M X S Coupe", and builds vehicleName from the first match without series
	 * and style. Each map must hold all five keys, because a missing one throws on toString().
	 */
	private void makeVinsVector(){
        HashMap obj = new HashMap();
        propertyValues = new Vector<String>();
        vehicleName=((HashMap)selectedManVin.get(0)).get("Year").toString().trim()+" "+
        				((HashMap)selectedManVin.get(0)).get("Make").toString().trim()+" "+
        				((HashMap)selectedManVin.get(0)).get("Model").toString().trim();
        if(selectedManVin != null){
        for(int i=0;i<=selectedManVin.size()-1;i++){
            obj = (HashMap)selectedManVin.get(i);
            String str = obj.get("Year").toString().trim()+" "+
            				obj.get("Make").toString().trim()+" "+
            				obj.get("Model").toString().trim()+" "+
            				obj.get("Series").toString().trim()+" "+
            				obj.get("BodyStyle").toString().trim();
            propertyValues.add(str);
            }
        }
        // arr holds the same labels in the same order as propertyValues.
        arr = new String[propertyValues.size()];
        propertyValues.toArray(arr);
	}
	
	/**
	 * Accepts a VIN of 9, 10 or 17 characters only if the lookup finds it. Lengths 0 to 8 also
	 * prepare a failure answer in mReturnObject, while 11 to 16 or more than 17 just return false.
	 * A null vin would throw, but doInBackground checks for null first.
	 */
	private boolean getValidVin(String vin){
        if(vin.length() == 10||vin.length() == 9||vin.length() == 17){

            if(checkIfVinTrue(vin)){
            	Context context = Utils.getAppContext();
				SharedPreferences sharedPref = context.getSharedPreferences(
				        "myPrefs",Context.MODE_PRIVATE);
					
				SharedPreferences.Editor edit = sharedPref.edit();
            	// A 17-character VIN is saved upper-cased as fullvin; a 9- or 10-character one
            	// sets fullvin to an empty string, so an earlier full VIN does not stay stored.
            	if(vin.length() == 17)
            		edit.putString("fullvin",vin.toUpperCase());
            	else
            		edit.putString("fullvin","");
            	// commit() writes synchronously, so the preference is stored before the lookup
            	// continues.
            	edit.commit();
                return true;
            }
        }else if(vin.length() < 10){
        	try {
        		if(mReturnObject==null){
        			mReturnObject = new JSONObject();
        		}
        		mReturnObject.put("vehiclesReturnedArr", mJsonArray);
        		mReturnObject.put("success", "false");
        	}catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return false;
	}
	
	/**
	 * Replaces selectedManVin with DataAccessor's matches for the VIN, passing "0" as the second
	 * argument; an empty result or any exception counts as not found.
	 */
	private boolean checkIfVinTrue(String vin){
	    String sv="0";
	    try{
	    	selectedManVin = da.getVehicleByVIN(vin, sv);
	    	if(selectedManVin.size() == 0)
	    		return false;
        }catch(Exception exc){
        	return false;

        }
        return true;
	}
	
    /**
     * Turns one vehicle map into the JSON text sent to the app, or into {"success":"false"} if any
     * step throws; it returns null only if building even that fails. It opens its own
     * DatabaseAdapter, which finally closes on every path.
     */
    private String populateVehicleValues(HashMap selectedVinInfo){
		JSONObject returnJSON = new JSONObject();
		JSONObject failureJSON = new JSONObject();
		String wsXClean;
		String wsClean;
		String wsAverage;
		String wsRough;
		String rXClean;
		String rClean;
		String rAverage;
		String rRough;
		String tCleanTradeIn;
		String publishdate;
		String tAverageTradeIn;
		String tRoughTradeIn;
		String uvc;
		String make;
		String model;
		String series;
		String year;
		String style;
		
		String specfileName;
		String finAdv;
		String region2Adj;
		String region3Adj;
		String region4Adj;
		String region5Adj;
		String region6Adj;
		String groupNumber;
		String msrp;
		String mpg;
		String equipRetail;

    	DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(Utils.getAppContext());
    	mDatabaseAdapter.open();
    	
    	try {
    		Vector milRanges = (Vector) selectedVinInfo.get("Mileage"); 
    		Map milRangeMap = new HashMap();
    		ObjectMapper mapper = new ObjectMapper();
    		ArrayList details = new ArrayList();
    		JSONArray jsonMilRanges = new JSONArray();
    		JSONObject zeroMileage = null;
    		// The all-"0" row is added only when there are ranges, so mileageArr holds the ranges
    		// plus one, and it stays empty when there are none.
    		if(milRanges != null && milRanges.size() > 0)
    		{
        		ObjectMapper insertMappermil = new ObjectMapper();
        		Map zeroMileageMap = new HashMap();
        		zeroMileageMap.put("avg", "0");
        		zeroMileageMap.put("clean", "0");
        		zeroMileageMap.put("finance", "0");
        		zeroMileageMap.put("range", "0");
        		zeroMileageMap.put("rough", "0");
        		zeroMileageMap.put("xClean", "0");
        		zeroMileage = new JSONObject(insertMappermil.writeValueAsString(zeroMileageMap));
        		jsonMilRanges.put(zeroMileage);
        		// milRangeMap is reused, but every key is rewritten on each pass and
        		// writeValueAsString copies it into a new JSONObject; range joins the bounds, e.g.
        		// BeginRange 0 and EndRange 10000 give "0 - 10000".
        		for(int i=0; i<milRanges.size(); i++)
        		{
        			HashMap milRange = (HashMap) milRanges.get(i);
        			milRangeMap.put("avg", milRange.get("Average").toString());
        			milRangeMap.put("clean", milRange.get("Clean").toString());
        			milRangeMap.put("finance", milRange.get("FinAdv").toString());
        			milRangeMap.put("range", milRange.get("BeginRange")+" - "+milRange.get("EndRange"));
        			milRangeMap.put("rough", milRange.get("Rough").toString());
        			milRangeMap.put("xClean", milRange.get("XClean").toString());
        			JSONObject insertMapper = new JSONObject(mapper.writeValueAsString(milRangeMap));
        			jsonMilRanges.put(insertMapper);
        		}
    		}
    		
    		Logger.log(milRangeMap.toString());
    		
    		Vector addDeductValues = (Vector) selectedVinInfo.get("Add/Deducts");
    		HashMap addDeductsDetails = new HashMap();
    		ArrayList autoAddDeductsDetails = new ArrayList();
    		JSONArray autoAddDeductsArr = new JSONArray();
    		if(addDeductValues!=null)
    		{
    			ObjectMapper adMapper = new ObjectMapper();
    			for(int i=0; i<addDeductValues.size(); i++)
    			{
    				// putAll merges into the same map on each pass, so a key from an earlier entry
    				// that a later entry lacks is carried into the later JSON object.
    				addDeductsDetails.putAll((HashMap)addDeductValues.get(i));
    				JSONObject insertMapper = new JSONObject(adMapper.writeValueAsString(addDeductsDetails));
    				autoAddDeductsArr.put(insertMapper);
    			}
    		}
    		
    		Logger.log(autoAddDeductsDetails.toString());
    		
    		Vector regions = da.getRegions();
    		Map regionMap = new HashMap();
    		JSONArray jsonRegions = new JSONArray(); 
    		if(regions != null)
    		{
    			ObjectMapper mapper2 = new ObjectMapper();
    			for(int i=0; i<regions.size(); i++)
    			{
    				HashMap region = (HashMap) regions.get(i);
    				regionMap.put("carRegionNumber", region.get("CarRegion").toString());
    				regionMap.put("truckRegionNumber", region.get("TruckRegion").toString());
    				regionMap.put("stateAbbr", region.get("Abbrev").toString());
    				regionMap.put("stateName", region.get("Name").toString());
    				// regionListIndex is the region's position in the list from getRegions, stored
    				// as a string.
    				regionMap.put("regionListIndex", i+"");
    				JSONObject insertMapper = new JSONObject(mapper2.writeValueAsString(regionMap));
    				jsonRegions.put(insertMapper);
    			}
    		}
    		
    		
    		wsXClean=(String) selectedVinInfo.get("WholesaleXClean");
    		wsClean=(String) selectedVinInfo.get("WholesaleClean");
    		wsAverage=(String) selectedVinInfo.get("WholesaleAverage");
    		wsRough=(String) selectedVinInfo.get("WholesaleRough");
    		rXClean=(String) selectedVinInfo.get("RetailXClean");
    		rClean=(String) selectedVinInfo.get("RetailClean");
    		rAverage=(String) selectedVinInfo.get("RetailAverage");
    		rRough=(String) selectedVinInfo.get("RetailRough");
    		tCleanTradeIn=(String) selectedVinInfo.get("TradeinClean");
    		tAverageTradeIn=(String) selectedVinInfo.get("TradeinAverage");
    		tRoughTradeIn=(String) selectedVinInfo.get("TradeinRough");
    		Date publishedDate=da.getPubDate();
    		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");       
			// Formats the publication date as two-digit month, two-digit day and four-digit year,
			// separated by slashes.
			publishdate = sdf.format(publishedDate);
    		 uvc=(String) selectedVinInfo.get("UVC");
    		 finAdv=(String) selectedVinInfo.get("FinAdv");
    		 region2Adj=(String) selectedVinInfo.get("Region2Adj");
    		 region3Adj=(String) selectedVinInfo.get("Region3Adj");
    		 region4Adj=(String) selectedVinInfo.get("Region4Adj");
    		 region5Adj=(String) selectedVinInfo.get("Region5Adj");
    		 region6Adj=(String) selectedVinInfo.get("Region6Adj");
    		 groupNumber=(String) selectedVinInfo.get("GroupNumber");
    		 msrp=(String) selectedVinInfo.get("MSRP");
    		 mpg=(String) selectedVinInfo.get("MPG");
    		 equipRetail=(String) selectedVinInfo.get("EquipRetail");
    		 
    		 String vin =(String) selectedVinInfo.get("VIN");
    		 year=(String) selectedVinInfo.get("Year");
    		 
    		 make =(String) selectedVinInfo.get("Make");
    		 model=(String) selectedVinInfo.get("Model");
    		 series=(String) selectedVinInfo.get("Series");
    		 style=(String) selectedVinInfo.get("BodyStyle");
    		 String mCode=(String) selectedVinInfo.get("ManufacturerCode");
    		// Joined with no separators, e.g. year "2010", code "AB" and model "X" give "2010ABX";
    		// a missing part is written as "null".
    		specfileName=year+mCode+model;

    		String s = MapToJSONGenerator.createJsonString(selectedVinInfo).toString();
    		Logger.log(s);
    		// Starts from the whole vehicle map as JSON; the puts below then add keys or overwrite
    		// existing ones.
    		returnJSON = new JSONObject(s);
    		returnJSON.put("mileageArr", jsonMilRanges);
    		returnJSON.put("addDeductsArr", autoAddDeductsArr);
    		// The same array goes under both add/deduct keys.
    		returnJSON.put("autoAddDeductOptionsArr", autoAddDeductsArr);
    		returnJSON.put("regionsArr", jsonRegions);
    		returnJSON.put("wsxclean", wsXClean);
    		returnJSON.put("wsclean", wsClean);
    		returnJSON.put("wsavg", wsAverage);
    		returnJSON.put("wsrough", wsRough);
    		returnJSON.put("rxclean", rXClean);
    		returnJSON.put("rclean", rClean);
    		returnJSON.put("ravg", rAverage);
    		returnJSON.put("rrough", rRough);
    		returnJSON.put("tclean", tCleanTradeIn);
    		returnJSON.put("tavg", tAverageTradeIn);
    		returnJSON.put("trough", tRoughTradeIn);
    		returnJSON.put("valuestittle", year+" "+make+" "+model);
    		returnJSON.put("valuestittle2", series+" "+style);
    		returnJSON.put("uvc", uvc);
    		returnJSON.put("year", year);
    		returnJSON.put("make", make);
    		returnJSON.put("model", model);
    		returnJSON.put("series", series);
    		returnJSON.put("style", style);
    		returnJSON.put("lookuptype", lookupType);
    		returnJSON.put("vehiclevin", manualEnterVINStr);
    		returnJSON.put("financeadv", finAdv);
    		returnJSON.put("region2Value", region2Adj);
    		returnJSON.put("region3Value", region3Adj);
    		returnJSON.put("region4Value", region4Adj);
    		returnJSON.put("region5Value", region5Adj);
    		returnJSON.put("region6Value", region6Adj);
    		returnJSON.put("groupNumber", groupNumber);
    		returnJSON.put("publishDate", publishdate);
    		returnJSON.put("specFileName", specfileName);
    		returnJSON.put("msrp", msrp);
    		returnJSON.put("mpg", mpg);
    		returnJSON.put("equipRetail", equipRetail);
    		
    		// Option numbers saved for this list entry, sent back so the app can select them
    		// again.
    		JSONArray previousaddDeducts = getJSONQList(mDatabaseAdapter.getQListAddDeducts(qlistID));
    		returnJSON.put("qlistOptionsArr",previousaddDeducts);
    		returnJSON.put("qlistMileageIdx",mQListBean.getMileagerangeindex());
    		returnJSON.put("qlistMileageSelection",mQListBean.getMileage());
    		returnJSON.put("qlistRegionIdx",mQListBean.getRegionindex());
    		failureJSON = new JSONObject();

    		returnJSON.put("profile",
    				GetProfilePreferencesAction.getProfilePreferences());
    		
    		Logger.log(returnJSON.toString());
    		String finalVechile = returnJSON.toString();
    		
    		// unescape slashes and strip the quotes around nested JSON objects
    	    String finalVehiclesInfo = finalVechile.replace("\\/", "/");
    	    // Removes the quote before every { and after every }, so a nested object held as a
    	    // string is written as an object, e.g. "profile":"{...}" becomes "profile":{...}.
    	    finalVehiclesInfo = finalVehiclesInfo.replace("\"{", "{");
    	    finalVehiclesInfo = finalVehiclesInfo.replace("}\"", "}");
    	    return finalVehiclesInfo;
    		
		}catch(Exception exc){
			exc.printStackTrace();
			try {
				failureJSON = new JSONObject();
				failureJSON.put("success", "false");
				String finalVechile = failureJSON.toString();
				// Same clean-up as on the success path, except that all backslashes are removed as
				// well.
				String finalVehiclesInfo = finalVechile.replaceAll("\\\\", "");
				finalVehiclesInfo = finalVehiclesInfo.replace("\"{", "{");
				finalVehiclesInfo = finalVehiclesInfo.replace("}\"", "}");
				return finalVehiclesInfo;
				
		    } catch (JSONException e) {
			e.printStackTrace();
		    }
		}
    	finally{
    		mDatabaseAdapter.close();
    	}
    	return null;
    	
    }
    
	/**
	 * Collects the optionnumber column of every row as strings, in cursor order, and closes the
	 * cursor it is given; a null cursor gives an empty array.
	 */
	private JSONArray getJSONQList(Cursor c) throws Exception{
		JSONArray jsonOptionsArr = new JSONArray();
		if(c!=null){
		c.moveToFirst();
		int noCol = c.getColumnCount();
		int noRows = c.getCount();
		if(c.moveToFirst()){
	    	do{
	    		jsonOptionsArr.put(c.getString(c.getColumnIndex("optionnumber")));
	    	}while(c.moveToNext());
	    	}
		c.close();
		}
		return jsonOptionsArr;
	}
	
	
    /**
     * Runs the lookup off the main thread; results pass back through the outer fields, not through
     * the task's return value, which is always null.
     */
    class VinManualTask extends AsyncTask<String, String, String> {

		
		/**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // The dialog cannot be cancelled, so it stays on screen until onPostExecute dismisses
            // it.
            mProgressDialog=new ProgressDialog(Utils.getAppContext());
            mProgressDialog.setMessage("Fetching vehicle details.Please wait.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            
        }
        
        @Override
        protected String doInBackground(String... args) {
        	
           
            String appFilePath = Utils.getAppContext().getFilesDir().getPath();
            // Must exist before searchManualVin runs, because checkIfVinTrue calls into it.
            da = new DataAccessor(appFilePath,"YOUR_PUBLIC_ID", "U");
            // Cleared first because the field is shared through Utils, so a result from an earlier
            // lookup cannot be used for this one.
            Utils.selectedManualVinInfo = null;
            if(manualEnterVINStr != null){
        		selectedManVin = new Vector();
        		// selectedManVin holds only the VIN string until checkIfVinTrue replaces it with
        		// the lookup's vehicle maps.
        		selectedManVin.add(manualEnterVINStr);
        		searchManualVin();
        	}
            
            try {
            	HashMap obj = new HashMap();
            	if(Utils.selectedManualVinInfo != null){
            		// Every entry whose UVC equals the saved uvc is converted, so when several
            		// match, the last one wins.
            		for(int i=0; i<Utils.selectedManualVinInfo.size(); i++)
            		{
            			obj.putAll((HashMap)Utils.selectedManualVinInfo.get(i));
            			if(((HashMap)Utils.selectedManualVinInfo.get(i)).get("UVC").equals(uvc)){
            				mReturnObject=new JSONObject(populateVehicleValues((HashMap)Utils.selectedManualVinInfo.get(i)));
            			}
            		}
            		// With no UVC match, falls back to the first vehicle from the lookup.
            		if(mReturnObject==null){
            			mReturnObject=new JSONObject(populateVehicleValues((HashMap)Utils.selectedManualVinInfo.get(0)));
            		}
            		Logger.log(Utils.selectedManualVinInfo.toString());
            	}
            	
            	// No vehicle found for the VIN: the same failure answer as a short VIN.
            	if(mReturnObject==null){
            		mReturnObject = new JSONObject();
            		mReturnObject.put("success", "false");
            	}
            	// vehiclesReturnedArr is added on every path that reaches this line; nothing in
            	// this class adds to mJsonArray, so the array is empty.
            	mReturnObject.put("vehiclesReturnedArr", mJsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					mReturnObject.put("success", "false");
					mReturnObject.put("message", "Unable to find.");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // Sends mReturnObject as the success result even when it holds success "false", so the
            // app has to read that key.
            mCallbackContext.success(mReturnObject);
        }
    }
}
