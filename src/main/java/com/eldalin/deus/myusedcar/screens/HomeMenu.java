/*
 * Hosts a Cordova web view loaded from a bundled asset page and drives it from native code.
 * Lifecycle callbacks schedule delayed JavaScript calls that push the stored credentials, restart
 * page timers and, after a silent login, push agreement ids and update notices. Results from the
 * camera, video capture, VIN scan and share screens arrive in onActivityResult and start media
 * uploads or cleanup. Each upload POSTs Base64 text on a background thread, then reports through
 * the CallbackContext stored in IntentHelper and runs a QlistAction. The fields qlistid,
 * mediaType, mediafilepath and mProgressDialog are shared between the upload methods, and
 * onActivityResult sets internalReturn so the following onResume skips the silent login.
 */
package com.eldalin.deus.myusedcar.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.plugin.actions.ActionType;
import com.eldalin.deus.myusedcar.plugin.actions.QlistAction;
import com.eldalin.deus.myusedcar.plugin.actions.VINManualAction;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.IntentHelper;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the home menu; the web page does the rendering, and this class supplies
 * credentials, uploads and lifecycle hooks.
 */
public class HomeMenu extends BaseActivity {

	/**
	 * Dialog shared by uploadvideo and uploadFile; each call replaces it, and the upload thread
	 * dismisses whichever instance the field holds when the response arrives.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Quick-list id sent as the quicklistid query parameter; it is re-read from the QLIST_ID
	 * preference before each upload.
	 */
	private String qlistid;
	/**
	 * Path of the captured video, read from the FILE_PATH preference in onActivityResult before
	 * uploadvideo runs.
	 */
	private String mediafilepath;
	private Uri mediaUri;
	/**
	 * Set to "image.png" by the photo paths and sent as the mediatype parameter of photo uploads.
	 */
	private String mediaType;
	/**
	 * Set in onActivityResult and cleared by the next onResume. Android delivers onActivityResult
	 * before onResume, so a return from a launched screen skips exactly one silent login.
	 */
	private boolean internalReturn = false;

	/**
	 * Static copy of the web view so the static addCountForShareSpec can reach the page without an
	 * instance.
	 */
	private static CordovaWebView swebview;

	/** Called when the activity is first created. */
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty VmPolicy has no detect or penalty options, so setting it replaces any VM policy
		// in force with one that reports nothing.
		StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder()
				.build();
		StrictMode.setVmPolicy(policy);
		// Static helpers read this through Utils.getAppContext(). The ProgressDialogs below are
		// built from it, and a dialog needs an activity context, not the application context, to
		// show.
		Utils.appContext = this;
		DataAccessor dataAccessor = new DataAccessor();

		// Points the data layer at the app's private files directory before the page can ask for
		// data.
		dataAccessor.setFilePath(this.getFilesDir().getPath());

		// The page must be loaded before appView is copied and before any of the timed
		// sendJavascript calls in onResume fire.
		super.loadUrl("file:///android_asset/www6/index.html");
		swebview = super.appView;

	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Each Timer starts its own background thread, so the JavaScript calls scheduled here
			// run off the UI thread and are never cancelled if the activity pauses first.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {

					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(HomeMenu.this);

