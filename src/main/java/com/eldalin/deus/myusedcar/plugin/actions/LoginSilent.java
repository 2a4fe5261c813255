/*
 * Logs the user in synchronously, without a progress dialog, and reports the outcome both to a
 * Cordova callback and in the string execute returns. execute first stores the username and
 * password from jsonArray in preferences. authenticateUser then reads them back to build the logon
 * query, fetches one line of JSON through getLoginJsonFromServer, and on return_code 0 saves the
 * logon_result fields via updateUserDetails. mLoginResponseMap is the single result object that
 * every step writes into, and both the callback and the return value expose it.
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

public class LoginSilent extends Action {

    private CallbackContext mCallbackContext;
    private JSONArray jsonArray;
    private ProgressDialog mProgressDialog;
    /**
     * Carries success as "true" or "false", a message, and deviceid for any server answer, plus
     * plugins and agreements_required on success.
     */
    private JSONObject mLoginResponseMap = new JSONObject();


    public LoginSilent(ActionType actionType, JSONArray jsonArray, CallbackContext callbackContext) {
        super(actionType);
        this.jsonArray = jsonArray;
        this.mCallbackContext = callbackContext;
    }

    /**
     * Runs the whole login before returning, so the returned string is the same final result the
     * callback received. A null argument array skips everything and returns "{}" without calling
     * the callback. The credentials are written before authentication, so they stay stored even
     * when the login fails.
     */
    @Override
    public String execute() {
        showToast("silent login");
        if (jsonArray != null) {

            try {
                // A missing index throws here. If only the password index is missing, the username
                // has already been overwritten. The catch sets a parsing message but does not call
                // the callback.
                MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID, jsonArray.getString(0));
                MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD, jsonArray.getString(1));
                authenticateUser();
            } catch (JSONException e) {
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


    /**
     * Reads the credentials from preferences, not from the arguments, so it depends on execute
     * writing them first; an empty string is used when nothing is stored.
     */
    private void authenticateUser() {
        try {
            StringBuilder url = new StringBuilder();
            String responseJSON;
            String data;
            url.append(Constants.serverUrl("https://mobilev2.example/logon?username="));
            // The stored username is trimmed, and any spaces inside it become %20 later.
            url = url.append(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID, "").trim() + "&");
            // Encoding keeps an & or = in the password from breaking the query, and a space turns
            // into +, which the space replacement does not touch.
            url = url.append("Password=" + URLEncoder.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD, ""), "UTF-8") + "&");
            url.append("deviceid=" + MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID, ""));
            url.append("&");
            url.append("product_runtime=S" + "&");
            url.append("app_version=" + Utils.getAppversion(Utils.getAppContext()) + "&");
            url.append("device_model=" + android.os.Build.MODEL + "&");
            url.append("os_version=" + Build.VERSION.RELEASE + "&");
            url.append("screen_width=" + Utils.getScreenWidth() + "&");
            url.append("screen_height=" + Utils.getScreenHeight() + "&");
            url.append("carrier_name=" + Utils.getOperatorName(Utils.getAppContext()) + "&");
            url.append("pixels_per_inch=" + Utils.getDeviceDisplayDensity() + "&");
            url.append("api_level=" + Build.VERSION.SDK_INT);

            // Escapes spaces in unencoded values such as the device model or carrier name, e.g. My
            // Phone becomes My%20Phone. The log line then masks everything from Password= up to
            // the next &, e.g. Password=p%40ss&deviceid becomes Password=***&deviceid.
            data = url.toString().replaceAll(" ", "%20");
            // the password is masked before logging
            Logger.log("url for authentication ::: " + data.replaceFirst("Password=[^&]*", "Password=***"));
            // On a network error the result is null, so parsing it fails and a catch below reports
            // the generic failure.
            responseJSON = getLoginJsonFromServer(data);


            JSONObject mainJSONObject = new JSONObject(responseJSON);
            // Only return_code 0 is success; any other code passes back the server's
            // return_message together with the stored device id.
            if (mainJSONObject.getInt("return_code") == 0) {
                JSONObject jsonObject = mainJSONObject.getJSONObject("logon_result");
                // Read before updateUserDetails, so a missing download_filename saves nothing from
                // logon_result and ends in the JSON catch.
                String downLoadFileName = jsonObject.getString("download_filename");
                updateUserDetails(jsonObject);
                MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.FILENAME, downLoadFileName);
                mLoginResponseMap.put("success", "true");
                mLoginResponseMap.put("message", mainJSONObject.getString("return_message"));
                mLoginResponseMap.put("deviceid", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID, ""));
                mLoginResponseMap.put("plugins", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PLUGINS, ""));
                // Reflects what updateUserDetails just stored, or an older value if it stopped
                // early on a missing key.
                mLoginResponseMap.put("agreements_required", MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.AGREEMENTIDS, ""));
                mCallbackContext.success(mLoginResponseMap);

            } else {
                mLoginResponseMap.put("success", "false");
                mLoginResponseMap.put("message", mainJSONObject.getString("return_message"));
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
     * Returns only the first line of the response, read with 5-second connect and read timeouts,
     * so the JSON must arrive on one line. On IOException it records the failure entries and
     * returns null for authenticateUser to handle.
     */
    public String getLoginJsonFromServer(String data) {
        URL url;
        URLConnection conn = null;
        String json = null;
        try {
            url = new URL(data);

            conn = url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            json = br.readLine();
            return json;
        } catch (IOException e) {
            try {
                mLoginResponseMap.put("success", "false");
                mLoginResponseMap.put("message", "Login Failed.Unknown response received");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Writes each logon_result field to preferences in sequence. A missing key, or a value getInt
     * can't convert, throws and stops the remaining writes. The exception is only logged, so the
     * caller still reports success with partly updated preferences.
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
            // Saved as the array's JSON text and later returned under the same key in the success
            // result.
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PLUGINS, jsonObject.getJSONArray("plugins").toString());
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, jsonObject.getString("history_adjustment_flag"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.RUNLISTUPDATETIMER, jsonObject.getString("runlist_update_minutes"));
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.SHOW_VEHICLE_WARNING, jsonObject.getString("show_vehicle_history_warning"));
            // agreement ids are stored joined by ">>>"
            JSONArray arry = jsonObject.getJSONArray("agreements_required");
            Log.d("array", arry.toString() + arry.length());
            List<String> agreeementsIdsList = new ArrayList<>();
            // getString turns non-string elements into text, so a numeric id 7 is stored as "7".
            for (int i = 0; i < arry.length(); i++) {
                agreeementsIdsList.add(arry.getString(i));
            }
            String agreementids = "";
            // An empty list yields an empty string and one id is stored alone. More ids are
            // joined, e.g. ["a","b","c"] gives a>>>b>>>c.
            if (agreeementsIdsList.size() == 1)
                agreementids = agreeementsIdsList.get(0).toString();
            else if (agreeementsIdsList.size() > 1)
                agreementids = StringUtils.join(agreeementsIdsList, ">>>");
            Log.d("agreementids", agreementids);
            MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.AGREEMENTIDS, agreementids);

            Log.d("jsonObject", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
