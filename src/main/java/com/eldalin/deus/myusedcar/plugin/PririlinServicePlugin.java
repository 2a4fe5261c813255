/*
 * Receives calls from the Cordova web layer, turns the action name into an ActionType and runs the
 * matching Action subclass. Two reply styles are used. For most actions the String returned by
 * execute is sent at once with callbackContext.success. For the others the return value is
 * dropped, and only the action, which is handed callbackContext, can reply. Returning true tells
 * Cordova the action was handled; any ActionType without a case here, including the ECHO fallback,
 * goes to the base plugin.
 */
package com.eldalin.deus.myusedcar.plugin;

import android.util.Log;

import com.eldalin.deus.myusedcar.model.ActionBean;
import com.eldalin.deus.myusedcar.plugin.actions.ActionType;
import com.eldalin.deus.myusedcar.plugin.actions.AddQlistAction;
import com.eldalin.deus.myusedcar.plugin.actions.AutoCheckReport;
import com.eldalin.deus.myusedcar.plugin.actions.CarFaxReport;
import com.eldalin.deus.myusedcar.plugin.actions.DeleteQListVideos;
import com.eldalin.deus.myusedcar.plugin.actions.DeleteQlistAction;
import com.eldalin.deus.myusedcar.plugin.actions.DeleteQlistMedia;
import com.eldalin.deus.myusedcar.plugin.actions.DemandIndexAction;
import com.eldalin.deus.myusedcar.plugin.actions.HistoryAction;
import com.eldalin.deus.myusedcar.plugin.actions.MarketReportRegion;
import com.eldalin.deus.myusedcar.plugin.actions.QlistAction;
import com.eldalin.deus.myusedcar.plugin.actions.SearchAction;
import com.eldalin.deus.myusedcar.plugin.actions.ShareAction;
import com.eldalin.deus.myusedcar.plugin.actions.TakePhotoAction;
import com.eldalin.deus.myusedcar.plugin.actions.TakeVideoAction;
import com.eldalin.deus.myusedcar.plugin.actions.TrendsReportAction;
import com.eldalin.deus.myusedcar.plugin.actions.VINAction;
import com.eldalin.deus.myusedcar.plugin.actions.VINManualAction;
import com.eldalin.deus.myusedcar.plugin.actions.VehiclePhotoValues;
import com.eldalin.deus.myusedcar.plugin.actions.YearAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PririlinServicePlugin extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// ActionType.get never returns null: an unknown or null name becomes ECHO, so the switch
		// cannot fail on a missing constant, and such names end at the base execute below.
		ActionType actionToExecute = ActionType.get(action);

		switch (actionToExecute) {
		// Report-style actions are built with empty string arguments and ignore args. Their
		// execute result is not used here, so any reply has to come from the action through
		// callbackContext.
		case VEHICLE_PHOTO: {
			new VehiclePhotoValues(actionToExecute, "", callbackContext)
					.execute();
			return true;
		}
		case TRENDS_REPORT: {
			new TrendsReportAction(actionToExecute, "", callbackContext)
					.execute();
			return true;
		}
		case DEMANDINDEXACTION: {
			new DemandIndexAction(actionToExecute, "", "", "",
					callbackContext).execute();
			return true;
		}

		case DELETEVIDEOSACTION: {
			// No callback is passed in, so the String returned by execute is the whole reply.
			callbackContext.success(new DeleteQListVideos(actionToExecute, args)
					.execute());

			return true;
		}
		case DELETE_QLIST_MEDIA_ACTION: {

			callbackContext.success(new DeleteQlistMedia(actionToExecute,
					args, callbackContext).execute());

			return true;
		}
		case CAR_FAX_REPORT: {
			new CarFaxReport(actionToExecute, "", "", "", callbackContext)
					.execute();

			return true;
		}
		case AUTO_CHECK_REPORT: {
			new AutoCheckReport(actionToExecute, "", "", callbackContext)
					.execute();
			return true;
		}
		case MARKETREPORTSREGION: {
			new MarketReportRegion(actionToExecute, true, "", "", "", "", "",
					callbackContext).execute();
			return true;
		}
		case SPECIFICATIONS_SHAREACTION: {

			callbackContext.success(new ShareAction(actionToExecute, args,
					callbackContext).execute());

			return true;
		}
		case DELETE_QLIST_ACTION: {
			callbackContext.success(new DeleteQlistAction(actionToExecute,
					args, callbackContext).execute());

			return true;
		}
		case TAKEVIDEOACTION: {
			callbackContext.success(new TakeVideoAction(actionToExecute,
					callbackContext, args).execute());
			return true;
		}
		case ADD_PHOTO_ACTION: {
			// Unlike the video case, the photo action's return value is not sent; the action
			// receives callbackContext for its own reply.
			new TakePhotoAction(actionToExecute, callbackContext, args)
					.execute();
			return true;
		}
		case QLISTACTION: {
			// Only the first argument is used, read as a string; an empty args array makes
			// getString throw JSONException, which propagates out of execute.
			callbackContext.success(new QlistAction(actionToExecute,
					args.getString(0), callbackContext).execute());
			return true;
		}
		case SAVE_QLIST: {
			// AddQlistAction.execute only starts a background task and returns; the JSON result
			// object is sent later from that task's onPostExecute.
			callbackContext
					.success(new AddQlistAction(actionToExecute, args,
							callbackContext).execute());
			return true;
		}

		case HISTORYACTION: {
			callbackContext.success(new HistoryAction(actionToExecute,
					callbackContext).execute());
			return true;
		}
		case VINACTION: {
			callbackContext.success(new VINAction(actionToExecute,
					callbackContext).execute());
			return true;
		}
		case MAIN_SEARCHACTION: {

			// isNull(0) is true both when args is empty and when its first element is JSON null;
			// in either case SearchAction gets null instead of args.
			if (!args.isNull(0)) {
				String result = new SearchAction(actionToExecute, args,
						callbackContext).execute();
				Log.i("Phone Gap", result);
				callbackContext.success(result);
			} else {
				callbackContext.success(new SearchAction(actionToExecute, null,
						callbackContext).execute());
			}
			return true;
		}

		case YEARACTION: {
			callbackContext.success(new YearAction(actionToExecute, args)
					.execute());
			return true;
		}
		case VINMANUALACTION: {
			// The fixed strings "manualVIN" and "" are passed in place of anything from args.
			callbackContext.success(new VINManualAction(actionToExecute,
					"manualVIN", "", callbackContext).execute());
			return true;
		}
		case MODELACTION: {
			for (int i = 0; i < args.length(); i++) {
				JSONObject element = args.getJSONObject(i);

				if (element.has("year"))
					element.getString("year");

				if (element.has("make"))
					element.getString("make");

				if (element.has("model"))
					element.getString("model");
			}
			return true;
		}
		case MAKEACTION: {
			for (int i = 0; i < args.length(); i++) {
				JSONObject element = args.getJSONObject(i);
				if (element.has("year"))
					element.getString("year");
				if (element.has("make"))
					element.getString("make");
			}
			return true;
		}
		case SERIESACTION: {
			ActionBean bean = new ActionBean();
			for (int i = 0; i < args.length(); i++) {
				JSONObject element = args.getJSONObject(i);
				if (element.has("year"))
					bean.setYear(element.getString("year"));
				if (element.has("make"))
					bean.setMake(element.getString("make"));
				if (element.has("model"))
					bean.setModel(element.getString("model"));
				if (element.has("series"))
					bean.setModel(element.getString("series"));
			}
			return true;
		}
		}
		// Reached by ECHO and by every constant without a case above, such as LOGIN or
		// DATABASE_UPDATE; the base CordovaPlugin decides the outcome.
		return super.execute(action, args, callbackContext);
	}
}
