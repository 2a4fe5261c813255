/*
 * Base activity that gives subclasses a shared UI message handler, two spinner dialogs, preference
 * helpers and small device utilities. Background work posts the ON* codes to updateHandler, which
 * shows or dismisses the progress and buffering dialogs on the thread that created the activity.
 * On a load error the handler also queues a follow-up toast message. The dialogs are shown through
 * the managed showDialog and onCreateDialog path, so buildProgressDialog and buildBufferingDialog
 * must run before the matching codes are sent. Preferences go through one static SharedPreferences
 * handle shared by every instance.
 */
package com.pririlin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Random;

/**
 * Suppresses the lint warning about a non-static Handler inner class holding a reference to the
 * activity.
 */
@SuppressLint("HandlerLeak")
public class BaseActivity extends Activity{

    /**
     * Progress and buffering dialogs
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Each dialog is created by its build method and handed to the framework by onCreateDialog.
     */
    protected ProgressDialog mBufferingDialog;

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    public final int PROGRESS_DIALOG = 0;
    public final int BUFFERING_DIALOG = 1;

    /**
     * Message codes handled by updateHandler.
     */
    public static final int ONDIALOG_STARTED = 13;
    public static final int ONDIALOG_COMPLETED = 14;
    public static final int ONLOAD_COMPLETED = 15;
    public static final int ONLOAD_STARTED = 16;
    public static final int ONLOAD_ERROR = 17;
    public static final int ONSHOW_MSG =18;

    /**
     * Enables debug logging
     */
    private static boolean log_Enable = true;

    /**
     * Set by setCroutonStyle; ONSHOW_MSG passes the message to showToast.
     */
    String crouton_dialogstyle, crouton_message;
    // Shared Preference
    public static SharedPreferences myPrefs;

