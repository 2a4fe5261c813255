/*
 * Runs one GET request through XHTTPService for a Cordova plugin call, answers that call with the
 * outcome, and then closes. onCreate reads the URL and parse code from the intent extras and takes
 * the CallbackContext from IntentHelper. It then starts the service with the base class's result
 * receiver, which routes replies to onRestResult or onRestError on the main thread. onRestResult
 * switches on the code the service returns. Report success codes rebuild the JSON into a reply
 * with success and message fields, and the market report data is also stored through
 * DatabaseAdapter. Failure, photo and trends codes forward the raw reply, and all of these answer
 * the call and finish. Codes 200 and 0 only dismiss the progress dialog.
 */
package com.eldalin.deus.myusedcar.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.eldalin.deus.myusedcar.R;
import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.service.XHTTPService;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.IntentHelper;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Call back
 * </>
 */
@SuppressLint("ShowToast")
public class CallBack extends BaseActivity {
	/**
	 * The context of the call.
	 */
	CallbackContext mContext;

	/**
	 * Parse code passed on to the service.
	 */
	int mCode;

	/**
	 * Holds the webservice url.
	 */
	String mUrl = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_back);
		if (getIntent() != null) {
			// Both extras are read unconditionally; mUrl becomes the service intent's data below.
			mUrl = getIntent().getExtras().getString(XHTTPService.EXTRA_WEBSERVICE_URL);
			mCode = getIntent().getExtras().getInt(XHTTPService.EXTRA_PARSE_CODE);

		}
		updateHandler.obtainMessage(100,
				"Downloading please wait.").sendToTarget();

		// The callback context is handed over through IntentHelper under the key the actions store
		// it under. The launching code must store it there before starting this activity.
		mContext = (CallbackContext) IntentHelper
				.getObjectForKey(Constants.CLLBACK_CONTEXT);

		// The parse code is passed on so the service replies with the matching result codes. The
		// receiver is created on updateHandler, so its callbacks run on the main thread.
		Intent serviceIntent = new Intent(CallBack.this, XHTTPService.class);
		serviceIntent.setData(Uri.parse(mUrl));
		// The bundle stays empty because the request is a GET.
		Bundle postParameters = new Bundle();
		serviceIntent.putExtra(XHTTPService.EXTRA_HTTP_VERB, XHTTPService.GET);
		serviceIntent.putExtra(XHTTPService.EXTRA_PARAMS, postParameters);
		serviceIntent.putExtra(XHTTPService.EXTRA_PARSE_CODE, mCode);
		serviceIntent.putExtra(XHTTPService.EXTRA_RESULT_RECEIVER,
				mRestResultReceiver);
		startService(serviceIntent);

	}

	/**
	 * Codes 100 and 101 set the progress text or show a toast.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// changeProgressMessage changes the text only while the progress dialog is
				// showing.
				changeProgressMessage(msg.obj.toString());
				break;
			case 101:
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case DISMISSPROGRESS:
				// removeDialog drops the managed dialog, so a later showDialog(PROGRESS_DIALOG)
				// asks onCreateDialog again.
				removeDialog(PROGRESS_DIALOG);
				break;
			case ON_ERROR:
				showDialog(ERROR_DIALOG);
				break;
			}
		}
	};

	@Override
	protected void onRestResult(int responseCode, String result) {
		Logger.log("The response code is " + responseCode);
		// Report codes come in pairs of success and failure: 63/64, 66/67, 69/70, 75/76, 78/79 and
		// 81/82. Failure codes forward the raw reply unchanged.
		switch (responseCode) {
		// Neither 200 nor 0 answers mContext or finishes; the screen stays open.
		case 200: {
			Logger.log("Rest Success Received :::");
			uiHandler.obtainMessage(DISMISSPROGRESS).sendToTarget();
			break;
		}
		case 0:
			Logger.log("The rest Error received :");
			uiHandler.obtainMessage(DISMISSPROGRESS).sendToTarget();
			break;
		// Success is the string "true" only when return_code parses to 0; otherwise message takes
		// return_message. The three nested fields hold JSON as strings, so each is parsed again.
		case XHTTPService.MARKETREPORTREGION_REQUEST_CODE_SUCCESS: {
			DatabaseAdapter databaseAdapter = new DatabaseAdapter(
					Utils.getAppContext());
			JSONObject reply = new JSONObject();
			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				String success = "false";
				String message = "";
				if (Integer.parseInt(jsonObject.getString("return_code")) == 0) {
					success = "true";
				} else {
					message = jsonObject.getString("return_message");
				}

				JSONObject marketReportObj = new JSONObject(
						jsonObject.getString("market_report_values"));
				JSONArray regionCodesArr = new JSONArray(
						marketReportObj.getString("regionCodes"));
				JSONArray saleTypesArr = new JSONArray(
						marketReportObj.getString("saletypeCodes"));
				JSONArray marketReportValueArr = new JSONArray(
						marketReportObj.getString("marketValues"));

				// The adapter is opened before the insert loops and closed either after them or in
				// the catch.
				databaseAdapter.open();

				for (int i = 0; i < regionCodesArr.length(); i++) {
					JSONObject regionCodes = regionCodesArr.getJSONObject(i);
					String code = regionCodes.getString("Code");
					String desc = regionCodes.getString("Desc");
					String count = regionCodes.getString("Count");
					String abbr = regionCodes.getString("Abbr");
				}

				for (int i = 0; i < saleTypesArr.length(); i++) {
					JSONObject saleTypeCode = saleTypesArr.getJSONObject(i);
					String code = saleTypeCode.getString("Code");
					String desc = saleTypeCode.getString("Desc");
					String count = saleTypeCode.getString("Count");
					databaseAdapter.insertMarketReportSaleType(code, count, desc);
				}

				// Each SaleWeek string is parsed by the Date(String) constructor and stored as
				// day-month-year with dashes.
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
				for (int i = 0; i < marketReportValueArr.length(); i++) {
					JSONObject marketValue = marketReportValueArr
							.getJSONObject(i);
					String d4wd = marketValue.getString("D4WD");
					String saleType = marketValue.getString("SaleType");
					String region = marketValue.getString("Region");
					String mileage = marketValue.getString("Mileage");
					String salePrice = marketValue.getString("SalePrice");
					String saleWeek = marketValue.getString("SaleWeek");

					saleWeek = formatter.format(new Date(saleWeek));
					databaseAdapter.insertMarketReport(d4wd, mileage, region, salePrice,
							saleType, saleWeek);

				}
				databaseAdapter.close();

				// All puts come after the parsing, so if parsing throws, the reply stays an empty
				// object and the caller receives "{}".
				reply.put("success", success);
				reply.put("message", message);
				reply.put("marketReportArr", marketReportValueArr);
				reply.put("marketReportRegionArr", regionCodesArr);
				reply.put("marketReportSaleTypeArr", saleTypesArr);

			} catch (JSONException e) {
				e.printStackTrace();
				databaseAdapter.close();
			}
			mContext.success(reply.toString());
			Toast.makeText(this, "Downloading Market Report files",
					3000).show();
			finish();
		}

			break;

		// Same reply shape as the market report, plus full_report copied from the nested report
		// object.
		case XHTTPService.AUTO_CHECK_REPORT_REQUEST_CODE_SUCCESS: {
			Log.v("Auto Check report", result.toString());

			JSONObject reply = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			String success = "false";
			String message = "";
			try {
				jsonObject = new JSONObject(result.toString());
				// The nested report is read before return_code, so a reply without it leaves the
				// reply empty even on a failure return code.
				JSONObject report = jsonObject.getJSONObject("autocheck_report");

				if (Integer.parseInt(jsonObject.getString("return_code")) == 0) {
					success = "true";
				} else {
					message = jsonObject.getString("return_message");
				}

				reply.put("success", success);
				reply.put("message", message);
				reply.put("full_report", report.get("full_report"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mContext.success(reply.toString());

			Toast.makeText(this, "Downloading Auto Check Report files success",
					3000).show();
			finish();
		}
			break;
		case XHTTPService.MARKETREPORTREGION_REQUEST_CODE_FAILED:
		// Failures are passed through success(), not error(), so the caller receives the raw reply
		// in its success callback.
		case XHTTPService.AUTO_CHECK_REPORT_REQUEST_CODE_FAILED: {
			Log.v("Car fax report", result.toString());
			mContext.success(result.toString());

			Toast.makeText(this, "Downloading files failed",
					3000).show();
			finish();
		}
			break;
		case XHTTPService.CAR_FAX_REPORT_REQUEST_CODE_SUCCESS: {
			Log.v("Car fax report", result.toString());

			JSONObject reply = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			String success = "false";
			String message = "";
			try {
				jsonObject = new JSONObject(result.toString());
				JSONObject report = jsonObject.getJSONObject("carfax_report");

				if (Integer.parseInt(jsonObject.getString("return_code")) == 0) {
					success = "true";
				} else {
					message = jsonObject.getString("return_message");
				}

				reply.put("success", success);
				reply.put("message", message);
				reply.put("full_report", report.get("full_report"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mContext.success(reply.toString());

			Toast.makeText(this, "Downloading Car Fax Report files success",
					3000).show();
			finish();
		}
			break;
		case XHTTPService.CAR_FAX_REPORT_REQUEST_CODE_FAILED: {
			Log.v("Car fax report", result.toString());
			mContext.success(result.toString());
			Toast.makeText(this, "Downloading files failed",
					3000).show();
			finish();

		}
			break;

		// Success and message are put before demand_indexes is read, so a reply missing that
		// object yields only those two keys.
		case XHTTPService.DEMAND_INDEX_REQUEST_CODE_SUCCESS:
			Log.v("Demand Index report", result.toString());

			JSONObject reply = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			String success = "false";
			String message = "";
			try {
				jsonObject = new JSONObject(result.toString());
				if (Integer.parseInt(jsonObject.getString("return_code")) == 0) {
					success = "true";
				} else {
					message = jsonObject.getString("return_message");
				}

				reply.put("success", success);
				reply.put("message", message);
				reply.put("demand_indexes",
						jsonObject.getJSONObject("demand_indexes"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mContext.success(reply.toString());

			Toast.makeText(this, "Downloading Demand Index Report files success",
					3000).show();
			finish();

			break;

		case XHTTPService.DEMAND_INDEX_REQUEST_CODE_FAILED:
			Log.v("Demand Index report", result.toString());
			mContext.success(result.toString());
			Toast.makeText(this, "Downloading files failed",
					3000).show();
			finish();

			break;
		// Photo and trends replies are forwarded raw for both outcomes.
		case XHTTPService.VEHICLE_PHOTO_REQUEST_CODE_SUCCESS:
			Log.v("Get Vehicle Photo report", result.toString());
			mContext.success(result.toString());
			Toast.makeText(this, "Downloading files Success",
					3000).show();
			finish();
			break;
		case XHTTPService.VEHICLE_PHOTO_REQUEST_CODE_FAILED:
			Log.v("Get Vehicle Photo report", result.toString());
			mContext.success(result.toString());
			Toast.makeText(this, "Downloading files failed",
					3000).show();
			finish();
			break;
		case XHTTPService.TRENDS_REPORT_REQUEST_CODE_SUCCESS:
			Log.v("Get Trends report", result.toString());
			mContext.success(result.toString());

			Toast.makeText(this, "Downloading files Success",
					3000).show();
			finish();
			break;
		case XHTTPService.TRENDS_REPORT_REQUEST_CODE_FAILED:
			Log.v("Get Trends report", result.toString());
			mContext.success(result.toString());
			Toast.makeText(this, "Downloading files failed",
					3000).show();
			finish();
			break;

		}

	}

	@Override
	protected void onRestError(int errorCode) {
		Logger.log("The rest Error received :");
		uiHandler.obtainMessage(DISMISSPROGRESS).sendToTarget();

		switch (errorCode) {
		case XHTTPService.ERROR_NETWORK: {
			updateHandler.obtainMessage(ON_ERROR).sendToTarget();
			break;
		}

		case XHTTPService.ERROR_URI_ENCODING:
			updateHandler.obtainMessage(SHOW_MESSAGE, "Invalid URI.")
					.sendToTarget();
			break;
		case 0:
		default:
			updateHandler.obtainMessage(SHOW_MESSAGE,
					"Communication with the server failed").sendToTarget();
			break;
		}
		// The caller is answered and the screen closes on an error as on a result.
		mContext.error(errorCode);
		finish();

	}
}
