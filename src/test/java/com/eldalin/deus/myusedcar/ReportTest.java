/*
 * Runs the report actions against the server that ServerTestBase provides: each test signs in with
 * checkIn, sends an action with its JSON arguments and, through report, awaits the asynchronous
 * answer before reading it. Some tests first change shared state that later requests read, such as
 * the stored password, the server's paid flag or the static Constants.serverBaseUrl. Two tests
 * skip the server, one calling DatabaseAdapter directly to check the pruning of old report records
 * and one checking the answer given before any sign-in.
 */
package com.eldalin.deus.myusedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J29-J37: the reports, each fetched from the server replacement after a sign-in. */
public class ReportTest extends ServerTestBase {

    /**
     * A VIN and a UVC the server knows, and a VIN it does not; the unknown one lets tests check
     * that the server's message is passed through.
     */
    static final String VIN = "1HGCM82633A004352";
    static final String UVC = "2003340120";
    static final String UNKNOWN_VIN = "1FTFW1E50PFA00000";

    /**
     * Awaits the answer of an action that finishes asynchronously, then parses it; marketReport's
     * refusals are read straight from send instead.
     */
    private JSONObject report(String action, String args) throws Exception {
        return await(send(action, args)).json();
    }

    /** Stores a password holding characters that a URL query reserves, as a user may choose. */
    private void reservedPassword() {
        // Written after checkIn, so the requests that follow use this password, and the tests that
        // call it still expect success.
        MyUsedCarPreferences.writeString(home, MyUsedCarPreferences.Key.PASSWORD, "p&w#1+%");
    }

    @Test
    public void carfaxAndAutocheckReportsCarryTheFullReport() throws Exception {
        checkIn("demo", "demo2024");
        reservedPassword();
        // The action takes the VIN and two more credentials for the report service.
        JSONObject carfax = report("carfaxReport", "['" + VIN + "','cfuser','cfpass']");
        assertEquals("true", carfax.getString("success"));
        assertTrue(carfax.getString("fullreport").contains("Vehicle History Report"));
        // The full report is also kept in the carfaxhtml preference.
        assertTrue(MyUsedCarPreferences.readString(home, "carfaxhtml", "").contains("Vehicle History Report"));

        JSONObject autocheck = report("autocheckReport", "['" + VIN + "','acuser']");
        assertEquals("true", autocheck.getString("success"));
        assertTrue(autocheck.getString("fullreport").contains("Vehicle Score Report"));
    }

    @Test
    public void carfaxAndAutocheckRecordsKeepTheLast60Days() throws Exception {
        DatabaseAdapter db = new DatabaseAdapter(home).open();
        // 90L keeps the product long: 90 × 24 × 3600 × 1000 is 7,776,000,000 ms, more than an int
        // can hold.
        Date old = new Date(System.currentTimeMillis() - 90L * 24 * 3600 * 1000);
        // An insert returns a positive row id; for each kind, one record is 90 days old and one is
        // new.
        assertTrue(db.insertCarfaxTable("2003", "Accord", VIN, old, "1", "carfax", UVC) > 0);
        db.insertCarfaxTable("2003", "Accord", VIN, new Date(), "1", "carfax", UVC);
        db.insertAutoCheckTable("2003", "Accord", VIN, old, "1");
        db.insertAutoCheckTable("2003", "Accord", VIN, new Date(), "1");
        // After pruning only the new record of each kind remains.
        db.deleteOldCarfax();
        db.deleteOldAutoCheck();
        // The first table is counted through the adapter's db field, read by reflection.
        assertEquals(1, DatabaseUtils.queryNumEntries(ReflectionHelpers.getField(db, "db"), "CarfaxQlist"));
        assertEquals(1, db.getAllAutoChecklist().getCount());
        db.close();
    }

    @Test
    public void unknownVinAnswersTheServerMessage() throws Exception {
        checkIn("demo", "demo2024");
        for (String action : new String[]{"carfaxReport", "autocheckReport", "cacAutocheckReport"}) {
            JSONObject answer = report(action, "['" + UNKNOWN_VIN + "','u','p']");
            // The action name is the assertion message, so a failure names the loop's action.
            assertEquals(action, "false", answer.getString("success"));
            assertTrue(action, answer.getString("message").endsWith(UNKNOWN_VIN));
        }
    }

