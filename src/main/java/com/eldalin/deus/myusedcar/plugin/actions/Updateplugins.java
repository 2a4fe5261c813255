/*
 * Signs in again with the stored user id, password and device id, and on success replaces P:
 * PLUGINS with the plug-in list from the answer. The page always gets a success callback whose
 * JSON carries "success" as the text "true" or "false", plus either "plugins" or "message". The
 * same JSON is returned as text.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.net.URLEncoder;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the plug-in list: signs in again with the stored credentials, stores
 * logon_result.plugins as P: Plugins and answers the callback with it.
 */
public class Updateplugins extends Action {

    private JSONArray jsonArray;
    private CallbackContext mCallbackContext;

    public Updateplugins(ActionType actionType, JSONArray jsonArray, CallbackContext callbackContext) {
        super(actionType);
        this.jsonArray = jsonArray;
        this.mCallbackContext = callbackContext;
    }

    @Override
    public String execute() {
        JSONObject result = new JSONObject();
        try {
            // The trimmed user id follows the endpoint prefix directly, with no parameter name of
            // its own here. Each stored value is URL-encoded, and a missing one is sent as empty.
            String url = Constants.serverUrl(Constants.PROD_AUTHENTICATE_USER)
                    + URLEncoder.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID, "").trim(), "UTF-8")
                    + "&Password=" + URLEncoder.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD, ""), "UTF-8")
                    + "&deviceid=" + URLEncoder.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID, ""), "UTF-8")
                    + "&product_runtime=S";
            // Only the first Password value is masked in the log.
            Logger.log("plugin update url ::: " + url.replaceFirst("Password=[^&]*", "Password=***"));
            // An answer that is not JSON throws here and ends in the generic failure message.
            JSONObject response = new JSONObject(new LoginSilent(type, jsonArray, mCallbackContext).getLoginJsonFromServer(url));
            if (response.getInt("return_code") == 0) {
                JSONArray plugins = response.getJSONObject("logon_result").getJSONArray("plugins");
                // Written only on return_code 0, so a refused sign-in keeps the old list.
                MyUsedCarPreferences.writeString(Utils.getAppContext(), MyUsedCarPreferences.Key.PLUGINS, plugins.toString());
                result.put("success", "true");
                // The list goes back as JSON text, not as a nested array, so the page has to parse
                // it again.
                result.put("plugins", plugins.toString());
            } else {
                result.put("success", "false");
                result.put("message", response.getString("return_message"));
            }
        } catch (Exception e) {
            // Network errors, unparsable answers and missing keys all land here.
            try {
                result.put("success", "false");
                result.put("message", "Plugin update failed.Unknown response received");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        mCallbackContext.success(result);
        return result.toString();
    }
}
