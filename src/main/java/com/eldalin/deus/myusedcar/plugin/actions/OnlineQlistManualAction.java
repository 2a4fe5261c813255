/*
 * Looks up a vehicle by a manually entered VIN in the local data store on a background task and
 * sends one JSON record of its values to a Cordova callback. execute starts VinManualTask, whose
 * doInBackground creates the DataAccessor, checks the VIN through getValidVin and checkIfVinTrue,
 * and stores the matches in the shared static Utils.selectedManualVinInfo. It then picks the match
 * whose UVC equals the bean's UVC, or else the first match. populateVehicleValues turns that match
 * into JSON with mileage, add/deduct, region, value and Q-list fields. Failures leave a success
 * "false" object in mReturnObject instead. onPostExecute adds history-adjust preferences,
 * dismisses the progress dialog and passes mReturnObject to the callback.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.model.QListBean;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MapToJSONGenerator;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.cordova.CallbackContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get JSON of new Online vehicle record from data core using manual VIN lookup.
 */

public class OnlineQlistManualAction extends Action {

    /**
     * Display strings of every match, filled by makeVinsVector from propertyValues.
     */
    String[] arr;
    /**
     * One "Year Make Model Series BodyStyle" string per match, rebuilt on each makeVinsVector
     * call.
     */
    Vector<String> propertyValues;
    boolean validVin;
    boolean vinSelected;
    /**
     * Set by makeVinsVector to "Year Make Model" of the first match, without series or body style.
     */
    String vehicleName;
    /**
     * Created in doInBackground. It must exist before checkIfVinTrue and populateVehicleValues
     * run, since both call it.
     */
    private DataAccessor da;
    /**
     * Briefly holds only the entered VIN string, then checkIfVinTrue replaces it with the lookup
     * result: a vector of HashMaps, one per matching vehicle.
     */
    private Vector selectedManVin;
    String manualEnterVINStr;
    /**
     * UVC from the Q-list bean, used in doInBackground to choose one vehicle when the VIN matches
     * several.
     */
    String uvc;

    private ProgressDialog mProgressDialog;
    /**
     * Stays null until getValidVin records a short-VIN failure or doInBackground builds the
     * result. The task's return value is unused, so this object is what reaches the callback.
     */
    private JSONObject mReturnObject = null;
    /**
     * Sent to the client under "vehiclesReturnedArr" in both success and failure answers.
     */
    private JSONArray mJsonArray = new JSONArray();
    /**
     * Created along with the action. Android allows an AsyncTask instance to execute only once, so
     * each action instance can run one lookup.
     */
    private VinManualTask mVinManualTask = new VinManualTask();
    /**
     * Q-list key passed to DatabaseAdapter.getQListAddDeducts in populateVehicleValues.
     */
    private int qlistID;
    private CallbackContext mCallbackContext;
    private String lookupType;
    /**
     * Sent to the client as "qlistOptionsArr".
     */
    private JSONArray optins_array;
    /**
     * Kept for the stored mileage index, mileage and region index that populateVehicleValues
     * copies into the result.
     */
    private QListBean mQListBean;

    /**
     * Copies the VIN and UVC out of the bean; a null bean throws NullPointerException here. No
     * lookup happens until execute is called.
     */
    public OnlineQlistManualAction(ActionType actionType,
                                   QListBean qlistBean,
                                   String lookupType,
                                   int qlistID,
                                   JSONArray optins_array,
                                   CallbackContext callbackContext) {
        super(actionType);
        this.manualEnterVINStr = qlistBean.getVehiclevin();
        this.uvc = qlistBean.getUvc();
        this.qlistID = qlistID;
        this.mQListBean = qlistBean;
        this.mCallbackContext = callbackContext;
        this.lookupType = lookupType;
        this.optins_array = optins_array;
    }

    @Override
    public String execute() {
        // Work continues on the task's threads, and the result goes out through mCallbackContext,
        // so the null returned here carries no data.
        mVinManualTask.execute();
        return null;
    }

    /**
     * Find and facilitate the VIN that is entered
     */

    private void searchManualVin() {
        //check if the vin is valid
        if (getValidVin(manualEnterVINStr)) {
            // Runs only after checkIfVinTrue has replaced selectedManVin with a non-empty lookup
            // result, so get(0) inside makeVinsVector has an entry to read.
            makeVinsVector();
            // An empty result leaves Utils.selectedManualVinInfo null, as doInBackground set it.
            // Any non-empty result, one match or many, is stored the same way.
            if (selectedManVin.size() != 0) {
                if (selectedManVin.size() == 1) {
                    //its a true vin no need to call the vehicle list
                    Utils.selectedManualVinInfo = selectedManVin;

                } else if (selectedManVin.size() > 1) {
                    Utils.selectedManualVinInfo = selectedManVin;
                }
            }
        }
    }