    @Test
    public void reportsAnswerAFailureWhenTheServerCannotBeReached() throws Exception {
        checkIn("demo", "demo2024");
        // Nothing listens on port 1 of the loopback address, so every request below fails to
        // connect.
        Constants.serverBaseUrl = "http://127.0.0.1:1";
        for (String action : new String[]{"carfaxReport", "autocheckReport", "cacAutocheckReport"}) {
            assertEquals(action, "false", report(action, "['" + VIN + "','u','p']").getString("success"));
        }
        // The values report fails inside its own object, with webservicereturn false and a fixed
        // message.
        JSONObject values = report("cacValuesReport", "['3450','3600']").getJSONObject("cacValues");
        assertEquals("false", values.getString("webservicereturn"));
        assertEquals("CAC Values Report Failed.Unknown response received", values.getString("message"));
    }

    @Test
    public void cacAutocheckReportGivesTheVinHealth() throws Exception {
        checkIn("demo", "demo2024");
        reservedPassword();
        // This report takes only the VIN.
        JSONObject answer = report("cacAutocheckReport", "['" + VIN + "']");
        assertEquals("true", answer.getString("success"));
        assertEquals("Not Assured", answer.getString("vinhealth"));
        assertEquals("200", answer.getString("statuscode"));
        assertEquals(2, answer.getJSONArray("assuredList").length());
    }

    @Test
    public void cacValuesReportUsesTheAverageValueAndTheProfile() throws Exception {
        checkIn("demo", "demo2024");
        // The first argument is the average value and the second the clean value, as the fallback
        // test below shows.
        JSONObject answer = report("cacValuesReport", "['3450','3600']");
        JSONObject values = answer.getJSONObject("cacValues");
        assertEquals("true", values.getString("webservicereturn"));
        assertEquals(3, values.getJSONArray("estimates").length());
        assertEquals(36, values.getJSONArray("estimates").getJSONObject(0).getInt("Term"));
        assertEquals("595", values.getString("gap"));
        assertEquals("N", answer.getJSONObject("profile").getString("cacpurchase"));
    }

    @Test
    public void cacValuesReportFallsBackToCleanAndStopsWhenBothAreNA() throws Exception {
        checkIn("demo", "demo2024");
        // With the average N/A the clean 3600 is used: the estimates equal those for an average of
        // 3600 and differ from those for 3450.
        JSONObject values = report("cacValuesReport", "['N/A','3600']").getJSONObject("cacValues");
        assertEquals("true", values.getString("webservicereturn"));
        JSONObject clean = report("cacValuesReport", "['3600','N/A']").getJSONObject("cacValues");
        assertEquals(clean.getJSONArray("estimates").toString(), values.getJSONArray("estimates").toString());
        JSONObject average = report("cacValuesReport", "['3450','3600']").getJSONObject("cacValues");
        assertTrue(!average.getJSONArray("estimates").toString().equals(values.getJSONArray("estimates").toString()));

        // With both values N/A the report stops with the fixed message.
        values = report("cacValuesReport", "['N/A','N/A']").getJSONObject("cacValues");
        assertEquals("false", values.getString("webservicereturn"));
        assertEquals("CAC Values Not Applicable for this vehicle.", values.getString("message"));
    }

    @Test
    public void demandTrendsAndPhotoReportsForAUvc() throws Exception {
        checkIn("demo", "demo2024");
        reservedPassword();
        // The arguments are a code, the UVC and the model name, which comes back as modelname.
        JSONObject demand = report("demandIndex", "['48104','" + UVC + "','Accord']");
        assertEquals("true", demand.getString("success"));
        assertEquals(112, demand.getJSONObject("demand_indexes").getInt("DemandIndex"));
        assertEquals("Accord", demand.getJSONObject("demand_indexes").getString("modelname"));

        JSONObject charts = report("trendCharts", "['" + UVC + "']");
        assertEquals("true", charts.getString("success"));
        assertEquals("Midsize Car", charts.getJSONObject("CategoryTrendChart").getString("title"));
        assertEquals(5, charts.getJSONObject("HistoricalTrendChart").getJSONArray("values").length());
        assertEquals("Import Midsize", charts.getJSONObject("SegmentAnalysisChart").getString("title"));

        JSONObject photo = report("vehiclePhoto", "['" + UVC + "']");
        assertEquals("true", photo.getString("success"));
        // The image URL ends with the UVC followed by -large.png.
        assertTrue(photo.getJSONObject("photo").getString("imageURL").endsWith("/media/2003340120-large.png"));
    }

