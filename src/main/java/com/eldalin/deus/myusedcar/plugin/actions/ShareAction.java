/*
 * Checks whether a vehicle's specifications PDF exists on a server and, if so, stores email fields
 * in shared preferences and starts SpecsMail. The constructor parses the first array element as a
 * JSON object string. execute starts a SpecificationTask created when the object is built, and an
 * AsyncTask can run only once, so each ShareAction supports one execute. The task shows a dialog,
 * reads the fields and sends a HEAD request off the UI thread, then dismisses the dialog and
 * reports through the callback.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.pririlin.SpecsMail;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class ShareAction extends Action {

	private CallbackContext mCallbackContext;
	String specFileName ;
	JSONArray qListArr;
	int qlistID;
	private JSONObject shareJSONObject;
	private ProgressDialog mProgressDialog;	
	ActionType mType;

	private SpecificationTask mSpecificationTask = new SpecificationTask();

	public ShareAction(ActionType mType, JSONArray jsonArray, CallbackContext mCallbackContext) {
		super(mType);
		try {
			this.mType = mType;
			// If parsing fails, shareJSONObject stays null and the callback context is never
			// assigned, because that assignment comes after the parse.
			shareJSONObject = new JSONObject(jsonArray.getString(0));			
			this.mCallbackContext = mCallbackContext;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public String execute() {
		mSpecificationTask.execute();
		return null;
	}

	class SpecificationTask extends AsyncTask<String, String, String> {
		/**
		 * Set to false only when the HEAD request returns 500. Any other code, or an exception,
		 * leaves it true.
		 */
		private boolean pdfExists = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			mProgressDialog.setMessage("Getting the specifications for the selected vehicle.Please wait.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String year = null, model = null, make = null;
			try {
				// Missing keys leave year, make or model null. specFileName keeps whatever value
				// it had before.
				if (shareJSONObject.has("specFileName")) {
					specFileName = shareJSONObject.getString("specFileName");
				}
				if (shareJSONObject.has("year")) {
					year = shareJSONObject.getString("year");
				}
				if (shareJSONObject.has("model")) {
					model = shareJSONObject.getString("model");
				}
				if (shareJSONObject.has("make")) {
					make = shareJSONObject.getString("make");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(Utils.getAppContext(), "There is no data to send mail.", Toast.LENGTH_LONG).show();
			}
			String strToSave = Environment.getExternalStorageDirectory().toString();
			File folder = new File(strToSave, "pdf");
			folder.mkdir();

			String strFullPath = specFileName + ".pdf";
			File pdfFile = new File(folder, strFullPath);
			// isInsideFolder stops names that resolve outside the pdf folder. For example, a
			// specFileName of "../x" resolves to x.pdf beside the folder, so no file is created.
			if (isInsideFolder(folder, pdfFile) && !pdfFile.exists()) {
				try {
					pdfFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Percent-encoding happens after the local file is created. The local name keeps the
			// raw characters, while the URL and the "pdfFileName" preference use the encoded form,
			// such as "%20" for a space.
			specFileName = Uri.encode(specFileName);
			try {
				final URL url = new URL(Constants.serverUrl("http://www.vehicle-specs.example/pda/vehiclespecs/") + specFileName + ".pdf");
				// setFollowRedirects is static and affects all later HttpURLConnection instances
				// in the process. Here it means a redirect is seen as its own 3xx code, which
				// keeps pdfExists true.
				HttpURLConnection.setFollowRedirects(false);
				// A HEAD request is enough to find out whether the file exists
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("HEAD");
				int responseCode = con.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					pdfExists = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (pdfExists) {
				// Runs on the background thread. The five preferences are committed before
				// SpecsMail is started.
				getQlistShareMessage(year, make, model, Constants.serverUrl("http://www.vehicle-specs.example/pda/vehiclespecs/") + specFileName + ".pdf");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String string) {
			// onPostExecute runs on the UI thread. Even a missing file is reported through
			// success, with success "false" and a message added to the original object.
			mProgressDialog.dismiss();
			if (!pdfExists) {
				try {
					shareJSONObject.put("success", "false");
					shareJSONObject.put("message", "Specifications file not found for this vehicle.");
					mCallbackContext.success(shareJSONObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else
				mCallbackContext.success();
		}
	}

	/**
	 * The trailing separator stops a sibling folder from matching by prefix, so
	 * "/sdcard/pdfx/a.pdf" does not count as inside "/sdcard/pdf". Any IOException counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private void getQlistShareMessage(String year, String make, String model, String fullPath) {
		StringBuffer stringBuffer = new StringBuffer();
		// Year, make and model are trimmed and joined with no spaces between them. For example,
		// "2015", "Make" and "Model" give "Specifications for  2015MakeModel". A null value throws
		// NullPointerException.
		stringBuffer.append("Specifications for  ").append(year.trim()).append(make.trim()).append(model.trim());
		Log.v("Check", "ShareAction");
		putPreferenceStringValue(Utils.getAppContext(), "alternativeWebWorksHeader", "Specifications");
		putPreferenceStringValue(Utils.getAppContext(), "emailURL", fullPath);
		putPreferenceStringValue(Utils.getAppContext(), "subjectEmail", stringBuffer.toString());
		putPreferenceStringValue(Utils.getAppContext(), "pdfFileName", specFileName);
		putPreferenceStringValue(Utils.getAppContext(), "messageBody", "\n\n\n\nSent from Black Book Digital");
		Intent intent = new Intent(Utils.getAppContext(), SpecsMail.class);
		Utils.getAppContext().startActivity(intent);

	}

	/**
	 * make a method to store the values inside the shared preference object
	 * with key and value
	 */
	public static void putPreferenceStringValue(Context context, String key, String StringValue) {
		// All values go to the private "myPrefs" file. commit writes synchronously, and its
		// boolean result is not checked.
		SharedPreferences sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, StringValue);
		editor.commit();
	}

	/**
	 * Copies the URL's content to fileName in 1024-byte chunks. Errors are only printed, so the
	 * caller gets no signal that the copy failed.
	 */
	public static void saveFileFromUrlWithJavaIO(String fileName, String fileUrl) {
		FileOutputStream fos = null;
		BufferedInputStream in = null;
		try {
			URL obj = new URL(fileUrl);
			in = new BufferedInputStream(obj.openStream());
			fos = new FileOutputStream(fileName);
			byte data[] = new byte[1024];
			int count;
			while ((count = in.read(data, 0, 1024)) != -1) {
				fos.write(data, 0, count);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
					if (fos != null) {
						fos.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
