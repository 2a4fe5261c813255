/*
 * Requests a CAC AutoCheck health summary for one VIN and returns selected fields to a Cordova
 * callback. The constructor stores the VIN in MyUsedCarPreferences. execute() starts
 * AutoCheckTask, whose background step reads credentials and the VIN back, queries the
 * cacautocheck address through getAutoCheckResponse and fills mJsonObject. onPostExecute closes
 * the progress dialog and always calls success(), with "success" set to the string "true" or
 * "false".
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

public class CACAutoCheckReport extends Action
{

	/**
	 * Each instance can run once, because an AsyncTask throws IllegalStateException if execute()
	 * is called on it a second time.
	 */
	private AutoCheckTask mAutoCheckTask = new AutoCheckTask();
	private CallbackContext mCallBackContext;
	private ProgressDialog mProgressDialog;
	private JSONObject mJsonObject = new JSONObject();

	public CACAutoCheckReport(ActionType mType,String vin,CallbackContext mCallBackContext)
	{
		super(mType);
		MyUsedCarPreferences.writeString(Utils.getAppContext(),Key.VIN,vin);
		this.mCallBackContext = mCallBackContext;
	}

	@Override
	public String execute() {
		// execute() returns at once, so the returned string is mJsonObject before the background
		// step fills it; the result arrives through the callback.
		mAutoCheckTask.execute();
		return mJsonObject.toString();
	}

	class AutoCheckTask extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			mProgressDialog.setMessage("Checking for autocheck reports.Please wait.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... args)
		{
			String urlString = Constants.serverUrl("https://mobilev2.reportservice.example/cacautocheck?");
			String userData = "username="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.USERID, ""))
					+"&password="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.PASSWORD, ""))
					+"&deviceid="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.DEVICEID, ""))
					+"&product_runtime=S"
					+"&vin="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.VIN, "")); 

			String url =urlString+userData;
			// Uri.encode already escapes spaces in the values, so this only affects spaces in the
			// base address.
			url = url.replaceAll(" ", "%20");
			// The query carries credentials, so only the base address is logged
			Logger.log("The constructed URL is"+urlString);
			String response=getAutoCheckResponse(url);
			JSONObject autoCheckRespObject;




			try 
			{
				if(response == null)
				{
					// A missing response is turned into a JSONException so it shares the catch
					// path and its generic message.
					throw new JSONException("No response received");
				}
				autoCheckRespObject =  new JSONObject(response);
				if(autoCheckRespObject.getInt("return_code") == 0)
				{
					// The health object's statusCode, message and vinHealth are copied under new
					// names. Its message goes to autocheckmessage because message already holds
					// return_message.
					JSONObject acJSON = autoCheckRespObject.getJSONObject("cac_autocheck_health");
					mJsonObject.put("success", "true");
					mJsonObject.put("message", autoCheckRespObject.getString("return_message"));

					mJsonObject.put("statuscode",acJSON.getString("statusCode"));
					mJsonObject.put("autocheckmessage",acJSON.getString("message"));
					mJsonObject.put("vinhealth",acJSON.getString("vinHealth"));
					// assuredList holds the JSON array when caPolicyNotAssuredAttrList is present
					// and an empty string otherwise, so callers must handle both types.
					mJsonObject.put("assuredList",acJSON.has("caPolicyNotAssuredAttrList")? acJSON.getJSONArray("caPolicyNotAssuredAttrList") : "");

				}
				else
				{
					mJsonObject.put("success", "false");
					mJsonObject.put("message", autoCheckRespObject.getString("return_message"));

				}

			}
			catch(JSONException e)
			{
				// A missing field after some puts overwrites success and message, but keys written
				// earlier stay. For example, a missing vinHealth leaves statuscode and
				// autocheckmessage in place, next to success "false" and the generic message.
				e.printStackTrace();
				try 
				{
					mJsonObject.put("success", "false");
					mJsonObject.put("message", "CAC Report: Invalid Reponse Received from Server");
				} catch (JSONException e1)
				{
					e1.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			mCallBackContext.success(mJsonObject);
		}
	}

	// Returns the first line of the server response, or null if the server cannot be reached
	private String getAutoCheckResponse(String autoCheckUrl){
		URL autocheckurl;
		URLConnection urlconn;
		BufferedReader bufferedreader;
		String statusline = null;
		try {
			autocheckurl = new URL(autoCheckUrl);
			urlconn = autocheckurl.openConnection();
			// The 5000 ms limit covers only connecting, not reading the line.
			urlconn.setConnectTimeout(5000);
			bufferedreader = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
			statusline=bufferedreader.readLine();
		} catch (IOException e) {
		}
		return statusline;
	}
}
