/*
 * Fetches the AutoCheck report for the stored VIN, writes its HTML to a file under external
 * storage and opens a share chooser with that file attached. The constructor parses vehicle
 * details from the first array element. execute() starts GetReportTask, whose background step
 * queries the server, writes the file and calls getAutoCheckMessage. doInBackground returns null
 * once sharing has started, or a message saying why it did not. onPostExecute turns that into the
 * Cordova callback.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences.Key;
import com.eldalin.deus.myusedcar.utils.MyUserCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class AutoCheckShareAction extends Action {

	/**
	 * Each instance can run once, because an AsyncTask throws IllegalStateException if execute()
	 * is called on it a second time.
	 */
	private GetReportTask mReportTask  = new GetReportTask();
	private ProgressDialog mProgressDialog;
	private JSONObject shareJSONObject;
	private CallbackContext mCallbackContext;
	ActionType mType;
	public AutoCheckShareAction(ActionType type,JSONArray arr,CallbackContext mCallbackContext){
		super(type);
		this.mType = type;
		 try {
			// If the first element is not a JSON object string, the exception is printed and both
			// shareJSONObject and mCallbackContext stay null.
			shareJSONObject = new JSONObject(arr.getString(0));
			this.mCallbackContext = mCallbackContext;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public String execute() {
		mReportTask.execute();
		// The outcome reaches JavaScript only through the callback in onPostExecute.
		return null;

	}
	
	// Opens a share chooser with the saved report file attached
	private void getAutoCheckMessage(String year,String make,String model,File fullAutoCheckReportFile)
	{
		String path = "file:///"+fullAutoCheckReportFile.getAbsolutePath();
		Uri uriPath = Uri.parse(path);
		String body = "Sent from Ridgemont Auto";
		// For year " 2015", make "Honda" and model "Civic " the subject is "AutoCheck Report for
		// 2015 Honda Civic", with two spaces after "for". A null field makes trim() throw, and the
		// catch-all in doInBackground turns that into the generic failure message.
		StringBuffer subjectBuff = new StringBuffer().append("AutoCheck Report for  ").append(year.trim()+" ").append(make.trim()+" ").append(model.trim());
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectBuff.toString());
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_STREAM, uriPath);
		// This runs from doInBackground, so the chooser opens while the progress dialog is still
		// showing; onPostExecute dismisses the dialog afterwards.
		Utils.getAppContext().startActivity(Intent.createChooser(intent,"Choose an Email client :"));
		// The app chosen in the chooser still reads the file after this returns, so the file is
		// only marked for removal when the VM exits.
		fullAutoCheckReportFile.deleteOnExit();
	}
	
	class GetReportTask extends AsyncTask<String, String, String>
	{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			mProgressDialog.setMessage("Getting the AutoCheck for the selected vehicle.Please wait.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String urlString = Constants.serverUrl("https://mobilev2.reportservice.example/autocheck?");
			String userData = "username="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.USERID, ""))
					+"&password="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.PASSWORD, ""))
					+"&deviceid="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), Key.DEVICEID, ""))
					+"&product_runtime=S"
					+"&vin="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),Key.VIN,""))
					+"&autocheck_user="+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),Key.AUTO_CHECK_USER_NAME,""))
					+"&autocheck_password=foo";

			String url =urlString+userData;
			url = url.replaceAll(" ", "%20");
			String response=getAutoCheckResponse(url);
			JSONObject autoCheckRespObject;
			try 
			{
				String year = null,model = null,make = null;
				
				if(shareJSONObject.has("year"))
					year = shareJSONObject.getString("year");
				
				if(shareJSONObject.has("model"))
					model = shareJSONObject.getString("model");
				
				if(shareJSONObject.has("make"))
					make = shareJSONObject.getString("make");
				
				// An absent response, a missing key or a file error all raise an exception here or
				// below. Each one ends in the catch-all with "Unable to share the AutoCheck
				// Report.".
				autoCheckRespObject =  new JSONObject(response);
				if(autoCheckRespObject.getInt("return_code") == 0)
				{
					String strPath = Environment.getExternalStorageDirectory().toString();
					File createFile = new File(strPath,"html");
					createFile.mkdir();
					File AutoCheckHtmlFile = new File(createFile,"AutoCheck_"+MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.VIN,"")+".html");
					// The appended separator keeps a sibling directory such as html2 from passing
					// the prefix test. For example, a VIN of /../../x gives
					// html/AutoCheck_/../../x.html, which resolves outside html and is rejected.
					String basePath = createFile.getCanonicalPath() + File.separator;
					if (!AutoCheckHtmlFile.getCanonicalPath().startsWith(basePath))
					{
						throw new IOException("Invalid report file name");
					}
					// A createNewFile failure is only printed. The FileOutputStream below still
					// creates the file if the directory exists.
					if (!AutoCheckHtmlFile.exists())
					{
						try {
							AutoCheckHtmlFile.createNewFile();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}
					}

					// Any earlier report for the same VIN is overwritten, and the text is written
					// as UTF-8.
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(AutoCheckHtmlFile),"UTF-8"));
					bw.write(autoCheckRespObject.getJSONObject("autocheck_report").getString("full_report"));
					bw.close();
					getAutoCheckMessage(year, make, model, AutoCheckHtmlFile);
				}
				else
				{
					// A non-zero return_code skips the file and passes the server's message to
					// onPostExecute.
					return autoCheckRespObject.getString("return_message");
				}


			}
			catch(Exception e)
			{
				e.printStackTrace();
				return "Unable to share the AutoCheck Report.";
			}
			return null;
		}

		// result is null once the report is shared, else the reason it was not
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// When sharing has started, success() is called with no payload. A failure still goes
			// through success(), carrying success "false" and the message. error() is used only if
			// that object cannot be built.
			if(result == null)
			{
				mCallbackContext.success();
			}
			else
			{
				try
				{
					mCallbackContext.success(new JSONObject().put("success", "false").put("message", result));
				}
				catch(JSONException e)
				{
					mCallbackContext.error(result);
				}
			}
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
