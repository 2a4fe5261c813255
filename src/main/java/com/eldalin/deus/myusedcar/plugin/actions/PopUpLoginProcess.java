/*
 * Logs a user in from a Cordova plugin call by sending credentials and device details to a remote
 * logon endpoint and caching the reply in app preferences. execute stores the user id and password
 * from the call arguments, then authenticateUser reads them back and builds a GET query. It
 * fetches the reply through getLoginJsonFromServer and, when return_code is 0, hands logon_result
 * to updateUserDetails before reporting. Outcomes are written into the shared mLoginResponseMap,
 * which authenticateUser sends through the callback and execute also returns as a string.
 * Preferences carry data between steps, so the writes in execute must come before
 * authenticateUser, and updateUserDetails must come before the reads that build the success reply.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.os.Build;
import android.util.Log;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopUpLoginProcess extends Action {

    /**
     * Holds "success", "message" and related keys; a later put under the same key overwrites an
     * earlier one, so the last path to write wins.
     */
    private JSONObject mLoginResponseMap = new JSONObject();
    private JSONArray jsonArray;
    private CallbackContext mCallbackContext;

    private ProgressDialog mProgressDialog;

    /**
     * The arguments array is expected to hold the user id at index 0 and the password at index 1.
     */
    public PopUpLoginProcess(ActionType actionType, JSONArray jsonArray, CallbackContext callbackContext) {
        super(actionType);
        this.jsonArray = jsonArray;
        this.mCallbackContext = callbackContext;
    }

    @Override
    public String execute() {

        // With no arguments nothing is sent through the callback, and the empty map is returned as
        // "{}".
        if (jsonArray != null) {
            try {

                // Credentials go to preferences first because authenticateUser reads them from
                // there rather than from the array.
                MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID, jsonArray.getString(0));
                MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD, jsonArray.getString(1));

                authenticateUser();

            } catch (JSONException e) {
                // A missing argument lands here; this error reaches only the returned string,
                // since the callback is not called on this path.
                try {
                    mLoginResponseMap.put("success", "false");
                    mLoginResponseMap.put("message", "Problem with parsing parameters.");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mLoginResponseMap.toString();
    }

    private void authenticateUser() {
        try {
            // Only the password is URL-encoded; the user id is just trimmed, and the other values
            // are appended as they are.
            String urlString = Constants.serverUrl("https://mobilev2.service.example/logon?") +
                    "username=" + MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID, "").trim() +
                    "&Password=" + URLEncoder.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD, ""), "UTF-8") +
                    "&deviceid=" + MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID, "") +
                    "&product_runtime=S" +
                    "&app_version=" + Utils.getAppversion(Utils.getAppContext()) +
                    "&device_model=" + Build.MODEL +
                    "&os_version=" + Build.VERSION.RELEASE +
                    "&screen_width=" + Utils.getScreenWidth() +
                    "&screen_height=" + Utils.getScreenHeight() +
                    "&carrier_name=" + Utils.getOperatorName(Utils.getAppContext()) +
                    "&pixels_per_inch=" + Utils.getDeviceDisplayDensity() +
                    "&api_level=" + Build.VERSION.SDK_INT;

            // Spaces left in unencoded values are escaped here, e.g. a device model "Pixel 7"
            // becomes "Pixel%207"; URLEncoder has already turned the password's spaces into "+",
            // so they are untouched.
            urlString = urlString.replaceAll(" ", "%20");
            // The password is masked before the URL is logged
            Logger.log("url for authentication ::: " + urlString.replaceAll("&Password=[^&]*", "&Password=****"));

            String responseLogin = getLoginJsonFromServer(urlString);
            // If the fetch failed the body is null, so parsing fails and one of the catch blocks
            // below reports the generic failure message.
            JSONObject jsonObj = new JSONObject(responseLogin);
            // A missing return_code also throws JSONException and takes the generic failure path;
            // any nonzero code is treated as a rejected login.
            int return_code = jsonObj.getInt("return_code");

            if (return_code == 0) {
                JSONObject logonResult = jsonObj.getJSONObject("logon_result");
                String downloadFileName = logonResult.getString("download_filename");
                // updateUserDetails catches its own JSONException, so a missing field stops later
                // preference writes without making the login fail.
                updateUserDetails(logonResult);
                MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.FILENAME, downloadFileName);
                mLoginResponseMap.put("success", "true");
                mLoginResponseMap.put("message", jsonObj.getString("return_message"));
                // These values are read back from preferences; PLUGINS and AGREEMENTIDS were just
                // written by updateUserDetails, while DEVICEID comes from whatever stored it
                // earlier.
                mLoginResponseMap.put("deviceid", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID, ""));
                mLoginResponseMap.put("plugins", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PLUGINS, ""));
                mLoginResponseMap.put("agreements_required", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.AGREEMENTIDS, ""));
                mCallbackContext.success(mLoginResponseMap);

            } else {
                // A rejected login still goes through success(); the client must check the
                // "success" field, which holds the strings "true" or "false" rather than booleans.
                mLoginResponseMap.put("success", "false");
                mLoginResponseMap.put("message", jsonObj.getString("return_message"));
                mLoginResponseMap.put("deviceid", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID, ""));
                mCallbackContext.success(mLoginResponseMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                mLoginResponseMap.put("success", "false");
                mLoginResponseMap.put("message", "Login Failed.Unknown response received");
                mCallbackContext.success(mLoginResponseMap);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                mLoginResponseMap.put("success", "false");
                mLoginResponseMap.put("message", "Login Failed.Unknown response received");
                mCallbackContext.success(mLoginResponseMap);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Opens the URL with 5-second connect and read timeouts and returns the first line of the
     * body, or null on an I/O failure.
     */
    public String getLoginJsonFromServer(String urlParam1) {
        URLConnection connection = null;
        String responseBody = null;
        try {
            URL url = new URL(urlParam1);
            connection = url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only one line is read, so the reply must be a single line of JSON; anything after
            // the first line break is ignored.
            responseBody = rd.readLine();
        } catch (IOException e) {
            // The caller's catch overwrites these keys once the null body fails to parse.
            try {
                mLoginResponseMap.put("success", "false");
                mLoginResponseMap.put("message", "Login Failed.Unknown response received");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return responseBody;
    }


    /**
     * Copies fields of logon_result into preferences in order; getString and getInt throw on a
     * missing key, and the catch at the end then skips every write after it, including the
     * agreement ids.
     */
    private void updateUserDetails(JSONObject jsonObject) {
        try {
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.COMPANY_NAME, jsonObject.getString("company_name"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.FULLE_NAME, jsonObject.getString("full_name"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.FIRST_NAME, jsonObject.getString("first_name"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.LAST_NAME, jsonObject.getString("last_name"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.EMAIL_ADDRESS, jsonObject.getString("email_address"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.ZIP_CODE, jsonObject.getString("zip_code"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PRODUCT_NAME, jsonObject.getString("product_name"));
            MyUsedCarPreferences.writeInteger(Utils.getAppContext(), MyUsedCarPreferences.Key.PRODUCTVERSION, jsonObject.getInt("product_version"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_EULA, jsonObject.getString("show_eula"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.DOWNLOAD_FILENAME, jsonObject.getString("download_filename"));
            MyUsedCarPreferences.writeInteger(Utils.getAppContext(), MyUsedCarPreferences.Key.DAYS_REMAINING, jsonObject.getInt("days_remaining"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PUB_DATE, jsonObject.getString("pub_date"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.FREQUENCY, jsonObject.getString("frequency"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.MARKETEXPDATE, jsonObject.getString("market_exp_date"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.CACPURCHASE, jsonObject.getString("cac_purchase"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.CACFLAG, jsonObject.getString("cac_flag"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PRODUCTID, jsonObject.getString("product_id"));
            // The plugins array is stored as its JSON text, which the success reply later returns
            // unchanged.
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PLUGINS, jsonObject.getJSONArray("plugins").toString());
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, jsonObject.getString("history_adjustment_flag"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.RUNLISTUPDATETIMER, jsonObject.getString("runlist_update_minutes"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_VEHICLE_WARNING, jsonObject.getString("show_vehicle_history_warning"));

            JSONArray jsonArray = jsonObject.getJSONArray("agreements_required");
            Log.d("array", jsonArray.toString() + jsonArray.length());

            List<String> list = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }

            // Joins the agreement ids with ">>>": ["7","9","12"] becomes "7>>>9>>>12", a single id
            // is stored as it is, and an empty array stores "".
            String idsString = "";
            if (list.size() == 1) {
                idsString = list.get(0).toString();
            } else if (list.size() > 1) {
                idsString = StringUtils.join(list, ">>>");
            }

            Log.d("agreementidscall", idsString);

            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.AGREEMENTIDS, idsString);
            Log.d("jsonObject", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
