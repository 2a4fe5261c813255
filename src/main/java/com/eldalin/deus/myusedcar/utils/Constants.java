/*
 * Keeps the app's service URLs, single-character action codes and process-wide flags as static
 * fields, along with two helpers. serverUrl redirects a URL's scheme, host and port to
 * serverBaseUrl when that is set, and leaves the path and query alone. hasImageCaptureBug matches
 * the running device's build identity against a fixed list. The non-final fields are mutable
 * statics shared by the whole process, so a change made in one place is seen by every reader.
 */
package com.eldalin.deus.myusedcar.utils;

import android.os.Build;

import java.util.ArrayList;

public class Constants {
    public static final String DOWNLOADURL = "http://www.vehicle-data.example/pda/downloads/";

    /**
     * Each test_ and prod_ pair names the same operation, but the two differ in scheme, host and
     * path: the test form carries an extra /webservices segment. serverUrl rewrites only scheme,
     * host and port, so it keeps that segment.
     */
    public static String test_verifyLogon = "http://staging.valuation-service.example/webservices/iphoneauthenticate.asmx/verifyIPhoneLogonDI2?AppleId=";
    public static String prod_verifyLogon = "https://auth.valuation-service.example/iphoneauthenticate.asmx/verifyIPhoneLogonDI2?AppleId=";

    public static String test_countMobileActivityByCode = "http://staging.valuation-service.example/webservices/iphoneauthenticate.asmx/countMobileActivityByCode?AppleId=";
    public static String prod_countMobileActivityByCode = "https://auth.valuation-service.example/iphoneauthenticate.asmx/countMobileActivityByCode?AppleId=";

    public static String test_countDownload = "http://staging.valuation-service.example/webservices/iphoneauthenticate.asmx/countIPhoneDataDownload?AppleId=";
    public static String prod_countDownload = "https://auth.valuation-service.example/iphoneauthenticate.asmx/countIPhoneDataDownload?AppleId=";

    /**
     * These URLs end with an open query parameter such as username=, so the caller appends the
     * value by string concatenation.
     */
    public static final String PROD_USAGE_COUNT = "https://api.valuation-cloud.example/activity?username=";

    public static final String PROD_AUTHENTICATE_USER = "https://api.valuation-cloud.example/logon?username=";

    public static final String PROD_MARKET_REPORT = "https://api.valuation-cloud.example/marketreportvalues?username=";
    public static final String PROD_CARFAX_REPORT = "https://api.valuation-cloud.example/carfax?username=";
    public static final String PROD_CAC_REPORT = "https://api.valuation-cloud.example/cacautocheck?username=";
    public static final String PROD_DEMAND_URL = "https://api.valuation-cloud.example/demandindex?username=";
    public static final String PROD_TREND_CHARTS_URL = "https://api.valuation-cloud.example/charts?username=";
    public static final String PROD_VEHICLE_PHOTO_URL = "https://api.valuation-cloud.example/photo?username=";

    public static final String PROD_CAC_VALUES = "https://api.valuation-cloud.example/cacprofit?username=";

    public static final String PROD_AUTO_CHECK_REPORT = "https://api.valuation-cloud.example/autocheck?username=";
    /**
     * Like DOWNLOADURL, this ends in a path slash rather than an open query parameter.
     */
    public final static String PROD_SPECIFICATIONS_URL = "http://www.vehicle-data.example/pda/vehiclespecs/";

    public static final String PROD_USERMEDIA = "https://api.valuation-cloud.example/usermedia?username=";

    public static final String PROD_PROMAXAPRAISAL = "https://promax.master.production.dealermarketingservices.com/PririLin/AddPendingTradeAppraisal";
    public static final String PROD_PROMAXREDIRECTION = "https://www.promaxmobile.com/TradeAppraisal.php?";

    /**
     * The one server setting: when set (e.g. "http://127.0.0.1:8080"), serverUrl sends every server
     * URL to this scheme, host and port, keeping its path and query. Unset (null), URLs stay as
     * written. The start command and the tests set it to the server replacement in stubs/.
     */
    public static String serverBaseUrl = null;

    public static String serverUrl(String url) {
        return serverBaseUrl == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/?]*", serverBaseUrl);
    }

    public static boolean productionServer = true;
    public static boolean versionCheckRequired = true;

    public static String IS_PHOTO_UPLOAD = "com.eldalin.deus.myusedcar.utils.PHOTOUPLOAD";
    public static String FROM_VIN_SCANNER = "from_vin_scanner";
    public static String FILE_PATH = "com.eldalin.deus.myusedcar.utils.FILEPATH";
    public static String FILE_FULLPATHURI = "com.eldalin.deus.myusedcar.utils.FILEFULLPATHURI";
    public static String QLIST_ID = "com.eldalin.deus.myusedcar.utils.QLISTID";
    public static String CLLBACK_CONTEXT = "com.eldalin.deus.myusedcar.utils.CALLBACK";
    public static String PHOTO_FILE_STR = "com.eldalin.deus.myusedcar.utils.PHOTO_FILE_STR";


    // Button Selected States
    public static String Selected_Market_Report_Button_Access = "B";
    /**
     * Every code in this group and in the vehicle-selection group below is a single character, and
     * no two of them share a value, so one character is enough to tell the actions apart.
     */
    public static String Selected_CAC_Policy_Report = "A";
    public static String Selected_Market_Report_Button_NoAccess = "E";
    public static String Selected_History_Report_Button = "K";
    public static String Sent_Referral = "Y";

    public static String Selected_VehicleDemandIndex_Button = "^";
    public static String Selected_AddDeduct_Button = "R";
    public static String Selected_Regional_Button = "T";
    public static String Selected_Specifcation_Button = "~";
    public static String Selected_Mileage_Button = "Q";
    public static String Selected_Settings_Button = "Z";
    public static String Selected_Vehicle_Image_Button = "P";
    public static String Selected_Video_Photo_Button = "U";

    public static String Pull_New_History_Report = "L";

    public static String Saved_QList_Entry = "N";

    public static String Selected_QList_Button = "M";

    public static String Selected_Calculator_Button = "@";

    public static String Selected_Referral_Button = "J";

    // Vehicle Selection process for reports
    public static String VIN_Manually_Entered = "8";
    public static String VIN_Scanned = "7";
    public static String Vehicle_Selected_Via_Drilldown = "9";

    /**
     * Joins Build.BRAND, PRODUCT and DEVICE with slashes and looks for an exact, case-sensitive
     * match in the list, so a device that differs in any part returns false. The list is rebuilt
     * on every call.
     */
    public static boolean hasImageCaptureBug() {

        // list of known devices that have the bug
        ArrayList<String> devices = new ArrayList<String>();
        devices.add("android-devphone1/dream_devphone/dream");
        devices.add("generic/sdk/generic");
        devices.add("vodafone/vfpioneer/sapphire");
        devices.add("tmobile/kila/dream");
        devices.add("verizon/voles/sholes");
        devices.add("google_ion/google_ion/sapphire");
        devices.add("motorola/motus_att_us/motus");

        return devices.contains(Build.BRAND + "/" + Build.PRODUCT + "/"
                + Build.DEVICE);
    }
}
