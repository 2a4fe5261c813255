/*
 * Lists every action the web layer may request, pairing the name string sent through Cordova with
 * a numeric code. When the enum class initializes, a static block fills a name-to-constant map.
 * get resolves incoming names through that map and returns ECHO for any name it does not find,
 * including null. Names must match exactly, so a name with different letter case also falls to
 * ECHO.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ActionType {
    // List all the actions that you will get from client
    // Support methods for pririlin
    ECHO("echo", 0),
    DOWNLOADBLACKBOOK("downloadblackbook", 1),
    YEARACTION("getMakeRelatedDropDowns", 2),
    MODELACTION("getSeriesRelatedDropDowns", 3),
    MAKEACTION("getModelRelatedDropDowns", 4),
    SERIESACTION("getStylesDropDown", 5),
    STYLEACTION("style", 6),
    INIT("init", 7),
    MAIN_SEARCHACTION("getFirstAvailableVehicle", 8),
    HISTORYACTION("getHistoryValues", 9),
    SAVE_QLIST("saveQlist", 10),
    VINACTION("scanVin", 11),
    QLISTACTION("getQlist", 12),
    ADD_PHOTO_ACTION("addPhotoToQlist", 13),
    TAKEVIDEOACTION("takevideo", 14),
    QLIST_MEDIA_ACTION("getQlistMedia", 15),
    SHARE_QLIST_MEDIA("shareQlistMedia", 16),
    EDIT_QLIST_ACTION("editQlist", 17),
    DELETE_QLIST_ACTION("deleteQlist", 18),
    SPECIFICATIONS_SHAREACTION("shareSpecifications", 19),
    VINMANUALACTION("getVehicleValuesByVIN", 20),
    MARKETREPORTSREGION("marketReport", 21),
    GET_PROFILE_PREFERENCES("getPreferences", 22),
    AUTO_CHECK_REPORT("autocheckReport", 23),
    CAR_FAX_REPORT("carfaxReport", 24),
    /**
     * Shares its name with QLIST_VALUES_ACTION (code 37). That constant is put into the lookup map
     * later, so get("getVehicleValuesByQListId") returns QLIST_VALUES_ACTION and never this
     * constant.
     */
    QLIST_VALUES_SCREEN ("getVehicleValuesByQListId", 25),
    DELETE_QLIST_MEDIA_ACTION("deleteQlistMedia", 26),
    DELETEVIDEOSACTION("deletevideos", 27),
    DEMANDINDEXACTION("demandIndex",28),
    VEHICLE_PHOTO("vehiclePhoto", 29),
    TRENDS_REPORT("trendCharts", 30),
    LOGIN("logInNewUser", 31),
    SILENT_LOGIN("userCheckIn", 32),
    MANUAL_SEARCHACTION("getDrilldownValues", 33),
    SHARE_VEHICLEINFO("shareValues",34),
    DELETE_MULTI_QLIST_ACTION("deleteMultiQlist",35),
    SHARE_QLIST("shareQlist",36),
    QLIST_VALUES_ACTION("getVehicleValuesByQListId",37),
    SAVE_PROFILE_PREFERENCES("savePreferences",38),
    DATABASE_UPDATE("cordovaSetFileContents",39),
    CARFAX_SHAREACTION("shareCARFAXReport", 40),
    AUTOCHECK_SHAREACTION("shareAutoCheckReport", 41),
    CAC_AUTO_CHECK_REPORT("cacAutocheckReport", 42),
    CAC_VALUES_REPORT("cacValuesReport", 43),
    GET_CLIPBOARD_TEXT("getClipboardContent", 44),
    SET_CLIPBOARD_TEXT("setClipboardContent", 45),
    SEND_USAGE_DATA("sendUsageData", 46),
    SHARE_MULTI_QLIST("shareMultiQlist", 47),
    GET_LOGIN_CREDENTIALS("getLoginCredentials", 48),
    SET_LOGIN_CREDENTIALS("saveLoginCredentials", 49),
    HISTORY_DELETE_ACTION("deleteHistoryValues", 50),
    SEND_PROMAX_REQUEST("SendPromaxrequest", 51),
    OPEN_EXTERNAL_URL("OpenExternalUrl", 52),
    SHAREONLINEMEDIA("shareOnlineQlistMedia", 53),
    GETONLINEQLISTBYQLISTID("getVehicleValuesByOnlineQListId", 54),
    SHARE_ONLINEQLISTMEDIA("shareOnlineQlist", 55),
    OPENPLUGIN("OpenPlugin", 56),
    UPDATEPLUGIN("updateplugin", 57),
    OPN_ABOUTURL("openUrl", 58),
    OPN_EMAIL("OpenEmail", 59),
    HIDEKEYBOARD("HideKeyboard", 60),
    GETHISTORY("gethistory", 61),
    GETANDROIDVERSION("getandroidversion", 62),
    OPENTESTHARNESSAPP("OpenTestHarnessApp", 63),
    CALLLOGINPROCESS("CallLoginProcess",64);

    /**
     * Each declared code equals the constant's position, from ECHO 0 through CALLLOGINPROCESS 64,
     * but nothing checks this; getActionCode returns the declared number, not ordinal().
     */
    private int code;
    private String value;

    /**
     * Filled only by the static block below and afterwards only read, by get.
     */
    private static final Map<String, ActionType> lookup = new HashMap<String, ActionType>();

    static {
        // EnumSet.allOf iterates in declaration order, so when two constants share a name the
        // later put replaces the earlier one.
        for (ActionType s : EnumSet.allOf(ActionType.class))
            lookup.put(s.getActionName(), s);
    }

    ActionType(final String value, final int code) {
        this.value = value;
        this.code = code;
    }

    public int getActionCode() {
        return code;
    }

    public String getActionName() {
        return value;
    }

    public static ActionType get(final String query) {
        // HashMap.get accepts a null key and returns null, so get(null) also yields ECHO.
        return lookup.get(query) == null ? ActionType.ECHO : lookup.get(query);
    }

}
