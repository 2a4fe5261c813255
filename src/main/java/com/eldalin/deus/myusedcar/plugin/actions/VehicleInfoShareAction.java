/*
 * Shares a vehicle's valuation data from a Cordova plugin call by building a text message and
 * optional file attachments, then launching an Android send intent. The constructor unpacks the
 * plugin arguments into fields, and execute starts SpecificationTask. The task shows a progress
 * dialog, reads the vehicle details, and appends one section to mMessageBody for each requested
 * share option. Depending on those options it may download a specifications PDF and fetch history
 * reports into files on external storage. getQlistShareMessage then sends the body and files, and
 * onPostExecute reports the outcome in mResponseObject through the stored callback.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.MyUserCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova action whose work runs asynchronously, so its result reaches JavaScript through
 * mCallbackContext rather than through execute's return value.
 */
public class VehicleInfoShareAction extends Action {
	
	 ActionType mType;
	 
	 /**
	  * Parsed from the first argument; it supplies the vehiclevin, specFileName, year, make and
	  * model keys.
	  */
	 private JSONObject shareJSONObject;

	 /**
	  * Read by position: 0 to 3 are XClean, Clean, Average and Rough, and 4 to 7 are the
	  * history-adjusted versions of the same four.
	  */
	 private JSONArray mWholeSaleOptionsArray;
	 
	 /**
	  * Read by position: 0 to 2 are Clean, Average and Rough, and 3 to 5 are their
	  * history-adjusted versions.
	  */
	 private JSONArray mTradeInOptionsArray;
	
	 /**
	  * Same positional layout as mWholeSaleOptionsArray.
	  */
	 private JSONArray mRetailOptionsArray;
	 
	 /**
	  * Section names chosen for sharing, compared case-insensitively in doInBackground; a name
	  * that matches no branch is ignored.
	  */
	 private JSONArray mShareOptionsArray;
	 
	 private CallbackContext mCallbackContext;
	 
	 /**
	  * These report-service user names and the CARFAX password are URL-encoded into the report
	  * request URLs.
	  */
	 private String carfaxuser;
	 
	 private String carfaxpwd;
	 
	 private String autocheckuser;
	 
	 JSONArray qListArr;
	 
	 int qlistID;
	 
	 /**
	  * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	  */
	 private ProgressDialog mProgressDialog;
	
	 /**
	  * An AsyncTask instance can run only once, so calling execute a second time on the same
	  * action throws IllegalStateException.
	  */
	 private SpecificationTask mSpecificationTask=new SpecificationTask();
	
	 /**
	  * Accumulated across every section in doInBackground and never cleared, so it holds exactly
	  * one message per task run.
	  */
	 private StringBuffer mMessageBody = new StringBuffer();
	 
	 /**
	  * These four stay null unless setVehicleDetails finds their keys; a null year, make or model
	  * makes the trim calls in getQlistShareMessage throw, and doInBackground turns that into a
	  * failure response.
	  */
	 private String specFileName = null;
	 
	 private String year = null;
	 
	 private String make = null;
	 
	 private String model = null;
	 
	 /**
	  * Sent to JavaScript in onPostExecute; "success" holds the string "true" or "false", not a
	  * boolean.
	  */
	 private JSONObject mResponseObject=new JSONObject();
	 
