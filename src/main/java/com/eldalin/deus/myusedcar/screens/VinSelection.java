/*
 * A screen anchored to the bottom of the window where the user enters a full or partial VIN. On
 * accept, the entry is first checked by length, then looked up in the local vehicle data in the
 * app's files directory. Exactly one match stores VehicleVin in the launching extras and returns
 * RESULT_OK. Any other outcome opens the Message screen explaining the accepted formats. Cancel
 * returns RESULT_CANCELED.
 */
package com.eldalin.deus.myusedcar.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldalin.deus.myusedcar.R;
import com.eldalin.deus.myusedcar.data.DataAccessor;

import java.util.Vector;

public class VinSelection extends Activity implements View.OnClickListener {
    /**
     * Taken from the launching intent and returned with VehicleVin added, so the caller must start
     * this screen with at least one extra or this bundle is null.
     */
    Bundle extras;
    EditText selectedItem;
    boolean validVin;
    /**
     * Request code for the Message screen. onActivityResult only calls super, so returning from
     * that screen leaves this one open for another try.
     */
    private static final int INVALID_VIN = 0;
    String vehicleVin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks the layout from strings stored in "myPrefs". Either a width of "800" or a height
        // of "1232" selects the alternate layout, and missing keys default to "" and select the
        // standard one.
        SharedPreferences prefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
        String width = prefs.getString("SCREENWIDTH", "");
        String height = prefs.getString("SCREENHEIGHT", "");

        if (width.equals("800") || height.equals("1232")) {
            setContentView(R.layout.vinselection_800_1232);
        } else {
            setContentView(R.layout.vinselection);
        }

        getWindow().setGravity(Gravity.BOTTOM);
        selectedItem = (EditText) this.findViewById(R.id.addVinToSelectionView);

        extras = getIntent().getExtras();

        Button addVintoselection = (Button) this.findViewById(R.id.VinAddToSelectionbtn);
        Button addVintoselectioncancel = (Button) this.findViewById(R.id.VinAddCancelToSelectionbtn);
        addVintoselection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Checks length first, so the database is queried only for 9, 10 or 17 characters.
                if (getValidVin(selectedItem.getText().toString())) {
                    Vector foundVins = getVins(selectedItem.getText().toString());
                    // Zero matches and several matches both count as failure; only a unique
                    // vehicle is accepted.
                    if (foundVins.size() == 1) {
                        extras.putString("VehicleVin", selectedItem.getText().toString());
                        // Store the full VIN in preferences for the VinEntrySelected page
                        SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = myPrefs.edit();
                        // A shorter entry stores "" so that a full VIN left over from an earlier
                        // selection is not reused.
                        if ((selectedItem.getText().toString().length()) == 17)
                            prefsEditor.putString("fullvin", (selectedItem.getText().toString()).toUpperCase());
                        else
                            prefsEditor.putString("fullvin", "");
                        prefsEditor.commit();

                        // Intent.getExtras returns a separate Bundle, so the updated copy is
                        // merged back into the intent before it is returned as the result.
                        getIntent().putExtras(extras);
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), Message.class);
                        intent.putExtra("MessageHeader", "Invalid VIN");
                        intent.putExtra("Message", "The VIN can be passed in any of the following 3 ways: 1) All 17 characters, 2) The first 10 characters, or 3) positions 1-8 and 10. Any of these will retrieve the exact same vehicle. ");
                        startActivityForResult(intent, INVALID_VIN);
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), Message.class);
                    intent.putExtra("MessageHeader", "Invalid VIN");
                    intent.putExtra("Message", "The VIN can be passed in any of the following 3 ways: 1) All 17 characters, 2) The first 10 characters, or 3) positions 1-8 and 10. Any of these will retrieve the exact same vehicle. ");
                    startActivityForResult(intent, INVALID_VIN);
                }

            }
        });
        addVintoselectioncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED, getIntent());
                finish();

            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public void onLongClick(View v) {
    }

    /**
     * Returns true only when an active network exists and is connected; no active network gives
     * null and false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Accepts by length alone: 9, 10 or 17 characters, with no character check. For example, a
     * 3-character entry returns false. A 17-character entry also stores the uppercased VIN as
     * fullvin.
     */
    private boolean getValidVin(String vinPartial) {
        boolean validVin = false;
        //10 digit Vin
        if (vinPartial.length() == 10) {
            validVin = true;
        }
        //9 digit Vin
        else if (vinPartial.length() == 9) {
            validVin = true;
        }
        //17 digit Vin
        else if (vinPartial.length() == 17) {
            // Store the full VIN in preferences for the VinEntrySelected page
            SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = myPrefs.edit();
            if ((vinPartial.length()) == 17)
                prefsEditor.putString("fullvin", (vinPartial.toUpperCase()));
            else
                prefsEditor.putString("fullvin", "");
            prefsEditor.commit();
            validVin = true;

        } else
            validVin = false;

        return validVin;
    }

    /**
     * Opens DataAccessor on the app's private files directory with fixed arguments. The size of
     * the returned Vector decides whether the entry is accepted.
     */
    private Vector getVins(String partialVin) {
        String dbPath = getFilesDir().getPath();
        DataAccessor vs = new DataAccessor(dbPath, "HruIIpI6pI8puHptup9E", "U");
        return vs.getVehicleByVIN(partialVin, "0");
    }
}