					// A different app hands over a VIN and mileage through default shared
					// preferences with this flag set to "YES". The check waits 4 seconds so the
					// page has time to define navigateFromTestHarness.
					if (settings.getString("isfromAnotherApp", "").equals(
							"YES")) {
						// The VIN and mileage are wrapped in single quotes with a leading space,
						// so the page receives values such as " 1ABC" and must trim them.
						appView.sendJavascript("navigateFromTestHarness(' "
								+ settings.getString("VIN", "") + "',' "
								+ settings.getString("Mileage", "") + "')");

						// Clearing the flag makes the hand-off run once. Without it, every later
						// resume would navigate to the same vehicle again.
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("isfromAnotherApp", "");
						editor.apply();
					}
				}
			}, 4000);
		} catch (Exception ee) {

		}

		// A pending photo upload is marked by IS_PHOTO_UPLOAD = "YES". The flag is reset straight
		// after the upload starts, and onPause resets it too, so a photo is sent at most once per
		// resume.
		String pic = MyUsedCarPreferences.readString(Utils.getAppContext(),
				Constants.IS_PHOTO_UPLOAD, "");

		if (pic.equals("YES")) {

			uploadFile();
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					Constants.IS_PHOTO_UPLOAD, "NO");

		}

		// The credential push and silent login run only when both a user id and a password are
		// stored; an empty string still counts as stored because only null is tested.
		if (MyUsedCarPreferences.readString(Utils.getAppContext(),
				MyUsedCarPreferences.Key.USERID, null) != null
				&& MyUsedCarPreferences.readString(Utils.getAppContext(),
						MyUsedCarPreferences.Key.PASSWORD, null) != null) {

			// After 2 seconds the device id, user id and password are pushed into the page.
			// JSONObject.quote escapes quotes and backslashes so the values cannot break the
			// JavaScript string.
			Timer credentialsTimer = new Timer();
			credentialsTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					appView.sendJavascript("setDeviceInfo('"
							+ MyUsedCarPreferences.readString(
									Utils.getAppContext(),
									MyUsedCarPreferences.Key.DEVICEID, "")
							+ "')");
					appView.sendJavascript("setusernamefromnative("
							+ JSONObject.quote(MyUsedCarPreferences.readString(
									Utils.getAppContext(),
									MyUsedCarPreferences.Key.USERID, ""))
							+ ")");
					appView.sendJavascript("setpasswordfromnative("
							+ JSONObject.quote(MyUsedCarPreferences.readString(
									Utils.getAppContext(),
									MyUsedCarPreferences.Key.PASSWORD, ""))
							+ ")");
				}
			}, 2000);
			// On a normal resume the login runs 4 seconds later, while the L01 count and the count
			// upload are sent at once. After a return from a launched screen only the flag is
			// cleared.
			if (!internalReturn) {
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// AsyncTask.execute must be called on the UI thread on older Android
						// versions, and here it runs on the Timer thread.
						new DoSilentLogin().execute(new URL[0]);
					}
				}, 4000);
				appView.sendJavascript("addCount('L01');");
				appView.sendJavascript("sendCountDataToServer();");
			} else {
				internalReturn = false;
			}
		}
		// Each resume restarts the page's run-list timer after 10 seconds, and onPause stops it.
		Timer runlistTimer = new Timer();
		runlistTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				appView.sendJavascript("restartrunlistTimer()");
			}
		}, 10000);

		// The page's valuations are reset 2 seconds after every resume, including returns from the
		// camera or scanner.
		Timer resetTimer = new Timer();
		resetTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				appView.sendJavascript("resetvaluations()");

			}
		}, 2000);

	}

	@Override
	protected void onPause() {
		// Stops the run-list timer before the activity leaves the foreground, matching the restart
		// scheduled in onResume.
		appView.sendJavascript("stoprunlisttimer()");
		// Clears any pending photo-upload flag so it cannot trigger an upload on a later resume.
		MyUsedCarPreferences.writeString(Utils.getAppContext(),
				Constants.IS_PHOTO_UPLOAD, "NO");

		super.onPause();

	}

	/**
	 * Static so non-activity code can call it. The call goes through the static web view after a
	 * 1-second delay, so swebview must already be set by onCreate.
	 */
	public static void addCountForShareSpec() {

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				swebview.sendJavascript("addcountforsharespec()");

			}
		}, 1000);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Set before the switch so every result, including unknown request codes, suppresses the
		// next silent login.
		internalReturn = true;
		switch (requestCode) {
		// The video upload starts whatever resultCode is; a cancelled capture leaves an empty or
		// missing file, and uploadvideo then does nothing because the length is 0.
		case Utils.VIDEO_CAPTURED:

			// The capture screen stores the file path and quick-list id in preferences, so they
			// are read back here instead of from the result Intent.
			mediafilepath = MyUsedCarPreferences.readString(
					Utils.getAppContext(), Constants.FILE_PATH, "");
			qlistid = MyUsedCarPreferences.readString(Utils.getAppContext(),
					Constants.QLIST_ID, "");
			uploadvideo();

			break;

		// Photos upload only on RESULT_OK; the encoded image is read from preferences inside
		// uploadFile.
		case Utils.CAMERA_PIC_REQUEST:
			if (resultCode == RESULT_OK) {
				mediafilepath = MyUsedCarPreferences.readString(
						Utils.getAppContext(), Constants.FILE_PATH, "");
				qlistid = MyUsedCarPreferences.readString(Utils.getAppContext(),
						Constants.QLIST_ID, "");
				mediaType = "image.png";
				
				uploadFile();
			}
			break;
			
		// The scanner's VIN comes back in the "VehicleVin" extra and is handed to a
		// VINManualAction together with the CallbackContext saved under CLLBACK_CONTEXT when the
		// scan began.
		case Utils.VIN_SCAN_REQUEST:

			CallbackContext callbackContext = (CallbackContext) IntentHelper
					.getObjectForKey(Constants.CLLBACK_CONTEXT);

			
			// A cancelled scan can return a null Intent, so no action runs and the callback gets
			// no reply.
			if (result != null) {

				String vin = result.getStringExtra("VehicleVin");
				VINManualAction vinManualAction = new VINManualAction(
						ActionType.VINACTION, vin, "SV", callbackContext);
				vinManualAction.execute();
			}

			break;

		case 12220:

			// Tells the page to go back to its share screen after the launched screen returns.
			appView.sendJavascript("returntosharepage()");
			break;

		// After sharing, deletes the files in the saved_images and html folders on external
		// storage. Only the top-level files of each folder are removed.
		case 12222:

			Log.e("delete", "aftersending");

			File storage = Environment.getExternalStorageDirectory();
			File imagesDir = new File(storage, "saved_images");
			File htmlDir = new File(storage, "html");

			// If saved_images is missing, the break also skips the html cleanup.
			if (!imagesDir.isDirectory()) {
				break;
			}
			File[] images = imagesDir.listFiles();
			for (File file : images) {
				file.delete();
			}

			if (!htmlDir.isDirectory()) {
				break;
			}
			File[] htmlFiles = htmlDir.listFiles();
			for (File file : htmlFiles) {
				file.delete();
			}

			break;

		}

	}

	/**
	 * Reads the whole video into memory, and if it is non-empty and under 16 MB, Base64-encodes it
	 * and POSTs it on a new thread. The string it returns is a constant and does not report the
	 * outcome.
	 */
	private String uploadvideo() {

		try {
			File f = new File(mediafilepath);
			// The buffer is sized from the file length, so a missing file gives a zero-length
			// array and later fails the f.length() > 0 check.
			byte[] videobyt = new byte[(int) f.length()];
			try {
				// convert file into array of bytes
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(f));
				// One read call fills the buffer, relying on the stream to supply the whole file
				// at once.
				bis.read(videobyt, 0, videobyt.length);
				bis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Bytes are converted to megabytes. For example 10,485,760 bytes / 1,048,576 = 10.0,
			// which is under 16 and is uploaded; 20,971,520 bytes gives 20.0 and falls to the
			// warning branch.
			double fsize = f.length();
			double videofilesize = (fsize / (1024 * 1024));
			if (((videofilesize < 16)) && (f.length() > 0)) {
				mProgressDialog = new ProgressDialog(Utils.getAppContext());
				mProgressDialog.setMessage("Contacting Server. Please wait.");
				mProgressDialog.show();

				String photoss = null;
				try {
					// Requests a collection before the Base64 copy, which is about a third larger
					// than the raw bytes and can need a lot of heap for a video near the limit.
					System.gc();

					// Base64.DEFAULT inserts a line break every 76 characters, so the POST body is
					// multi-line text.
					photoss = Base64.encodeToString(videobyt, Base64.DEFAULT);

				} catch (Exception e) {
					e.printStackTrace();

				} catch (OutOfMemoryError e) {
					Log.e("EWN", "Out of memory error catched");
				}
				// Copied into a final local so the upload thread below can capture it; it stays
				// null if encoding ran out of memory.
				final String photos = photoss;

				new Thread(new Runnable() {
					public void run() {

						try {
							String url;

							HttpClient httpClient = new DefaultHttpClient();
							BasicHttpParams httpParameters = new BasicHttpParams();
							// Only the connect timeout (90 seconds) is set; the socket read
							// timeout keeps the library default.
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, 90000);

							// The user id is trimmed but not URL-encoded, while the password and
							// device id are URL-encoded as UTF-8; the media type and extension are
							// fixed to video and mp4.
							url = Constants.serverUrl("https://api.example/usermedia?")
									+ "username="
									+ MyUsedCarPreferences
											.readString(
													Utils.getAppContext(),
													MyUsedCarPreferences.Key.USERID,
													"").trim()
									+ "&password="
									+ URLEncoder.encode(
											MyUsedCarPreferences.readString(
													Utils.getAppContext(),
													MyUsedCarPreferences.Key.PASSWORD,
													""), "UTF-8")
									+ "&product_runtime=S&deviceid="
									+ URLEncoder.encode(
											MyUsedCarPreferences.readString(
													Utils.getAppContext(),
													MyUsedCarPreferences.Key.DEVICEID,
													""), "UTF-8") + "&quicklistid="
									+ qlistid + "&mediatype="
									+ "video" + "&" +

									"" + "fileextension=" + "mp4";
							HttpPost httpPost = new HttpPost(url);
							// The Base64 text is sent as the raw request body, not as a multipart
							// form.
							StringEntity bodypart = new StringEntity(photos);
							httpPost.setEntity(bodypart);
							httpPost.setParams(httpParameters);
							HttpResponse response = httpClient
									.execute(httpPost);

							StatusLine statusLine = response.getStatusLine();
							int statusCode = statusLine.getStatusCode();
							// Only status 200 counts as success; any other status is thrown as an
							// IOException so that it reaches the same error path as network
							// failures.
							if (statusCode == 200) {
								HttpEntity entity = response.getEntity();

								if (entity != null) {

									// The bbdigital folder on external storage is deleted on both
									// success and failure, so captured media does not linger after
									// an attempt.
									DeleteRecursive(new File(Environment
											.getExternalStorageDirectory()+"/bbdigital"));

									// Dialogs and the Cordova callback must be touched on the UI
									// thread, so the result is posted back from the upload thread.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try {
												mProgressDialog.dismiss();
												CallbackContext callbackContext = (CallbackContext) IntentHelper
														.getObjectForKey(Constants.CLLBACK_CONTEXT);
												JSONObject reply = new JSONObject();
												// The page receives
												// {"success":"true","attachmentcount":"1"}, with
												// both values as strings, and then a QlistAction
												// runs with the same callback context.
												reply.put("success", "true");
												reply.put("attachmentcount",
														"1");
												callbackContext
														.success(reply);
												QlistAction qlistAction = new QlistAction(
														ActionType.QLISTACTION,
														"", callbackContext);
												qlistAction.execute();
											} catch (Exception e) {

											}
										}
									});

								}
							} else {
								// Turns a non-200 status into an exception whose message is the
								// status line, for example "HTTP/1.1 500 Internal Server Error".
								throw new IOException(statusLine.toString());
							}
						} catch (Exception e) {

							// On any failure the dialog is dismissed, the media folder is removed,
							// an error dialog is shown and the page callback gets an error if one
							// is stored.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									mProgressDialog.dismiss();
									DeleteRecursive(new File(Environment
											.getExternalStorageDirectory()+"/bbdigital"));
									AlertDialog alertDialog = new AlertDialog.Builder(
											HomeMenu.this).create();
									alertDialog.setTitle("Error");
									alertDialog
											.setMessage("Error while uploading file");
									alertDialog.setButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											});

									alertDialog.show();
									CallbackContext callbackContext = (CallbackContext) IntentHelper
											.getObjectForKey(Constants.CLLBACK_CONTEXT);
									if (callbackContext != null)
										callbackContext.error("Error while uploading file");

								}

							});
							System.out.println("Error in http connection "
									+ e.toString());
						}
					}
				}).start();

			}

			else {

				// Reached for empty files and for files of 16 MB or more. The warning needs a size
				// above 15 MB, so an empty file produces no message at all.
				if ((f.length()) > 0) {
					double filesize2 = f.length();

					double videofilesize2 = (filesize2 / (1024 * 1024));
					if ((videofilesize2) > 15) {
						try {
							DeleteRecursive(new File(Environment
									.getExternalStorageDirectory()+"/bbdigital"));
							AlertDialog alertDialog = new AlertDialog.Builder(
									HomeMenu.this).create();
							alertDialog.setTitle("Warning");
							alertDialog
									.setMessage("File size is more than 15MB."
											+ "Please try to load smaller file");
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});

							alertDialog.show();

						} catch (Exception ex) {

						}
					}
				}

			}
		} catch (Exception e) {

		}

		// Every path returns this same constant, including the ones that failed or skipped the
		// upload.
		return "response";

	}

	/**
	 * Uploads a photo that was already encoded and saved under PHOTO_FILE_STR. It is called from
	 * onResume when the photo flag is set and from the camera result.
	 */
	private String uploadFile() {
		mProgressDialog = null;
		// The shared field is replaced, so a second upload started before the first finishes
		// leaves the first dialog unreachable.
		mProgressDialog = new ProgressDialog(Utils.getAppContext());
		mProgressDialog.setMessage("Contacting Server. Please wait.");
		mProgressDialog.show();

		getApplicationContext().getContentResolver();
		// The stored string is used as-is as the request body; an empty default still produces a
		// POST with an empty body.
		final String photos = MyUsedCarPreferences.readString(
				Utils.getAppContext(), Constants.PHOTO_FILE_STR, "");
		qlistid = MyUsedCarPreferences.readString(Utils.getAppContext(),
				Constants.QLIST_ID, "");
		mediaType = "image.png";

		// Network I/O runs on a new thread because Android forbids it on the UI thread.
		new Thread(new Runnable() {
			public void run() {

				try {
					String url;

					HttpClient httpClient = new DefaultHttpClient();
					BasicHttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							90000);

					// Same query layout as the video upload, but the media type comes from the
					// mediaType field and the extension is fixed to png.
					url = Constants.serverUrl("https://api.example/usermedia?")
							+ "username="
							+ MyUsedCarPreferences
									.readString(Utils.getAppContext(),
											MyUsedCarPreferences.Key.USERID, "")
									.trim()
							+ "&password="
							+ URLEncoder.encode(MyUsedCarPreferences
									.readString(Utils.getAppContext(),
											MyUsedCarPreferences.Key.PASSWORD, ""),
									"UTF-8") + "&product_runtime=S&deviceid="
							+ URLEncoder.encode(MyUsedCarPreferences
									.readString(Utils.getAppContext(),
											MyUsedCarPreferences.Key.DEVICEID, ""),
									"UTF-8") + "&quicklistid="
							+ qlistid + "&mediatype="
							+ mediaType + "&" +

							"" + "fileextension=" + "png";
					HttpPost httpPost = new HttpPost(url);
					// The body is the preference string unchanged.
					StringEntity bodypart = new StringEntity(photos);
					httpPost.setEntity(bodypart);
					httpPost.setParams(httpParameters);
					HttpResponse response = httpClient.execute(httpPost);

					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					if (statusCode == 200) {
						HttpEntity entity = response.getEntity();

						if (entity != null) {

							// The media folder is cleared only when the server answers 200 with a
							// body; on errors the catch block below clears it.
							DeleteRecursive(new File(Environment
									.getExternalStorageDirectory()+"/bbdigital"));

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										mProgressDialog.dismiss();
										CallbackContext callbackContext = (CallbackContext) IntentHelper
												.getObjectForKey(Constants.CLLBACK_CONTEXT);
										JSONObject reply = new JSONObject();
										reply.put("success", "true");
										reply.put("attachmentcount", "1");
										callbackContext.success(reply);
										QlistAction qlistAction = new QlistAction(
												ActionType.QLISTACTION, "",
												callbackContext);
										qlistAction.execute();
									} catch (Exception e) {
										// If building the reply or starting the QlistAction
										// throws, for example with no stored callback context, the
										// dialog is still dismissed and the error is only logged.
										mProgressDialog.dismiss();
										Log.d("error", e.toString());
									}
								}
							});

						}
					} else {
						// Routes a non-200 status into the catch block below with the status line
						// as its text.
						throw new IOException(statusLine.toString());
					}
				} catch (final Exception e) {
					// The exception text is captured in a final local so the UI-thread runnable
					// can show it and pass it to the page.
					final String obj = e.toString();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							mProgressDialog.dismiss();
							DeleteRecursive(new File(Environment
									.getExternalStorageDirectory() + "/bbdigital"));
							// Unlike the video path, photo failures show the raw exception text
							// through showToast rather than a fixed dialog.
							showToast(obj);
							CallbackContext callbackContext = (CallbackContext) IntentHelper
									.getObjectForKey(Constants.CLLBACK_CONTEXT);
							if (callbackContext != null)
								callbackContext.error(obj);
						}

					});
					System.out.println("Error in http connection "
							+ e.toString());
				}
			}
		}).start();
		return "response";
	}

	/**
	 * Public entry for raw image bytes. It encodes them, then runs the same POST-and-callback
	 * sequence as uploadFile, with its own dialog.
	 */
	public String uploadFilefromcamera(final byte[] pixels) {

		// A local dialog rather than the shared field, so this upload's dismissal cannot close
		// another upload's dialog.
		final ProgressDialog progressDialog = new ProgressDialog(
				Utils.getAppContext());
		progressDialog.setMessage("Contacting Server. Please wait.");
		progressDialog.show();

		getApplicationContext().getContentResolver();
		// Commons-codec encodeBase64 produces a single line without line breaks, unlike the
		// android.util.Base64.DEFAULT output used for videos.
		byte[] api = org.apache.commons.codec.binary.Base64
				.encodeBase64(pixels);
		final String photos = new String(api);
		// Requests a collection after the byte array has been encoded and copied into a String.
		System.gc();
		qlistid = MyUsedCarPreferences.readString(Utils.getAppContext(),
				Constants.QLIST_ID, "");
		mediaType = "image.png";

		new Thread(new Runnable() {
			public void run() {

				try {
					String url;

					HttpClient httpClient = new DefaultHttpClient();
					// No connection timeout is set on these parameters, unlike the 90-second
					// timeout in the other two uploads.
					BasicHttpParams httpParameters = new BasicHttpParams();

					url = Constants.serverUrl("https://api.example/usermedia?")
							+ "username="
							+ MyUsedCarPreferences
									.readString(Utils.getAppContext(),
											MyUsedCarPreferences.Key.USERID, "")
									.trim()
							+ "&password="
							+ URLEncoder.encode(MyUsedCarPreferences
									.readString(Utils.getAppContext(),
											MyUsedCarPreferences.Key.PASSWORD, ""),
									"UTF-8") + "&product_runtime=S&deviceid="
							+ URLEncoder.encode(MyUsedCarPreferences
									.readString(Utils.getAppContext(),
											MyUsedCarPreferences.Key.DEVICEID, ""),
									"UTF-8") + "&quicklistid="
							+ qlistid + "&mediatype="
							+ mediaType + "&" +

							"" + "fileextension=" + "png";
					HttpPost httpPost = new HttpPost(url);
					StringEntity bodypart = new StringEntity(photos);
					httpPost.setEntity(bodypart);
					httpPost.setParams(httpParameters);
					HttpResponse response = httpClient.execute(httpPost);

					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					if (statusCode == 200) {
						HttpEntity entity = response.getEntity();

						if (entity != null) {

							// Successful response: the media folder is cleared before the UI is
							// updated.
							DeleteRecursive(new File(Environment
									.getExternalStorageDirectory() + "/bbdigital"));

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										// Closes this call's own dialog, then sends the success
										// reply and starts the quick-list refresh.
										progressDialog.dismiss();

										CallbackContext callbackContext = (CallbackContext) IntentHelper
												.getObjectForKey(Constants.CLLBACK_CONTEXT);
										JSONObject reply = new JSONObject();
										reply.put("success", "true");
										reply.put("attachmentcount", "1");
										callbackContext.success(reply);
										QlistAction qlistAction = new QlistAction(
												ActionType.QLISTACTION, "",
												callbackContext);
										qlistAction.execute();

									} catch (Exception e) {

									}
								}
							});

						}
					} else {
						throw new IOException(statusLine.toString());
					}
				} catch (final Exception e) {
					// Error path: the dialog is dismissed, the media folder is cleared, and the
					// page is told about the failure if a callback context is stored.
					final String obj = e.toString();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							progressDialog.dismiss();
							DeleteRecursive(new File(Environment
									.getExternalStorageDirectory()+"/bbdigital"));
							showToast(obj);
							CallbackContext callbackContext = (CallbackContext) IntentHelper
									.getObjectForKey(Constants.CLLBACK_CONTEXT);
							if (callbackContext != null)
								callbackContext.error(obj);
						}

					});
					System.out.println("Error in http connection "
							+ e.toString());
				}
			}
		}).start();

		return "response";

	}

	/**
	 * Opens a DatabaseAdapter and inserts one image record stamped with the current time; the
	 * adapter is left open after the insert.
	 */
	private void insertQlistImages(String inspectionId, String macAdress,
			int imageCount) {
		DatabaseAdapter myDatabaseAdapter = new DatabaseAdapter(
				Utils.getAppContext());

		myDatabaseAdapter.open();
		myDatabaseAdapter.insertImagesVehicle(new Date(), inspectionId,
				macAdress, imageCount);
	}

	/**
	 * Opens a DatabaseAdapter and records the given video path and count with the current time.
	 */
	private void insertQlistVideos(Uri processedVideoPath, int videoCount) {
		DatabaseAdapter myDatabaseAdapter = new DatabaseAdapter(
				Utils.getAppContext());

		myDatabaseAdapter.open();
		myDatabaseAdapter.insertVideosVehicle(new Date(), processedVideoPath,
				videoCount);
	}

	/**
	 * Records the video path held in Utils.videoPath with a count of 1 and the current time.
	 */
	private void parseJSONAndInsertVideos(Uri path) throws JSONException {
		DatabaseAdapter myDatabaseAdapter = new DatabaseAdapter(
				Utils.getAppContext());

		myDatabaseAdapter.open();
		Uri processedVideoPath = Utils.videoPath;
		myDatabaseAdapter.insertVideosVehicle(new Date(), processedVideoPath, 1);
	}

	// delete files on http response

	void DeleteRecursive(File fileOrDirectory) {
		// Deletes depth first: children go before their parent because File.delete fails on a
		// non-empty directory. A null argument is ignored.
		if (fileOrDirectory != null) {
			if (fileOrDirectory.isDirectory())

				for (File child : fileOrDirectory.listFiles())
					DeleteRecursive(child);
			fileOrDirectory.delete();

		}

	}

	/**
	 * Returns only the first line of the response body, or null on any IOException; callers treat
	 * null as "no answer" and skip all processing.
	 */
	public String getLoginJsonFromServer(String url) {

		String response = null;
		try {
			// A malformed URL is a MalformedURLException, which is an IOException, so it also
			// yields null.
			URL url1 = new URL(url);

			URLConnection urlConnection = url1.openConnection();

			// Both connect and read give up after 5 seconds, so a silent login on a slow network
			// fails quietly.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);

			BufferedReader r = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));
			// The logon endpoint is expected to put the whole JSON object on one line; a
			// pretty-printed reply would be cut off and fail to parse.
			response = r.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Silent login run in the background from onResume. It fetches logon JSON, stores the user
	 * details, and pushes the timer, agreement ids and update notice into the page.
	 */
	private class DoSilentLogin extends AsyncTask<URL, Integer, Long> {

		/**
		 * The URL arguments are ignored; everything comes from preferences, Utils and Build. The
		 * result is always null.
		 */
		protected Long doInBackground(URL... s) {
			try {
				String url;

				// The device id, model, carrier and other values are appended without URL
				// encoding, apart from the password.
				url = Constants.serverUrl("https://api.example/logon?")
						+ "username="
						+ MyUsedCarPreferences.readString(
								Utils.getAppContext(),
								MyUsedCarPreferences.Key.USERID, "").trim()
						+ "&Password="
						+ URLEncoder.encode(MyUsedCarPreferences.readString(
								Utils.getAppContext(),
								MyUsedCarPreferences.Key.PASSWORD, ""), "UTF-8")
						+ "&deviceid="
						+ MyUsedCarPreferences.readString(
								Utils.getAppContext(),
								MyUsedCarPreferences.Key.DEVICEID, "")
						+ "&product_runtime=S&app_version="
						+ Utils.getAppversion(Utils.getAppContext())
						+ "&device_model=" + android.os.Build.MODEL
						+ "&os_version=" + android.os.Build.VERSION.RELEASE
						+ "&screen_width=" + Utils.getScreenWidth()
						+ "&screen_height=" + Utils.getScreenHeight()
						+ "&carrier_name="
						+ Utils.getOperatorName(Utils.getAppContext())
						+ "&pixels_per_inch="
						+ Utils.getDeviceDisplayDensity() + "&api_level="
						+ android.os.Build.VERSION.SDK_INT;
				// Spaces from values such as the device model or carrier name are escaped by hand,
				// since they are not URL-encoded above.
				url = url.replaceAll(" ", "%20");
				// the password is masked so it never reaches the log
				Logger.log("url for authentication ::: "
						+ url.replaceAll("Password=[^&]*", "Password=***"));

				// A null response, from a timeout or I/O error, skips all page updates.
				String response = getLoginJsonFromServer(url);
				if (response != null) {
					JSONObject jObject = new JSONObject(response);
					// getInt and getString throw JSONException when a field is missing, which ends
					// the task through the catch block below.
					int jSonReturnValue = jObject.getInt("return_code");
					String jSonReturnMessage = jObject
							.getString("return_message");

					// Any non-zero return_code counts as a failed login, and the page receives the
					// code, the message and the stored credentials.
					if (jSonReturnValue != 0) {

						// user not exist with provide user name / password
						appView.sendJavascript("authenticationFailed('"
								+ jSonReturnValue
								+ "',"
								+ JSONObject.quote(jSonReturnMessage)
								+ ","
								+ JSONObject.quote(MyUsedCarPreferences.readString(
										Utils.getAppContext(),
										MyUsedCarPreferences.Key.USERID, ""))
								+ ","
								+ JSONObject.quote(MyUsedCarPreferences.readString(
										Utils.getAppContext(),
										MyUsedCarPreferences.Key.PASSWORD, ""))
								+ ");");

					}

					// valid user and provide then update local db with user
					// details

					else if (jSonReturnValue == 0) {

						// Runs first, so the PUB_DATE read on the next line is the server's
						// pub_date that was just stored, not the value from before this login.
						updateUserDetails(jObject.getJSONObject("logon_result"));

						String oldDate = MyUsedCarPreferences.readString(
								Utils.getAppContext(),
								MyUsedCarPreferences.Key.PUB_DATE, "");
						// runlist_update_minutes is passed to the page as a quoted string.
						appView.sendJavascript("setTimer('"
								+ jObject.getJSONObject("logon_result")
										.getString("runlist_update_minutes")
								+ "');");

						// agreements_required is read here again for the page; updateUserDetails
						// also stores it in preferences.
						JSONArray arr = jObject
								.getJSONObject("logon_result").getJSONArray(
										"agreements_required");
						Log.d("array", arr.toString() + arr.length());
						List<String> agreemententities = new ArrayList<String>();
						for (int i = 0; i < arr.length(); i++) {

							agreemententities.add(arr.getString(i));
						}
						// Joined with ">>>". For example ["A","B"] gives "A>>>B", ["A"] gives "A",
						// and an empty array gives "".
						String agreementids = "";

						if (agreemententities.size() == 1){
							agreementids = agreemententities.get(0);
						}else if (agreemententities.size() > 1){
							agreementids = StringUtils.join(agreemententities,
									">>>");
						}
						
						appView.sendJavascript("agreementidsfromnative('"
								+ agreementids + "');");

						// The server's pub_date must match this pattern, for example "3/05/2020
						// 01:30:00 PM"; anything else, including an empty string, throws
						// ParseException and skips the update check.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"M/dd/yyyy hh:mm:ss a");
						Date oldDateValue;
						oldDateValue = formatter.parse(oldDate);
						DataAccessor dataAccessor = DataAccessor.getInstance();
						Calendar c = Calendar.getInstance();
						// The local database's publication date plus five days is the cut-off for
						// an update.
						c.setTime(dataAccessor.getPubDate());
						c.add(Calendar.DATE, 5);
						Date newDate = new Date(c.getTimeInMillis());

						// check if any database update is available.
						if (newDate.before(oldDateValue)) {

							// Shown when the server's pub_date is more than five days newer than
							// the local data; for example, local data seven days older than the
							// server's triggers the notice, and three days older does not.
							appView.sendJavascript("showDatabaseUpdateAvailableNotice();");

						} else {
							Logger.log("Database Update NOT Needed $$$$$$$");
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The Long result is always null and nothing reads it.
			return null;

		}
	}

	/**
	 * Copies logon_result fields into preferences in a fixed order. The first missing field throws
	 * JSONException, so it and every later field keep their old stored values.
	 */
	private void updateUserDetails(JSONObject data) {
		try {
			// Each value is written as a string except product_version and days_remaining, which
			// getInt parses and which are stored as integers.
			MyUsedCarPreferences
					.writeString(Utils.getAppContext(),
							MyUsedCarPreferences.Key.COMPANY_NAME,
							data.getString("company_name"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.FULLE_NAME,
					data.getString("full_name"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.FIRST_NAME,
					data.getString("first_name"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.LAST_NAME,
					data.getString("last_name"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.EMAIL_ADDRESS,
					data.getString("email_address"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.ZIP_CODE,
					data.getString("zip_code"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.PRODUCT_NAME,
					data.getString("product_name"));
			MyUsedCarPreferences.writeInteger(Utils.getAppContext(),
					MyUsedCarPreferences.Key.PRODUCTVERSION,
					data.getInt("product_version"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.SHOW_EULA,
					data.getString("show_eula"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.DOWNLOAD_FILENAME,
					data.getString("download_filename"));
			MyUsedCarPreferences.writeInteger(Utils.getAppContext(),
					MyUsedCarPreferences.Key.DAYS_REMAINING,
					data.getInt("days_remaining"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.PUB_DATE,
					data.getString("pub_date"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.FREQUENCY,
					data.getString("frequency"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.MARKETEXPDATE,
					data.getString("market_exp_date"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.CACPURCHASE,
					data.getString("cac_purchase"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.CACFLAG,
					data.getString("cac_flag"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.PRODUCTID,
					data.getString("product_id"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG,
					data.getString("history_adjustment_flag"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG,
					data.getString("history_adjustment_flag"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.RUNLISTUPDATETIMER,
					data.getString("runlist_update_minutes"));
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.SHOW_VEHICLE_WARNING,
					data.getString("show_vehicle_history_warning"));
			// The required agreement ids are joined with ">>>" in the same way as for the page,
			// and an empty array stores "".
			JSONArray arr = data.getJSONArray("agreements_required");
			Log.d("array", arr.toString() + arr.length());
			List<String> agreemententities = new ArrayList<String>();
			for (int i = 0; i < arr.length(); i++) {
				agreemententities.add(arr.getString(i));
			}
			String agreementids = "";
			if (agreemententities.size() == 1) {
				agreementids = agreemententities.get(0);
			} else if (agreemententities.size() > 1) {
				agreementids = StringUtils.join(agreemententities, ">>>");
			}
			Log.d("agreementids", agreementids);
			// AGREEMENTIDS is written last, so it is updated only when every earlier field was
			// present.
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					MyUsedCarPreferences.Key.AGREEMENTIDS, agreementids);

		} catch (JSONException e) {
			// Parsing errors are only printed, so a partly updated set of preferences can remain
			// after this method.
			e.printStackTrace();
		}
	}

}
