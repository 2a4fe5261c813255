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

@SuppressLint("HandlerLeak")
public class Splash extends BaseActivity {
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        if (Build.VERSION.SDK_INT >= 23)
            checkPermissions();
        else
            doneWithPermissions();
    }

    private void doneWithPermissions() {
        buildProgressDialog(R.string.splash_progres_authentication);
        buildErrorDialog(R.string.network_problem, this);
        // Initialize the device configuration in the local storage for usage across the app
        updateDeviceDetailsInLocal();

        // Read the extras passed when launched by another app
        final Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        try {
            Log.d("action123", action);
        } catch (Exception e) {
            Log.d("action123", e.toString());
        }

        String vin = intent.getStringExtra("VIN");
        if ("android.intent.action.CALL".equals(action)) {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        String vin = intent.getStringExtra("VIN");
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Splash.this);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString("isfromAnotherApp", "YES");
                        ed.putString("VIN", intent.getStringExtra("VIN"));
                        ed.putString("Mileage", intent.getStringExtra("Mileage"));
                        ed.apply();

                    } catch (Exception e) {
                        Log.d("launchException", "launchException" + e.toString());
                    }

                }
            }, 2000);

        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                Intent sa = new Intent(Splash.this, HomeMenu.class);
                sa.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sa);
                finish();
            }
        }, 2000);
    }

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

            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.READYCHECK, "NO");

            // New value header
            MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.INC, 0);
            MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.SCANVINCOUNT, 0);
            MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.MANUALVINCOUNT, 0);
            MyUsedCarPreferences.writeInteger(getApplicationContext(), MyUsedCarPreferences.Key.DRILLDOWNCOUNT, 0);
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.ALLVALUES, "YES");

            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.FROMOTHERS, "NO");
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.NEWVALUEHEADER, "NO");


        }
        if (!MyUsedCarPreferences.readBoolean(getApplicationContext(), MyUsedCarPreferences.Key.AUTHFILEDOWNLOADED, false)) {
            showDialog(0);
            authenticateUser();
        }
    }

    // Authenticate the user with the stored logon details
    private void authenticateUser() {
        try {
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

            final Intent intent = new Intent(this, XHTTPService.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("com.eldalin.deus.myusedcar.service.EXTRA_HTTP_VERB", 1);
            final Bundle b = new Bundle();
            intent.putExtra("com.eldalin.deus.myusedcar.service.EXTRA_PARAMS", b);
            intent.putExtra("com.eldalin.deus.myusedcar.service.EXTRA_PARSE_CODE", 55);
            intent.putExtra("com.eldalin.deus.myusedcar.service.EXTRA_RESULT_RECEIVER", mRestResultReceiver);
            startService(intent);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestResult(int parseCode, String result) {
        Logger.log("The response code is " + parseCode);
        switch (parseCode) {
            case 50:
                Logger.log("Rest Success Received :::");
                uiHandler.obtainMessage(100, "Parsing the configuration.").sendToTarget();
                break;
            case 51:
                Logger.log("Parsing Success Received :::");
                uiHandler.obtainMessage(7).sendToTarget();
                updateHandler.obtainMessage(6, "Configuration Saved Successfully.").sendToTarget();
                break;
            case 200:
                Logger.log("Rest Success Received :::");
                uiHandler.obtainMessage(7).sendToTarget();
                break;
            case 0:
                Logger.log("The rest Error received :");
                uiHandler.obtainMessage(7).sendToTarget();
                break;
            case 56: {
                uiHandler.obtainMessage(101, "Authentication Success").sendToTarget();
                updateHandler.obtainMessage(100, "Downloading Pririlin API.").sendToTarget();
                String url = Constants.serverUrl("http://www.vehicle-values-pda.example/pda/downloads/") +
                       MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.FILENAME, "");

                Logger.log("The constructed URL is" + url);

                final Intent intent = new Intent(this, XHTTPService.class);
                intent.setData(Uri.parse(url));
                intent.putExtra("com.eldalin.deus.myusedcar.service.EXTRA_HTTP_VERB", 1);
                final Bundle b = new Bundle();
                intent.putExtra("com.eldalin.deus.myusedcar.service.EXTRA_PARAMS", b);
                intent.putExtra("com.eldalin.deus.myusedcar.service.EXTRA_PARSE_CODE", 58);
                intent.putExtra("com.eldalin.deus.myusedcar.service.EXTRA_RESULT_RECEIVER", mRestResultReceiver);
                startService(intent);
                break;
            }
            case 57:
                uiHandler.obtainMessage(7).sendToTarget();
                uiHandler.obtainMessage(101, "Authentication Failed").sendToTarget();
                break;
            case 59:
                uiHandler.obtainMessage(101, "FileDownload Success").sendToTarget();
                Intent b = new Intent(this, HomeMenu.class);
                startActivity(b);
                break;
            case 60:
                uiHandler.obtainMessage(101, "FileDownload  Failed").sendToTarget();
                break;
        }
    }

    @Override
    protected void onRestError(int configurationSaveFailed) {
        Logger.log("The rest Error received :");
        uiHandler.obtainMessage(7).sendToTarget();
        switch (configurationSaveFailed) {
            case 53:
                updateHandler.obtainMessage(9).sendToTarget();
                break;
            case 54:
                updateHandler.obtainMessage(6, "Invalid URI.").sendToTarget();
                break;
            default:
                updateHandler.obtainMessage(6, "Communication with the server failed").sendToTarget();
                break;
        }
    }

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

    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    dismissDialog(0);
                    break;
                case 9:
                    showDialog(1);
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
