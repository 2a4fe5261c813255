package com.eldalin.deus.myusedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.plugin.actions.ActionType;
import com.eldalin.deus.myusedcar.plugin.actions.VINManualAction;
import com.eldalin.deus.myusedcar.screens.Message;
import com.eldalin.deus.myusedcar.screens.SelectVin;
import com.eldalin.deus.myusedcar.screens.VinSelection;
import com.eldalin.deus.myusedcar.screens.VinsSelection;
import com.eldalin.deus.myusedcar.utils.Utils;
import com.pririlin.BehindCheck;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.engine.EngineDataWriter;

/**
 * J4-J8 through the app, on the engine's hand-made data set in getFilesDir() (as sign-in unzips
 * it). The actions open the engine with placeholder unlock codes, so the engine refuses and they
 * answer what their code answers then; VinSelection passes the code its own line gives. What
 * follows a refusal is run behind the check with the engine's own output (BehindCheck).
 */
public class VehicleSelectionTest extends AppTestBase {
    private static final String VALUES = "[\"2019\",\"ACME\",\"COMET\",\"LX\",\"2D COUPE\"]";
    private File dir;

    @Before
    public void installDataSet() throws Exception {
        dir = home.getFilesDir();
        EngineDataWriter.write(dir);
        ReflectionHelpers.setStaticField(DataAccessor.class, "mInstance", null);  // opened on this files dir
        Utils.selectedManualVinInfo = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * J4: with no lists from the engine, the drop-down actions answer failure.
     */
    @Test
    public void dropDownsEndAtTheEnginesRefusal() throws Exception {
        assertEquals("false", send("getMakeRelatedDropDowns", "[\"2019\"," + VALUES + "]")
                .json().getString("success"));
        assertEquals("false", send("getModelRelatedDropDowns", "[\"2019\",\"ACME\"," + VALUES + "]")
                .json().getString("success"));
        assertEquals("false", send("getSeriesRelatedDropDowns", "[\"2019\",\"ACME\",\"COMET\"," + VALUES + "]")
                .json().getString("success"));
        assertEquals("false", send("getStylesDropDown", "[\"2019\",\"ACME\",\"COMET\",\"LX\"," + VALUES + "]")
                .json().getString("success"));
        assertEquals("[]", send("style", "[\"2019\",\"ACME\",\"COMET\"]").text());
    }

    /**
     * J4, J5 behind the check: an accessor answering the series, styles and values the engine would
     * give (a style with an inch mark) keeps them whole and the previous style that has values; a
     * series with no styles answers failure.
     */
    @Test
    public void dropDownsAndStylesCarryTheEnginesLists() throws Exception {
        Vector styles = new Vector(Arrays.asList("2D COUPE", "6.5\" BOX"));
        ReflectionHelpers.setStaticField(DataAccessor.class, "mInstance", new DataAccessor() {
            @Override
            public Vector getMakes(String year) {
                return new Vector(Arrays.asList("ACME"));
            }

            @Override
            public Vector getModels(String year, String make) {
                return new Vector(Arrays.asList("COMET"));
            }

            @Override
            public Vector getSeries(String year, String make, String model) {
                return new Vector(Arrays.asList("LX", "SPORT"));
            }

            @Override
            public Vector getStyles(String year, String make, String model, String series) {
                return "LX".equals(series) ? styles : new Vector();
            }

            @Override
            public Vector getValues(String year, String make, String model, String series, String style, long miles,
                    String region) {
                return new Vector("2D COUPE".equals(style) ? Arrays.asList(new HashMap()) : Arrays.asList());
            }
        });
        JSONObject year = send("getMakeRelatedDropDowns", "[\"2019\"," + VALUES + "]").json();
        assertEquals("6.5\" BOX", year.getJSONArray("styleArr").getString(1));
        JSONObject make = send("getModelRelatedDropDowns", "[\"2019\",\"ACME\"," + VALUES + "]").json();
        assertEquals("6.5\" BOX", make.getJSONArray("styleArr").getString(1));
        JSONObject series = send("getSeriesRelatedDropDowns", "[\"2019\",\"ACME\",\"COMET\"," + VALUES + "]").json();
        assertEquals("6.5\" BOX", series.getJSONArray("styleArr").getString(1));
        JSONObject style = send("getStylesDropDown", "[\"2019\",\"ACME\",\"COMET\",\"LX\"," + VALUES + "]").json();
        assertEquals("6.5\" BOX", style.getJSONArray("styleArr").getString(1));
        assertEquals("2D COUPE", style.getJSONArray("selectedVehicleArr").getString(4));
        JSONArray list = new JSONArray(send("style", "[\"2019\",\"ACME\",\"COMET\",\"LX\"]").text());
        assertEquals(2, list.length());
        assertEquals("6.5\" BOX", list.getJSONObject(1).getString("style"));

        styles.clear();
        assertEquals("false", send("getSeriesRelatedDropDowns", "[\"2019\",\"ACME\",\"COMET\"," + VALUES + "]")
                .json().getString("success"));
    }

    /** J5: no first year, so the first vehicle answers success "false", and init an empty object. */
    @Test
    public void firstVehicleEndsAtTheEnginesRefusal() throws Exception {
        assertEquals("false", send("getFirstAvailableVehicle", "[]").json().getString("success"));
        assertEquals("{}", send("init", "[]").text());
    }

    /** J6: no values, but the unguarded states and publication date, and a history row. */
    @Test
    public void drillDownAnswersWithoutValuesAndKeepsAHistoryRow() throws Exception {
        JSONObject answer = send("getDrilldownValues",
                "[\"2019\",\"ACME\",\"COMET\",\"SPORT\",\"4D SEDAN\",\"DD\"]").json();
        assertFalse(answer.has("wsavg"));
        assertEquals("05/01/2025", answer.getString("publishDate"));
        assertEquals("CA", answer.getJSONArray("regionsArr").getJSONObject(1).getString("stateAbbr"));
        assertEquals("2019 ACME COMET SPORT 4D SEDAN DD null", history());
        assertEquals("6\" BED 4D SEDAN", send("getDrilldownValues",
                "[\"2019\",\"ACME\",\"COMET\",\"6\\\" BED\",\"4D SEDAN\",\"DD\"]").json().getString("valuestittle2"));
    }

    /**
     * J7: the engine refuses every VIN (17 or 10 characters; a wrong length fails before it), so no
     * vehicle and success "false". Behind the check, the action turns the engine's vehicle for a VIN
     * into the page's values and a history row.
     */
    @Test
    public void valuesByVinEndAtTheRefusalAndFollowTheEnginesVehicle() throws Exception {
        Utils.selectedManualVinInfo = new Vector(new BehindCheck(dir).vin("1ACCM1C2K", 0));   // an earlier lookup's
        for (String vin : new String[] {"1ACCM1C25KP100001", "1ACCM1S29K", "1ACCM1"}) {
            JSONObject answer = send("getVehicleValuesByVIN", "[\"" + vin + "\",\"VM\"]").json();
            assertEquals(0, answer.getJSONArray("vehiclesReturnedArr").length());
            assertEquals("false", answer.getString("success"));
        }

        VINManualAction action = new VINManualAction(ActionType.VINMANUALACTION, "1ACCM1C25KP100001", "VM", null);
        ReflectionHelpers.setField(action, "da", new DataAccessor(dir.getPath(), "YOUR_LICENSE_KEY", "U"));
        HashMap coupe = new BehindCheck(dir).vin("1ACCM1C2K", 0).get(0);
        ((java.util.Map) ((Vector) coupe.get("Add/Deducts")).get(0)).put("option", "20\" WHEELS");
        JSONObject values = new JSONObject((String) ReflectionHelpers.callInstanceMethod(action,
                "populateVehicleValues", ClassParameter.from(HashMap.class, coupe)));
        assertEquals("14300", values.getString("wsclean"));
        assertEquals("2019100001", values.getString("uvc"));
        assertEquals("[\"10\"]", values.getJSONArray("autoAddDeductOptionsArr").toString());
        assertEquals("NO", values.getJSONArray("addDeductsArr").getJSONObject(0).getString("overRideAllowed"));
        assertEquals("20\" WHEELS", values.getJSONArray("addDeductsArr").getJSONObject(0).getString("option"));
        assertEquals(4, values.getJSONArray("mileageArr").length());   // a zero row, then three ranges
        assertEquals("05/01/2025", values.getString("publishDate"));
        assertEquals("2019 ACME COMET LX 2D COUPE VM 1ACCM1C25KP100001", history());
    }

    /** J8: VinSelection (its own code passes the check) returns a VIN with one match, else a message. */
    @Test
    public void vinSelectionReturnsAVinWithOneMatch() throws Exception {
        VinSelection screen = typeVin("1ACCM1C25KP100001");
        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("1ACCM1C25KP100001", shadow.getResultIntent().getStringExtra("VehicleVin"));
        assertTrue(screen.isFinishing());

        for (String vin : new String[] {"1ACCM1S29K", "1ACCM1"}) {   // two matches; a wrong length
            Intent message = Shadows.shadowOf(typeVin(vin)).getNextStartedActivityForResult().intent;
            assertEquals(Message.class.getName(), message.getComponent().getClassName());
            Message shown = Robolectric.buildActivity(Message.class, message).setup().get();
            ViewGroup page = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("Invalid VIN", ((TextView) page.getChildAt(0)).getText().toString());
            page.getChildAt(2).performClick();
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(shown).getResultCode());
        }
    }

