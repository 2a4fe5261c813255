/*
 * Serves as a Cordova plugin that turns each call from the web layer into native work. execute
 * maps the action name to an ActionType and, per case, does one of three things: it builds an
 * action object from the arguments and callback and runs it, it builds a JSON reply itself from
 * stored preferences, the clipboard or the build version, or it starts another activity. Many
 * network cases check connectivity first and send a fixed offline reply instead of running the
 * action. Some report that reply through success with "success":"false", others through error.
 * Screens opened here get their header and URL through preference keys written just before
 * startActivity.
 */
package com.eldalin.deus.myusedcar.plugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;

import com.eldalin.deus.myusedcar.model.ActionBean;
import com.eldalin.deus.myusedcar.plugin.actions.Action;
import com.eldalin.deus.myusedcar.plugin.actions.ActionType;
import com.eldalin.deus.myusedcar.plugin.actions.AddQlistAction;
import com.eldalin.deus.myusedcar.plugin.actions.AutoCheckReport;
import com.eldalin.deus.myusedcar.plugin.actions.AutoCheckShareAction;
import com.eldalin.deus.myusedcar.plugin.actions.CACAutoCheckReport;
import com.eldalin.deus.myusedcar.plugin.actions.CACValuesAction;
import com.eldalin.deus.myusedcar.plugin.actions.CARFAXShareAction;
import com.eldalin.deus.myusedcar.plugin.actions.CarFaxReport;
import com.eldalin.deus.myusedcar.plugin.actions.DeleteQListVideos;
import com.eldalin.deus.myusedcar.plugin.actions.DeleteQlistAction;
import com.eldalin.deus.myusedcar.plugin.actions.DeleteQlistMedia;
import com.eldalin.deus.myusedcar.plugin.actions.DemandIndexAction;
import com.eldalin.deus.myusedcar.plugin.actions.EditAction;
import com.eldalin.deus.myusedcar.plugin.actions.GetOnlineQlist;
import com.eldalin.deus.myusedcar.plugin.actions.GetProfilePreferencesAction;
import com.eldalin.deus.myusedcar.plugin.actions.HistoryAction;
import com.eldalin.deus.myusedcar.plugin.actions.HistoryDeleteAction;
import com.eldalin.deus.myusedcar.plugin.actions.InitAction;
import com.eldalin.deus.myusedcar.plugin.actions.Login;
import com.eldalin.deus.myusedcar.plugin.actions.LoginChangeAction;
import com.eldalin.deus.myusedcar.plugin.actions.LoginSilent;
import com.eldalin.deus.myusedcar.plugin.actions.MakeAction;
import com.eldalin.deus.myusedcar.plugin.actions.MarketReportRegion;
import com.eldalin.deus.myusedcar.plugin.actions.ModelAction;
import com.eldalin.deus.myusedcar.plugin.actions.PopUpLoginProcess;
import com.eldalin.deus.myusedcar.plugin.actions.QlistAction;
import com.eldalin.deus.myusedcar.plugin.actions.QlistMediaAction;
import com.eldalin.deus.myusedcar.plugin.actions.QlistMultiShareAction;
import com.eldalin.deus.myusedcar.plugin.actions.QlistShareAction;
import com.eldalin.deus.myusedcar.plugin.actions.QlistValuesAction;
import com.eldalin.deus.myusedcar.plugin.actions.SaveProfileAction;
import com.eldalin.deus.myusedcar.plugin.actions.SearchAction;
import com.eldalin.deus.myusedcar.plugin.actions.SendMailAction;
import com.eldalin.deus.myusedcar.plugin.actions.SendPromax;
import com.eldalin.deus.myusedcar.plugin.actions.SeriesAction;
import com.eldalin.deus.myusedcar.plugin.actions.ShareAction;
import com.eldalin.deus.myusedcar.plugin.actions.ShareQlistMediaAction;
import com.eldalin.deus.myusedcar.plugin.actions.StyleAction;
import com.eldalin.deus.myusedcar.plugin.actions.TakePhotoAction;
import com.eldalin.deus.myusedcar.plugin.actions.TakeVideoAction;
import com.eldalin.deus.myusedcar.plugin.actions.TrendsReportAction;
import com.eldalin.deus.myusedcar.plugin.actions.UpdateDataBaseAction;
import com.eldalin.deus.myusedcar.plugin.actions.Updateplugins;
import com.eldalin.deus.myusedcar.plugin.actions.UsageCountAction;
import com.eldalin.deus.myusedcar.plugin.actions.VINAction;
import com.eldalin.deus.myusedcar.plugin.actions.VINManualAction;
import com.eldalin.deus.myusedcar.plugin.actions.VehicleInfoShareAction;
import com.eldalin.deus.myusedcar.plugin.actions.VehiclePhotoValues;
import com.eldalin.deus.myusedcar.plugin.actions.YearAction;
import com.eldalin.deus.myusedcar.plugin.actions.shareQlistAction;
import com.eldalin.deus.myusedcar.screens.PluginCalss;
import com.eldalin.deus.myusedcar.screens.WebWorks;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova creates this plugin and calls execute once for each exec call coming from JavaScript,
 * passing the action name, the argument array and the callback for the reply.
 */
