/*
 * Fetches the CARFAX report for a VIN and returns it to the Cordova callback as JSON. The
 * constructor stores the VIN and the CARFAX credentials in preferences; CarFaxTask reads them back
 * to build the request, and CARFAXShareAction reads the same keys. The task parses the one-line
 * reply into mJsonObject, with success, message and, on return code 0, the full report HTML.
 * onPostExecute saves that JSON under "carfaxhtml" and passes it to the callback.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUserCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class CarFaxReport extends Action{

	private CallbackContext mCallBackContext;
	private ProgressDialog mProgressDialog;
	private JSONObject mJsonObject = new JSONObject();
	
	private CarFaxTask mCarFaxTask = new CarFaxTask();
	
	/**
	 * The values are written at construction, so they stay in preferences for later actions even
	 * if execute is never called.
	 */
	public CarFaxReport(ActionType type, String vin, String carfaxuser, String carfaxpwd, CallbackContext callbackContext){
		super(type);
		this.mCallBackContext = callbackContext;
		
		MyUserCarPreferences.writeString(Utils.getAppContext(), MyUserCarPreferences.Key.VIN, vin);
		
		MyUserCarPreferences.writeString(Utils.getAppContext(), MyUserCarPreferences.Key.CAR_FAX_USER, carfaxuser);
		MyUserCarPreferences.writeString(Utils.getAppContext(), MyUserCarPreferences.Key.CAR_FAX_PWD, carfaxpwd);
	}

	@Override
	public String execute() {
		// The string returned here is taken before the background step fills mJsonObject, so the
		// full result reaches JavaScript only through the callback.
		mCarFaxTask.execute();
		Log.e("execute", mJsonObject.toString());
		return mJsonObject.toString();
	}
	
	class CarFaxTask extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			mProgressDialog.setMessage("Checking for CARFAX reports.Please wait.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String fullUrl = Constants.serverUrl("https://api.example/carfax?")+"username="+
					Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.USERID, ""))
					+"&"+"password="+
					Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.PASSWORD, ""))
					+"&"+"deviceid="+
					Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.DEVICEID, ""))
					+"&"+"product_runtime=S&vin="+
					Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.VIN, ""))+"&"+"carfax_user="+Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.CAR_FAX_USER, ""))
					+"&"+"carfax_password="+Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.CAR_FAX_PWD, ""));
			
			fullUrl = fullUrl.replaceAll(" ", "%20"); 
			String reportString = getCarfaxResponse(fullUrl);
			
			try{
				// A null reply, caused by an IOException in getCarfaxResponse, is turned into a
				// JSONException so it gets the same "Invalid Reponse Received" result as malformed
				// JSON.
				if(reportString == null){
					throw new JSONException("No response received");
				}
				JSONObject nestedObj = new JSONObject(reportString);
				
				if(nestedObj.getInt("return_code") == 0){
					mJsonObject.put("success", "true");
					mJsonObject.put("message", nestedObj.getString("return_message"));
					
					JSONObject reportObject = nestedObj.getJSONObject("carfax_report");
					mJsonObject.put("fullreport", reportObject.getString("full_report"));
				}else{
					// A non-zero return_code gives success "false" with the server's message and
					// no "fullreport" key.
					mJsonObject.put("success", "false");
					mJsonObject.put("message", nestedObj.getString("return_message"));
				}
			}catch(JSONException e){
				e.printStackTrace();
				try {
					mJsonObject.put("success", "false");
					mJsonObject.put("message", "Invalid Reponse Received");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// The whole result JSON, not only the HTML, is stored under "carfaxhtml", replacing
			// any earlier value.
			MyUserCarPreferences.writeString(Utils.getAppContext(), "carfaxhtml", mJsonObject.toString());
			
			Log.e("onPostExecute",mJsonObject.toString());
			
			mProgressDialog.dismiss();
			mCallBackContext.success(mJsonObject);
		}
	}
	
	/**
	 * Reads only the first line of the reply, returns null on IOException and sets only a connect
	 * timeout.
	 */
	private String getCarfaxResponse(String fullUrl){
		String gotJson = null;
		BufferedReader reader = null;
		
		try {
			URL url = new URL(fullUrl);

			URLConnection connection = url.openConnection();

			connection.setConnectTimeout(5000);
			
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
			gotJson = reader.readLine();
							
		} catch (IOException e) {
		} 
		return gotJson;
	}
}