    /** J8: VinsSelection meets the refusal (invalid VIN); behind it, SelectVin picks one of several. */
    @Test
    public void vinsSelectionPicksOneOfSeveralMatchesThroughSelectVin() throws Exception {
        VinsSelection screen = Robolectric.buildActivity(VinsSelection.class,
                new Intent().putExtras(new Bundle())).setup().get();
        ((EditText) screen.findViewById(R.id.VinsSelected)).setText("1ACCM1S29K");
        screen.findViewById(R.id.saveVinBtn).performClick();
        ShadowLooper.idleMainLooper();
        Intent message = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("Invalid VIN", message.getStringExtra("MessageHeader"));

        ReflectionHelpers.setField(screen, "selectedVin", new java.util.Vector(new BehindCheck(dir).vin("1ACCM1S2K", 0)));
        ReflectionHelpers.callInstanceMethod(screen, "makeVinsVector");
        Intent pick = new Intent(home, SelectVin.class).putExtra("VehicleName", (String) ReflectionHelpers.getField(screen, "vehicleName"))
                .putExtra("VehicleVins", (String[]) ReflectionHelpers.getField(screen, "vinItems"));
        SelectVin list = Robolectric.buildActivity(SelectVin.class, pick).setup().get();
        assertEquals("2019 ACME COMET", list.getTitle().toString());
        ListView vins = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("2019 ACME COMET SPORT 4D SEDAN", vins.getAdapter().getItem(1));
        vins.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(list).getResultCode());

        screen.onActivityResult(1, Activity.RESULT_OK, Shadows.shadowOf(list).getResultIntent());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals(1, Shadows.shadowOf(screen).getResultIntent().getIntExtra("VehicleVinIndex", -1));
        assertTrue(screen.isFinishing());
    }

    private VinSelection typeVin(String vin) {
        VinSelection screen = Robolectric.buildActivity(VinSelection.class,
                new Intent().putExtras(new Bundle())).setup().get();
        ((EditText) screen.findViewById(R.id.addVinToSelectionView)).setText(vin);
        screen.findViewById(R.id.VinAddToSelectionbtn).performClick();
        return screen;
    }

    /** The newest history row: year make model series style lookuptype vin. */
    private String history() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(home.getDatabasePath("BBDB").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("select year, make, model, series, style, lookuptype, vin from HistoryQlist "
                     + "order by id desc limit 1", null)) {
            row.moveToFirst();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 7; i++)
                text.append(i == 0 ? "" : " ").append(String.valueOf(row.getString(i)).trim());
            return text.toString();
        }
    }
}
