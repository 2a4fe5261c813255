/*
 * Stores typed settings in one SharedPreferences file, addressed either by a Key entry, whose
 * keyName is the name actually stored, or by a raw string. Each write opens a fresh editor and
 * commits it synchronously, and commit's boolean result is not passed back. Reads return the
 * caller's default when the name is absent. isOnline reports whether the active network is
 * connected.
 */
package com.eldalin.deus.myusedcar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyUsedCarPreferences {
    public static final String PREF_NAME = "MYUSEDCAR_PREFERENCES";
    /**
     * MODE_PRIVATE makes the file readable and writable only by this app.
     */
    public static final int MODE = Context.MODE_PRIVATE;

    /**
     * Because each call opens its own editor, every write is a separate commit. Several values
     * written this way cost one disk write each and are not applied together.
     */
    public static void writeBoolean(Context context, Key key, boolean value) {
        getEditor(context).putBoolean(key.getKeyName(), value).commit();
    }

    /**
     * If a value of another type is stored under the same name, the SharedPreferences getter
     * throws ClassCastException. For example, an int written for WIDTH and read back with
     * readFloat throws.
     */
    public static boolean readBoolean(Context context, Key key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key.getKeyName(), defaultValue);
    }

    public static void writeInteger(Context context, Key key, int value) {
        getEditor(context).putInt(key.getKeyName(), value).commit();
    }

    public static int readInteger(Context context, Key key, int defaultValue) {
        return getPreferences(context).getInt(key.getKeyName(), defaultValue);
    }

    public static void writeString(Context context, Key key, String value) {
        getEditor(context).putString(key.getKeyName(), value).commit();
    }

    public static String readString(Context context, Key key, String defaultValue) {
        return getPreferences(context).getString(key.getKeyName(), defaultValue);
    }

    /**
     * The raw-string forms reach the same stored names as the Key forms: writeString(ctx,
     * "userID", v) is read back by readString(ctx, Key.USERID, d).
     */
    public static void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static String readString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void writeFloat(Context context, Key key, float value) {
        getEditor(context).putFloat(key.getKeyName(), value).commit();
    }

    public static float readFloat(Context context, Key key, float defaultValue) {
        return getPreferences(context).getFloat(key.getKeyName(), defaultValue);
    }



    /**
     * Longs can only be written by raw name and read by Key, so pass a key's name when writing.
     * For example, writeLong(ctx, Key.INC.getKeyName(), 5) followed by readLong(ctx, Key.INC, 0)
     * returns 5.
     */
    public static void writeLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).commit();
    }

    public static long readLong(Context context, Key key, long defaultValue) {
        return getPreferences(context).getLong(key.getKeyName(), defaultValue);
    }

 
    /**
     * Each call asks the context for the file again. Android returns the same preferences object
     * for the same name within a process, so no cached instance is needed here.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which gives false here.
     * A network that exists but is not connected also gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Maps symbolic names to the stored preference names, and those names are not unique. PASSWORD
     * and AUTO_CHECK_PASSWORD both store "password", and DEMAND_INDEX_ZIP and ZIP_CODE both store
     * "zip_code", so each pair reads and writes a single value. Changing a keyName string cuts the
     * entry off from values saved under the old name.
     */
    public static enum Key {
        DEVICEID("DeviceId"),
        DEVICEMODEL("deviceModel"),
        OSVERSION("OSversion"),
        CARRIER("carrier"),
        WIDTH("width"),
        HEIGHT("height"),
        DENSITY("DensityDpi"),
        APPVERSION("appVersion"),
        USERID("userID"),
        PASSWORD("password"),
        RETAILER("retailer"),
        DEALER("dealer"),
        AUTHFILE("xmlString"),
        AUTHFILEDOWNLOADED("fileDownloaded"),
        READYCHECK("READYCHECK"),
        INC("inc"),
        SCANVINCOUNT("ScanVinCount"),
        MANUALVINCOUNT("ManualVinCount"),
        DRILLDOWNCOUNT("DrillDownCount"),
        ALLVALUES("ALLVALUES"),
        FROMOTHERS("FromOthers"),
        NEWVALUEHEADER("NEWVALUEHEADER"),
        ISFIRSTTIME("firstTime"),
        DOWNLOADDATE("downloadDate"),
        PUBLISHDATE("publishDate"),
        CURRENTPUBLISHDATE("Current_Pub_Date"),
        MARKETEXPDATE("market_exp_date"),
        PRODUCTVERSION("Product_Version"),
        PRODUCT_NAME("Product_Name"),
        FILENAME("fileName"),
        CURRENTFILEDATE("currentFileDate"),
        DAYSREMAINACCOUNT("days_Remain_Account"),
        TEMPLATECODE("Template_Code"),
        READYFORUSER("readyForUser"),

        UVC("uvc"),
        PROFILE_RETAIL_VALUES("profile_retail_values"),
        PROFILE_TRADE_IN_VALUES("profile_trade_in_values"),
        PROFILE_MARKET_REPORT("profile_market_report"),
        PROFILE_DEMAND_INDEX("profile_demand_index"),
        PROFILE_TRENDS("profile_trends"),
        PROFILE_SPECIFICATIONS("profile_specifications"),
        PROFILE_PHOTO("profile_photo"),
        PROFILE_MILEAGE_INPUT_RANGE("profile_mileage_input_range"),
        PROFILE_DEFAULT_MAKE("profile_default_make"),
        PROFILE_DEFAULT_STAKE("profile_default_stake"),
        PROFILE_BY_FEE("profile_by_fee"),
        PROFILE_RECON("profile_recon"),
        PROFILE_TRANSPOTATION("profile_transpotation"),
        VIN("vin"),

        AUTO_CHECK_USER_NAME("auto_check_user"),
        AUTO_CHECK_PASSWORD("password"),
        CAR_FAX_USER("carfax"),
        CAR_FAX_PWD("carfaxpwd"),
        DEMAND_INDEX_ZIP("zip_code"),
        DEMAND_INDEX_MODEL_NAME("modelname"),
        SIZE_PHOTO("size"),

        COMPANY_NAME("company_name"),
        FULLE_NAME("full_name"),
        FIRST_NAME("first_name"),
        LAST_NAME("last_name"),
        EMAIL_ADDRESS("email_address"),
        ZIP_CODE("zip_code"),
        SHOW_EULA("show_eula"),
        DOWNLOAD_FILENAME("download_filename"),
        DAYS_REMAINING("days_remaining"),
        PUB_DATE("pub_date"),
        FREQUENCY("frequency"),

        SHOW_RETAIL("showretail"),
        SHOW_TRADEIN("showtradein"),
        SHOW_MARKETREPORT("showmarketreport"),
        SHOW_DEMANDINDEX("showdemandindex"),
        SHOW_TRENDS("showtrends"),
        SHOW_SPECS("showspecs"),
        SHOW_PHOTO("showphoto"),

        CHOOSE_MILEAGE("choosemileageselect"),
        DEFAULT_MAKE("defaultMake"),
        DEFAULT_STATE("defaultState"),

        BUY_FEETEXT("buyfeetext"),
        RECONTEXT("recontext"),
        TRANSTEXT("transtext"),

        CACPURCHASE("cac_purchase"),
        CACFLAG("cac_flag"),

        HISTORY_ADJUST_FLAG("history_adjustment_flag"),
        SHOW_VEHICLE_WARNING("showvehiclewarning"),


        CACPURCHASEFOLIO("purchasefolio"),
        CACDOWNPAYMENTPERCENT("downpaymentpercent"),
        CACAMNTREDUCE("cacamounttoreduce"),
        LANGUAGE("langusel"),
        PRODUCTID("productid"),
        PLUGINS("Plugins"),

        RUNLISTUPDATETIMER("runlistupdatetimer"),
        AGREEMENTIDS("agreements_required");


        public String keyName;

        private Key(String keyName) {
            this.keyName = keyName;
        }

        public String getKeyName() {
            return keyName;
        }
    }

}
