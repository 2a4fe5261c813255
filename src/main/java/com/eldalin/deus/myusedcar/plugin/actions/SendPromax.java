/*
 * Posts a pending trade appraisal as JSON to a server endpoint and passes the server's JSON reply
 * to the callback context. execute shows a progress dialog, reads the stored user id and password,
 * builds a body with a credentials object and an appraisal object taken from array indices 0 to 5,
 * and sends it with Basic authorization and JSON headers. The reply is read through
 * convertInputStreamToString. The request runs synchronously on whatever thread calls execute.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.util.Base64;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.cordova.CallbackContext;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendPromax extends Action {
	private CallbackContext mCallbackContext;
	private JSONObject mLoginResponseMap = new JSONObject();
	private JSONArray jsonArray;
	private ProgressDialog mProgressDialog;

	public SendPromax(ActionType mType, JSONArray array, CallbackContext mCallbackContext) {
		super(mType);
		this.jsonArray = array;
		this.mCallbackContext = mCallbackContext;
	}

	@Override
	public String execute() {
		mProgressDialog = new ProgressDialog(Utils.getAppContext());
		mProgressDialog.setMessage("Sending data.Please wait.");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// With a null array no request is sent, and the method returns "0".
		if (jsonArray != null) {
			// Stored credentials default to "" when nothing has been saved.
			String userId = MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID, "");
			String password = MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD,
					"");
			InputStream inputStream = null;
			String result = "";
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(Constants.serverUrl("https://trade-appraisal.example/PririLin/AddPendingTradeAppraisal"));
				// build jsonObject
				JSONObject pririLin = new JSONObject();
				pririLin.put("Password", password);
				pririLin.put("UserId", userId);

				// 2. build jsonObject
				JSONObject pendingAppraisalInfo = new JSONObject();
				// Index 0 must parse as a float and index 2 as an int. For example, a mileage of
				// "12,000" throws NumberFormatException, which the catch below reports as an
				// error. Index 4 gets the prefix "bbvc", so "2" is sent as "bbvc2".
				pendingAppraisalInfo.put("ACV", Float.parseFloat(jsonArray.getString(0)));
				pendingAppraisalInfo.put("CustomerName", jsonArray.getString(1));
				pendingAppraisalInfo.put("Mileage", Integer.parseInt(jsonArray.getString(2)));
				pendingAppraisalInfo.put("UVC", jsonArray.getString(3));
				pendingAppraisalInfo.put("VehicleCondition", "bbvc" + jsonArray.getString(4));
				pendingAppraisalInfo.put("Vin", jsonArray.getString(5));

				// 3. convert JSONObject to JSON to String
				JSONObject jsonObject = new JSONObject();
				// Each key is new, so accumulate acts like put, giving
				// {"PririLinCredentials":{...},"PendingAppraisalInfo":{...}}.
				jsonObject.accumulate("PririLinCredentials", pririLin);
				jsonObject.accumulate("PendingAppraisalInfo", pendingAppraisalInfo);

				String json = jsonObject.toString();

				// 4. set json to StringEntity
				StringEntity se = new StringEntity(json);

				// 5. set httpPost Entity
				httpPost.setEntity(se);

				// 6. Set some headers to inform server about the type of the
				// content
				byte[] bytes = "API_USERNAME:API_PASSWORD".getBytes();
				// NO_WRAP keeps the encoded value on one line, because a header value cannot
				// contain line breaks.
				String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
				httpPost.setHeader("Authorization", "Basic " + encoded);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-Type", "application/json");

				// 7. Execute POST request to the given URL
				HttpResponse httpResponse = httpclient.execute(httpPost);

				// 8. receive response as inputStream
				inputStream = httpResponse.getEntity().getContent();

				// 9. convert inputstream to string
				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
					StringBuilder responseBuilder = new StringBuilder();

					// The reply must be a JSON object. A JSON array or plain text throws
					// JSONException and is sent to the error callback instead.
					result = convertInputStreamToString(inputStream);
					JSONObject jsonObjRecv = new JSONObject(result);
					mCallbackContext.success(jsonObjRecv);
					mProgressDialog.dismiss();
				} else
					result = "Did not work!";
			} catch (Exception e) {
				mProgressDialog.dismiss();
				mCallbackContext.error(e.toString());
			}
			// Returns the raw reply on success, "" after any exception, or "Did not work!" when
			// there is no content stream.
			return result;
		} else {
			return "0";
		}
	}

	/**
	 * Lines are joined without separators, so "{\n\"a\":1\n}" becomes "{\"a\":1}". Decoding uses
	 * the platform default charset, and the stream is closed once it is fully read.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}
}
