/*
 * Fetches a market report for one vehicle and sends it to a Cordova callback as JSON holding the
 * report rows, the region list and the sale type list. execute opens the database and starts one
 * background task. For a new vehicle, the URL task downloads the report, replaces the stored
 * market tables with it and reads them back. Otherwise the DB task only reads the stored tables.
 * Both tasks fill the shared mJsonObject off the UI thread and send it from onPostExecute, so
 * execute itself returns null. The download request reads back the UVC that the constructor saves
 * to preferences.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketReportRegion extends Action {

	/**
	 * Created in the running task's onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Filled by the background work and sent as it stands to the callback; failure paths set only
	 * success, message and, for an empty response, demand_indexes.
	 */
	private JSONObject mJsonObject = new JSONObject();
	/**
	 * Each task object is built once per instance, and an AsyncTask runs only once, so a second
	 * execute call on the same instance throws IllegalStateException.
	 */
	private MarketReportURLTask mReportURLTask = new MarketReportURLTask();
	private MarketReportDBTask mReportDBTask = new MarketReportDBTask();
	private boolean isNewVehicle;
	private String mSortColumn;
	private String mSortOrder;
	private String mRegions;
	private String mSaleType;
	/**
	 * Scratch fields, overwritten for each parsed entry in updateMarketDetailsInDB.
	 */
	String rCode;
	String desc;
	String count=null;
	String abbr;
	String d4wd, saletype, region, mileage, price, saleweek;
	/**
	 * Opened in execute and closed only in the finally block of getMarketDetailsFromDB.
	 */
	DatabaseAdapter database = new DatabaseAdapter(Utils.getAppContext());
	private CallbackContext mCallBackContext;

	public MarketReportRegion(ActionType type, boolean isNewVehicle, String uvc,
			String sortBy, String regions, String saleType, String sortOrder, CallbackContext callbackContext) {
		super(type);
		this.isNewVehicle = isNewVehicle;
		// Maps the sort name to a column, ignoring case; any other value leaves mSortColumn null,
		// which getMarketDetailsFromDB turns into date.
		if (sortBy.equalsIgnoreCase("Date")) {
			this.mSortColumn = "date";
		} else if (sortBy.equalsIgnoreCase("Region")) {
			this.mSortColumn = "region";
		}else if (sortBy.equalsIgnoreCase("SaleType")) {
			this.mSortColumn = "saletype";
		}else if (sortBy.equalsIgnoreCase("Miles")) {
			this.mSortColumn = "mileage";
		}else if (sortBy.equalsIgnoreCase("Price")) {
			this.mSortColumn = "price";
		}
		this.mRegions = regions;
		this.mSaleType = saleType;
		this.mSortOrder = sortOrder;
		this.mCallBackContext = callbackContext;
		// Saved so MarketReportURLTask can read it back as the uvc query parameter.
		MyUsedCarPreferences.writeString(Utils.getAppContext(),
				MyUsedCarPreferences.Key.UVC, uvc);
	}

	@Override
	public String execute() {
		database.open();
		// Starts the task and returns at once; the caller gets the answer only through
		// mCallBackContext.
		if (isNewVehicle) {
			mReportURLTask.execute();
		} else {
			mReportDBTask.execute();
		}
		return null;
	}

	private JSONObject getMarketDetailsFromDB() {
		// Both filters become comma-separated quoted lists: regions East,West gives "East","West",
		// and a value a"b gives "a""b". An empty input leaves that filter empty.
		StringBuffer regions = new StringBuffer() ; 
		StringBuffer saleTypes = new StringBuffer();
		if(mRegions.length()> 0){
			String[] regionItems = mRegions.split(",");
			for(int i=0;i<regionItems.length;i++){
				if(i==regionItems.length-1){
					regions.append("\""+quoteValue(regionItems[i])+"\"");
				}else{
					regions.append("\""+quoteValue(regionItems[i])+"\"").append(",");
				}
			}
		}
		if(mSaleType.length()>0){
			String[] saleTypeItems = mSaleType.split(",");
			for(int j=0;j<saleTypeItems.length;j++){
				if(j==saleTypeItems.length-1){
					saleTypes.append("\""+quoteValue(saleTypeItems[j])+"\"");
				}else{
					saleTypes.append("\""+quoteValue(saleTypeItems[j])+"\"").append(",");
				}
			}
		}
		if(mSortColumn == null){
			mSortColumn="date";
		}
		// Only desc, in any case and with surrounding spaces, gives DESC; null or any other value
		// gives ASC.
		String sortOrder = "desc".equalsIgnoreCase(mSortOrder == null ? null : mSortOrder.trim()) ? "DESC" : "ASC";
		Cursor reportCursor = database.getAllMarketReports(mSortColumn,sortOrder, saleTypes.toString(),regions.toString());
		Cursor regionCursor = database.getAllMarketReportRegion();
		Cursor saleTypeCursor = database.getAllMarketReportSaleType();
		// An exception is printed and the object is returned as far as it was filled; the database
		// is closed on both paths.
		try {

			String mRJsonReportList = getJSONQList(reportCursor);
			String mRJsonRegionList = getJSONQList(regionCursor);
			String mRJsonSaleType = getJSONQList(saleTypeCursor);
			
			mJsonObject.put("success", "true");
			mJsonObject.put("message", "");
			mJsonObject.put("marketReportArr", new JSONArray(mRJsonReportList));
			mJsonObject.put("marketReportRegionArr", new JSONArray(mRJsonRegionList));
			mJsonObject.put("marketReportSaleTypeArr", new JSONArray(mRJsonSaleType));

		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}
		return mJsonObject;
	}

	private static String quoteValue(String value) {
		return value.replace("\"", "\"\"");
	}

	/**
	 * Returns only the first line of the reply, or null when connecting or reading throws an
	 * IOException. The connect timeout is five seconds.
	 */
	private String getMarketReportResponse(String url) {
		try {

			URL urlObject = new URL(url);
			URLConnection urlConnection;
			urlConnection = urlObject.openConnection();
			urlConnection.setConnectTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));
			return in.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Turns each cursor row into an object that maps column names to string values, with null
	 * cells as empty strings, then closes the cursor.
	 */
	private String getJSONQList(Cursor cursor)
			throws Exception {

		JSONArray resultSet = new JSONArray();
		cursor.moveToFirst();
		cursor.getColumnCount();
		cursor.getCount();
		if (cursor.moveToFirst()) {
            do {
               int maxIndex = cursor.getColumnCount();
 
                JSONObject myObject = new JSONObject();
                for (int index = 0; index < maxIndex; index++) {
                    if (cursor.getColumnName(index) != null) {
 
                        try {
                            // test for string type
                            if (cursor.getString(index) != null) {
                                Logger.log("TAG_NAME", cursor.getString(index));
                                myObject.put(cursor.getColumnName(index), cursor.getString(index));
                            } else {
                                myObject.put(cursor.getColumnName(index),"");
                            }
                        }
                        catch (Exception e) {
                        	Logger.log("TAG_NAME"+e.getMessage()); 
                        }
                    }
                }
                resultSet.put(myObject);
            } while (cursor.moveToNext());
        }
		cursor.close();
 
        Logger.log("TAG_NAME"+resultSet.toString());
		// Removes every backslash from the serialized array and unquotes "{...}", so object text
		// stored in a column comes out as a nested object: "{\"k\":1}" ends as {"k":1}.
		return resultSet.toString().replaceAll("\\\\", "").replace("\"{", "{")
				.replace("}\"", "}");
	}

	private void updateMarketDetailsInDB(JSONObject jObject) {
		// Old rows go before parsing starts, so a failure part-way leaves only the rows inserted
		// before it.
		deleteExistingMarketDetails();
		JSONArray mRegionArray;
		JSONArray mSaleTypeArray;
		JSONArray mMarketValuesArray;

		try {
			// Each of the three fields is read as text and parsed as its own JSON array.
			mRegionArray = new JSONArray(jObject.getString("regionCodes"));
			mSaleTypeArray = new JSONArray(jObject.getString("saletypeCodes"));
			mMarketValuesArray = new JSONArray(jObject.getString("marketValues"));

			for (int i = 0; i < mRegionArray.length(); i++) {
				JSONObject object = mRegionArray.getJSONObject(i);
				rCode = object.getString("Code");
				desc = object.getString("Desc");
				count = object.getString("Count");
				abbr = object.getString("Abbr");
				database.insertMarketReportRegion(abbr, rCode, count, desc);
			}
			for (int i = 0; i < mSaleTypeArray.length(); i++) {
				JSONObject object = mSaleTypeArray.getJSONObject(i);
				rCode = object.getString("Code");
				desc = object.getString("Desc");
				count = object.getString("Count");
				database.insertMarketReportSaleType(rCode, count, desc);
			}
			for (int i = 0; i < mMarketValuesArray.length(); i++) {
				JSONObject object = mMarketValuesArray.getJSONObject(i);
				d4wd = object.getString("D4WD");
				saletype = object.getString("SaleType");
				region = object.getString("Region");
				mileage = object.getString("Mileage");
				price = object.getString("SalePrice");
				saleweek = object.getString("SaleWeek");
				// SaleWeek goes through the Date(String) constructor and is stored as two-digit
				// month/day. An unparsable value throws IllegalArgumentException, which reaches
				// the catch in MarketReportURLTask and is reported as an invalid response.
				SimpleDateFormat formatter=new SimpleDateFormat("MM/dd");
				String mydate = formatter.format(new Date(saleweek));
				database.insertMarketReport(d4wd, mileage, region, price, saletype, mydate);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void deleteExistingMarketDetails() {
		database.deleteFromMarketTables();
	}

	class MarketReportURLTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the application context and shown on the UI thread before the download
			// starts.
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			mProgressDialog
					.setMessage("Fetching Market reports from server.Please wait.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String reportUrl = Constants.serverUrl("https://" + "mobilev2.blackbookcloud.com"
					+ "/marketreportvalues?");

			// Each preference value is percent-encoded with Uri.encode; product_runtime and region
			// are fixed to S and A.
			reportUrl = reportUrl
					+ "username="
					+ Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),
							MyUsedCarPreferences.Key.USERID, ""))
					+ "&password="
					+ Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),
							MyUsedCarPreferences.Key.PASSWORD, ""))
					+ "&deviceid="
					+ Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),
							MyUsedCarPreferences.Key.DEVICEID, ""))
					+ "&product_runtime="
					+ "S"
					+ "&zip="
					+ Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),
							MyUsedCarPreferences.Key.ZIP_CODE, "")) + "&uvc="
					+ Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),
							MyUsedCarPreferences.Key.UVC, "")) + "&region="
					+ "A";

			// The appended values are already encoded, so this affects only spaces in the base URL
			// returned by Constants.serverUrl.
			reportUrl = reportUrl.replaceAll(" ", "%20");

			// the password is masked before the URL is logged
			Logger.log("The constructed URL is"
					+ reportUrl.replaceAll("password=[^&]*", "password=****"));

			String jsonString = getMarketReportResponse(reportUrl);

			if (jsonString != null) {
				try {
					JSONObject jObject = new JSONObject(jsonString);

					// Only return_code 0 takes the success path: market_report_values replaces the
					// stored tables, and reading them back sets success true.
					if (jObject.getInt("return_code") == 0) {
						updateMarketDetailsInDB(jObject
								.getJSONObject("market_report_values"));
						 getMarketDetailsFromDB();
					} else {
						mJsonObject.put("success", "false");
						mJsonObject.put("message",
								jObject.getString("return_message"));
					}

				} catch (Exception e) {
					try {
						mJsonObject.put("success", "false");
						mJsonObject.put("message", "Invalid Reponse Received");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			} else {
				// Only an empty response also sets demand_indexes.
				try {
					mJsonObject.put("success", "false");
					mJsonObject.put("message", "Invalid Reponse Received");
					mJsonObject.put("demand_indexes", "No demand indexes found !");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Sends mJsonObject on every outcome; the caller tells success from failure by its
			// success field.
			mProgressDialog.dismiss();
			mCallBackContext.success(mJsonObject);
		}
	}

	/**
	 * Reads only the stored tables, keeping the last downloaded report, with the constructor's
	 * filters and sort applied as after a download.
	 */
	class MarketReportDBTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			mProgressDialog
					.setMessage("Fetching Market reports.Please wait.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Fills mJsonObject and closes the database opened in execute.
			getMarketDetailsFromDB();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			mProgressDialog.dismiss();
			mCallBackContext.success(mJsonObject);
		}

	}

}
