/*
 * Saves one vehicle into the qlist table and its add/deduct options into a linked table, then
 * replies to the web layer with a JSON object holding success and message. The constructor reads
 * args in order: vehicle JSON text, mileage range, mileage index, options array, region index.
 * execute opens the database and starts an AsyncTask. Its onPreExecute shows a blocking progress
 * dialog, doInBackground does both inserts and closes the database, and onPostExecute dismisses
 * the dialog and sends the response. The task object is created once per action and an AsyncTask
 * runs only once, so each instance supports a single execute call.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a vehicle and its add/deducts to the qlist
 * 
 * @param [0] vehicle data string
 */
public class AddQlistAction extends Action {

	private JSONArray mOptionsList;
	private JSONObject mVehicleData;
	private String mMileageRange;
	private int mMileageSelectionIndex;
	private int mRegionSelectionIndex;
	private JSONObject mResponseObject = new JSONObject();
	private CallbackContext mCallbackContext;
	private ProgressDialog mProgressDialog;

	public AddQlistAction(ActionType type, JSONArray args, CallbackContext cb) {

		super(type);

		// Reads stop at the first failure; for example, with only three args, mOptionsList stays
		// null and mRegionSelectionIndex stays 0.
		try {

			// The first argument arrives as JSON text and is parsed here, so a malformed string
			// fails before any other field is set, including the callback.
			mVehicleData = new JSONObject(args.getString(0));
			mCallbackContext = cb;
			mMileageRange = args.getString(1);
			mMileageSelectionIndex = args.getInt(2);
			mOptionsList = args.getJSONArray(3);
			mRegionSelectionIndex = args.getInt(4);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opened in execute and closed in the task's finally block; both insert helpers use it in
	 * between.
	 */
	private DatabaseAdapter db;
	private AddQlistTask mAddQlistTask = new AddQlistTask();

	@Override
	public String execute() {
		db = new DatabaseAdapter(Utils.getAppContext());
		db.open();
		mAddQlistTask.execute(new String[] {});
		return null;
	}

	class AddQlistTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			mProgressDialog.setMessage("Adding vehicle to your qlist.Please Wait.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			try {

				// A missing key among the eight read in parseJSONAndInsertQlist throws
				// JSONException and leads to the "Failed while parsing vehicle data." reply
				// instead.
				long qListId = parseJSONAndInsertQlist(mVehicleData);

				// The value checked is the result of the last add/deduct insert, or 0 when
				// nothing was inserted, for example when the list is empty.
				if (qListId != -1 && parseJSONAndInsertQlistAddDedcuts(qListId, mOptionsList) != -1) {

					mResponseObject.put("success", "true");
					mResponseObject.put("message", "");

				} else {
					mResponseObject.put("success", "false");
					mResponseObject.put("message",
							"Error while adding vehicle to qlist.");
				}

			} catch (JSONException ex) {
				ex.printStackTrace();

				try {
					mResponseObject.put("success", "false");
					mResponseObject.put("message",
							"Failed while parsing vehicle data.");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} finally {
				db.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {

			mProgressDialog.dismiss();

			mCallbackContext.success(mResponseObject);
		}
	}

	private long parseJSONAndInsertQlist(JSONObject jsonObject)
			throws JSONException {

		// The creation date is taken when the background work runs, not when the action was built.
		Date date = new Date();

		String year = jsonObject.getString("year");
		String make = jsonObject.getString("make");
		String model = jsonObject.getString("model");
		String series = jsonObject.getString("series");
		String style = jsonObject.getString("style");
		String vin = jsonObject.getString("vehiclevin");
		String uvc = jsonObject.getString("uvc");
		String lookuptype = jsonObject.getString("lookuptype");
		return db.insertQlistVehicle(date, year, make, model, series,
				style, vin, uvc, lookuptype, mMileageRange,
				mMileageSelectionIndex, mRegionSelectionIndex);

	}

	public long parseJSONAndInsertQlistAddDedcuts(long Qlistid,
			JSONArray jsonArr) throws JSONException {
		// Holds the result of the latest insert only; with the entries "A:500:300:Y" and "bad",
		// the second is skipped and the first insert's result is returned.
		long items = 0;
		for (int i = 0; i < jsonArr.length(); i++) {
			String addedDeducts = jsonArr.getString(i).trim();

			// entries are "addorded:maxValue:minValue:drop"
			String[] value = addedDeducts.split(":");
			String minValue = "0";
			String maxValue = "0";
			String addorded = "";
			String drop = "";

			// Needs at least four parts and ignores any beyond the fourth; split drops trailing
			// empty strings, so "A:500:300:" yields three parts and is skipped.
			if (value.length > 3) {
				addorded = value[0];
				maxValue = value[1];
				minValue = value[2];
				drop = value[3];
				// The insert takes the parts in a different order from the text: drop, minValue,
				// maxValue, then addorded.
				items = db.insertQlistAddDeducts(Qlistid, drop, minValue,
						maxValue, addorded);
			}

		}

		return items;
	}

}
