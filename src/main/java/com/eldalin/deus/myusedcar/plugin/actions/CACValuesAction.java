/*
 * Fetches CAC profit estimates for one vehicle and returns them to the Cordova callback as JSON.
 * execute starts CACValuesTask, which shows a progress dialog and then, on a background thread,
 * picks the walk-around value and calls getCACValues. getCACValues builds the request from stored
 * preferences through getCACJsonFromServer and reshapes the reply into the shared mJsonObject.
 * onPostExecute dismisses the dialog and passes mJsonObject to the callback. A not-applicable
 * value or a missing connection is reported inside mJsonObject, with success "true" and
 * webservicereturn "false", rather than through the error callback.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class CACValuesAction extends Action{
	
	/**
	 * These are the walk-around values from the caller, and the string "N/A" (any case) marks one
	 * as unavailable.
	 */
	private String mWsAvg, mWsClean;
	private CallbackContext mCallBackContext;

	private ProgressDialog mProgressDialog;
	
	/**
	 * An AsyncTask instance can run only once, so each CACValuesAction supports a single execute
	 * call.
	 */
	private CACValuesTask mValuesTask = new CACValuesTask();
	
	/**
	 * The background step fills this object and onPostExecute reads it, and it is the only result
	 * the JavaScript side receives.
	 */
	private JSONObject mJsonObject = new JSONObject();
	
	public CACValuesAction(ActionType type,String wsAvg, String wsClean, 
			  CallbackContext callbackContext){
		super(type);
		this.mWsAvg=wsAvg;
		this.mWsClean=wsClean;
		this.mCallBackContext = callbackContext;
	}

	@Override
	public String execute() {
		// The task runs asynchronously, so the string returned here is taken before doInBackground
		// fills mJsonObject, and the completed object arrives through the callback.
		mValuesTask.execute();
		return mJsonObject.toString();
	}

	
	class CACValuesTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			String language = MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.LANGUAGE, "en");
			// Any stored language other than "en" (ignoring case) gets the Spanish message.
			if(language.equalsIgnoreCase("en")){
				mProgressDialog.setMessage("Getting CAC Values report.Please wait.");
			}else{
				mProgressDialog.setMessage("Adquiriendo valores para reporte de CAC. Por Favor Espere");
			}
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			
			try{
				JSONObject cacValuesObj = new JSONObject();
				
				if(Utils.isConnectedToInternet(Utils.getAppContext())){
					
					// The average value is used first, and the clean value only when the average
					// is "N/A"; if both are "N/A", no request is sent.
					String wsValue = mWsAvg;
					if(wsValue.equalsIgnoreCase("N/A")){
						wsValue = mWsClean;
					}
					
					if(wsValue.equalsIgnoreCase("N/A")){
						mJsonObject.put("success", "true");
						cacValuesObj.put("webservicereturn", "false");
						//CAC Values Not Applicable for this vehicle.
						cacValuesObj.put("message", "CAC Values Not Applicable for this vehicle.");
						mJsonObject.put("cacValues", cacValuesObj);
					}else{
						getCACValues(wsValue);
					}
					
				}else{
					//No Network Connection Found. Please try this while you have network connection.
					mJsonObject.put("success", "true");
					cacValuesObj.put("webservicereturn", "false");
					cacValuesObj.put("message", "No Network Connection Found. Please try this while you have network connection.");
					mJsonObject.put("cacValues", cacValuesObj);
				}
			
				
			}catch(JSONException e){
				e.printStackTrace();
			}
			// The return value goes unused, because onPostExecute reads mJsonObject instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			mCallBackContext.success(mJsonObject);
		}
		
	}
	
	/**
	 * Builds the CAC profit query from the stored user id, the URL-encoded password and the device
	 * id, plus the given vehicle value, purchase flag and down-payment percentage, and returns the
	 * first line of the response. Only the password is URL-encoded, and the other values are
	 * appended as they are. On IOException it returns an error object with return_code 1, so
	 * getCACValues reports the failure message through its non-zero branch.
	 */
	public static String getCACJsonFromServer(String wsWalkAroundValue,
			                                  String purchase,
			                                  String dpPercent) {
		
		BufferedReader reader = null;
		String jsonString = "";
		
		try {
			String urlString = Constants.serverUrl("https://api.example/cacprofit?username=")
					+ MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID, "")
					+ "&Password=" + URLEncoder.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD, ""), "UTF-8")
					+ "&deviceid=" + MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID, "")
					+ "&product_runtime=S&vehicle_value=" + wsWalkAroundValue
					+ "&purchase=" + purchase
					+ "&down_payment_pct=" + dpPercent;
			URL url = new URL(urlString);
			// Only the endpoint is logged; the query carries the credentials
			Logger.log("CAC URL ::: "+url.getProtocol()+"://"+url.getHost()+url.getPath());
			URLConnection connection = url.openConnection();
			// Connect and read are each capped at five seconds, and a timeout surfaces as the
			// IOException handled below.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			
			// Only the first line is read, so the reply is expected to be a single-line JSON
			// object.
			jsonString = reader.readLine();
			Logger.log("CAC RETURN FROM SERVER:"+jsonString);				
		} catch (IOException e) {
			Logger.log("CAC Exception Thrown:"+e.toString());
			
			try {
				JSONObject errObj = new JSONObject();
				errObj.put("webservicereturn", "false");
				errObj.put("return_code", 1);
				errObj.put("return_message", "CAC Values Report Failed.Unknown response received");
				
				// Strips backslashes and the quotes around any embedded object text from the
				// serialized error before it is returned for getCACValues to parse.
				String mainStr = errObj.toString().replaceAll("\\\\", "");
				mainStr = mainStr.replace("\"{", "{");
				mainStr = mainStr.replace("}\"", "}");
				jsonString = mainStr;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} 
		
		return jsonString;
	}
	
	
	/**
	 * Derives the request flags from preferences, fetches the reply, and writes under "cacValues"
	 * in mJsonObject either the estimate fields or the server's failure message.
	 */
	private void getCACValues(String wsValue){
		String purchase = "false";
		// Only "15" is kept, and any other stored value, such as "25" or "", is sent as "20".
		String dpPercent = MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.CACDOWNPAYMENTPERCENT, "20");
		if(dpPercent.equalsIgnoreCase("15")){
			dpPercent = "15";
		}else{
			dpPercent ="20";
		}
		
		// purchase becomes "true" when CACPURCHASE is "Y" or CACPURCHASEFOLIO is "Purch", both
		// ignoring case; otherwise it stays "false".
		String cacPurchase = MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.CACPURCHASE, "N");
		if(cacPurchase.equalsIgnoreCase("Y"))
			purchase = "true";
		
		String purchasefolio = MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.CACPURCHASEFOLIO, "Folio");
		if(purchasefolio.equalsIgnoreCase("Purch"))
			purchase = "true";
		
		String gotJson = CACValuesAction.getCACJsonFromServer(wsValue,purchase,dpPercent);
		
		JSONObject cacValuesObj = null;
		try{
			cacValuesObj = new JSONObject(gotJson);
			
			JSONObject nestedGenObject = new JSONObject();
			
			// A JSONException from a missing key stops this block part-way, leaving mJsonObject
			// with whatever keys were already put and no "cacValues".
			if(cacValuesObj.getInt("return_code") == 0){
				mJsonObject.put("success", "true");
				mJsonObject.put("message", cacValuesObj.getString("return_message"));
				
				JSONObject cacReportObj = cacValuesObj.getJSONObject("cac_profit_estimate_result");
				nestedGenObject.put("webservicereturn", "true");
				
				org.json.JSONArray estimesArr = cacReportObj.getJSONArray("Estimates");
				if(estimesArr != null){
					nestedGenObject.put("estimates", estimesArr);
				}else{
					nestedGenObject.put("estimates", "");
				}
				
				nestedGenObject.put("gap", cacReportObj.getString("GAP"));
				nestedGenObject.put("vsc", cacReportObj.getString("VSC"));
				
				nestedGenObject.put("dealerrating", cacReportObj.getString("dealerRating"));
				nestedGenObject.put("salestaxpct", cacReportObj.getString("salesTaxPct"));
				
				//Add the data stored in the shared preferences
				JSONObject prefGen = new JSONObject();
				
				// Echoes the stored CAC settings with the same defaults used when the request was
				// built, for example "20" for the down-payment percentage.
				prefGen.put("purchasefolio",  MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.CACPURCHASEFOLIO, "Folio"));
				prefGen.put("downpaymentpercent",  MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.CACDOWNPAYMENTPERCENT, "20"));
				prefGen.put("cacamounttoreduce",  MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.CACAMNTREDUCE, "0"));
				
				prefGen.put("cacpurchase",  MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.CACPURCHASE, "N"));
				prefGen.put("cacflag",  MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.CACFLAG, "N"));
				
				mJsonObject.put("profile",prefGen);
				
			}else{
				// A non-zero return_code still sets success "true", including the 1 from the
				// IOException path of getCACJsonFromServer, and the failure shows only as
				// webservicereturn "false" with the server message.
				mJsonObject.put("success", "true");
				nestedGenObject.put("webservicereturn", "false");
				nestedGenObject.put("message", cacValuesObj.getString("return_message"));
			}
			// The nested object is attached on both branches.
			mJsonObject.put("cacValues", nestedGenObject);
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	
	
}