	 /**
	  * Creates the action.
	  * @param type which sub-type it is
	  */
	 public VehicleInfoShareAction(ActionType type, final JSONArray args, CallbackContext callbackContext){
		 
		 super(type);
		 
		 // Arguments are read in order from index 0 to 7; if one is missing or mistyped, the
		 // JSONException is only printed, and that field and every later one stay null.
		 try {
			
			this.mType = type;
			
			// The first argument arrives as a JSON string, so it is parsed into an object here.
			this.shareJSONObject = new JSONObject(args.getString(0));
			
			this.mWholeSaleOptionsArray =args.getJSONArray(1);
			
			this.mTradeInOptionsArray =args.getJSONArray(2);
			
			this.mRetailOptionsArray =args.getJSONArray(3);
			
			this.mShareOptionsArray =args.getJSONArray(4);
			
			this.carfaxuser = args.getString(5);
			
			this.carfaxpwd = args.getString(6);
			
			this.autocheckuser = args.getString(7);
			
			this.mCallbackContext=callbackContext;
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	 
	 }
	 
	 @Override
	 public String execute(){
		
		mSpecificationTask.execute(new String[0]);
		
		 return null;
	 }
	
	 /**
		 * Opens the share chooser with the collected values and attachments.
		 * 
		 * @param year
		 * @param make
		 * @param model
		 * @return the subject of the message
		 */
		private String getQlistShareMessage(String year, String make,
				String model,File specFile,File carfaxFile,File autoCheckFile) {
			
			StringBuffer sb=new StringBuffer();
			
			// The subject joins the trimmed parts with no separator, e.g. year " 2015 ", make
			// "Make", model "Model" gives "Values for  2015MakeModel".
			sb.append("Values for  ");
			sb.append(year.trim());
			sb.append(make.trim());
			sb.append(model.trim());
			// With no files, a single plain-text send is used. With only the spec file, it becomes
			// a single EXTRA_STREAM. Any report file switches to ACTION_SEND_MULTIPLE.
			if(carfaxFile==null&&autoCheckFile==null&&specFile==null)
			{
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
				emailIntent.putExtra(Intent.EXTRA_TEXT, mMessageBody.toString());
				emailIntent.setType("text/plain");
				((Activity) Utils.getAppContext()).startActivityForResult(emailIntent, 12220);
			}
			else if(carfaxFile==null&&autoCheckFile==null)
			{
				// specFile is non-null here because the first branch already took the case where
				// all three files are null.
				Uri uri = Uri.parse("file:///" + specFile.getAbsolutePath());
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
				emailIntent.putExtra(Intent.EXTRA_TEXT, mMessageBody.toString());
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				((Activity) Utils.getAppContext()).startActivityForResult(emailIntent, 12220);
			}
			else
			{
				// Attachments are added in the order spec, CARFAX, AutoCheck, skipping any that
				// are null.
				ArrayList<Uri> uris= new ArrayList<Uri>();
				if(specFile!=null)
				{
					Uri uri = Uri.parse("file:///" + specFile.getAbsolutePath());
					uris.add(uri);
				}
				if(carfaxFile!=null)
				{
					Uri uri = Uri.parse("file:///" + carfaxFile.getAbsolutePath());
					uris.add(uri);
				}
				
				if(autoCheckFile!=null)
				{
					Uri uri = Uri.parse("file:///" + autoCheckFile.getAbsolutePath());
					uris.add(uri);
				}
				
				Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
				emailIntent.putExtra(Intent.EXTRA_TEXT, mMessageBody.toString());
				emailIntent.setType("text/html");
				// The later setType call replaces the earlier one, so the intent's type is
				// text/plain.
				emailIntent.setType("text/plain");
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				((Activity) Utils.getAppContext()).startActivityForResult(emailIntent, 12220);
			}
			return sb.toString();
		}
	 
		/**
		 * Copies whatever the URL returns into fileName, overwriting it. Failures are only
		 * printed, so the caller cannot tell success from failure, and a partial file may remain.
		 */
		public static void saveFileFromUrlWithJavaIO(String fileName, String fileUrl) {
			BufferedInputStream in = null;
			FileOutputStream fout = null;
			try {
				in = new BufferedInputStream(new URL(fileUrl).openStream());
				fout = new FileOutputStream(fileName);

				final byte data[] = new byte[1024];
				int count;
				// read returns -1 at end of stream and may return fewer than 1024 bytes, so only
				// count bytes are written each time.
				while ((count = in.read(data, 0, 1024)) != -1) {
					fout.write(data, 0, count);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// fout is opened only after in, so a null in means fout was never opened either.
				if (in != null) {
					try {
						in.close();
						if (fout != null) {
							fout.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		/**
		 * Returns only the first line of the response body, or null if connecting or reading
		 * throws; the 5000 ms limit applies to connecting, not reading.
		 */
		private String getCarfaxResponse(String urll){
			URLConnection connection=null;
			String response=null;
			try {
				URL url = new URL(urll);
				connection = url.openConnection();
				connection.setConnectTimeout(5000);
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				response = reader.readLine();
			} catch (IOException e) {
			}
			return response;
		}
		
		/**
		 * Same behaviour as getCarfaxResponse: the first line of the body, or null on an
		 * IOException.
		 */
		private String getAutoCheckResponse(String url){
			URLConnection connection=null;
			String response=null;
			try {
				URL urlstr = new URL(url);
				connection = urlstr.openConnection();
				connection.setConnectTimeout(5000);
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				response = reader.readLine();
				} catch (IOException e) {
			}
			return response;
		}
		
		/**
		 * Copies the optional keys into fields; absent keys leave the fields as they were.
		 */
		private void setVehicleDetails() {
			try {

				if (this.shareJSONObject.has("specFileName")) {
					specFileName = this.shareJSONObject.getString("specFileName");
				}

				if (this.shareJSONObject.has("year")) {
					year = this.shareJSONObject.getString("year");
				}

				if (this.shareJSONObject.has("model")) {
					model = this.shareJSONObject.getString("model");
				}

				if (this.shareJSONObject.has("make")) {
					make = this.shareJSONObject.getString("make");
				}

			} catch (Exception e) {
				e.printStackTrace();
				// This failure entry is overwritten if doInBackground later reaches its own
				// success or failure puts.
				try {
					mResponseObject.put("success", "false");
					mResponseObject.put("message","Unable to send the values for this vehicle");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		/**
		 * Builds the share message and its attachments in the background.
		 */
		class SpecificationTask extends AsyncTask<String,String,String>{
			
			 @Override
			 protected void onPreExecute() {
				super.onPreExecute();
				
				 // The dialog is not cancelable, so it blocks the screen until onPostExecute
				 // dismisses it.
				 mProgressDialog = new ProgressDialog(Utils.getAppContext());
				 mProgressDialog.setMessage("Getting the specifications for the selected vehicle." +
				 								"Please wait.");
				 mProgressDialog.setIndeterminate(false);
				 mProgressDialog.setCancelable(false);
				 mProgressDialog.show();
			}
			 
			@Override
			protected String doInBackground(String... arg0) {
				
		 		// This must run first because the Specs branch uses specFileName and the share
		 		// step uses year, make and model.
		 		setVehicleDetails();
		 		
		 		// Attachments go into a "pdf" folder under the external storage root; the CARFAX
		 		// branch also uses an "html" folder there.
		 		String rootPath = Environment.getExternalStorageDirectory().toString();
		 		File folder = new File(rootPath, "pdf");
		 		if(!folder.exists())
		 			folder.mkdir();
		 		
				try {
					
					// A missing vehiclevin throws here before any section is built, so nothing is
					// shared and the response reports failure.
					mMessageBody.append(" VIN:"+ shareJSONObject.getString("vehiclevin") + "\n");
					File specFile = null;
					File carfaxFile = null;
					File autoCheckFile = null;
					JSONObject jsonObjres;
					
					// Sections are appended in the order of the share options; a repeated name
					// appends its section again and repeats any download.
					for (int i = 0; i < mShareOptionsArray.length(); i++) {
						if (mShareOptionsArray.getString(i).equalsIgnoreCase("Wholesale Values")) {
							mMessageBody.append("WholeSale Values:" + "\n");
							mMessageBody.append(" XClean:"+ mWholeSaleOptionsArray.getString(0) + "\n");
							mMessageBody.append(" Clean:"+ mWholeSaleOptionsArray.getString(1) + "\n");
							mMessageBody.append(" Average:"+ mWholeSaleOptionsArray.getString(2) + "\n");
							mMessageBody.append(" Rough:"+ mWholeSaleOptionsArray.getString(3) + "\n");
							// History-adjusted lines need more than four entries and a VIN of at
							// least 17 characters. For example, 8 entries with a 17-character VIN
							// print all eight lines, while 5 to 7 entries make getString throw and
							// the task fail.
							if (mWholeSaleOptionsArray.length() > 4 && shareJSONObject.getString("vehiclevin").length() >= 17) {
								mMessageBody.append(" History Adjusted XClean:"+ mWholeSaleOptionsArray.getString(4) + "\n");
								mMessageBody.append(" History Adjusted Clean:"+ mWholeSaleOptionsArray.getString(5) + "\n");
								mMessageBody.append(" History Adjusted Average:"+ mWholeSaleOptionsArray.getString(6) + "\n");
								mMessageBody.append(" History Adjusted Rough:"+ mWholeSaleOptionsArray.getString(7) + "\n");
							}
						} else if (mShareOptionsArray.getString(i).equalsIgnoreCase("Trade-In Values")) {
							mMessageBody.append("Trade-In Values:" + "\n");
							mMessageBody.append(" Clean:"+ mTradeInOptionsArray.getString(0) + "\n");
							mMessageBody.append(" Average:"+ mTradeInOptionsArray.getString(1) + "\n");
							mMessageBody.append(" Rough:"+ mTradeInOptionsArray.getString(2) + "\n");
							// The threshold is the same as for wholesale, although only indices 3
							// to 5 are read, so an array of exactly 4 entries prints no history
							// lines.
							if (mTradeInOptionsArray.length() > 4 && shareJSONObject.getString("vehiclevin").length() >= 17) {
								mMessageBody.append(" History Adjusted Clean:"+ mTradeInOptionsArray.getString(3) + "\n");
								mMessageBody.append(" History Adjusted Average:"+ mTradeInOptionsArray.getString(4) + "\n");
								mMessageBody.append(" History Adjusted Rough:"+ mTradeInOptionsArray.getString(5));
							}
						} else if (mShareOptionsArray.getString(i).equalsIgnoreCase("Retail Values")) {
							mMessageBody.append("Retail Values:" + "\n");
							mMessageBody.append(" XClean:"+ mRetailOptionsArray.getString(0) + "\n");
							mMessageBody.append(" Clean:"+ mRetailOptionsArray.getString(1) + "\n");
							mMessageBody.append(" Average:"+ mRetailOptionsArray.getString(2) + "\n");
							mMessageBody.append(" Rough:"+ mRetailOptionsArray.getString(3) + "\n");
							if (mRetailOptionsArray.length() > 4 && shareJSONObject.getString("vehiclevin").length() >= 17) {
								mMessageBody.append(" History Adjusted XClean:"+ mRetailOptionsArray.getString(4) + "\n");
								mMessageBody.append(" History Adjusted Clean:"+ mRetailOptionsArray.getString(5) + "\n");
								mMessageBody.append(" History Adjusted Average:"+ mRetailOptionsArray.getString(6) + "\n");
								mMessageBody.append("History Adjusted  Rough:"+ mRetailOptionsArray.getString(7) + "\n");
							}
						} else if (mShareOptionsArray.getString(i).equalsIgnoreCase("Specs")) {
							specFileName = Uri.encode(specFileName);
							boolean httpStatus = true;
							try {
								// setFollowRedirects is static, so it changes redirect handling
								// for every HttpURLConnection created afterwards in the process.
								HttpURLConnection.setFollowRedirects(false);
								HttpURLConnection con = (HttpURLConnection) new URL(Constants.serverUrl("http://www.specsfiles.example/pda/vehiclespecs/") + specFileName + ".pdf").openConnection();
								con.setRequestMethod("HEAD");
								// a 500 answer means no specifications file exists
								if (con.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
									httpStatus = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (httpStatus) {
								// An existing file with this name is reused, and the download
								// overwrites its contents.
								specFile = new File(folder, specFileName + ".pdf");
								if (!specFile.exists()) {
									try {
										specFile.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								saveFileFromUrlWithJavaIO(specFile.getAbsolutePath(), Constants.serverUrl("http://www.specsfiles.example/pda/vehiclespecs/") + specFileName + ".pdf");
							} else {
									mMessageBody.append("\n \n \n Note: Specifications file do not exist for this vehicle.");
							}

						} else if (mShareOptionsArray.getString(i).equalsIgnoreCase("CARFAX Report")) {
							File mediaStorageDirHTML = new File(rootPath, "html"); // creating html folder on the device.
							mediaStorageDirHTML.mkdir();
							// carfaxFile is assigned before the request, so it is attached even
							// when return_code is non-zero and nothing was written to it.
							carfaxFile = new File(mediaStorageDirHTML, "CARFAX_"   + shareJSONObject.getString("vehiclevin") + ".html"); //creating html file on device.
							if (!carfaxFile.exists()) {
								try {
									carfaxFile.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							String urll = Constants.serverUrl("https://mobilev2.vehicledata.example/carfax?username=")+ Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.USERID, ""))+"&password=" + Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.PASSWORD, ""
									))
									+"&deviceid="	+ Uri.encode(MyUserCarPreferences.readString(Utils.getAppContext(), MyUserCarPreferences.Key.DEVICEID, ""))+"&product_runtime=S&vin="  + Uri.encode(shareJSONObject.getString("vehiclevin"))
									+"&carfax_user="	+ Uri.encode(carfaxuser)+"&carfax_password="+Uri.encode(carfaxpwd);
							// Uri.encode already turns spaces into %20, so this replacement only
							// affects spaces in the base URL from Constants.serverUrl.
							String urls=urll.replaceAll(" ","%20");
							String response=getCarfaxResponse(urls);
							jsonObjres=new JSONObject(response);
							// The report is written only when return_code is 0, replacing any
							// earlier file contents as UTF-8 text.
							if(jsonObjres.getInt("return_code")==0){
								JSONObject jobj = jsonObjres.getJSONObject("carfax_report");
								BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(carfaxFile), "UTF-8"));
								bw.write(jobj.getString("full_report"));
								bw.close();
							}

						} else if(mShareOptionsArray.getString(i).equalsIgnoreCase("AutoCheck Report")){
							String urllstr=Constants.serverUrl("https://mobilev2.vehicledata.example/autocheck?username=")	+ Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID, ""))+"&password=" + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD, ""
									))
									+"&deviceid="	+ Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID, ""))+"&product_runtime=S&vin="  + Uri.encode(shareJSONObject.getString("vehiclevin"))
									+"&autocheck_user="	+ Uri.encode(autocheckuser)+"&autocheck_password=foo";
							String autourl=urllstr.replaceAll(" ","%20");
							String response=getAutoCheckResponse(autourl);
							jsonObjres=new JSONObject(response);
							// Unlike CARFAX, autoCheckFile stays null unless return_code is 0, so
							// a failed lookup adds no AutoCheck attachment.
							if(jsonObjres.getInt("return_code")==0){
								File mediaStorageDirHTML = new File(rootPath, "html"); // creating html folder on the device.
								mediaStorageDirHTML.mkdir();
								autoCheckFile = new File(folder, "AutoCheck_"+shareJSONObject.getString("vehiclevin")+".html");
								if (!autoCheckFile.exists()) {
									try {
										autoCheckFile.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(autoCheckFile), "UTF-8"));
								JSONObject jobj = jsonObjres.getJSONObject("autocheck_report");
								bw.write(jobj.getString("full_report"));
								bw.close();
							} 
						}
					}
					// The footer is added after every section, so it always ends the message body.
					mMessageBody.append("\n\n\n\nSent from Vehicle Values Mobile");
					getQlistShareMessage(year,make,model,specFile, carfaxFile, autoCheckFile);
					// Success is recorded once the send intent has been started; what the user
					// does in that screen is not reflected.
					mResponseObject.put("success", "true");
					mResponseObject.put("message","");

				} catch (JSONException e) {
					e.printStackTrace();
					try {
						mResponseObject.put("success", "false");
						mResponseObject.put("message","Unable to send the values for this vehicle");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}catch(Exception e){
					e.printStackTrace();
					try {
						mResponseObject.put("success", "false");
						mResponseObject.put("message","Unable to send the values for this vehicle");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

				return null;
			}


			@Override
			protected void onPostExecute(String result) {

				mProgressDialog.dismiss();

				// The callback always uses success(), so the JavaScript side must read the
				// "success" key to tell the outcomes apart.
				mCallbackContext.success(mResponseObject);
			
			}

}
}
