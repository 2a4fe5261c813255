/*
 * Offers the same typed access as MyUsedCarPreferences over the same file name, so the two classes
 * read and write one store, and adds getDeviceId. The two Key enums differ, though: some entries
 * with the same name map to different stored names, so a value written through one class may not
 * be found through the other.
 */
package com.eldalin.deus.myusedcar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class MyUserCarPreferences {
    public static final String PREF_NAME = "MYUSEDCAR_PREFERENCES";
    public static final int MODE = Context.MODE_PRIVATE;

    /**
     * As in MyUsedCarPreferences, every write commits right away on its own editor, and the
     * returned flag is dropped.
     */
    public static void writeBoolean(Context context, Key key, boolean value) {
        getEditor(context).putBoolean(key.getKeyName(), value).commit();
    }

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

    /**
     * Reads fall back to the given default when the name is missing. A value of another type under
     * that name throws ClassCastException.
     */
    public static String readString(Context context, Key key, String defaultValue) {
        return getPreferences(context).getString(key.getKeyName(), defaultValue);
    }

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
     * Longs go in by raw name and come out by Key, so pass key.getKeyName() to write one that
     * readLong can find.
     */
    public static void writeLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).commit();
    }

    public static long readLong(Context context, Key key, long defaultValue) {
        return getPreferences(context).getLong(key.getKeyName(), defaultValue);
    }

 
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Returns false when there is no active network (the info is null) or when that network is not
     * connected.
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
     * Queries the telephony service on every call and returns its id as given. Nothing here caches
     * the id or stores it under the DEVICEID key.
     */
    public static String getDeviceId(Context context){
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mngr.getDeviceId();
    }

    /**
     * Differs from MyUsedCarPreferences.Key in several entries. CACFLAG stores "CAC_Flag" here but
     * "cac_flag" there, and CACPURCHASE stores "CAC_Purchase" versus "cac_purchase". CAR_FAX_USER
     * stores "carfaxuser" versus "carfax", and CAR_FAX_PWD "carfaxpassword" versus "carfaxpwd".
     * RUNLISTUPDATETIME stores "runlistupdatetime", while the other enum has RUNLISTUPDATETIMER
     * with "runlistupdatetimer".
     */
    public static enum Key {
        DEVICEID("DeviceId"),
        DEVICEMODEL("deviceModel"),
        OSVERSION ("OSversion"),
        CARRIER("carrier"),
        WIDTH("width"),
        HEIGHT("height"),
        DENSITY( "DensityDpi"),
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
        ISFIRSTTIME("firstTime"),
        DOWNLOADDATE("downloadDate"),
        PUBLISHDATE("publishDate"),
        CURRENTPUBLISHDATE("Current_Pub_Date"),
        MARKETEXPDATE("market_exp_date"),
        PRODUCTVERSION( "Product_Version"),
        PRODUCT_NAME("Product_Name"),
        FILENAME("fileName"),
        CURRENTFILEDATE( "currentFileDate"),
        DAYSREMAINACCOUNT("days_Remain_Account"),
        HISTORY_ADJUST_FLAG("history_adjustment_flag"),
        SHOW_VEHICLE_WARNING("showvehiclewarning"),
        CACFLAG("CAC_Flag"),
        CACPURCHASE("CAC_Purchase"),
        READYFORUSER("readyForUser"),
        CAR_FAX_USER("carfaxuser"),
        CAR_FAX_PWD("carfaxpassword"),
        VIN("vin"),
        RUNLISTUPDATETIME("runlistupdatetime"),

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
