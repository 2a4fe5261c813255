/*
 * Fetches an AutoCheck report for one VIN from the report server and passes the outcome to a
 * Cordova callback. The constructor stores the VIN and AutoCheck user name in
 * MyUsedCarPreferences. execute() starts AutoCheckTask, whose background step reads those values
 * back, builds the query, calls getAutoCheckResponse and fills the shared mJsonObject.
 * onPostExecute saves mJsonObject, closes the progress dialog and sends it through success(), even
 * on failure, with "success" set to the string "true" or "false".
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences.Key;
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

public class AutoCheckReport extends Action{
	/**
	 * Each instance can run the report only once, because an AsyncTask throws
	 * IllegalStateException if execute() is called on it a second time.
	 */
	private AutoCheckTask mAutoCheckTask = new AutoCheckTask();
	private CallbackContext mCallBackContext;
	private ProgressDialog mProgressDialog;
	private JSONObject mJsonObject = new JSONObject();
	public AutoCheckReport(ActionType mType,String vin,String autoCheckUserName,CallbackContext mCallBackContext){
		super(mType);
		MyUsedCarPreferences.writeString(Utils.getAppContext(),Key.VIN,vin);
		MyUsedCarPreferences.writeString(Utils.getAppContext(),Key.AUTO_CHECK_USER_NAME,autoCheckUserName);
		this.mCallBackContext = mCallBackContext;
	}

	@Override
	public String execute() {
		// AsyncTask.execute returns at once, so the string returned here is mJsonObject before the
		// background step has filled it; the real result arrives through the callback.
		mAutoCheckTask.execute();
		return mJsonObject.toString();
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
			// The 5000 ms limit covers only opening the connection, not reading the line.
			urlconn.setConnectTimeout(5000);
			bufferedreader = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
			statusline=bufferedreader.readLine();
		} catch (IOException e) {
		}
		return statusline;
	}

	class AutoCheckTask extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			mProgressDialog.setMessage("Checking for autocheck reports.Please wait.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String urlString = Constants.serverUrl("https://mobilev2.reportservice.example/autocheck?");
			String userData = "username="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.USERID, ""))
					+"&password="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.PASSWORD, ""))
					+"&deviceid="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.DEVICEID, ""))
					+"&product_runtime=S"
					+"&vin="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),Key.VIN,""))
					+"&autocheck_user="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),Key.AUTO_CHECK_USER_NAME,""))
					+"&autocheck_password=foo";

			String url =urlString+userData;
			// Uri.encode already escapes spaces in the parameter values, so this only affects
			// spaces left in the base address.
			url = url.replaceAll(" ", "%20");
			String response=getAutoCheckResponse(url);
			JSONObject autoCheckRespObject;
			try 
			{
				// A missing response is turned into a JSONException so it takes the catch path
				// below and yields the "Invalid Reponse Received" message.
				if(response == null)
				{
					throw new JSONException("No response received");
				}
				autoCheckRespObject =  new JSONObject(response);
				// For
				// {"return_code":0,"return_message":"OK","autocheck_report":{"full_report":"<html>…"}}
				// the result is success "true", message "OK" and fullreport holding the HTML. Any
				// other code gives success "false" with the server's message and no fullreport.
				if(autoCheckRespObject.getInt("return_code") == 0)
				{
					mJsonObject.put("success", "true");
					mJsonObject.put("message", autoCheckRespObject.getString("return_message"));
					mJsonObject.put("fullreport", autoCheckRespObject.getJSONObject("autocheck_report").getString("full_report"));
				}
				else
				{
					mJsonObject.put("success", "false");
					mJsonObject.put("message", autoCheckRespObject.getString("return_message"));

				}

			}
			catch(JSONException e)
			{
				// A missing key such as return_code or full_report also ends up here. Because put
				// replaces earlier values, success ends as "false" even if "true" was already
				// written.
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

		protected void onPostExecute(String result) {
			// Saves the whole result JSON, not just the HTML.
			MyUserCarPreferences.writeString(Utils.getAppContext(),"autocheckhtml", mJsonObject.toString());
			mProgressDialog.dismiss();
			mCallBackContext.success(mJsonObject);
		}

	}
}
