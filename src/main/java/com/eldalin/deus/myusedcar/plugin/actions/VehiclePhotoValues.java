/*
 * Looks up the photo for a vehicle identified by a UVC and hands the result to a Cordova callback.
 * The constructor saves the UVC in shared preferences, and the background task reads it back from
 * there with the stored user id, password and device id to build the request URL. execute() starts
 * the task and returns the shared JSON object as it stands at that moment. The task then fills
 * that object from the server reply, and onPostExecute passes it to the callback.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences.Key;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class VehiclePhotoValues extends Action {

	private CallbackContext mCallbackContext;
	/**
	 * Written by the background task and read by execute() and onPostExecute, so its contents
	 * depend on how far the task has run.
	 */
	private JSONObject mJsonObject = new JSONObject();
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * An AsyncTask instance can be executed only once, so each VehiclePhotoValues object can run
	 * one lookup.
	 */
	private VehiclePhotoTask mPhotoTask = new VehiclePhotoTask();
	
	public VehiclePhotoValues(ActionType actionType, String uvc, CallbackContext callbackContext) {
		super(actionType);
		
		// store uvc in shared preference
		MyUsedCarPreferences.writeString(Utils.getAppContext(), Key.UVC, uvc);
		
		this.mCallbackContext = callbackContext;
	}

	@Override
	public String execute() {
		
		// execute the task
		mPhotoTask.execute();
		
		// return the json object string
		return mJsonObject.toString();
	}
	
	// response to the vehicle photo request
	private String getVehiclePhotoResponse(String url) {

		String result = null;

		try {
			
			// A malformed URL throws MalformedURLException, a subclass of IOException, so it also
			// ends in a null result.
			URL urlToRequest = new URL(url);
			
			// open the connection
			URLConnection urlc = urlToRequest.openConnection();

			// set the 5 seconds connection timeout
			urlc.setConnectTimeout(5000);
			
			// read the first line of the response
			BufferedReader bfr = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
			// Only the first line is read, so the reply is expected to be a single line of JSON.
			result = bfr.readLine();
		} 
		catch (IOException e) {
			// Connection failed or Server not responding
		}

		return result;
	}

	class VehiclePhotoTask extends AsyncTask<String, String, String> {

		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        // onPreExecute runs on the UI thread, which is why the dialog is created here and not
	        // in doInBackground.
	        mProgressDialog = new ProgressDialog(Utils.getAppContext());
	        mProgressDialog.setMessage("Checking for available vehicle photo's.Please wait.");
	        mProgressDialog.setIndeterminate(false);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			// create the url
			String url = Constants.serverUrl("https://photos.vehicle-data.example/photo?username=") + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.USERID, "")) + 
					"&password=" + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.PASSWORD, "")) +
					"&deviceid=" + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.DEVICEID, "")) +
					"&product_runtime=S" + "&uvc=" + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.UVC, ""))
					+ "&size=large";
			// replace the spaces
			url = url.replaceAll(" ", "%20");
			// log the url without the password
			Logger.log("The constructed URL is" + url.replaceAll("password=[^&]*", "password=****"));
			
			// response string
			String response = getVehiclePhotoResponse(url);
			
			// make a json object out of the response
			try {
				
				// no response when the connection failed
				if(response == null) {
					// Raising a JSONException sends a failed connection down the same "Invalid
					// Reponse Received" path as unparsable text.
					throw new JSONException("No response received");
				}
				
				// create JSONObject from the response string
				JSONObject jsonObject = new JSONObject(response);
				
				// getInt throws JSONException when return_code is missing, which also ends in the
				// invalid-response branch.
				if(jsonObject.getInt("return_code") == 0) {
					
					mJsonObject.put("success", "true");
					mJsonObject.put("message", jsonObject.getString("return_message"));
					mJsonObject.put("photo", jsonObject.getJSONObject("photo"));
				} 
				else {
					
					mJsonObject.put("success", "false");
					mJsonObject.put("message", jsonObject.getString("return_message"));
				}
			}
			catch(JSONException e) {
				
				try {
					mJsonObject.put("success", "false");
					mJsonObject.put("message", "Invalid Reponse Received");
				} 
				catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			// The outcome is kept in mJsonObject, so the task result itself carries nothing.
			return null;
		}
		
		/**
		 * The callback reports success at the Cordova level even when the object holds "success"
		 * set to "false".
		 */
		@Override
	    protected void onPostExecute(String response) {
			
			// dismiss the dialog
			mProgressDialog.dismiss();
			
			// call back
			mCallbackContext.success(mJsonObject);
		 }
	}
}
