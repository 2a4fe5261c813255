/*
 * Takes a saved q-list as JSON text, rebuilds a QListBean from it, and then either passes it to
 * OnlineQlistManualAction or searches for the vehicle on a background task. The constructor parses
 * the first argument into QlistDetailsObject and reads id and lookupType, ignoring failures.
 * execute rebuilds the bean, collects the option ids and chooses the path. The search path calls
 * SearchAction.getVehicleDetails with the q-list's year, make, model, series, style and lookup
 * type. It adds the option ids, mileage and region to that result and sends it through the
 * callback in onPostExecute.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.model.QListBean;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOnlineQlist extends Action
{
	/** Object used for holding json response to return to web  */
	private JSONObject 		    mResponseObject;

	/** Object used for holding vehicle details object */
	private QListBean	mQListBean;

	/** Used for showing progress dialog */
	private ProgressDialog mProgressDialog;

	/** Object of QlistSearchTask class */
	private QlistSearchTask mSearchTask;

	/** Database Adapter object */
	private DatabaseAdapter mDatabaseAdapter;

	private CallbackContext mCallBackContext;

	private JSONArray 	    jsonArray;
	/**
	 * Stays null if the first argument is not valid JSON. Every later read then throws, and
	 * execute reports the error through the callback.
	 */
	private JSONObject 		QlistDetailsObject;
	/**
	 * Stays 0 when "id" is missing or not numeric.
	 */
	private int 			mQlistId;
	/**
	 * Stays null when "lookupType" is missing.
	 */
	private String 			mLookUpType;

	/** Constructor */
	public GetOnlineQlist(ActionType actionType, JSONArray args, CallbackContext mCallBackContext)
	{
		super(actionType);
		mSearchTask = new QlistSearchTask();
		this.mCallBackContext = mCallBackContext;
		jsonArray = args;
		try
		{
			// The first argument is JSON text, not an object, so it is parsed here.
			QlistDetailsObject=new JSONObject(jsonArray.getString(0));
		}
		catch(Exception e){}
		try
		{
			// Reading the value through toString accepts both a number and a numeric string, for
			// example 12 or "12".
			mQlistId = Integer.parseInt(QlistDetailsObject.get("id").toString());
			mLookUpType =QlistDetailsObject.get("lookupType").toString();
		}
		catch(Exception e){}

		mQListBean = getQlistForID(mQlistId);
	}

	/**
	 * The id comes from the argument and everything else from QlistDetailsObject. A single try
	 * wraps every setter, so a missing required key stops filling at that point and the bean is
	 * returned part-filled. notes, price and stockNum use optString, so they become "" when
	 * absent.
	 */
	public QListBean getQlistForID(int qListId)
	{
		QListBean qBean = new QListBean();
		qBean.setId(qListId);
		try
		{
			qBean.setCreationdate(QlistDetailsObject.get("creationDate").toString());
			qBean.setLookuptype(QlistDetailsObject.get("lookupType").toString());
			qBean.setMake(QlistDetailsObject.get("make").toString());
			qBean.setMileage(QlistDetailsObject.get("mileageString").toString());
			qBean.setMileagerangeindex(QlistDetailsObject.get("selectedMileage").toString());
			qBean.setModel(QlistDetailsObject.get("model").toString());
			qBean.setNotes(QlistDetailsObject.optString("notes"));
			qBean.setPrice(QlistDetailsObject.optString("price"));
			qBean.setRegionindex(QlistDetailsObject.get("state").toString());
			qBean.setSeries(QlistDetailsObject.get("series").toString());
			qBean.setStocknum(QlistDetailsObject.optString("stockNum"));
			qBean.setStyle(QlistDetailsObject.get("style").toString());
			qBean.setUvc(QlistDetailsObject.get("uvc").toString());
			qBean.setVehiclevin(QlistDetailsObject.get("vin").toString());
			qBean.setYear(QlistDetailsObject.get("year").toString());
			// Converting to text and parsing again accepts addDeductList either as an array or as
			// JSON text.
			JSONArray detailsArray = new JSONArray(QlistDetailsObject.get("addDeductList").toString());
			JSONArray qlistOptionsArr = new JSONArray();
			// Entries without addDeductId are skipped one by one without stopping the loop.
			for(int i=0;i<detailsArray.length();i++) {
				try
				{
					JSONObject  optionsObject  = new JSONObject(detailsArray.getJSONObject(i).toString());
					qlistOptionsArr.put(optionsObject.get("addDeductId").toString());

				}
				catch(Exception e){}
			}
			qBean.setAdddeductsArray(qlistOptionsArr);
		}
		catch(Exception e){}
		return qBean;
	}

	@Override
	public String execute()
	{
		try
		{
			// The option ids are built here because the manual path takes them as an argument.
			JSONArray detailsArray = new JSONArray(QlistDetailsObject.get("addDeductList").toString());
			JSONArray qlistOptionsArr = new JSONArray();
			for(int i=0;i<detailsArray.length();i++) {
				try
				{
					JSONObject  optionsObject  = new JSONObject(detailsArray.getJSONObject(i).toString());
					qlistOptionsArr.put(optionsObject.get("addDeductId").toString());

				}
				catch(Exception e){}
			}

			mQListBean = getQlistForID(mQlistId);

			// A VIN longer than 10 characters, or a lookup type of "MV" in any case, goes to the
			// manual action. For a 17-character VIN the lookup type is never read. With a short
			// VIN and a null lookup type, the call throws and control goes to the error callback.
			if(mQListBean.getVehiclevin().length()>10 ||  mLookUpType.equalsIgnoreCase("MV"))
				new OnlineQlistManualAction(ActionType.VINMANUALACTION,mQListBean,mLookUpType,mQlistId,qlistOptionsArr,mCallBackContext).execute();
			else
			mSearchTask.execute(new String[]{});
		} catch (Exception e)
		{
			e.printStackTrace();
			// Any failure above, including a null VIN, reaches the web side as an error containing
			// the exception text.
			mCallBackContext.error(e.toString());
		}
			return null;
	}


	/** Search the vehicle with the q-list's year, make, model, series and style and store the result in the response object*/
	private void getVehiclesBasedOnDropDown(QListBean qListBean)
	{
		try
		{
			JSONArray detailsArray = new JSONArray(QlistDetailsObject.get("addDeductList").toString());
			JSONArray qlistOptionsArr = new JSONArray();

			for(int i=0;i<detailsArray.length();i++) {
				try
				{
					JSONObject  optionsObject  = new JSONObject(detailsArray.getJSONObject(i).toString());
					qlistOptionsArr.put(optionsObject.get("addDeductId").toString());

				}
				catch(Exception e){}
			}

			// The six values are added in a fixed order and passed to
			// SearchAction.getVehicleDetails as they are.
			JSONArray vinArr = new JSONArray();
			vinArr.put(QlistDetailsObject.get("year"));
			vinArr.put(QlistDetailsObject.get("make"));
			vinArr.put(QlistDetailsObject.get("model"));
			vinArr.put(QlistDetailsObject.get("series"));
			vinArr.put(QlistDetailsObject.get("style"));
			vinArr.put(QlistDetailsObject.get("lookupType"));

			// The search result must be a JSON object's text, otherwise parsing throws and the
			// failure branch runs.
			String vehicles = SearchAction.getVehicleDetails(vinArr);
			mResponseObject = new JSONObject(vehicles);
			mResponseObject.put("qlistOptionsArr", qlistOptionsArr);
			mResponseObject.put("qlistMileageIdx", QlistDetailsObject.get("selectedMileage"));
			mResponseObject.put("qlistMileageSelection", QlistDetailsObject.get("mileageString"));
			mResponseObject.put("qlistRegionIdx", QlistDetailsObject.get("state"));
			// Keeps the success value from the search result if it has one, and otherwise sets
			// "true".
			mResponseObject.put("success", mResponseObject.optString("success", "true"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// mResponseObject is still null if the failure came before the search result was
			// parsed. If it came later, it holds the partial result, and the failure fields are
			// written over it.
			if (mResponseObject == null)
			{
				mResponseObject = new JSONObject();
			}
			try
			{
				mResponseObject.put("message", "unable to find vehicle");
				mResponseObject.put("success", "false");
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}
	}

	/** Asynchronous task for searching vehicles*/
	class QlistSearchTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showToast("fetch");
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			// Any stored language other than "en" gets the Spanish message.
			if(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.LANGUAGE, "en").equalsIgnoreCase("en"))
				mProgressDialog.setMessage("Fetching available vehicle details.Please wait.");
			else
				mProgressDialog.setMessage("Adquiriendo los detalles del veh\u00edculo disponibles. Por Favor Espere");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			QListBean qListBean = getQlistForID(mQlistId);
			getVehiclesBasedOnDropDown(qListBean);
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			mProgressDialog.dismiss();
			try
			{
				// Adds the history adjust flag, defaulting to "N". The empty catch means the
				// response is sent even if this put fails.
				mResponseObject.put("history_adjust", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, "N"));
			}
			catch(Exception e){}
			// Sent through success even when the search failed, and the "success" field says which
			// case occurred.
			mCallBackContext.success(mResponseObject);
		}
	}
}