    /**
     * Make a vector of vins
     */

    private void makeVinsVector() {

        HashMap hm = new HashMap();
        propertyValues = new Vector<String>();
        // Each field is trimmed before joining, so a Year of " 2010 " contributes "2010" and the
        // parts are joined by single spaces.
        vehicleName = ((HashMap) selectedManVin.get(0)).get("Year").toString().trim() + " " +
                ((HashMap) selectedManVin.get(0)).get("Make").toString().trim() + " " +
                ((HashMap) selectedManVin.get(0)).get("Model").toString().trim();

        if (selectedManVin != null) {
            for (int i = 0; i <= selectedManVin.size() - 1; i++) {
                hm = (HashMap) selectedManVin.get(i);
                String vehicleName = hm.get("Year").toString().trim() + " " +
                        hm.get("Make").toString().trim() + " " +
                        hm.get("Model").toString().trim() + " " +
                        hm.get("Series").toString().trim() + " " +
                        hm.get("BodyStyle").toString().trim();

                propertyValues.add(vehicleName);
            }
        }

        arr = new String[propertyValues.size()];
        propertyValues.toArray(arr);
    }

    /**
     * Returns true if the vin entered is valid. Marks the return object as failed when the vin is too short.
     *
     * @param manualEnterVINStr
     * @return true if the vin entered is valid.
     */

