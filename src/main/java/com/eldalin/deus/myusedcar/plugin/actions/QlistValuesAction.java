/*
 * Loads a saved list entry by id and answers a Cordova callback with its vehicle values. Entries
 * with a VIN longer than 10 characters, or with lookup type "MV", go to QlistVINManualAction. All
 * others are looked up in QlistSearchTask from year, make, model, series and style through
 * SearchAction, and the saved options, mileage and region choices are added. mDatabaseAdapter is
 * opened in execute() and shared with the task, which closes it after replying.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.model.QListBean;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QlistValuesAction extends Action {
	
	private ProgressDialog mProgressDialog;
	private int mQlistId;
	private String mLookUpType;
	private CallbackContext mCallBackContext;
	private QlistSearchTask mSearchTask = new QlistSearchTask();

	private JSONObject mResponseObject;

	private QListBean mQListBean;

	private DatabaseAdapter mDatabaseAdapter;

	public QlistValuesAction(ActionType actionType, int qlistId, String lookUpType,
			CallbackContext callbackContext) {
		super(actionType);
		this.mQlistId = qlistId;
		this.mLookUpType = lookUpType;
		this.mCallBackContext = callbackContext;
	}

	@Override
	public String execute() {
		try {
			mDatabaseAdapter = new DatabaseAdapter(Utils.getAppContext());
			mDatabaseAdapter.open();
			mQListBean = mDatabaseAdapter.getQlistForID(mQlistId);
			// A null VIN throws here and ends in the error callback below.
			if (mQListBean.getVehiclevin().length() > 10
					|| mLookUpType.equalsIgnoreCase("MV")) {
				// Manual VIN
				QlistVINManualAction action = new QlistVINManualAction(
						ActionType.VINMANUALACTION, mQListBean, mLookUpType,
						mQlistId, mCallBackContext);
				action.execute();
				// QlistVINManualAction opens its own adapter, so this one can close now while that
				// lookup is still running.
				mDatabaseAdapter.close();
			} else {
				// Blocks the calling thread for one second before the task starts.
				Thread.sleep(1000);
			    // The adapter stays open here, because doInBackground reads saved options through
			    // it and onPostExecute closes it.
			    mSearchTask.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mCallBackContext.error("unable to find vehicle");
		}
		return null;
	}

	/**
	 * Parameters must be in the order year, make, model, series, style, lookup type for
	 * SearchAction.getVehicleDetails; the result is kept in mResponseObject for onPostExecute.
	 */
	private void getVehiclesBasedOnDropDown(QListBean qListBean) {
		try {
			
			JSONArray params = new JSONArray();
			params.put(qListBean.getYear());
			params.put(qListBean.getMake());
			params.put(qListBean.getModel());
			params.put(qListBean.getSeries());
			params.put(qListBean.getStyle());
			params.put(mLookUpType);

			String values = SearchAction.getVehicleDetails(params);

			JSONArray previousAddDeducts = getJSONQList(mDatabaseAdapter.getQListAddDeducts(mQlistId));
			mResponseObject = new JSONObject(values);
			mResponseObject.put("qlistOptionsArr", previousAddDeducts);
			mResponseObject.put("qlistMileageIdx",
					qListBean.getMileagerangeindex());
			mResponseObject.put("qlistMileageSelection",
					qListBean.getMileage());
			mResponseObject.put("qlistRegionIdx",
					qListBean.getRegionindex());
			mResponseObject.put("success", "true");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (mResponseObject == null) {
					mResponseObject = new JSONObject();
				}
				mResponseObject.put("message", "unable to find vehicle");
				// The failure path also sets success to "true", so only the message key tells it
				// apart.
				mResponseObject.put("success", "true");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Same cursor walk as in QlistVINManualAction: one optionnumber string per row, an empty array
	 * for a null cursor, and the cursor closed afterwards.
	 */
	private JSONArray getJSONQList(Cursor c) throws Exception{
		JSONArray jsonOptionsArr = new JSONArray();
		if(c!=null){
		c.moveToFirst();
		int noCol = c.getColumnCount();
		int noRows = c.getCount();
		if(c.moveToFirst()){
	    	do{
	    		jsonOptionsArr.put(c.getString(c.getColumnIndex("optionnumber")));
	    	}while(c.moveToNext());
	    	}
		c.close();
		}
		return jsonOptionsArr;
	}
	class QlistSearchTask extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showToast("fetch");
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			// Any saved language other than "en", which is also the default, gets the Spanish
			// message.
			if(MyUsedCarPreferences.readString(Utils.getAppContext(),MyUsedCarPreferences.Key.LANGUAGE,"en").equalsIgnoreCase("en"))
			{
				mProgressDialog.setMessage("Fetching available vehicle details.Please wait.");
			}
			else
			{
				mProgressDialog.setMessage("Adquiriendo los detalles del vehículo disponibles. Por Favor Espere");
			}
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {
			getVehiclesBasedOnDropDown(mQListBean);
			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			mCallBackContext.success(mResponseObject);
			// Closed only after the reply is sent, ending the adapter opened in execute().
			mDatabaseAdapter.close();
		}
	}
}
