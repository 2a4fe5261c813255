/*
 * Fetches demand indexes for a zip, UVC and model name from a remote service and reports them
 * through the Cordova callback. The constructor stores the three inputs in preferences. The
 * background task reads them back together with the stored user id, password and device id, builds
 * the request URL, reads one response line and maps it into mJsonObject. execute starts the task
 * and immediately returns the object's text as it is at that moment. The filled object is
 * delivered through the callback in onPostExecute.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.Logger;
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

/**
 * For fetching the demand indexes
 */
public class DemandIndexAction extends Action {

    /** Object used for showing progress dialog */
    private ProgressDialog mProgressDialog;

    /**
     * Filled on the background thread and sent to the callback in onPostExecute, whatever the
     * outcome.
     */
    private JSONObject mJsonObject;

    /**
     * An AsyncTask instance runs only once, so each DemandIndexAction can execute once.
     */
    private DemandIndexTask mDemandIndexTask;

    private CallbackContext mCallbackContext;

    /**
     * The inputs go into shared preferences rather than fields, so a later action overwrites them.
     * The task falls back to "0" for zip and UVC and to "" for the model name if they are missing.
     */
    public DemandIndexAction(ActionType actionType, String zip, String uvc, String modelName, CallbackContext callbackContext) {
        super(actionType);
        mJsonObject = new JSONObject();
        mDemandIndexTask = new DemandIndexTask();
        mCallbackContext = callbackContext;
        MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEMAND_INDEX_ZIP, zip);
        MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.UVC, uvc);
        MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEMAND_INDEX_MODEL_NAME, modelName);
    }

    @Override
    public String execute() {
        mDemandIndexTask.execute();
        return mJsonObject.toString();
    }

    /**
     * Returns the first line of the response body, or null if opening or reading the connection
     * throws an IOException.
     */
    private String getDemandIndexResponse(String url) {
        String response = null;
        URL aURL = null;

        try {
            aURL = new URL(url);
            URLConnection conn = null;
            conn = aURL.openConnection();

            // The 5000 ms limit applies only to connecting.
            conn.setConnectTimeout(5000); // time out when trying to connect
            // to the server
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));

            // Only the first line is read. A reply spread over several lines gives partial JSON,
            // which fails to parse in doInBackground and ends as "Invalid Reponse Received".
            response = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    class DemandIndexTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(Utils.getAppContext());
            mProgressDialog.setMessage("Fetching demand indexes from server.Please wait.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Each query value is passed through Uri.encode, so characters such as '&' in a stored
            // password cannot break the query string.
            String url = Constants.serverUrl("https://mobile.service.example")
                    + "/demandindex?username="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID,""))
                    + "&password="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD,""))
                    + "&deviceid="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID,""))
                    + "&product_runtime=S"
                    + "&zip="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),
                    MyUsedCarPreferences.Key.DEMAND_INDEX_ZIP,
                    "0"))
                    + "&uvc="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),
                    MyUsedCarPreferences.Key.UVC,
                    "0"))
                    + "&modelname="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(),
                    MyUsedCarPreferences.Key.DEMAND_INDEX_MODEL_NAME,
                    ""));

            // Uri.encode already writes spaces as %20, so this only affects spaces outside the
            // encoded values, such as in the base address.
            url = url.replaceAll(" ", "%20");

            // the query holds the credentials, so only the address part is logged
            Logger.log("The constructed URL is" + url.substring(0, url.indexOf('?')));
            String response = getDemandIndexResponse(url);

            if (null != response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A return_code of 0 marks success. Any other code still copies the message
                    // and demand_indexes. A missing key or a non-object demand_indexes throws, and
                    // the catch replaces the result with the generic failure.
                    if (0 == jsonObject.getInt("return_code")) {
                        mJsonObject.put("success", "true");
                        mJsonObject.put("message", jsonObject.getString("return_message"));
                        mJsonObject.put("demand_indexes", jsonObject.getJSONObject("demand_indexes"));
                    } else {
                        mJsonObject.put("success", "false");
                        mJsonObject.put("message", jsonObject.getString("return_message"));
                        mJsonObject.put("demand_indexes", jsonObject.getJSONObject("demand_indexes"));
                    }

                } catch (JSONException e) {
                    try {
                        mJsonObject.put("success", "false");
                        mJsonObject.put("message", "Invalid Reponse Received");
                        // On failure demand_indexes holds text instead of an object, so readers
                        // must check "success" first.
                        mJsonObject.put("demand_indexes", "No demand indexes found !");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

            } else {
                // A null response means the request itself failed.
                try {
                    mJsonObject.put("success", "false");
                    mJsonObject.put("message", "Invalid Reponse Received");
                    mJsonObject.put("demand_indexes", "No demand indexes found !");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // success is used for failures too, and the web side tells them apart by the "success"
            // field.
            mCallbackContext.success(mJsonObject);
        }
    }
}
