/*
 * Logs a user in against a server, then downloads a zip of supporting files and unpacks it into
 * the app's internal files directory. execute stores the user id and password from the plugin
 * arguments in preferences and calls authenticateUser. authenticateUser sends them with device
 * details as one GET request and parses the one-line JSON reply. On a zero return code the logon
 * fields are saved and the DownloadFile task downloads the named file, extracts it and sends the
 * result through the Cordova callback. A failed logon is answered through the callback at once.
 * Every step writes into the one shared mLoginResponseMap.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Action {

	/**
	 * Receives the final result: at once when logon fails, or from DownloadFile.onPostExecute
	 * after the download step.
	 */
	private CallbackContext mCallbackContext;
	/**
	 * Shared result object; every step writes its success and message keys here, so a later put
	 * replaces an earlier value for the same key.
	 */
	private JSONObject mLoginResponseMap = new JSONObject();
	private JSONArray jsonArray = null;
	private ProgressDialog mProgressDialog;
	/**
	 * Created with the Login object; an AsyncTask instance can be executed only once, so each
	 * Login runs at most one download.
	 */
	private DownloadFile mDownloadFile = new DownloadFile();

	/**
	 * data is read by execute as [user id, password].
	 */
	public Login(ActionType actionName, JSONArray data, CallbackContext mCallbackContext) {
		super(actionName);
		this.jsonArray = data;
		this.mCallbackContext = mCallbackContext;
	}

	/**
	 * Returns the map as it stands when authenticateUser returns: "{}" when data is null, the
	 * parse error when an argument is missing, or the logon result; on success the download still
	 * runs afterwards and its outcome reaches only the callback.
	 */
	@Override
	public String execute() {
		if (jsonArray != null) {
			try {
				// Credentials go to preferences first because authenticateUser reads them back
				// from there rather than from the arguments.
				MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID, jsonArray.getString(0));
				MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD, jsonArray.getString(1));
				authenticateUser();

			} catch (JSONException e) {
				try {
					mLoginResponseMap.put("success", "false");
					mLoginResponseMap.put("message", "Problem with parsing parameters.");	
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return mLoginResponseMap.toString();
	}

	private void authenticateUser() {
		try {
			// Only the password passes through URLEncoder, which turns a space into "+" (for
			// example "a b" becomes "a+b"); the other values are appended raw, and only the user
			// id is trimmed.
			String url = Constants.serverUrl("https://login.example/logon?username=") + MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID,"").trim() 
					+ "&Password=" + URLEncoder.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD,""),"UTF-8") 
					+ "&deviceid=" + MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID,"") 
					+ "&product_runtime=S" + "&app_version=" + Utils.getAppversion(Utils.getAppContext()) + "&device_model="
					+ android.os.Build.MODEL + "&os_version=" + android.os.Build.VERSION.RELEASE + "&screen_width="
					+ Utils.getScreenWidth() + "&screen_height=" + Utils.getScreenHeight() + "&carrier_name="
					+ Utils.getOperatorName(Utils.getAppContext()) + "&pixels_per_inch=" + Utils.getDeviceDisplayDensity()
					+ "&api_level="	+ android.os.Build.VERSION.SDK_INT;

			// Spaces left in the raw values, such as a device model "Pixel 7", become "%20"
			// ("Pixel%207"); the encoded password has none left to change.
			url = url.replaceAll(" ", "%20");

			// A null reply from a failed request, or a line that is not JSON, makes the parse
			// below throw, landing in one of the catch blocks that report a failed logon.
			String logedInUserInfo = getLoginJsonFromServer(url);
			JSONObject jsonObject = new JSONObject(logedInUserInfo);
			// Zero means success; any other code sends return_message to the callback immediately
			// and skips the download.
			if (jsonObject.getInt("return_code") == 0) {
				JSONObject logInfoJsonMap = jsonObject.getJSONObject("logon_result");
				String sbFileName = logInfoJsonMap.getString("download_filename");
				// Failures inside updateUserDetails are only logged there, so missing logon fields
				// do not stop the download.
				updateUserDetails(logInfoJsonMap);
				// DownloadFile and fileExtractor read the file name back from this key, so it must
				// be written before the task starts.
				MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.FILENAME, sbFileName);
				// AsyncTask.execute must be called on the UI thread; the callback for this success
				// path is sent later from onPostExecute, after these puts.
				mDownloadFile.execute();
				mLoginResponseMap.put("success", "true");
				mLoginResponseMap.put("message",jsonObject.getString("return_message"));
				// Plugins, update time and agreement ids come back from preferences as
				// updateUserDetails stored them; deviceid is whatever was stored before this call.
				mLoginResponseMap.put("deviceid",MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID,""));
				mLoginResponseMap.put("plugins",MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PLUGINS,""));
				mLoginResponseMap.put("runlist_updatetime",MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.RUNLISTUPDATETIMER,""));
				mLoginResponseMap.put("runlist_updatetime", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.RUNLISTUPDATETIMER,""));
				mLoginResponseMap.put("agreements_required", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.AGREEMENTIDS,""));				
			} else {
				mLoginResponseMap.put("success", "false");
				mLoginResponseMap.put("message",jsonObject.getString("return_message"));
				mCallbackContext.success(mLoginResponseMap);
			}

		} catch (JSONException e) {
			// Both handlers send the same message, so the callback cannot tell a bad reply from a
			// network or other error.
			e.printStackTrace();	
			try {
				mLoginResponseMap.put("success", "false");
				mLoginResponseMap.put("message", "Login Failed.Unknown response received");
				mCallbackContext.success(mLoginResponseMap);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
			try {
				mLoginResponseMap.put("success", "false");
				mLoginResponseMap.put("message", "Login Failed.Unknown response received");
				mCallbackContext.success(mLoginResponseMap);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Reads the first line of the login response from the given server URL.
	 * 
	 * @return the response line, or null if the request failed
	 */
	public String getLoginJsonFromServer(String serverURL) {
		// The IOException path writes a failure into the shared map but returns null, leaving
		// authenticateUser to detect the failure when parsing.
		String loginResponse = null;
		try {
			URL url = new URL(serverURL);
			// Permits every operation on the current thread so StrictMode does not reject the
			// blocking network I/O that follows.
			StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(threadPolicy);
			URLConnection urlConnection = url.openConnection();
			// 5000 ms limits, both for connecting and for each read.
			urlConnection.setConnectTimeout(5 * 1000);
			urlConnection.setReadTimeout(5 * 1000);
			InputStream inputStream = urlConnection.getInputStream();
			BufferedReader loginReader = new BufferedReader(new InputStreamReader(inputStream));
			// Only the first line is returned, so the server's JSON must fit on one line.
			loginResponse = loginReader.readLine();
		} catch (IOException ioException) {
			try {
				mLoginResponseMap.put("success", "false");
				mLoginResponseMap.put("message", "Login Failed.Unknown response received");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
		return loginResponse;
	}

	/**
	 * Returns true only when both the download and the extraction succeed; a connect or read
	 * failure also records a download-failed message in the map. The connect limit is 10000 ms.
	 */
	public boolean getFileFromServer(String webUrl) {
		URL url;
		boolean loginSuccess = false;
		try {
			url = new URL(webUrl);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(10 * 1000);
			boolean check = processFileDownload(urlConnection.getInputStream());
			if (check) {
				Logger.log("The file is Downloaded Successfully");
				boolean fileUnZip = fileExtractor();
				if (fileUnZip) {
					loginSuccess = true;
					Logger.log("The FileDownload and UnZipped requiest code is successs");
				} else {
					Logger.log("The FileDownload requiest code failed ");
				}
			}
		} catch (IOException e) {
			try {
				mLoginResponseMap.put("success", "false");
				mLoginResponseMap.put("message", "Login Succes.File Download Failed.");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return loginSuccess;
	}

	/**
	 * Writes the stream to filesDir/FILENAME, replacing any earlier content; returns false if the
	 * file cannot be opened or a read or write fails.
	 */
	private boolean processFileDownload(InputStream inputStream) {
		String directory = Utils.getAppContext().getFilesDir().getPath();
		File file = new File(directory, MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.FILENAME,""));
		// Create a data file inside internal memory to dump the file coming
		// from server inside it
		if (!file.exists()) {
			// A createNewFile failure is only logged; opening the FileOutputStream below then
			// decides whether the write can go ahead.
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 6 * 1024);
			FileOutputStream outputStream;
			try {
				outputStream = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}

			// The first pass writes zero bytes since len starts at 0; each later pass writes what
			// the previous read returned, up to 6144 bytes, and the loop stops when read reports
			// end of stream with -1.
			byte data[] = new byte[6 * 1024];
			int len = 0;
			while (len != -1) {
				outputStream.write(data, 0, len);
				len = bufferedInputStream.read(data, 0, data.length);
			}
			outputStream.close();
			return true;
		} catch (IOException e) {

			e.printStackTrace();
			try {
				mLoginResponseMap.put("success", "false");
				mLoginResponseMap.put("message", "Login Succes.File Download Failed.");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Unpacks each entry of the downloaded zip into filesDir, then deletes the zip; any
	 * IOException, including an entry rejected by resolveInsideDirectory, returns false and leaves
	 * the zip in place.
	 */
	private boolean fileExtractor() {
		try {
			File file = new File(Utils.getAppContext().getFilesDir(), MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.FILENAME,""));
			@SuppressWarnings("resource")
			ZipFile zipFile = new ZipFile(file);
			String entryName;
			ZipEntry entry;
			OutputStream out;
			InputStream in;
			zipFile.getName();
			zipFile.size();
			Enumeration<?> zipFileEntries = zipFile.entries();
			while (zipFileEntries.hasMoreElements()) {
				entry = (ZipEntry) zipFileEntries.nextElement();
				entryName = entry.getName();
				if (entry.isDirectory()) {
					File newFile = resolveInsideDirectory(Utils.getAppContext().getFilesDir(), entry.getName());
					// mkdir creates only the last level, so a nested folder needs its parent's
					// entry to come first.
					newFile.mkdir();
				} else {

					// Parent folders are not created here, so a file entry must follow its
					// directory entry, or FileOutputStream fails and extraction returns false.
					File targetFile = resolveInsideDirectory(Utils.getAppContext().getFilesDir(), entryName);
					in = zipFile.getInputStream(entry);
					out = new BufferedOutputStream(new FileOutputStream(targetFile), 8192);
					copyInputStream(in, out);
				}
			}
			zipFile.close();
			// Deleted only after every entry has been written.
			file.delete();
			return true;
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
		return false;
	}

	/**
	 * Compares canonical paths, so "." and ".." segments are resolved first. With base
	 * /data/app/files, "a/b.txt" gives /data/app/files/a/b.txt and passes, while "../x" gives
	 * /data/app/x and throws. The appended separator keeps a sibling such as /data/app/files2 from
	 * matching.
	 */
	private File resolveInsideDirectory(File baseDir, String name) throws IOException {
		File target = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry is outside the target directory: " + name);
		}
		return target;
	}

	/**
	 * Copies until read returns -1, then closes both streams, so callers must not use them
	 * afterwards.
	 */
	public void copyInputStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
		}

		in.close();
		out.close();
	}

	/**
	 * Stores the fields of the logon result in the preferences.
	 * 
	 * @param dataMap
	 */
	private void updateUserDetails(JSONObject dataMap) {
		// The first missing or wrongly typed key throws and is only logged, so fields stored
		// before it stay written and the rest, including agreement ids, are skipped.
		try {
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.COMPANY_NAME, dataMap.getString("company_name"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.FULLE_NAME, dataMap.getString("full_name"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.FIRST_NAME, dataMap.getString("first_name"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.LAST_NAME, dataMap.getString("last_name"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.EMAIL_ADDRESS, dataMap.getString("email_address"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.ZIP_CODE, dataMap.getString("zip_code"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PRODUCT_NAME, dataMap.getString("product_name"));
			MyUsedCarPreferences.writeInteger(Utils.getAppContext(), MyUsedCarPreferences.Key.PRODUCTVERSION, dataMap.getInt("product_version"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_EULA, dataMap.getString("show_eula"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.DOWNLOAD_FILENAME, dataMap.getString("download_filename"));
			MyUsedCarPreferences.writeInteger(Utils.getAppContext(), MyUsedCarPreferences.Key.DAYS_REMAINING, dataMap.getInt("days_remaining"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PUB_DATE, dataMap.getString("pub_date"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.FREQUENCY, dataMap.getString("frequency"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.MARKETEXPDATE, dataMap.getString("market_exp_date"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.CACPURCHASE, dataMap.getString("cac_purchase"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.CACFLAG, dataMap.getString("cac_flag"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PRODUCTID, dataMap.getString("product_id"));
			// Stored as the array's JSON text, which authenticateUser returns as plugins.
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PLUGINS, dataMap.getJSONArray("plugins").toString());
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, dataMap.getString("history_adjustment_flag"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.RUNLISTUPDATETIMER, dataMap.getString("runlist_update_minutes"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_VEHICLE_WARNING, dataMap.getString("show_vehicle_history_warning"));
			JSONArray agreementIds = dataMap.getJSONArray("agreements_required");
			Log.d("array",agreementIds.toString() + agreementIds.length());
			List<String> ids=new ArrayList<String>();
			for(int i=0;i<agreementIds.length();i++)
			{
				ids.add(agreementIds.getString(i));
			}
			// Joined with ">>>": ["A","B","C"] gives "A>>>B>>>C", one id gives "A", and an empty
			// array gives "".
			String agreementids="";
			if(ids.size()==1)
			{
				agreementids =(ids.get(0)).toString();
			}
			else if(ids.size()>1)
			{
				agreementids = StringUtils.join(ids,">>>"); 	
			}
			Log.d("agreementids",agreementids );
			MyUsedCarPreferences.writeString(Utils.getAppContext(),MyUsedCarPreferences.Key.AGREEMENTIDS,agreementids);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a blocking dialog on the UI thread and downloads and extracts on a worker thread. Back
	 * on the UI thread it dismisses the dialog and sends the shared map through the callback.
	 */
	class DownloadFile extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			mProgressDialog.setMessage("Downloading supporting files.Please wait.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			changeProgressMessage("Downloading Configuration File ");
			// The file name comes from FILENAME, written by authenticateUser just before this task
			// started; spaces become %20 as in the logon URL.
			String configFilePath = Constants.serverUrl("http://files.example/pda/downloads/") + MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.FILENAME,"");
			configFilePath = configFilePath.replaceAll(" ", "%20");
			try {
			
				// getFileFromServer runs before this put, so a failure message it wrote is then
				// replaced by "Login success"; only the success flag, "true" or "false", carries
				// the download outcome.
				mLoginResponseMap.put("success", String.valueOf(getFileFromServer(configFilePath)));
				mLoginResponseMap.put("message", "Login success");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// This is the callback for a successful logon; failed logons were answered in
			// authenticateUser.
			mProgressDialog.dismiss();
			mCallbackContext.success(mLoginResponseMap);
		}
	}
}
