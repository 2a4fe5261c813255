/*
 * Builds one GET request carrying the stored credentials and the page's counts as URL-encoded
 * JSON. It reads a single-line JSON answer and maps return_code 0 to "success":"true". Any error,
 * from a bad argument to a timeout, turns into "success":"false" with a fixed message. The
 * callback's success path is used in every case, so failure shows only in the JSON.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the usage counts the page collected (args[0], a JSON array of {code, count}) to the usage
 * endpoint and answers the callback with the server's return code.
 */
public class UsageCountAction extends Action {

    private JSONArray jsonArray;
    private CallbackContext mCallbackContext;

    public UsageCountAction(ActionType actionType, JSONArray jsonArray, CallbackContext callbackContext) {
        super(actionType);
        this.jsonArray = jsonArray;
        this.mCallbackContext = callbackContext;
    }

    @Override
    public String execute() {
        JSONObject result = new JSONObject();
        try {
            // args[0] must itself be a JSON array. Anything else throws and gives the fixed
            // failure message.
            String url = Constants.serverUrl(Constants.PROD_USAGE_COUNT)
                    + URLEncoder.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID, "").trim(), "UTF-8")
                    + "&password=" + URLEncoder.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD, ""), "UTF-8")
                    + "&deviceid=" + URLEncoder.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID, ""), "UTF-8")
                    + "&product_runtime=S"
                    + "&counts=" + URLEncoder.encode(jsonArray.getJSONArray(0).toString(), "UTF-8");
            // This endpoint names the parameter password in lower case, and the mask pattern
            // matches that spelling.
            Logger.log("usage count url ::: " + url.replaceFirst("password=[^&]*", "password=***"));
            URLConnection conn = new URL(url).openConnection();
            // Ten seconds each for connecting and for reading.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Only the first line is parsed. An empty body yields null and ends in the catch.
            JSONObject response = new JSONObject(br.readLine());
            br.close();
            result.put("success", response.getInt("return_code") == 0 ? "true" : "false");
            // If return_message is missing, this throws after "success" was already put, and the
            // catch overwrites it with "false".
            result.put("message", response.getString("return_message"));
        } catch (Exception e) {
            try {
                result.put("success", "false");
                result.put("message", "Usage counts were not sent.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        mCallbackContext.success(result);
        return result.toString();
    }
}