    private boolean getValidVin(String manualEnterVINStr) {
        // Only lengths 9, 10 and 17 go to the data lookup. Length 9 matches here first, so it
        // never reaches the shorter-length branch below.
        if (manualEnterVINStr.length() == 10 || manualEnterVINStr.length() == 9 || manualEnterVINStr.length() == 17) {
            if (checkIfVinTrue(manualEnterVINStr)) {
                // Writes to the "myPrefs" preferences, so "fullvin" holds the last valid VIN.
                SharedPreferences settings = Utils.getAppContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // A 17-character VIN is stored upper-cased under "fullvin"; a valid 9- or
                // 10-character entry clears "fullvin" to an empty string.
                if (manualEnterVINStr.length() == 17) {
                    editor.putString("fullvin", manualEnterVINStr.toUpperCase());
                } else {
                    editor.putString("fullvin", "");
                }
                editor.commit();
                return true;
            } else {
                return false;
            }
        } else if (manualEnterVINStr.length() < 10) {
            try {
                // Keeps any object already created and only adds the failure keys to it.
                if (mReturnObject == null) {
                    mReturnObject = new JSONObject();
                }
                mReturnObject.put("vehiclesReturnedArr", mJsonArray);
                mReturnObject.put("success", "false");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Checks if the vin is true
     *
     * @param manualEnterVINStr
     * @return Checks if the vin is true
     */

    private boolean checkIfVinTrue(String manualEnterVINStr) {
        boolean validVin = true;

        try {
            // Side effect: stores the lookup result in selectedManVin, which makeVinsVector and
            // searchManualVin read next.
            selectedManVin = da.getVehicleByVIN(manualEnterVINStr, "0");

            if (selectedManVin.size() == 0) {
                validVin = false;
            } else {
                validVin = true;
            }

        } catch (Exception e) {
            // Any lookup exception counts as a missing vehicle, so getValidVin returns false and
            // no record is built.
            validVin = false;
        }

        return validVin;
    }

    /**
     * Get JSON for vehicle data corresponding to the entered manual vin
     *
     * @param map
     * @return json for vehicle data corresponding to the entered manual vin
     */
    private String populateVehicleValues(HashMap map) {
        // The adapter is opened per call and closed in the finally block, so each matching vehicle
        // processed gets and releases its own connection.
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(Utils.getAppContext());
        databaseAdapter.open();

        JSONObject returnObject = new JSONObject();
        JSONObject mJsonObject = new JSONObject();

        String returnToClient = null;

        try {
            //mileage
            Vector mileageVector = (Vector) map.get("Mileage");
            Map<String, String> mileageMap = new HashMap<String, String>();
            ObjectMapper objectMapperMileage = new ObjectMapper();
            ArrayList<String> mileageListing = new ArrayList<String>();
            JSONArray mileageArray = new JSONArray();
            // When there are mileage entries, the array starts with one row whose six fields are
            // all "0", then one row per entry. Three entries give four rows, and entry n sits at
            // index n + 1.
            if (mileageVector != null && mileageVector.size() > 0) {
                ObjectMapper objectMapper = new ObjectMapper();

                Map<String, String> mileageMapCustom = new HashMap<String, String>();
                mileageMapCustom.put("avg", "0");
                mileageMapCustom.put("clean", "0");
                mileageMapCustom.put("finance", "0");
                mileageMapCustom.put("range", "0");
                mileageMapCustom.put("rough", "0");
                mileageMapCustom.put("xClean", "0");

                mileageArray.put(new JSONObject(objectMapper.writeValueAsString(mileageMapCustom)));

                for (int index = 0; index < mileageVector.size(); index++) {
                    HashMap mileageEntry = (HashMap) mileageVector.get(index);

                    // The same map is reused for every entry. Each row overwrites all six keys
                    // before it is serialized, so no values carry over from the previous entry.
                    mileageMap.put("avg", mileageEntry.get("Average").toString());
                    mileageMap.put("clean", mileageEntry.get("Clean").toString());
                    mileageMap.put("finance", mileageEntry.get("FinAdv").toString());
                    // BeginRange and EndRange are joined with " - ", so 1 and 5000 give "1 -
                    // 5000".
                    mileageMap.put("range", mileageEntry.get("BeginRange") + " - " + mileageEntry.get("EndRange"));
                    mileageMap.put("rough", mileageEntry.get("Rough").toString());
                    mileageMap.put("xClean", mileageEntry.get("XClean").toString());

                    mileageArray.put(new JSONObject(objectMapperMileage.writeValueAsString(mileageMap)));
                }
            }

            Logger.log(mileageMap.toString());

            //add deducts
            Vector addDedVector = null;
            addDedVector = (Vector) map.get("Add/Deducts");

            Map<String, String> AddDeductMap = new HashMap<String, String>();
            ArrayList<String> AddDeductListing = new ArrayList<String>();

            JSONArray addDeductArray = new JSONArray();
            if (addDedVector != null) {
                ObjectMapper objectMapper = new ObjectMapper();

                // entries accumulate into one map, each step is serialized as it stands
                for (int index = 0; index < addDedVector.size(); index++) {
                    AddDeductMap.putAll((HashMap) addDedVector.get(index));

                    // Example: entries {A} then {B} yield the rows {A} and {A, B}.
                    addDeductArray.put(new JSONObject(objectMapper.writeValueAsString(AddDeductMap)));
                }
            }

            Logger.log(AddDeductListing.toString());

            //regions
            Vector RegionVector = null;
            // Regions come from the data store, not from the vehicle map, so every vehicle gets
            // the same list.
            RegionVector = da.getRegions();

            Map<String, String> regionMap = new HashMap<String, String>();
            JSONArray regionsArray = new JSONArray();
            if (RegionVector != null) {
                ObjectMapper objectMapper = new ObjectMapper();

                for (int index = 0; index < RegionVector.size(); index++) {
                    HashMap regionEntry = (HashMap) RegionVector.get(index);

                    regionMap.put("carRegionNumber", regionEntry.get("CarRegion").toString());
                    regionMap.put("truckRegionNumber", regionEntry.get("TruckRegion").toString());
                    regionMap.put("stateAbbr", regionEntry.get("Abbrev").toString());
                    regionMap.put("stateName", regionEntry.get("Name").toString());
                    // The position in RegionVector as text, so the third region gets "2".
                    regionMap.put("regionListIndex", "" + index);

                    regionsArray.put(new JSONObject(objectMapper.writeValueAsString(regionMap)));
                }
            }

            String wholesaleXClean = (String) map.get("WholesaleXClean");
            String wholesaleClean = (String) map.get("WholesaleClean");
            String wholesaleAverage = (String) map.get("WholesaleAverage");
            String wholesaleRough = (String) map.get("WholesaleRough");

            String retailXClean = (String) map.get("RetailXClean");
            String retailClean = (String) map.get("RetailClean");
            String retailAverage = (String) map.get("RetailAverage");
            String retailRough = (String) map.get("RetailRough");

            String tradeinClean = (String) map.get("TradeinClean");
            String tradeinAverage = (String) map.get("TradeinAverage");
            String tradeinRough = (String) map.get("TradeinRough");

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            // The data store's publish date is formatted month first, such as 03/07/2015.
            String strDate = sdf.format(da.getPubDate());

            String uvc = (String) map.get("UVC");
            String finadv = (String) map.get("FinAdv");
            String reg2 = (String) map.get("Region2Adj");
            String reg3 = (String) map.get("Region3Adj");
            String reg4 = (String) map.get("Region4Adj");
            String reg5 = (String) map.get("Region5Adj");
            String reg6 = (String) map.get("Region6Adj");

            String vehClass = (String) map.get("VehClass");
            String group = (String) map.get("GroupNumber");
            String msrp = (String) map.get("MSRP");
            String mpg = (String) map.get("MPG");
            String equipretail = (String) map.get("EquipRetail");
            String vin = (String) map.get("VIN");

            String year = (String) map.get("Year");
            String make = (String) map.get("Make");
            String model = (String) map.get("Model");
            String series = (String) map.get("Series");
            String bodyStyle = (String) map.get("BodyStyle");
            String manCode = (String) map.get("ManufacturerCode");
            // The VIN read from the map is replaced by year, manufacturer code and model joined
            // with no separator. Year "2010", code "AB" and model "X" give "2010ABX", sent trimmed
            // as specFileName.
            vin = year + manCode + model;

            String vehValues = MapToJSONGenerator.createJsonString(map).toString();
            Logger.log(vehValues);


            // The base object holds the generator's rendering of the whole vehicle map. Each put
            // below replaces any key of the same name.
            mJsonObject = new JSONObject(vehValues);


            mJsonObject.put("mileageArr", mileageArray);
            mJsonObject.put("addDeductsArr", addDeductArray);
            // The same array object is stored under two keys, so both carry identical contents.
            mJsonObject.put("autoAddDeductOptionsArr", addDeductArray);

            mJsonObject.put("regionsArr", regionsArray);

            mJsonObject.put("wsxclean", wholesaleXClean);
            mJsonObject.put("wsclean", wholesaleClean);
            mJsonObject.put("wsavg", wholesaleAverage);
            mJsonObject.put("wsrough", wholesaleRough);

            mJsonObject.put("rxclean", retailXClean);
            mJsonObject.put("rclean", retailClean);
            mJsonObject.put("ravg", retailAverage);
            mJsonObject.put("rrough", retailRough);

            mJsonObject.put("tclean", tradeinClean);
            mJsonObject.put("tavg", tradeinAverage);
            mJsonObject.put("trough", tradeinRough);
            mJsonObject.put("valuestittle", year + " " + make + " " + model);
            mJsonObject.put("valuestittle2", series + " " + bodyStyle);
            mJsonObject.put("uvc", uvc);
            mJsonObject.put("year", year);
            mJsonObject.put("make", make);
            mJsonObject.put("model", model);
            mJsonObject.put("series", series);
            mJsonObject.put("style", bodyStyle);
            mJsonObject.put("lookuptype", lookupType);
            mJsonObject.put("vehiclevin", manualEnterVINStr);
            mJsonObject.put("financeadv", finadv);
            mJsonObject.put("region2Value", reg2);
            mJsonObject.put("region3Value", reg3);
            mJsonObject.put("region4Value", reg4);
            mJsonObject.put("region5Value", reg5);
            mJsonObject.put("region6Value", reg6);
            mJsonObject.put("groupNumber", group);
            mJsonObject.put("publishDate", strDate);
            mJsonObject.put("specFileName", vin.trim());
            mJsonObject.put("msrp", msrp);
            mJsonObject.put("mpg", mpg);
            mJsonObject.put("equipRetail", equipretail);
            // getJSONQList closes this cursor after reading it.
            Cursor mCursor = databaseAdapter.getQListAddDeducts(qlistID);
            JSONArray jsonArray = getJSONQList(mCursor);
            jsonArray = optins_array;
            mJsonObject.put("qlistOptionsArr", jsonArray);

            // The stored mileage and region choices come from the Q-list bean, not from the lookup
            // result.
            mJsonObject.put("qlistMileageIdx", mQListBean.getMileagerangeindex());
            mJsonObject.put("qlistMileageSelection", mQListBean.getMileage());
            mJsonObject.put("qlistRegionIdx", mQListBean.getRegionindex());

            mJsonObject.put("vehiclesegmentcode", vehClass);

            returnObject = new JSONObject();
            mJsonObject.put("profile", GetProfilePreferencesAction.getProfilePreferences());

            Logger.log(mJsonObject.toString());

            // Removing the quotes around braces turns any string value that starts with { and ends
            // with } into a nested object in the text sent to the client; slashes are unescaped and
            // other escaped characters kept.
            returnToClient = mJsonObject.toString().replace("\\/", "/").replace("\"{", "{").replace("}\"", "}");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                returnObject = new JSONObject();
                returnObject.put("success", "false");
                // The failure answer removes every backslash, not just escaped slashes, before
                // unquoting braces.
                returnToClient = returnObject.toString().replaceAll("\\\\", "").replace("\"{", "{").replace("}\"", "}");
            } catch (JSONException ee) {
                ee.printStackTrace();
            }
        } finally {
            if (databaseAdapter != null) {
                databaseAdapter.close();
                databaseAdapter = null;
            }
        }
        return returnToClient;
    }

    /**
     * Get the option numbers of the Q-list from the cursor
     *
     * @param cursor
     * @return JSONArray obtained from database
     */
    private JSONArray getJSONQList(Cursor cursor) throws Exception {
        // A null cursor or one with no rows gives an empty array.
        JSONArray jsonArray = new JSONArray();

        if (cursor != null) {
            cursor.moveToFirst();
            int columnCount = cursor.getColumnCount(); //# of columns
            int rowCount = cursor.getCount(); //# of rows
            if (cursor.moveToFirst()) {
                do { //the <while> checks for availability of more rows
                    // One string per row from the "optionnumber" column, in cursor order.
                    jsonArray.put(cursor.getString(cursor.getColumnIndex("optionnumber")));
                } while (cursor.moveToNext()); //the <Do> is executed and then <While> checks condition
            }

            cursor.close();
            cursor = null;
        }

        return jsonArray;
    }

    /**
     * Vehicle finder task
     */
    class VinManualTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. The dialog uses the application context
            // and cannot be cancelled, so it stays up until onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(Utils.getAppContext());
            mProgressDialog.setMessage("Fetching vehicle details.Please wait.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            String path = Utils.getAppContext().getFilesDir().getPath();
            da = new DataAccessor(path, "DATA_ACCESS_KEY_PLACEHOLDER", "U");
            // The match list is static and shared. Clearing it first means a VIN that fails
            // validation or lookup cannot reuse matches from an earlier action.
            Utils.selectedManualVinInfo = null;

            if (manualEnterVINStr != null) {
                selectedManVin = new Vector();
                // This placeholder content is replaced inside checkIfVinTrue when the VIN has a
                // valid length.
                selectedManVin.add(manualEnterVINStr);
                searchManualVin();
            }

            try {
                Map<String, String> vehicleMap = new HashMap<String, String>();
                if (Utils.selectedManualVinInfo != null) {
                    for (int index = 0; index < Utils.selectedManualVinInfo.size(); index++) {
                        vehicleMap.putAll((HashMap<String, String>) Utils.selectedManualVinInfo.get(index));
                        // Every match whose UVC equals the bean's UVC is converted. When several
                        // match, the last one's JSON overwrites the earlier ones in mReturnObject.
                        if ((((HashMap<String, String>) Utils.selectedManualVinInfo.get(index)).get("UVC")).equals(uvc)) {
                            mReturnObject = new JSONObject(populateVehicleValues((HashMap<String, String>) Utils.selectedManualVinInfo.get(index)));
                        }
                    }
                    // When no match carries the wanted UVC, the first vehicle from the lookup is
                    // used instead.
                    if (mReturnObject == null) {
                        mReturnObject = new JSONObject(populateVehicleValues((HashMap<String, String>) Utils.selectedManualVinInfo.get(0)));
                    }
                    Logger.log(Utils.selectedManualVinInfo.toString());
                }
                // No vehicle found for the VIN: the same failure answer as a short VIN.
                if (mReturnObject == null) {
                    mReturnObject = new JSONObject();
                    mReturnObject.put("success", "false");
                }
                // Added to every answer, including a success "false" object from getValidVin or
                // from the block above.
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

        @Override
        protected void onPostExecute(String result) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // A HISTORY_ADJUST_FLAG of "Y" or "U" in any letter case adds the "adjust_ob" marker.
            // A missing flag reads as "N" and takes the else branch.
            if (MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, "N").equalsIgnoreCase("Y") || MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, "N").equalsIgnoreCase("U")) {
                try {
                    // These puts come before dismiss and success. If any of them throws, the catch
                    // below runs instead, and neither the dismiss nor the callback is reached.
                    mReturnObject.put("adjust_ob", "historyob");
                    mReturnObject.put("history_adjust", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, "N"));
                    mReturnObject.put("show_vehicle_history_warning", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_VEHICLE_WARNING, "N"));

                    mProgressDialog.dismiss();

                    mCallbackContext.success(mReturnObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // In this branch the dialog is dismissed and the callback fires even if adding the
                // preference fields throws.
                mProgressDialog.dismiss();
                try {
                    mReturnObject.put("history_adjust", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, "N"));
                    mReturnObject.put("show_vehicle_history_warning", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_VEHICLE_WARNING, "N"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallbackContext.success(mReturnObject);
            }
        }
    }
}
