/*
 * Shows the splash layout and, on API 23 and above, asks only for the permissions in the fixed
 * list that are not yet granted. Once the request returns, whatever the outcome, it stores device
 * details in preferences and starts a 2-second timer that opens HomeMenu and finishes the splash.
 * When launched with the CALL action, a second timer copies the caller's VIN and Mileage extras
 * into the default shared preferences. A separate logon path builds a GET request for
 * XHTTPService. A successful logon in onRestResult triggers a file download, and a successful
 * download opens HomeMenu. Results are shown on screen through messages posted to uiHandler and
 * updateHandler.
 */
package com.eldalin.deus.myusedcar.screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.widget.Toast;

import com.eldalin.deus.myusedcar.R;
import com.eldalin.deus.myusedcar.service.XHTTPService;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The annotation silences the lint warning raised because the anonymous Handler subclass in
 * uiHandler holds an implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class Splash extends BaseActivity {
    /**
     * Each entry is checked in checkPermissions, and only the ones not granted go into the runtime
     * request. Entries given as raw strings are requested the same way as the Manifest constants.
     */
    String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            "android.permission.MEDIA_CONTENT_CONTROL",
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            "android.permission.CAPTURE_AUDIO_OUTPUT",
            "android.permission.CAPTURE_VIDEO_OUTPUT",
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Below API 23, permissions are granted at install time, so there is nothing to ask for
        // and start-up goes straight on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        if (Build.VERSION.SDK_INT >= 23)
            checkPermissions();
        else
            doneWithPermissions();
    }

    /**
     * Reached either directly from onCreate or after the permission dialog returns. The progress
     * and error dialogs are built first so later showDialog and dismissDialog calls have something
     * to act on.
     */
    private void doneWithPermissions() {
        buildProgressDialog(R.string.splash_progres_authentication);
        buildErrorDialog(R.string.network_problem, this);
        // Initialize the device configuration in the local storage for usage across the app
        updateDeviceDetailsInLocal();

        // Read the extras passed when launched by another app
        final Intent intent = getIntent();
        // The action is null when the activity is started without one, and Log.d throws on a null
        // message, so the catch logs the exception text instead.
        String action = intent.getAction();
        String type = intent.getType();

        try {
            Log.d("action123", action);
        } catch (Exception e) {
            Log.d("action123", e.toString());
        }

        String vin = intent.getStringExtra("VIN");
        // Only an explicit CALL intent from another app records the caller's data; a normal
        // launcher start skips straight to the home timer.
        if ("android.intent.action.CALL".equals(action)) {

            Handler handler = new Handler();
            // This runnable is posted before the home runnable below with the same 2000 ms delay
            // on the main looper, so it runs first and HomeMenu can already read the stored
            // values.
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        String vin = intent.getStringExtra("VIN");
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Splash.this);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString("isfromAnotherApp", "YES");
                        ed.putString("VIN", intent.getStringExtra("VIN"));
                        ed.putString("Mileage", intent.getStringExtra("Mileage"));
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so a reader of the same default preferences sees the
                        // values immediately.
                        ed.apply();

                    } catch (Exception e) {
                        Log.d("launchException", "launchException" + e.toString());
                    }

                }
            }, 2000);

        }

        // Created on the UI thread, so the runnable runs on the main looper, where starting an
        // activity and calling finish are allowed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                Intent homeIntent = new Intent(Splash.this, HomeMenu.class);
                // finish removes the splash from the back stack, so pressing Back in HomeMenu does
                // not return here.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
            }
        }, 2000);
    }

    /**
     * Collects every listed permission that is not granted and requests them together with request
     * code 100, which onRequestPermissionsResult matches. For example, if only CAMERA and
     * READ_CONTACTS are missing, a two-element array is requested. If nothing is missing, start-up
     * continues at once.
     */
    private void checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for(String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(Splash.this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }
        if(!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
        } else {
            doneWithPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == 100) {
            if(grantResults.length > 0) {
                int granted = grantResults[0];
            }
            doneWithPermissions();
        }
    }

    /**
     * Writes the same seven device values as updateDeviceDetailsInLocal: device id, OS version,
     * carrier, width, height, app version and density.
     */
    private void updateConfiguration() {
        MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.DEVICEID,
                Utils.getDeviceId(getApplicationContext()));
        MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.OSVERSION,
                Utils.getOSVersion());
        MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.CARRIER,
                Utils.getOperatorName(getApplicationContext()));
        MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.WIDTH,
                Utils.getScreenWidth());
        MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.HEIGHT,
                Utils.getScreenHeight());
        MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.APPVERSION,
                Utils.getAppversion(getApplicationContext()));
        MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.DENSITY,
                Utils.getDeviceDisplayDensity());
    }

    /**
     * If a device id is already stored, this clears the stored user id and password, sets the
     * account flags to retailer and not dealer, and marks the auth file as not downloaded. It then
     * refreshes the device values and resets the flags and counters.
     */
    private void checkAndUpdatePririlin() {
        // Reset the stored account and device details when a device id is present
        if (MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.DEVICEID, null) != null) {
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.USERID, "");
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.PASSWORD, "");
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.DEVICEID,
                    Utils.getDeviceId(getApplicationContext()));
            MyUsedCarPreferences.writeBoolean(getApplicationContext(), MyUsedCarPreferences.Key.DEALER, false);
            MyUsedCarPreferences.writeBoolean(getApplicationContext(), MyUsedCarPreferences.Key.RETAILER, true);
            MyUsedCarPreferences.writeBoolean(getApplicationContext(),
                    MyUsedCarPreferences.Key.AUTHFILEDOWNLOADED, false);
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.OSVERSION,
                    Utils.getOSVersion());
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.OSVERSION,
                    Utils.getOSVersion());
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.CARRIER,
                    Utils.getOperatorName(getApplicationContext()));
            MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.WIDTH,
                    Utils.getScreenWidth());
            MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.HEIGHT,
                    Utils.getScreenHeight());
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.APPVERSION,
                    Utils.getAppversion(getApplicationContext()));
            MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.DENSITY,
                    Utils.getDeviceDisplayDensity());

            // READYCHECK, FROMOTHERS and NEWVALUEHEADER are reset to "NO" and ALLVALUES to "YES",
            // so every reset starts from the same flag state.
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.READYCHECK, "NO");

            // New value header
            MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.INC, 0);
            // The scan, manual-entry and drill-down counters start again from 0 after each reset.
            MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.SCANVINCOUNT, 0);
            MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.MANUALVINCOUNT, 0);
            MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.DRILLDOWNCOUNT, 0);
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.ALLVALUES, "YES");

            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.FROMOTHERS, "NO");
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.NEWVALUEHEADER, "NO");


        }
        // With the default of false, a missing flag also triggers logon. The progress dialog is
        // shown before the request so the DISMISSPROGRESS messages sent later have a dialog to
        // close.
        if (!MyUsedCarPreferences.readBoolean(getApplicationContext(), MyUsedCarPreferences.Key.AUTHFILEDOWNLOADED, false)) {
            showDialog(PROGRESS_DIALOG);
            authenticateUser();
        }
    }

    // Authenticate the user with the stored logon details
    private void authenticateUser() {
        try {
            // Builds the logon query from stored preferences. Password, app version, device model,
            // OS version and carrier are URL-encoded as UTF-8. The device id, the trimmed logon id
            // and the screen sizes are appended as stored. Missing keys become empty values.
            String url = Constants.serverUrl("https://mobilev2.vehicle-values.example/logon?") +
                    "username=" + MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.DEVICEID, "") +
                    "&ProductCode=5" +
                    "&LogonId=" + MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.USERID, "").trim() +
                    "&Password=" +
                    URLEncoder.encode(MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.PASSWORD, ""), "UTF-8") +
                    "&AppVersion=" + URLEncoder.encode(MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.APPVERSION, ""), "UTF-8") +
                    "&DeviceModel=" + URLEncoder.encode(MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.DEVICEMODEL, ""), "UTF-8") +
                    "&OSversion=" + URLEncoder.encode(MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.OSVERSION, ""), "UTF-8") +
                    "&ScreenWidth=" + MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.WIDTH, "") +
                    "&ScreenHeight=" + MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.HEIGHT, "") +
                    "&CarrierName=" + URLEncoder.encode(MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.CARRIER, ""), "UTF-8") +
                    "&PixelsPerInch=" + Utils.getDeviceDisplayDensity() + "&APIlevel=" + Build.VERSION.SDK_INT;

            Logger.log("The constructed URL is" + url);

            // The GET request carries an empty params bundle. The AUTH_REQUEST_CODE parse code
            // identifies this call, and mRestResultReceiver is how the service reports back.
            final Intent intent = new Intent(this, XHTTPService.class);
            intent.setData(Uri.parse(url));
            intent.putExtra(XHTTPService.EXTRA_HTTP_VERB, XHTTPService.GET);
            final Bundle b = new Bundle();
            intent.putExtra(XHTTPService.EXTRA_PARAMS, b);
            intent.putExtra(XHTTPService.EXTRA_PARSE_CODE, XHTTPService.AUTH_REQUEST_CODE);
            intent.putExtra(XHTTPService.EXTRA_RESULT_RECEIVER, mRestResultReceiver);
            startService(intent);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestResult(int parseCode, String result) {
        Logger.log("The response code is " + parseCode);
        switch (parseCode) {
            case XHTTPService.CONFIG_REQUEST_PARSECODE:
                Logger.log("Rest Success Received :::");
                // Message 100 swaps the progress dialog's text while it stays open.
                uiHandler.obtainMessage(100, "Parsing the configuration.").sendToTarget();
                break;
            case XHTTPService.CONFIG_REQUEST_PARSECODE_SUCCESS:
                Logger.log("Parsing Success Received :::");
                uiHandler.obtainMessage(DISMISSPROGRESS).sendToTarget();
                updateHandler.obtainMessage(SHOW_MESSAGE, "Configuration Saved Successfully.").sendToTarget();
                break;
            case 200:
                Logger.log("Rest Success Received :::");
                uiHandler.obtainMessage(DISMISSPROGRESS).sendToTarget();
                break;
            case 0:
                Logger.log("The rest Error received :");
                uiHandler.obtainMessage(DISMISSPROGRESS).sendToTarget();
                break;
            case XHTTPService.AUTH_REQUEST_CODE_SUCCESS: {
                // The progress dialog is deliberately left open here because the download request
                // below is still to run.
                uiHandler.obtainMessage(101, "Authentication Success").sendToTarget();
                updateHandler.obtainMessage(100, "Downloading Pririlin API.").sendToTarget();
                // Appends the stored FILENAME to the download base URL. With no stored name, the
                // URL ends at the directory.
                String url = Constants.serverUrl("http://www.vehicle-values-pda.example/pda/downloads/") +
                       MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.FILENAME, "");

                Logger.log("The constructed URL is" + url);

                final Intent intent = new Intent(this, XHTTPService.class);
                intent.setData(Uri.parse(url));
                intent.putExtra(XHTTPService.EXTRA_HTTP_VERB, XHTTPService.GET);
                final Bundle b = new Bundle();
                intent.putExtra(XHTTPService.EXTRA_PARAMS, b);
                // The FILEDOWNLOAD_REQUEST_CODE parse code makes the outcome come back as
                // FILEDOWNLOAD_REQUEST_CODE_SUCCESS or FILEDOWNLOAD_REQUEST_CODE_FAILED in this
                // method.
                intent.putExtra(XHTTPService.EXTRA_PARSE_CODE, XHTTPService.FILEDOWNLOAD_REQUEST_CODE);
                intent.putExtra(XHTTPService.EXTRA_RESULT_RECEIVER, mRestResultReceiver);
                startService(intent);
                break;
            }
            case XHTTPService.AUTH_REQUEST_CODE_FAILED:
                uiHandler.obtainMessage(DISMISSPROGRESS).sendToTarget();
                uiHandler.obtainMessage(101, "Authentication Failed").sendToTarget();
                break;
            case XHTTPService.FILEDOWNLOAD_REQUEST_CODE_SUCCESS:
                uiHandler.obtainMessage(101, "FileDownload Success").sendToTarget();
                // Unlike the timed path, this start uses no CLEAR_TOP flag and does not finish the
                // splash.
                Intent homeIntent = new Intent(this, HomeMenu.class);
                startActivity(homeIntent);
                break;
            case XHTTPService.FILEDOWNLOAD_REQUEST_CODE_FAILED:
                // Only a toast is shown; this case sends no DISMISSPROGRESS, so the progress
                // dialog stays open.
                uiHandler.obtainMessage(101, "FileDownload  Failed").sendToTarget();
                break;
        }
    }

    @Override
    protected void onRestError(int errorCode) {
        Logger.log("The rest Error received :");
        uiHandler.obtainMessage(DISMISSPROGRESS).sendToTarget();
        switch (errorCode) {
            case XHTTPService.ERROR_NETWORK:
                updateHandler.obtainMessage(ON_ERROR).sendToTarget();
                break;
            case XHTTPService.ERROR_URI_ENCODING:
                updateHandler.obtainMessage(SHOW_MESSAGE, "Invalid URI.").sendToTarget();
                break;
            default:
                updateHandler.obtainMessage(SHOW_MESSAGE, "Communication with the server failed").sendToTarget();
                break;
        }
    }

    /**
     * Called on every start before the home timer, so the device id, OS version, carrier, screen
     * size, app version and density in preferences always describe the current device.
     */
    private void updateDeviceDetailsInLocal() {
        MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.DEVICEID,
                Utils.getDeviceId(getApplicationContext()));
        MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.OSVERSION,
                Utils.getOSVersion());
        MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.CARRIER,
                Utils.getOperatorName(getApplicationContext()));
        MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.WIDTH,
                Utils.getScreenWidth());
        MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.HEIGHT,
                Utils.getScreenHeight());
        MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.APPVERSION,
                Utils.getAppversion(getApplicationContext()));
        MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.DENSITY,
                Utils.getDeviceDisplayDensity());
    }

    /**
     * Created on the main thread with the activity, so messages posted from service callbacks are
     * handled on the UI thread. Codes 100 and 101 are local literals and need a non-null obj,
     * because its toString is called.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISSPROGRESS:
                    // Activity.dismissDialog throws IllegalArgumentException if this dialog was
                    // never shown through showDialog, so DISMISSPROGRESS must only follow a
                    // showDialog(PROGRESS_DIALOG).
                    dismissDialog(PROGRESS_DIALOG);
                    break;
                case ON_ERROR:
                    showDialog(ERROR_DIALOG);
                    break;
                case 100:
                    changeProgressMessage(msg.obj.toString());
                    break;
                case 101:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
}