    /**
     * Message handler to update the UI
     */
    public Handler updateHandler = new Handler() {
        /**
         * Updates the message to all views that is implemented in base class
         */
        public void handleMessage(android.os.Message msg) {
            // The Handler is created without a Looper, so messages run on the thread that
            // constructed the activity.
            switch (msg.what) {
                case ONDIALOG_STARTED:
                    showDialog(PROGRESS_DIALOG);
                    break;
                case ONDIALOG_COMPLETED:
                    // Dismisses only when showing, so a repeated completion code is ignored.
                    if (getProcessDialogVisiblity())
                        dismissDialog(PROGRESS_DIALOG);
                    break;
                case ONLOAD_STARTED:
                    // Shows only when not already showing, so repeated start codes open one
                    // dialog.
                    if (!getBufferingDialogVisiblity())
                        showDialog(BUFFERING_DIALOG);
                    break;
                case ONLOAD_COMPLETED:
                    if (getBufferingDialogVisiblity())
                        dismissDialog(BUFFERING_DIALOG);

                    break;
                /**
                 *  Handle Progress Dialog with Message.
                 */
                case 101:
                    // Code 101 carries the new text in msg.obj, which is applied only while the
                    // progress dialog is showing.
                    changeProgressMessage(msg.obj.toString());
                    break;
                case ONLOAD_ERROR:
                    if (getBufferingDialogVisiblity())
                        dismissDialog(BUFFERING_DIALOG);
                    // Stores the error text, then queues ONSHOW_MSG so that the toast runs as a
                    // separate message after this one.
                    setCroutonStyle("Network Error.Please Check your internet connection.", "alert");
                    updateHandler.obtainMessage(ONSHOW_MSG).sendToTarget();
                    break;
                case ONSHOW_MSG:
                    showToast(crouton_message);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    // Purpose - Method for adding log values in Debug mode
    public void logger(String msg){
        if(log_Enable){
            Log.v("Pririlin Log", msg);
        }
    }


    /**
     * True only when there is an active network and it reports that it is connected.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Static so callers can write without an activity instance; it also replaces the shared
     * myPrefs handle, and commit writes synchronously.
     */
    public static void putPreferenceStringValue(Context mContext,
                                                String PreferenceName, String PreferenceValue) {

        myPrefs = mContext.getSharedPreferences("myPrefs", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(PreferenceName, PreferenceValue);
        prefsEditor.commit();
    }

    public String getPreferenceValue(String PreferenceName, String defString) {

        // Opens the same "myPrefs" file when no write has set the handle yet.
        if (myPrefs == null) {
            myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        }
        return myPrefs.getString(PreferenceName, defString);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The framework calls this the first time each id is shown; a dialog that was never built
        // yields null here.
        switch (id) {
            case PROGRESS_DIALOG:
                return mProgressDialog;
            case BUFFERING_DIALOG:
                return mBufferingDialog;
            default:
                return null;
        }
    }

    /**
     * Change the message used by the progress dialog.
     **/
    public void changeProgressMessage(String Message) {
        // Does nothing when the dialog was never built or is hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.setMessage(Message);

    }

    /**
     * check current visiblity of the progress dialog.
     **/
    public boolean getProcessDialogVisiblity() {

        if (mProgressDialog != null)
            return mProgressDialog.isShowing();
        else
            return false;

    }

    /**
     * statusText is a string resource id; the dialog cannot be cancelled, so the user cannot
     * dismiss it.
     */
    public void buildProgressDialog(int statusText) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(this.getText(statusText));
    }

    public void buildBufferingDialog(int statusText) {
        mBufferingDialog = new ProgressDialog(this);
        mBufferingDialog.setIndeterminate(true);
        mBufferingDialog.setCancelable(false);
        mBufferingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBufferingDialog.setMessage(this.getText(statusText));
    }

    public boolean getBufferingDialogVisiblity() {

        if (mBufferingDialog != null)
            return mBufferingDialog.isShowing();
        else
            return false;

    }

     /*
     The message parameter is currently unused.
     */
    public void showToast(String message) {
        Toast.makeText(getApplicationContext(),
                "Please try when you have network connection", Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Stores the message and style shown for ONSHOW_MSG.
     *
     * @param message
     * @param croutonStyle
     */
    public void setCroutonStyle(String message, String croutonStyle) {
        this.crouton_message = message;
        this.crouton_dialogstyle = croutonStyle;
    }

    /**
     * To get the string from string resource file
     */
    public String getStringResourceByName(Context context, String termName) {
        // getIdentifier returns 0 when no string of that name exists in this package, and
        // getString then throws.
        int resID = context.getResources().getIdentifier(termName, "string",
                getPackageName());
        return getString(resID);
    }

    /*
     * Calculate Tablet size
     */

    public double tabletSize(Context context) {

        double size = 0;
        try {
            // Compute screen size
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Pixels divided by dots per inch give inches per side, and the diagonal follows from
            // Pythagoras. For example, 1200 px at 240 dpi (5 in) by 1920 px at 240 dpi (8 in)
            // gives about 9.43 in.
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
             size = Math.sqrt(Math.pow(screenWidth, 2)
                    + Math.pow(screenHeight, 2));
        } catch (Throwable t) {

        }
        // Stays 0 if reading the metrics threw.
        return size;
    }


    /**
     * Device id Manually
     */
    public static String getDeviceId(Context context) {

        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A fixed suffix is appended to the ANDROID_ID value.
        device += "myUsedCar";
        if (device.length() == 0) {
            device = String.valueOf(new Random().nextInt())+ "myUsedCar";
        }
        return device;
    }

    /**
     * For Responsive Screen Devices
     */
    public int getScale(int width){
        // Gives the display width as a truncated percentage of the given width: a 1080 px display
        // and a width of 360 give 300.
        Double val = Double.valueOf(Double.valueOf(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()))/Double.valueOf(width);
        val = val * 100d;
        return val.intValue();
    }

    protected void onDestroy()
    {
        // Drops queued messages so that no dialog or toast work runs on a destroyed activity.
        updateHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