    @Test
    public void unknownUvcAnswersTheServerMessage() throws Exception {
        checkIn("demo", "demo2024");
        // A UVC the server does not know: every UVC action answers success false, with a message
        // that ends in that UVC.
        JSONObject demand = report("demandIndex", "['48104','1999000000','X']");
        assertEquals("false", demand.getString("success"));
        assertEquals("No demand figures for UVC 1999000000", demand.getString("message"));
        for (String action : new String[]{"trendCharts", "vehiclePhoto"}) {
            JSONObject answer = report(action, "['1999000000']");
            assertEquals(action, "false", answer.getString("success"));
            assertTrue(action, answer.getString("message").endsWith("UVC 1999000000"));
        }
    }

    @Test
    public void marketReportStopsWhenTheMarketDateHasExpired() throws Exception {
        checkIn("demo", "demo2024");
        // The answer is read without await, because the refusal for the expired market date comes
        // back from send itself.
        JSONObject answer = send("marketReport", "[true,'" + UVC + "','Price','','','asc']").json();
        assertEquals("false", answer.getString("success"));
        assertTrue(answer.getString("message").startsWith("You do not have Market Report Access"));
    }

    @Test
    public void marketReportAnswersAnErrorBeforeAnyMarketDateIsStored() throws Exception {
        // Without checkIn no market date was ever stored, and the action answers an error.
        Answer answer = send("marketReport", "[true,'" + UVC + "','Price','','','asc']");
        assertFalse(answer.ok());
    }

    @Test
    public void marketReportStoresTheSalesAndReadsThemBack() throws Exception {
        // Set before checkIn, unlike the expired-date test above, so this sign-in allows the
        // market report.
        server().paid = true;
        checkIn("demo", "demo2024");
        reservedPassword();
        // The first call passes true, the UVC, the sort column Price, two empty arguments and asc;
        // it lists three sales with the lowest price, 2950, first.
        JSONObject answer = report("marketReport", "[true,'" + UVC + "','Price','','','asc']");
        assertEquals("true", answer.getString("success"));
        JSONArray sales = answer.getJSONArray("marketReportArr");
        assertEquals(3, sales.length());
        assertEquals("2950", sales.getJSONObject(0).getString("price"));
        assertEquals("02/05", sales.getJSONObject(0).getString("date"));
        assertEquals(2, answer.getJSONArray("marketReportRegionArr").length());
        assertEquals(2, answer.getJSONArray("marketReportSaleTypeArr").length());

        // The second call passes false with Miles, 3 and desc, and gets two sales with the highest
        // mileage, 138200, first.
        answer = report("marketReport", "[false,'" + UVC + "','Miles','3','','desc']");
        sales = answer.getJSONArray("marketReportArr");
        assertEquals(2, sales.length());
        assertEquals("138200", sales.getJSONObject(0).getString("mileage"));
    }

    @Test
    public void sendPromaxRequestPostsThePendingAppraisal() throws Exception {
        checkIn("demo", "demo2024");
        // The arguments are a value, a name, the mileage, the UVC, the condition and the VIN.
        JSONObject answer = send("SendPromaxrequest",
                "['3450.5','Pat Lee','138200','" + UVC + "','clean','" + VIN + "']").json();
        assertEquals(true, answer.getBoolean("Success"));
        // The server keeps each posted appraisal under the id it answered, so the request body can
        // be checked.
        JSONObject sent = server().appraisals.get(answer.getInt("PendingAppraisalId"));
        assertEquals("demo", sent.getJSONObject("PririLinCredentials").getString("UserId"));
        JSONObject info = sent.getJSONObject("PendingAppraisalInfo");
        // The condition clean is sent with a bbvc prefix as bbvcclean, and the mileage text 138200
        // is sent as a number.
        assertEquals("bbvcclean", info.getString("VehicleCondition"));
        assertEquals(138200, info.getInt("Mileage"));
        assertEquals(VIN, info.getString("Vin"));

        // A mileage typed with a comma: the dialog closes and the page is told.
        Answer typo = send("SendPromaxrequest", "['3450.5','Pat Lee','138,200','" + UVC + "','clean','" + VIN + "']");
        // The answer is a failure rather than a posted appraisal.
        assertFalse(typo.ok());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
