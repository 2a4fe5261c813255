/*
 * Fetches trend chart data for a vehicle and returns it through the plugin callback. The
 * constructor stores the vehicle's UVC in preferences, and execute starts TrendReportTask. The
 * task shows a non-cancelable progress dialog, builds the charts request from the stored
 * credentials, device id and UVC, reads the reply with getTrendsChartsResponse and fills
 * mJsonObject. Back on the UI thread, it dismisses the dialog and passes mJsonObject to the
 * callback.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendsReportAction extends Action {

    /**
     * Shared between the background step, which fills it, and onPostExecute, which sends it;
     * success is stored as the strings "true" or "false".
     */
    private JSONObject mJsonObject = new JSONObject();
    /**
     * An AsyncTask instance can be executed only once, so each action instance can fetch only
     * once.
     */
    private TrendReportTask mTrendsReportTask = new TrendReportTask();
    private ProgressDialog mProgressDialog;
    private CallbackContext mCallbackContext;

    public TrendsReportAction(ActionType type, String uvc,
                              CallbackContext callbackContext) {
        super(type);
        mCallbackContext = callbackContext;
        // The UVC is passed through preferences rather than a field, and doInBackground reads it
        // back under the same key.
        MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.UVC, uvc);

    }

    @Override
    public String execute() {
        mTrendsReportTask.execute();
        // The task runs asynchronously, so this string may be taken before the task fills the
        // object and need not hold the result; the real result arrives through the callback.
        return mJsonObject.toString();
    }

    /**
     * Only the first line of the reply is read, so the server must send its JSON on one line. Null
     * comes back when connecting or reading fails or the stream is empty.
     */
    private String getTrendsChartsResponse(String requestUrl) {
        URL url = null;
        BufferedReader reader = null;
        String responseString = null;
        try {
            url = new URL(requestUrl);
            URLConnection urlConnection = url.openConnection();
            // The 5000 ms limit covers connecting only, not reading.
            urlConnection.setConnectTimeout(5000);
            reader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));
            responseString = reader.readLine();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseString;
    }

    class TrendReportTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(Utils.getAppContext());
            String message = "Fetching trend reports from server."
                    + "Please wait.";
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(false);
            // Because the dialog cannot be cancelled, the user waits until onPostExecute dismisses
            // it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            String url = null;
            // Each stored value is URL-encoded, with "" used for any missing preference, and
            // product_runtime is fixed to "S".
            url = Constants.serverUrl("https://mobilev2.example/charts") + "?username="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),
                    MyUsedCarPreferences.Key.USERID, ""))
                    + "&password="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),
                    MyUsedCarPreferences.Key.PASSWORD, ""))
                    + "&deviceid="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),
                    MyUsedCarPreferences.Key.DEVICEID, ""))
                    + "&product_runtime="
                    + "S"
                    + "&uvc="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),
                    MyUsedCarPreferences.Key.UVC, ""));

            // Uri.encode already writes spaces as %20, so this only changes spaces in the
            // unencoded base address.
            url = url.replaceAll(" ", "%20");
            String response = getTrendsChartsResponse(url);

            JSONObject mainObject = null;
            try {
                // no response from the server is treated like an unparsable one
                if (response == null) {
                    throw new JSONException("Empty response");
                }
                mainObject = new JSONObject(response);
                // A return_code of 0 means success; any other code copies the server's
                // return_message into a failure result.
                if (mainObject.getInt("return_code") == 0) {

                    mJsonObject.put("success", "true");
                    mJsonObject.put("message",
                            mainObject.getString("return_message"));

                    // Each of the three charts is copied when present and set to "" when absent,
                    // so the caller always receives all three keys. A reply without vehicle_charts
                    // throws and ends in the invalid-response branch.
                    if (mainObject.getJSONObject("vehicle_charts").has(
                            "CategoryTrendChart")) {
                        mJsonObject.put("CategoryTrendChart",
                                mainObject.getJSONObject("vehicle_charts")
                                        .getJSONObject(
                                                "CategoryTrendChart"));
                    } else {
                        mJsonObject.put("CategoryTrendChart", "");
                    }

                    if (mainObject.getJSONObject("vehicle_charts").has(
                            "HistoricalTrendChart")) {
                        mJsonObject.put("HistoricalTrendChart",
                                mainObject.getJSONObject("vehicle_charts")
                                        .getJSONObject(
                                                "HistoricalTrendChart"));
                    } else {
                        mJsonObject.put("HistoricalTrendChart",
                                "");
                    }

                    if (mainObject.getJSONObject("vehicle_charts").has(
                            "SegmentAnalysisChart")) {
                        mJsonObject.put("SegmentAnalysisChart",
                                mainObject.getJSONObject("vehicle_charts")
                                        .getJSONObject(
                                                "SegmentAnalysisChart"));
                    } else {
                        mJsonObject.put("SegmentAnalysisChart", "");
                    }

                } else {
                    mJsonObject.put("success", "false");
                    mJsonObject.put("message",
                            mainObject.getString("return_message"));
                }
            } catch (JSONException e1) {
                // Unparsable text and missing fields all end here with one fixed message.
                try {
                    mJsonObject.put("success", "false");
                    mJsonObject.put("message",
                            "Invalid Reponse Received");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // Failures are also delivered through success, with success set to "false" inside the
            // object.
            mCallbackContext.success(mJsonObject);
        }

    }

}
