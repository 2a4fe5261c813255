/*
 * Downloads the full CARFAX report for the stored VIN, saves it as an HTML file on external
 * storage and opens an email chooser with the file attached. execute starts GetReportTask, whose
 * background step builds the request from preferences, namely the VIN and CARFAX credentials that
 * the CarFaxReport constructor stores. It parses the one-line JSON reply, writes the report file
 * and calls getCARFAXMessage. doInBackground returns null on success or a message otherwise, and
 * onPostExecute turns that into the callback result.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.eldalin.deus.myusedcar.utils.Constants;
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
public class CARFAXShareAction extends Action{

	ActionType mType;
	private JSONObject shareJSONObject;
	private CallbackContext mCallbackContext;
	
    private String carfaxuser;
	
	private String carfaxpwd;
	
	/**
	 * Like any AsyncTask, it can be executed only once, so each action shares one report at most.
	 */
	private GetReportTask mReportTask =  new GetReportTask();
	
	private ProgressDialog mProgressDialog;
	
	public CARFAXShareAction(ActionType type,JSONArray carfaxJson, 
			                 CallbackContext callbackContext){
		super(type);
		try{
			this.mType = type;
			// Element 0 must be a JSON object string holding the vehicle's year, make and model; a
			// JSONException here is only printed, and the fields assigned after it stay null.
			this.shareJSONObject = new JSONObject(carfaxJson.getString(0));
			
			this.carfaxuser = carfaxJson.getString(1);
			
			this.carfaxpwd =  carfaxJson.getString(2);
				
			mCallbackContext = callbackContext;
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@SuppressLint("ShowToast")
	@Override
	public String execute() {
		mReportTask.execute();
		return null;
	}
	
	class GetReportTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			mProgressDialog.setMessage("Getting the CARFAX for the selected vehicle.Please wait.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String reportString = "";
			
			String model = "";
			String make = "";
			String year = "";
			
			String fullUrl = Constants.serverUrl("https://api.example/carfax?")+"username="+
					Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.USERID, ""))
					+"&"+"password="+
					Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.PASSWORD, ""))
					+"&"+"deviceid="+
					Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.DEVICEID, ""))
					+"&"+"product_runtime=S&vin="+
					Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.VIN, ""))+"&"+"carfax_user="+Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.CAR_FAX_USER, ""))
					+"&"+"carfax_password="+Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.CAR_FAX_PWD, ""));
			
			// Turns any space still left in the string into %20.
			fullUrl = fullUrl.replaceAll(" ", "%20"); 
			reportString = getCarfaxResponse(fullUrl);
			
			try{
				// Fields missing from shareJSONObject stay null, and trim in getCARFAXMessage then
				// throws, which the catch below reports as the generic failure message.
				year = null;
				make = null;
				model = null;
				
				if(shareJSONObject.has("year"))
					year = shareJSONObject.getString("year");
				
				if(shareJSONObject.has("model"))
					model = shareJSONObject.getString("model");
				
				if(shareJSONObject.has("make"))
					make = shareJSONObject.getString("make");
				
				// A null reply from getCarfaxResponse also fails here and ends in the generic
				// failure message.
				JSONObject nestedObj = new JSONObject(reportString);
				
				if(nestedObj.getInt("return_code") == 0){
					
					// Create an "html" folder on external storage for the report.
					// The file is marked for deletion on exit once it has been shared.

					String sdCardlocationPath = Environment.getExternalStorageDirectory().toString();
					File root = new File(sdCardlocationPath, "html");
					root.mkdir();

					File reportFile = new File(root, "CARFAX_"
							+ MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.VIN, "")+".html");
					// Rejects a VIN that would resolve outside the html folder, for example one
					// containing "../", and the IOException lands in the catch below.
					if (!reportFile.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
						throw new IOException("Invalid CARFAX report file name");
					}
					if (!reportFile.exists()) {
						try {
							reportFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Get the full CARFAX report and store it in the html file
					
					String fullHtmlCarfax = nestedObj.getJSONObject("carfax_report").getString("full_report");
					
			        // An existing file for the same VIN is overwritten, and the report text is
			        // written as UTF-8.
			        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
		        			  new FileOutputStream(reportFile), "UTF-8"));
			        out.write(fullHtmlCarfax);
			        out.close();
			        
					getCARFAXMessage(year,make,model,reportFile);
					
				}else{
					// A non-zero return_code skips the file and the email, and the server's
					// message is returned for the callback.
					return nestedObj.getString("return_message");
				}
			}catch(Exception e){
				e.printStackTrace();
				return "Unable to share the CARFAX Report.";
			}
			return null;
		}
		
		// result is null once the report is shared, else the reason it was not
		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			if(result == null){
				mCallbackContext.success();
			}else{
				try{
					// Failures still go through success, as {"success":"false","message":...}, and
					// error is used only when building that object throws.
					mCallbackContext.success(new JSONObject().put("success", "false").put("message", result));
				}catch(JSONException e){
					mCallbackContext.error(result);
				}
			}
		}
	}

	

	private void getCARFAXMessage(String year, String make, String model, File reportFile){
		Uri attachment = Uri.parse("file:///" + reportFile.getAbsolutePath());
		StringBuffer buffer = new StringBuffer();
		buffer.append("CARFAX Report for  ");
		buffer.append(year.trim()+ " ");
		buffer.append(make.trim()+ " ");
		buffer.append(model.trim());
       
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.putExtra(android.content.Intent.EXTRA_TEXT, "Sent from Sample Valuation App");
        email.putExtra(Intent.EXTRA_SUBJECT, buffer.toString());    
        email.setType("text/html");
        
        email.putExtra(Intent.EXTRA_STREAM, attachment); 
        Utils.getAppContext().startActivity(android.content.Intent.createChooser(email, "Choose an Email client :"));
        
        // deleteOnExit only queues the file for removal when the VM shuts down normally, so the
        // file stays on storage after the chooser opens.
        reportFile.deleteOnExit();
	}

	/**
	 * Returns only the first line of the reply, or null when opening or reading throws
	 * IOException, and only a connect timeout is set here.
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