public class ModelController extends CordovaPlugin {

	/**
	 * Returns true for every case handled below, which tells Cordova the action was recognised
	 * even when the reply comes later from an action object. A missing or wrongly typed argument
	 * read with args.getX throws JSONException out of this method, except in the two cases that
	 * catch it.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		// The same ActionType is passed into each action object, so one class can serve several
		// cases and branch on it, as DeleteQlistAction and SearchAction do.
		ActionType type = ActionType.get(action);

		switch (type) {

			// Offline, the reply goes through success with the string "success":"false", so the
			// web side has to check that field rather than wait for the error callback.
			case DATABASE_UPDATE:
				if (Utils.isConnectedToInternet(Utils.getAppContext())) {

					new UpdateDataBaseAction(type, args, callbackContext).execute();
				}else
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("success","false");
					jsonObject.put("message","No Network Connection Found. Please try this while you have network connection.");
					callbackContext.success(jsonObject);
				}
				// Returns true on both branches because a reply was either sent or handed to the
				// action.
				return true;

			case VINACTION:

				new VINAction(type,callbackContext).execute();
				return true;

			case QLISTACTION:

				// Before the list action runs, asks for transient audio focus on the music stream
				// so other players pause for a short time. The listener is empty, so later focus
				// changes are ignored.
				Activity a = cordova.getActivity();
				Context context = cordova.getActivity().getApplicationContext();
				AudioManager audioManager = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);

				audioManager
						.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {

							public void onAudioFocusChange(int focusChange) {
							}
						}, AudioManager.STREAM_MUSIC,
								AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				// Only the first argument is passed on, read as a string.
				new QlistAction(type,args.getString(0),callbackContext).execute();
				return true;

			case SHARE_MULTI_QLIST:
				// Expects two arrays at positions 0 and 1 and two strings at positions 2 and 3.
				new QlistMultiShareAction(type,args.getJSONArray(0),args.getJSONArray(1),args.getString(2),
						args.getString(3),callbackContext).execute();
				return true;

			case ADD_PHOTO_ACTION:
				new TakePhotoAction(type,callbackContext,args).execute();
				return true;

			case TAKEVIDEOACTION:
				// The value execute returns is sent here as the success result. ADD_PHOTO_ACTION
				// instead leaves the reply to its action.
				callbackContext.success(new TakeVideoAction(type,callbackContext,args).execute());
				return true;

			case QLIST_VALUES_ACTION:
				// Position 0 is read as an int and position 1 as a string.
				new QlistValuesAction(type,args.getInt(0),args.getString(1),callbackContext).execute();
				return true;

			case QLIST_MEDIA_ACTION:
				// The id arrives as a string and is parsed here, so "12" becomes 12. A non-numeric
				// string throws NumberFormatException rather than JSONException.
				new QlistMediaAction(type,Integer.parseInt(args.getString(0)),callbackContext).execute();
				return true;

			case SHARE_QLIST_MEDIA:
				new ShareQlistMediaAction(type,args,callbackContext).execute();
				return true;

			case SHARE_ONLINEQLISTMEDIA:
				new shareQlistAction(type,args,callbackContext).execute();
				return true;

			case EDIT_QLIST_ACTION:
				new EditAction(type, args, callbackContext).execute();
				return true;

			// Both delete cases fall through to one action, which receives the type to tell single
			// from multiple deletion.
			case DELETE_MULTI_QLIST_ACTION:
			case DELETE_QLIST_ACTION:
				new DeleteQlistAction(type, args, callbackContext).execute();
				return true;

			case MAIN_SEARCHACTION:
				// The main search passes null instead of the arguments. The manual search below
				// passes the full array.
				new SearchAction(type,null,callbackContext).execute();
				return true;

			case MANUAL_SEARCHACTION:
				new SearchAction(type,args,callbackContext).execute();
				return true;

			case YEARACTION:
				// This and the next cases run synchronously. Each gets back a JSON string and
				// parses it before replying, so a malformed string throws JSONException out of
				// execute.
				String year = new YearAction(type,args).execute();
				callbackContext.success(new JSONObject(year));
				return true;

			case MAKEACTION:
				// These reads throw JSONException when fewer than two arguments arrive, before
				// MakeAction runs with the full array.
				String make = args.getString(0);
				String vehicleClass = args.getString(1);
				String makes = new MakeAction(type,args).execute();
				callbackContext.success(new JSONObject(makes));
				return true;

			case MODELACTION:
				// Likewise, fewer than three arguments make these reads throw before ModelAction
				// is built.
				String year_1 = args.getString(0);
				String make_1 = args.getString(1);
				String model = args.getString(2);
				String models = new ModelAction(type,args).execute();
				callbackContext.success(new JSONObject(models));
				return true;

			case SERIESACTION:
				String series = new SeriesAction(type,args).execute();
				callbackContext.success(new JSONObject(series));
				return true;

			case INIT:
				String init = new InitAction(type).execute();
				callbackContext.success(new JSONObject(init));
				return true;

			case STYLEACTION:
				// The style lookup gets a bean instead of the raw array. The series uses
				// optString, so a missing fourth argument becomes an empty string instead of an
				// error. The reply is parsed as a JSONArray, not an object.
				ActionBean styleBean = new ActionBean();
				styleBean.setYear(args.getString(0));
				styleBean.setMake(args.getString(1));
				styleBean.setModel(args.getString(2));
				styleBean.setSeries(args.optString(3));
				String styles = new StyleAction(type,styleBean).execute();
				callbackContext.success(new JSONArray(styles));
				return true;

			case SPECIFICATIONS_SHAREACTION:

				// The action is built before the connectivity check but only executed when a
				// network is found.
				Action ShareAction = new ShareAction(type,args,callbackContext);
				if (Utils.isConnectedToInternet(Utils.getAppContext())) {
					ShareAction.execute();
				}
				else
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("success","false");
					jsonObject.put("message","No Network Connection Found. Please try this while you have network connection.");
					callbackContext.success(jsonObject);
				}
				return true;

			case SHARE_QLIST:
				new QlistShareAction(type, args, callbackContext).execute();
				return true;

			case SHARE_VEHICLEINFO:
				new VehicleInfoShareAction(type, args, callbackContext).execute();
				return true;

			case GET_LOGIN_CREDENTIALS:
				// The stored user id, password and device id each default to an empty string. The
				// reply is always "success":"true", even when nothing was stored.
				String UserId = MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID,"");
				String Password = MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD,"");
				String DeviceId = MyUsedCarPreferences.readString(Utils.getAppContext(),MyUsedCarPreferences.Key.DEVICEID, "");
				JSONObject loginObject = new JSONObject();
				loginObject.put("loginName",UserId);
				loginObject.put("loginpwd",Password);
				loginObject.put("deviceid",DeviceId);
				loginObject.put("message", "");
				loginObject.put("success", "true");
				callbackContext.success(loginObject);
				return true;

			case SET_LOGIN_CREDENTIALS:
				// Offline, the login-related cases call error with only a message and no success
				// field, unlike the report cases that use success with "success":"false".
				LoginChangeAction loginaccount = new LoginChangeAction(type, args,callbackContext);
				if(Utils.isConnectedToInternet(Utils.getAppContext()))
				{
					loginaccount.execute();
				}
				else
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("message","No Network Connection Found. Please try this while you have network connection");
					callbackContext.error(jsonObject);
				}
				return true;

			case LOGIN:

				Login LoginAction = new Login(type,args,callbackContext);

				if(Utils.isConnectedToInternet(Utils.getAppContext()))
				{
					LoginAction.execute();

				}
				else
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("message","No Network Connection Found. Please try this while you have network connection");
					callbackContext.error(jsonObject);
				}
				return true;

			case GETONLINEQLISTBYQLISTID:
				new GetOnlineQlist(type, args,callbackContext).execute();
				return true;

			case DELETE_QLIST_MEDIA_ACTION:
				new DeleteQlistMedia(type, args,callbackContext).execute();
				return true;

			case SILENT_LOGIN:

				LoginSilent loginsilent = new LoginSilent(type,args,callbackContext);

				if(Utils.isConnectedToInternet(Utils.getAppContext()))
				{
					loginsilent.execute();

				}
				else
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("message","No Network Connection Found. Please try this while you have network connection");
					callbackContext.error(jsonObject);
				}
				return true;

			case UPDATEPLUGIN:
				Updateplugins updateplugins = new Updateplugins(type,args,callbackContext);
				if(Utils.isConnectedToInternet(Utils.getAppContext()))
				{
					updateplugins.execute();
				}
				else
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("message","No Network Connection Found. Please try this while you have network connection");
					callbackContext.error(jsonObject);
				}
				return true;

			case CARFAX_SHAREACTION:

				CARFAXShareAction carfaxShareAction  = new CARFAXShareAction(type,args,callbackContext);
				if(Utils.isConnectedToInternet(Utils.getAppContext()))
				{
					carfaxShareAction.execute();
				}
				else
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("success","false");
					jsonObject.put("message","No Network Connection Found. Please try this while you have network connection.");
					callbackContext.success(jsonObject);
				}
				return true;

			case AUTOCHECK_SHAREACTION:

				AutoCheckShareAction autoCheckShareAction  = new AutoCheckShareAction(type,args,callbackContext);
				if(Utils.isConnectedToInternet(Utils.getAppContext()))
				{
					autoCheckShareAction.execute();
				}
				else
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("success","false");
					jsonObject.put("message","No Network Connection Found. Please try this while you have network connection.");
					callbackContext.success(jsonObject);
				}
				return true;

			case CAR_FAX_REPORT:
				// The three report arguments are read before the connectivity check, so a short
				// argument list throws even when offline.
				CarFaxReport carFaxReport = new CarFaxReport(type, args.getString(0),args.getString(1),args.getString(2), callbackContext);
				if (Utils.isConnectedToInternet(Utils.getAppContext())) {
					carFaxReport.execute();
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("success", "false");
					jsonObject.put("message", "No Network Connection Found. Please try this while you have network connection.");
					callbackContext.success(jsonObject);
				}
				return true;

			case AUTO_CHECK_REPORT:
				// Expects two string arguments. The CAC report below takes one.
				AutoCheckReport autoCheckReport = new AutoCheckReport(type, args.getString(0), args.getString(1), callbackContext);
				if (Utils.isConnectedToInternet(Utils.getAppContext())) {
					autoCheckReport.execute();
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("success", "false");
					jsonObject.put("message", "No Network Connection Found. Please try this while you have network connection.");
					callbackContext.success(jsonObject);
				}
				return true;

			case CAC_AUTO_CHECK_REPORT:
				CACAutoCheckReport cacautoCheckReport = new CACAutoCheckReport(type, args.getString(0), callbackContext);
				if (Utils.isConnectedToInternet(Utils.getAppContext())) {
					cacautoCheckReport.execute();
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("success", "false");
					jsonObject.put("message", "No Network Connection Found. Please try this while you have network connection.");
					callbackContext.success(jsonObject);
				}
				return true;

			case CAC_VALUES_REPORT:
				CACValuesAction cacValuesAction = new CACValuesAction(type, args.getString(0), args.getString(1), callbackContext);
				if (Utils.isConnectedToInternet(Utils.getAppContext())) {
					cacValuesAction.execute();
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("success", "false");
					// This offline reply also carries "webservicereturn":"false" next to the usual
					// fields.
					jsonObject.put("webservicereturn", "false");
					jsonObject.put("message", "No Network Connection Found. Please try this while you have network connection.");
					callbackContext.success(jsonObject);
				}
				return true;

			case DEMANDINDEXACTION:
				// Expects three string arguments, read before the network check.
				DemandIndexAction demandIndexAction = new DemandIndexAction(type, args.getString(0), args.getString(1), args.getString(2), callbackContext);
				if (Utils.isConnectedToInternet(Utils.getAppContext())) {
					demandIndexAction.execute();
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("success", "false");
					jsonObject.put("message", "No Network Connection Found. Please try this while you have network connection.");
					callbackContext.success(jsonObject);
				}
				return true;

			case CALLLOGINPROCESS:
				Log.d("CallLoginProcess","CallLoginProcess");
				PopUpLoginProcess popUpLoginProcess = new PopUpLoginProcess(type, args,callbackContext);
				if (Utils.isConnectedToInternet(Utils.getAppContext())) {
					popUpLoginProcess.execute();
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("message", "No Network Connection Found. Please try this while you have network connection");
					callbackContext.error(jsonObject);
				}
				return true;

			case GET_PROFILE_PREFERENCES:
				new GetProfilePreferencesAction(type, callbackContext).execute();
				return true;

			case SAVE_PROFILE_PREFERENCES:
				new SaveProfileAction(type,args,callbackContext).execute();
				return true;

			case VINMANUALACTION:
				// Runs without any connectivity check and logs the type together with the raw
				// arguments.
				Action vinManualAction = new VINManualAction(type,args.getString(0),args.getString(1),callbackContext);
				Log.d("vinMAction",type+args.toString());
				vinManualAction.execute();
				return true;

			case VEHICLE_PHOTO:

				String vinValues = args.getString(0);
				// Only the first argument is passed to the photo lookup.
				VehiclePhotoValues vehiclePhotoValues = new VehiclePhotoValues(type,vinValues,callbackContext);
				if (Utils.isConnectedToInternet(Utils.getAppContext())) {
					vehiclePhotoValues.execute();
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("success", "false");
					jsonObject.put("message", "No Network Connection Found. Please try this while you have network connection.");
					callbackContext.success(jsonObject);
				}
				return true;

			case HIDEKEYBOARD:
				// Returns without calling the callback, so neither the success nor the error
				// handler on the web side fires.
				return true;

			case TRENDS_REPORT:

				String trendsvalues = args.getString(0);
				// Gets the first argument as a single string, and runs only when online.
				TrendsReportAction trendsvaluesAction = new TrendsReportAction(type,trendsvalues,callbackContext);
				if (Utils.isConnectedToInternet(Utils.getAppContext())) {
					trendsvaluesAction.execute();
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("success", "false");
					jsonObject.put("message", "No Network Connection Found. Please try this while you have network connection.");
					callbackContext.success(jsonObject);
				}
				return true;

			case GETHISTORY:
				JSONObject jsonObject=new JSONObject();
				// Both flags default to "N" when they were never stored.
				jsonObject.put("historyvalue",MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, "N"));
				jsonObject.put("show_vehicle_history_warning",MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_VEHICLE_WARNING, "N"));
				callbackContext.success(jsonObject);
				return true;

			case MARKETREPORTSREGION:
				try{

					// The stored expiry is parsed with month, two-digit day, four-digit year and a
					// 12-hour clock with an AM/PM marker, using the default locale. When nothing
					// is stored, the empty default makes parse throw ParseException. The catch
					// below turns that into an error reply, so access is not granted.
					SimpleDateFormat format = new SimpleDateFormat("M/dd/yyyy hh:mm:ss a");
					Date date1 = format.parse(MyUsedCarPreferences.readString(Utils.getAppContext(),MyUsedCarPreferences.Key.MARKETEXPDATE,""));
					Date date2 = new Date();
					// A negative compareTo means the expiry lies before the current time, so
					// access has lapsed and a "success":"false" reply goes through success without
					// any network call.
					if(date1.compareTo(date2)<0)
					{
						JSONObject jsonObjectMarket = new JSONObject();
						jsonObjectMarket.put("success","false");
						// The language defaults to "en" and matches case-insensitively, so "EN"
						// also gets the English message. Any other stored value gets the Spanish
						// text.
						if(MyUsedCarPreferences.readString(Utils.getAppContext(),MyUsedCarPreferences.Key.LANGUAGE,"en").equalsIgnoreCase("en"))
						{
							jsonObjectMarket.put("message", "You do not have Market Report Access. Please call 1-800-555-0199 to enable access.");
						}
						else
						{
							jsonObjectMarket.put("message", "Usted no tiene acceso al Reporte de Mercado. Por Favor llame al 1-800-555-0199 para adquirir acceso.");
						}
						callbackContext.success(jsonObjectMarket);
					}
					else
					{
						// Expects a boolean at position 0 and five strings at positions 1 to 5. A
						// JSONException from these reads is caught below.
						MarketReportRegion marketReportRegion = new MarketReportRegion(type, args.getBoolean(0),args.getString(1), args.getString(2), args.getString(3), args.getString(4),args.getString(5),callbackContext);

						if (Utils.isConnectedToInternet(Utils.getAppContext())) {
							marketReportRegion.execute();
						} else {
							JSONObject jsonObject1 = new JSONObject();
							jsonObject1.put("success", "false");
							jsonObject1.put("message", "No Network Connection Found. Please try this while you have network connection.");
							callbackContext.success(jsonObject1);
						}
					}
				}catch (Exception e)
				{
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}

				return true;

			case GETANDROIDVERSION:
				JSONObject jsonObject1 = new JSONObject();
				// Sends the platform API level as a number, not a string.
				jsonObject1.put("version",Build.VERSION.SDK_INT);
				callbackContext.success(jsonObject1);

				return true;

			case GET_CLIPBOARD_TEXT:
				String Clipboardtext="";
				// Below API level 11, the older text clipboard service is used. From 11 on, the
				// content clipboard with ClipData is used.
				if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					ClipboardManager clipboard = (ClipboardManager)Utils.getAppContext().getSystemService(Utils.getAppContext().CLIPBOARD_SERVICE);
					if(clipboard.hasText()) {
						Clipboardtext= clipboard.getText().toString();
					}
				}
				else
				{
					android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager)Utils.getAppContext().getSystemService(Utils.getAppContext().CLIPBOARD_SERVICE);
					android.content.ContentResolver cr = Utils.getAppContext().getContentResolver();
					// The clip is fetched before hasPrimaryClip is checked. It is only
					// dereferenced inside that check.
					ClipData pastetext = clipboardManager.getPrimaryClip();

					if (clipboardManager.hasPrimaryClip()) {
						// Only a clip described as plain text is read, and only its first item.
						// Otherwise the reply carries an empty string.
						if (clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))

						{
							Clipboardtext= pastetext.getItemAt(0).getText().toString();
						}

					}

				}
				// The reply is always "success":"true", so an empty clipboardtext is the only sign
				// that nothing was read.
				JSONObject gettextJson = new JSONObject ();
				gettextJson.put("success","true");
				gettextJson.put("clipboardtext",Clipboardtext);
				gettextJson.put("message","");
				callbackContext.success(gettextJson);

				return true;

			case SET_CLIPBOARD_TEXT:

				try
				{
					if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						ClipboardManager clipboardManager = (ClipboardManager) Utils.getAppContext().getSystemService(Utils.getAppContext().CLIPBOARD_SERVICE); //gets the clipboard service
						clipboardManager.setText(args.getString(0));
					}
					else
					{
						android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) Utils.getAppContext().getSystemService(Utils.getAppContext().CLIPBOARD_SERVICE); //gets the clipboard service
						// The clip is labelled "VIN", and its text is the first argument.
						ClipData clip = ClipData.newPlainText("VIN",  args.getString(0));
						clipboardManager.setPrimaryClip(clip);

					}
					JSONObject settextJson = new JSONObject ();
					settextJson.put("success","true");
					// Echoes the text that was written back to the caller.
					settextJson.put("clipboardtext", args.getString(0));
					settextJson.put("message","");
					callbackContext.success(settextJson);
				}catch(Exception e)
				{
					callbackContext.error(e.getMessage());
				}


				return true;

			case OPN_EMAIL:

				// Builds a send intent of type "plain/text" with a fixed recipient and subject,
				// and shows it through a chooser with an empty title. No callback reply is sent.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("plain/text");
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@usedcar.example" });
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "From app");
				((Activity)Utils.getAppContext()).startActivity(Intent.createChooser(i, ""));
				return true;

			case OPN_ABOUTURL:
                // Only spaces are escaped, so "a b" becomes "a%20b". Every other character is
                // passed to Uri.parse as given.
                String url = args.getString(0).replaceAll(" ", "%20");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ((Activity) Utils.getAppContext()).startActivity(intent);
                return true;

			case OPEN_EXTERNAL_URL:
				// The user id and password are escaped with Uri.encode, so a password such as
				// "a&b" becomes "a%26b" and does not split the query string. The appraisal id from
				// the first argument is appended without escaping.
				String pendingappraisal=Constants.serverUrl("https://appraisal.example/TradeAppraisal.php?UserId=")+Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID,""))+"&Password="+
						Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD,""))+"&PendingAppraisalId="+args.getString(0);
				Intent i2=new Intent(Utils.getAppContext(), WebWorks.class);
				// The screen title and the URL travel through preference keys rather than intent
				// extras, so both are written before startActivity.
				MyUsedCarPreferences.writeString(Utils.getAppContext(), "header", "Pending Appraisal Edit");
				MyUsedCarPreferences.writeString(Utils.getAppContext(), "urlCalled", pendingappraisal);
				// With CLEAR_TOP, if the screen already runs in the task, the activities above it
				// are closed and that instance is brought forward instead of stacking a new one.
				i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((Activity) Utils.getAppContext()).startActivity(i2);
				return true;

			case OPENPLUGIN:

				Intent intent2=new Intent(Utils.getAppContext(), PluginCalss.class);
				// Position 1 is the header, position 0 the URL and position 2 the type, all stored
				// before the screen starts.
				MyUsedCarPreferences.writeString(Utils.getAppContext(), "header", args.getString(1));
				MyUsedCarPreferences.writeString(Utils.getAppContext(), "urlCalled", args.getString(0));
				MyUsedCarPreferences.writeString(Utils.getAppContext(), "type", args.getString(2));
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((Activity) Utils.getAppContext()).startActivity(intent2);
				return true;

			case OPENTESTHARNESSAPP:
				Activity activity = (Activity)Utils.getAppContext();
				PackageManager locPackageManager = activity.getPackageManager();
				// getLaunchIntentForPackage returns null when the package is not installed or has
				// no launcher entry. In that case nothing starts, and no callback reply is sent
				// either way.
				Intent launchIntent = locPackageManager.getLaunchIntentForPackage("com.pririlin.cherry");
				Log.d("launchIntent", "launchIntent1" + activity);
				if (launchIntent != null)
					activity.startActivity(launchIntent);

				return true;

			case HISTORYACTION:

				new HistoryAction(type,callbackContext).execute();
				return true;

			case HISTORY_DELETE_ACTION:

				// The value returned by execute is the reply, although the callback is also passed
				// to the action.
				callbackContext.success(new HistoryDeleteAction(type, callbackContext).execute());
				return true;

			case SEND_PROMAX_REQUEST:
				// Prints the raw arguments to standard output before sending.
				System.out.print(args);
				new SendPromax(type, args, callbackContext).execute();
				return true;

			case DELETEVIDEOSACTION:
				// This action gets no callback, so its return value is the only reply.
				callbackContext.success(new DeleteQListVideos(type, args).execute());
				return true;

			case SAVE_QLIST:
				new AddQlistAction(type, args,callbackContext).execute();
				return true;

			case SHAREONLINEMEDIA:
				new SendMailAction(type,args,callbackContext).execute();
				return true;
			case SEND_USAGE_DATA:

				// Offline, nothing is sent and no callback fires. The case still returns true.
				if (Utils.isConnectedToInternet(Utils.getAppContext())) {
					new UsageCountAction(type,args,callbackContext).execute();
				}
				return true;

			default:
				break;
		}

		// Unmatched types go to the base CordovaPlugin, which returns false, so Cordova reports
		// the action as not found.
		return super.execute(action, args, callbackContext);
	}


	/**
	 * Writes one string into the private "myPrefs" preferences file. commit writes synchronously,
	 * and its boolean result is ignored. Being static, it can be called without a plugin instance.
	 */
	public static void putPreferenceStringValue(Context aContext,String aKey, String aValue) {
		SharedPreferences localSharedPreferences = aContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putString(aKey, aValue);
		localEditor.commit();
	}

	/**
	 * Reads the stream line by line with the platform default charset and joins the lines without
	 * separators, so "a\nb" comes back as "ab". An empty stream yields "". The stream is closed
	 * only after the last line has been read.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * Joins login and password with a colon and encodes them in URL-safe Base64 without line
	 * wrapping, so '-' and '_' replace '+' and '/'. For example, "u" and "p" give "u:p", which
	 * becomes "Basic dTpw". The bytes come from the platform default charset.
	 */
	private String getB64Auth (String login, String pass) {
		String source = login + ":" + pass;
		return "Basic " + Base64.encodeToString(source.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
	}
}
