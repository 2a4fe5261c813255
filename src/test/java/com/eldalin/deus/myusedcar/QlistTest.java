/*
 * Exercises the app's saved-vehicle list, its media, lookup history, settings and small page
 * actions. Most tests send named actions with JSON argument arrays through AppTestBase's send and
 * check the JSON answers; some call DatabaseAdapter directly. Helpers build the saveQlist
 * arguments, read the list back sorted by a column, and join one field of every row for compact
 * assertions. Tests that need the engine's data set call engineData first, which writes the files
 * and resets two static values, the DataAccessor instance and Utils.selectedManualVinInfo. Actions
 * that run AsyncTasks are made to run inline before each test.
 */
package com.eldalin.deus.myusedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.model.QListBean;
import com.eldalin.deus.myusedcar.plugin.actions.ActionType;
import com.eldalin.deus.myusedcar.plugin.actions.GetOnlineQlist;
import com.eldalin.deus.myusedcar.plugin.actions.OnlineQlistManualAction;
import com.eldalin.deus.myusedcar.plugin.actions.QlistVINManualAction;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.pririlin.BehindCheck;

import stubs.engine.EngineDataWriter;

/** J10-J16 and J20-J22: saved vehicles, their media, history, settings and the inline actions. */
public class QlistTest extends AppTestBase {

    /**
     * Installed before each test so an action's background work has already run when send returns,
     * and the tests need not wait on a background executor before reading answers.
     */
    @Before
    public void runTasksInline() {
        // The actions' AsyncTasks run their background part at once; onPostExecute waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The engine's data set in this run's files folder, read by a fresh shared DataAccessor. */
    private void engineData() throws Exception {
        // Writes the engine's data files into this run's files folder before the instance is
        // reset, so the next DataAccessor built finds them.
        EngineDataWriter.write(home.getFilesDir());
        // Clearing the static instance makes the next lookup construct a DataAccessor that reads
        // the files just written, instead of reusing one built earlier without them.
        ReflectionHelpers.setStaticField(DataAccessor.class, "mInstance", null);
        // Clears the vehicles left from an earlier VIN lookup, so one test's results cannot carry
        // into another's.
        Utils.selectedManualVinInfo = null;
    }

    /** saveQlist as the page sends it: [values JSON text, mileage, mileage index, add/deducts, region index]. */
    private Answer save(String year, String make, String vin, String lookup, JSONArray addDeducts) throws Exception {
        // The uvc is the year followed by 020123, so a 2010 vehicle is saved with uvc 2010020123,
        // the value the first test reads back.
        JSONObject values = new JSONObject().put("year", year).put("make", make).put("model", "Accord")
                .put("series", "EX").put("style", "4D Sedan").put("vehiclevin", vin).put("uvc", year + "020123")
                .put("lookuptype", lookup);
        // The values object goes in as its JSON text, not as a nested object, followed by the
        // mileage range text, mileage index 2, the add/deduct strings and region index 3.
        return send("saveQlist", new JSONArray().put(values.toString()).put("10001 - 20000").put(2)
                .put(addDeducts).put(3).toString());
    }

    /**
     * Drill-down save with an empty VIN and two add/deducts, each in the full four-part
     * colon-separated form.
     */
    private Answer save(String year, String make) throws Exception {
        return save(year, make, "", "DD", new JSONArray().put("OPT1:Sunroof:500:A").put("OPT2:Leather:300:D"));
    }

    /**
     * Joins one field of every row with commas in list order, e.g. rows with years 2010 then 2012
     * give 2010,2012; an empty array gives an empty string, and a row missing the field makes
     * getString throw.
     */
    private static String column(JSONArray rows, String name) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) s.append(i == 0 ? "" : ",").append(rows.getJSONObject(i).getString(name));
        return s.toString();
    }

    /**
     * Sends the sort column as the only argument and returns the answer's qlistArr; an answer
     * without that array throws here, so failing sorts are checked through send directly.
     */
    private JSONArray qlist(String sort) throws Exception {
        return send("getQlist", new JSONArray().put(sort).toString()).json().getJSONArray("qlistArr");
    }

    /**
     * Opens a new adapter on each call; the caller closes it when done.
     */
    private DatabaseAdapter db() {
        return new DatabaseAdapter(home).open();
    }

    @Test
    public void saveQlistStoresVehiclesThatGetQlistSorts() throws Exception {
        Answer saved = save("2012", "Honda");
        // On a good save the success flag is a string and the message is empty.
        assertEquals("{\"success\":\"true\",\"message\":\"\"}", saved.text());
        save("2010", "Toyota");

        // Sorting by year puts the 2010 vehicle first although it was saved second.
        JSONArray byYear = qlist("year");
        assertEquals("2010,2012", column(byYear, "year"));
        JSONObject first = byYear.getJSONObject(0);
        assertEquals("Toyota", first.getString("make"));
        assertEquals("10001 - 20000", first.getString("mileage"));
        // Both indexes were sent as numbers but come back as strings.
        assertEquals("2", first.getString("mileagerangeindex"));
        assertEquals("3", first.getString("regionindex"));
        assertEquals("2010020123", first.getString("uvc"));
        assertEquals("DD", first.getString("lookuptype"));
        // A new vehicle has empty notes and no media until editQlist or insertQlistMedia adds
        // them.
        assertEquals("", first.getString("notes"));
        assertEquals("NO", first.getString("mediaexist"));
        assertEquals("Toyota,Honda", column(qlist("make"), "make"));
    }

    @Test
    public void getQlistSortColumns() throws Exception {
        // Both are saved with a VIN and the MV lookup, so the VIN column has values to sort.
        save("2012", "Honda", "1HGCM82633A004352", "MV", new JSONArray().put("OPT1:Sunroof:500:A"));
        save("2010", "Toyota", "JT2BG22K0Y0123456", "MV", new JSONArray().put("OPT1:Sunroof:500:A"));
        // "vin" stands for the vehiclevin column; an empty column sorts by creation date.
        assertEquals("JT2BG22K0Y0123456,1HGCM82633A004352", column(qlist("vin"), "vehiclevin"));
        // An empty sort column still lists both vehicles.
        assertEquals(2, qlist("").length());
        // An unknown column is answered with a failure and a fixed message rather than an
        // exception reaching the test.
        Answer unknown = send("getQlist", "[\"nosuchcolumn\"]");
        assertEquals("false", unknown.json().getString("success"));
        assertEquals("Error while getting the qlist from local.", unknown.json().getString("message"));
    }

    @Test
    public void saveQlistErrorPaths() throws Exception {
        // A vehicle with no add/deducts, or none in full "a:b:c:d" form, is added and reported so.
        assertEquals("true", save("2012", "Honda", "", "DD", new JSONArray().put("OPT1:Sunroof:500:")).json().getString("success"));
        assertEquals("true", save("2011", "Honda", "", "DD", new JSONArray()).json().getString("success"));
        // Both saves above produced rows.
        assertEquals(2, qlist("year").length());

        // The values JSON holds only a year, with no uvc or other vehicle fields, and the mileage
        // is the text 0.
        Answer noUvc = send("saveQlist", new JSONArray().put("{\"year\":\"2012\"}").put("0").put(0)
                .put(new JSONArray().put("OPT1:Sunroof:500:A")).put(0).toString());
        assertEquals("{\"success\":\"false\",\"message\":\"Failed while parsing vehicle data.\"}", noUvc.text());
    }

    @Test
    public void editQlistUpdatesOneVehicle() throws Exception {
        save("2012", "Honda");
        save("2010", "Toyota");
        // The first row by year is the 2010 vehicle, the one edited below.
        int id = qlist("year").getJSONObject(0).getInt("id");

        // editQlist takes the id as text, then notes, stock number, condition, price and mileage,
        // and answers with the whole refreshed list.
        JSONArray rows = send("editQlist", new JSONArray().put(String.valueOf(id)).put("dent on door").put("STK9")
                .put("Clean").put("12500").put("15000").toString()).json().getJSONArray("qlistArr");
        assertEquals(2, rows.length());
        // Picks the edited row by id, so the assertions do not depend on the list's order after
        // the edit.
        JSONObject edited = rows.getJSONObject(0).getInt("id") == id ? rows.getJSONObject(0) : rows.getJSONObject(1);
        assertEquals("dent on door", edited.getString("notes"));
        assertEquals("STK9", edited.getString("stocknum"));
        assertEquals("Clean", edited.getString("condition"));
        assertEquals("12500", edited.getString("price"));
        assertEquals("15000", edited.getString("mileage"));
        // Fields that are not among editQlist's arguments, such as the year, keep their saved
        // values.
        assertEquals("2010", edited.getString("year"));

        // An unknown id changes nothing.
        send("editQlist", "[\"999\",\"x\",\"x\",\"x\",\"x\",\"x\"]");
        // Year order gives the edited 2010 row's STK9 and then the other row's empty stock number,
        // so the unknown id overwrote neither row.
        assertEquals("STK9,", column(qlist("year"), "stocknum"));
    }

    @Test
    public void updateQlistDataRewritesTheSavedVehicle() throws Exception {
        DatabaseAdapter db = db();
        // insertQlistVehicle returns the new row id as a long; the row starts with an empty VIN.
        int id = (int) db.insertQlistVehicle(new Date(), "2012", "Honda", "Accord", "EX", "4D Sedan", "", "2012020123",
                "DD", "15000", 1, 0);
        // updateQlistData takes its fields in a different order from the insert and returns the
        // number of rows changed, here one.
        assertEquals(1, db.updateQlistData(id, "Clean", "MV", "Honda", "20000", "2", "Accord", "12500", "3", new Date(),
                "EX", "STK9", "4D Sedan", "2012020123", "1HGCM82633A004352", "2012"));
        QListBean row = db.getQlistForID(id);
        // Joining five fields into one string lets a single assertion show every rewritten value:
        // mileage 20000, range index 2, region 3, stock STK9 and the VIN.
        assertEquals("20000 2 3 STK9 1HGCM82633A004352", row.getMileage() + " " + row.getMileagerangeindex() + " "
                + row.getRegionindex() + " " + row.getStocknum() + " " + row.getVehiclevin());
        db.close();
    }

    /** The older vehicle table (QListBeta, keyed by _id): listed, found, and updated with blank first fields. */
    @Test
    public void olderVehicleTableListsFindsAndUpdatesVehicles() throws Exception {
        DatabaseAdapter db = db();
        // Inserts one vehicle with a VIN into the older table and keeps the returned _id for the
        // lookups below.
        long id = db.insertVehicle(new Date(), "Clean", "1", "15000", "2012 Honda Accord", "", "0", "STK1", "2012020123",
                "15000", "16000", "15000", "14000", "12000", 0, "", "", "NT", "NATIONAL", "1HGCM82633A004352", 1, 0, 0, 0,
                "", "N");
        assertEquals(1, db.getAllVehicles().getCount());
        // The first column of the VIN lookup holds that _id.
        assertEquals(id, db.getVehicle("1HGCM82633A004352").getLong(0));
        // The null and blank arguments leave their columns as inserted, so condition stays Clean
        // while the note becomes dent.
        db.updateVehicle(String.valueOf(id), null, "", "", "", "dent", "", "", "", 1);
        // Sets cwvalue to 15500; the other value arguments are blank.
        db.updateQlistVehicleValues(String.valueOf(id), "", "15500", "", "");
        // The long overload looks the row up by _id rather than by VIN.
        Cursor row = db.getVehicle(id);
        assertEquals("Clean dent 15500", row.getString(row.getColumnIndex("condition")) + " "
                + row.getString(row.getColumnIndex("note")) + " " + row.getString(row.getColumnIndex("cwvalue")));
        db.close();
    }

    @Test
    public void deleteQlistAndDeleteMultiQlist() throws Exception {
        save("2012", "Honda");
        save("2010", "Toyota");
        save("2008", "Ford");
        // The rows are read once, before any delete, so indexes 0 to 2 stay the 2008, 2010 and
        // 2012 vehicles throughout the test.
        JSONArray rows = qlist("year");

        Answer one = send("deleteQlist", new JSONArray().put(rows.getJSONObject(0).getString("id")).toString());
        assertEquals("true", one.json().getString("success"));
        // Each delete answers with the list left after it.
        assertEquals(2, one.json().getJSONArray("qlistArr").length());
        // An unknown id is not an error; the two remaining rows come back unchanged.
        assertEquals(2, send("deleteQlist", "[\"999\"]").json().getJSONArray("qlistArr").length());

        // deleteMultiQlist takes several ids in one array; removing the last two leaves an empty
        // list in the answer.
        Answer multi = send("deleteMultiQlist", new JSONArray().put(rows.getJSONObject(1).getString("id"))
                .put(rows.getJSONObject(2).getString("id")).toString());
        assertEquals("{\"success\":\"true\",\"qlistArr\":[]}", multi.text());
    }

    @Test
    public void qlistValuesByIdGoThroughTheEngineWhichRefuses() throws Exception {
        // The data set must exist before the saved vehicles are priced through the engine.
        engineData();
        save("2019", "ACME");
        save("2019", "ACME", "1ACCM1C2XK1234567", "MV", new JSONArray().put("OPT1:Sunroof:500:A"));
        // Sorted by VIN, index 0 is the vehicle saved with a VIN and index 1 the one without, as
        // the lookups below use them.
        JSONArray rows = qlist("vin");
        int id = rows.getJSONObject(1).getInt("id");

        // No VIN: the drill-down lookup, whose engine calls stay behind the unlock code.
        JSONObject values = send("getVehicleValuesByQListId", new JSONArray().put(id).put("DD").toString()).json();
        assertEquals("true", values.getString("success"));
        // The options array holds the part before the first colon of each saved add/deduct:
        // OPT1:Sunroof:500:A gives OPT1 and OPT2:Leather:300:D gives OPT2.
        assertEquals("[\"OPT1\",\"OPT2\"]", values.getJSONArray("qlistOptionsArr").toString());
        // Mileage text, mileage index and region index come back as the default save stored them.
        assertEquals("10001 - 20000", values.getString("qlistMileageSelection"));
        assertEquals("2", values.getString("qlistMileageIdx"));
        assertEquals("3", values.getString("qlistRegionIdx"));
        // The publish date is the one EngineDataWriter wrote into the data set.
        assertEquals(EngineDataWriter.PUB_DATE, values.getString("publishDate"));
        assertEquals(3, values.getJSONArray("regionsArr").length());
        assertFalse(values.has("wsclean"));

        // A saved VIN goes to the VIN lookup, which finds nothing behind the unlock code, nor
        // reuses an earlier lookup's vehicles; an unknown id answers an error.
        Utils.selectedManualVinInfo = new Vector(earlierVehicles());
        // The Vector assigned just above holds the engine's vehicles for this VIN, yet the answer
        // still lists none.
        Answer vin = send("getVehicleValuesByQListId", new JSONArray().put(rows.getJSONObject(0).getInt("id")).put("MV").toString());
        assertEquals("{\"success\":\"false\",\"vehiclesReturnedArr\":[]}", vin.text());
        // Id 999 matches no saved vehicle.
        assertFalse(send("getVehicleValuesByQListId", "[999,\"DD\"]").ok());

        // Behind the check, an option with an inch mark keeps it.
        int vinId = rows.getJSONObject(0).getInt("id");
        // Built directly from the saved bean of the VIN vehicle, so populateVehicleValues can be
        // reached without the VIN lookup that stays empty above.
        QlistVINManualAction action = new QlistVINManualAction(ActionType.VINMANUALACTION, db().getQlistForID(vinId), "MV", vinId, null);
        // Replaces the action's da field with a DataAccessor over this run's files folder.
        ReflectionHelpers.setField(action, "da", new DataAccessor(home.getFilesDir().getPath(), "YOUR_PUBLIC_ID", "U"));
        // populateVehicleValues returns JSON text, so parsing it shows that the double quote in
        // the first add/deduct's option was escaped and the text came through unchanged.
        assertEquals("20\" WHEELS", new JSONObject((String) ReflectionHelpers.callInstanceMethod(action, "populateVehicleValues",
                ClassParameter.from(HashMap.class, earlierVehicles().get(0)))).getJSONArray("addDeductsArr").getJSONObject(0).getString("option"));
    }

    /** The engine's vehicles for the coupe's VIN, as behind the check, its first option with an inch mark. */
    private java.util.List<HashMap> earlierVehicles() throws Exception {
        // The string passed is the first eight characters and the tenth of the VIN saved above,
        // 1ACCM1C2 and K; Add/Deducts is then read as a Vector of maps and the first map's option
        // overwritten.
        java.util.List<HashMap> found = new BehindCheck(home.getFilesDir()).vin("1ACCM1C2K", 0);
        ((Map) ((Vector) found.get(0).get("Add/Deducts")).get(0)).put("option", "20\" WHEELS");
        return found;
    }

    @Test
    public void qlistValuesByOnlineQlistGoThroughTheEngineWhichRefuses() throws Exception {
        // The item maps onto the answer: selectedMileage 2 becomes qlistMileageIdx, state 4
        // becomes qlistRegionIdx, mileageString becomes the mileage selection, and each
        // addDeductId becomes one entry of qlistOptionsArr.
        JSONObject online = new JSONObject().put("id", "77").put("lookupType", "DD").put("creationDate", "1/2/2026")
                .put("make", "ACME").put("year", "2019").put("model", "COMET").put("series", "LX")
                .put("style", "4D SEDAN").put("notes", "").put("price", "9000").put("state", "4")
                .put("stockNum", "S1").put("uvc", "2019100002").put("vin", "").put("selectedMileage", "2")
                .put("mileageString", "10001 - 20000")
                .put("addDeductList", new JSONArray().put(new JSONObject().put("addDeductId", "OPT7")));
        // No data set downloaded yet: the search fails, and the answer says so.
        ReflectionHelpers.setStaticField(DataAccessor.class, "mInstance", null);
        // Without the data set the online lookup answers success false.
        assertEquals("false", send("getVehicleValuesByOnlineQListId", new JSONArray().put(online.toString()).toString()).json().getString("success"));
        // Writing the data set and resetting the instance lets the same item succeed on the next
        // call.
        engineData();
        JSONObject values = send("getVehicleValuesByOnlineQListId", new JSONArray().put(online.toString()).toString()).json();
        assertEquals("true", values.getString("success"));
        assertEquals("[\"OPT7\"]", values.getJSONArray("qlistOptionsArr").toString());
        assertEquals("10001 - 20000", values.getString("qlistMileageSelection"));
        assertEquals("2", values.getString("qlistMileageIdx"));
        assertEquals("4", values.getString("qlistRegionIdx"));
        assertEquals("N", values.getString("history_adjust"));
        assertFalse(values.has("wsclean"));

        // An item without its lookup type: the page is answered with an error.
        online.remove("lookupType");
        // Removing only lookupType turns the whole request into an error answer.
        assertFalse(send("getVehicleValuesByOnlineQListId", new JSONArray().put(online.toString()).toString()).ok());

        // Adding a VIN and MV sends the item down the VIN lookup.
        online.put("vin", "1ACCM1C2XK1234567").put("lookupType", "MV");
        online.remove("notes"); // an item without notes keeps the fields after them
        // The same args are used by send and by each GetOnlineQlist below.
        JSONArray args = new JSONArray().put(online.toString());
        // The VIN lookup keeps the saved mileage text for the answer.
        assertEquals("10001 - 20000", new GetOnlineQlist(ActionType.GETONLINEQLISTBYQLISTID, args, null)
                .getQlistForID(77).getMileage());
        // A fresh GetOnlineQlist parses the same args and reads the VIN back for id 77, the item's
        // id.
        assertEquals("1ACCM1C2XK1234567", new GetOnlineQlist(ActionType.GETONLINEQLISTBYQLISTID, args, null)
                .getQlistForID(77).getVehiclevin());
        Utils.selectedManualVinInfo = new Vector(earlierVehicles());   // not reused
        JSONObject vin = send("getVehicleValuesByOnlineQListId", args.toString()).json();
        // Even with earlier vehicles in Utils.selectedManualVinInfo, the VIN lookup finds none and
        // fails.
        assertEquals("false", vin.getString("success"));
        assertEquals(0, vin.getJSONArray("vehiclesReturnedArr").length());
        // The answer carries the history warning flag even when the lookup fails.
        assertEquals("N", vin.getString("show_vehicle_history_warning"));

        // Behind the check: an option with an inch mark keeps it; a mileage row without its values fails.
        OnlineQlistManualAction action = new OnlineQlistManualAction(ActionType.VINMANUALACTION,
                new GetOnlineQlist(ActionType.GETONLINEQLISTBYQLISTID, args, null).getQlistForID(77), "MV", 77, new JSONArray(), null);
        // Same field replacement as in the saved-list test, so populateVehicleValues can run on
        // the built action.
        ReflectionHelpers.setField(action, "da", new DataAccessor(home.getFilesDir().getPath(), "DATA_ACCESS_KEY_PLACEHOLDER", "U"));
        assertEquals("20\" WHEELS", new JSONObject((String) ReflectionHelpers.callInstanceMethod(action, "populateVehicleValues",
                ClassParameter.from(HashMap.class, earlierVehicles().get(0)))).getJSONArray("addDeductsArr").getJSONObject(0).getString("option"));
        // A Mileage vector holding one empty map gives the exact failure text with no other
        // fields.
        HashMap noMileage = new HashMap();
        noMileage.put("Mileage", new Vector(Arrays.asList(new HashMap())));
        assertEquals("{\"success\":\"false\"}", ReflectionHelpers.callInstanceMethod(action, "populateVehicleValues",
                ClassParameter.from(HashMap.class, noMileage)));
    }

    @Test
    public void qlistMediaListedAndDeleted() throws Exception {
        save("2012", "Honda");
        int id = qlist("year").getJSONObject(0).getInt("id");
        // A real 8 by 8 JPEG lets the media listing build a thumbnail, checked through thumbdata
        // below.
        File photo = new File(home.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DatabaseAdapter db = db();
        long photoId = db.insertQlistMedia(id, photo.getPath(), "photo");
        // The video points at a path that does not exist, and it is still listed.
        long videoId = db.insertQlistMedia(id, "/nowhere/clip.mp4", "video");
        // A separate videos row, removed later through deletevideos.
        long clip = db.insertVideosVehicle(new Date(), Uri.parse("file:///nowhere/clip.mp4"), id);
        db.close();
        // The media rows turn mediaexist to YES in the list.
        assertEquals("YES", qlist("year").getJSONObject(0).getString("mediaexist"));

        JSONObject media = send("getQlistMedia", new JSONArray().put(String.valueOf(id)).toString()).json();
        // Two attachments are counted for this vehicle, and the photo is listed first.
        assertEquals(2, media.getInt("attachmentcount"));
        JSONObject first = media.getJSONArray("qlistMediaArr").getJSONObject(0);
        // assetId is the media row id as text, and assetURL is the stored path.
        assertEquals(String.valueOf(photoId), first.getString("assetId"));
        assertEquals("photo", first.getString("type"));
        assertEquals(photo.getPath(), first.getString("assetURL"));
        assertTrue(first.getString("thumbdata").length() > 0);
        // An id with no media answers a count of zero rather than an error.
        assertEquals(0, send("getQlistMedia", "[\"999\"]").json().getInt("attachmentcount"));

        // deleteQlistMedia takes the media id and then the vehicle id, and answers with what is
        // left, here only the video.
        JSONObject left = send("deleteQlistMedia", new JSONArray().put(photoId).put(id).toString()).json();
        assertEquals(1, left.getInt("attachmentcount"));
        assertEquals(String.valueOf(videoId), left.getJSONArray("qlistMediaArr").getJSONObject(0).getString("assetId"));

        // deletevideos takes objects that carry the videos row id as text.
        send("deletevideos", new JSONArray().put(new JSONObject().put("id", String.valueOf(clip))).toString());
        db = db();
        assertEquals(0, db.getAllVideosData(id).getCount());
        db.close();
    }

    @Test
    public void historyListedAndDeleted() throws Exception {
        DatabaseAdapter db = db();
        db.insertHistoryTable("2012", "Accord", "Honda", "EX", "4D Sedan", "1HGCM82633A004352", new Date(), "MV", "2012020123");
        db.insertHistoryTable("2010", "Camry", "Toyota", "LE", "4D Sedan", "", new Date(), "DD", "2010030123");
        // The same vehicle again replaces its row.
        db.insertHistoryTable("2012", "Accord", "Honda", "EX", "4D Sedan", "1HGCM82633A004352", new Date(), "MV", "2012020123");
        db.close();

        // The list has two rows, and the vehicle inserted twice comes after the other one.
        JSONArray history = send("getHistoryValues", "[]").json().getJSONArray("historyArr");
        assertEquals("Camry,Accord", column(history, "model"));
        // The second row keeps the VIN and the lookup type of the repeated insert.
        assertEquals("1HGCM82633A004352", history.getJSONObject(1).getString("vin"));
        assertEquals("MV", history.getJSONObject(1).getString("lookuptype"));

        Answer deleted = send("deleteHistoryValues", "[]");
        // The raw message of the first result is compared: historyArr comes before success, and
        // the list is empty after the delete.
        assertEquals("{\"historyArr\":[],\"success\":\"true\"}", deleted.results.get(0).getMessage());
    }

    @Test
    public void historyFoundByVinAndIdAndOneRowDeleted() throws Exception {
        DatabaseAdapter db = db();
        db.insertHistoryTable("2012", "Accord", "Honda", "EX", "4D Sedan", "1HGCM82633A004352", new Date(), "MV", "2012020123");
        db.insertHistoryTable("2010", "Camry", "Toyota", "LE", "4D Sedan", "", new Date(), "DD", "2010030123");
        Cursor byVin = db.getHistorylistForVin("1HGCM82633A004352");
        assertTrue(byVin.moveToFirst());
        // Column 0 of the VIN lookup is the row id, read as text and reused for the id lookup and
        // the delete.
        String id = byVin.getString(0);
        // Matching on both the VIN and the lookup type finds the single MV row.
        assertEquals(1, db.getHistorylistForVinAndService("1HGCM82633A004352", "MV").getCount());
        assertEquals(1, db.getHistorylistById(Integer.parseInt(id)).getCount());
        // Sorting by year puts the 2010 row first.
        Cursor sorted = db.getHistorySortlist("year");
        assertTrue(sorted.moveToFirst());
        assertEquals("Camry", sorted.getString(sorted.getColumnIndex("model")));
        db.deleteHistory(id);
        // Deleting one id leaves the other row.
        assertEquals(1, db.getAllHistorylist().getCount());
        db.close();
    }

    @Test
    public void historyOverItsLimitDropsTheOldestRow() throws Exception {
        // Twenty-seven rows go in: one with the earlier timestamp, then twenty-six that share a
        // timestamp 86,400,000 ms, one day, later.
        DatabaseAdapter db = db();
        // The first lookup on a Wednesday, the next 26 on the Thursday after: text order would put Thursday first.
        db.insertHistoryTable("2000", "Oldest", "Honda", "EX", "4D Sedan", "", new Date(1797422400000L), "DD", "1");
        for (int i = 0; i < 26; i++)
            db.insertHistoryTable("2012", "Model" + i, "Honda", "EX", "4D Sedan", "", new Date(1797508800000L), "DD", "u" + i);
        Cursor rows = db.getAllHistorylist();
        assertTrue(rows.moveToFirst());
        // Model0 coming first shows that the over-limit insert removed the earlier-dated row and
        // none of the later ones.
        assertEquals("Model0", rows.getString(rows.getColumnIndex("model")));
        db.close();
    }

    @Test
    public void preferencesSavedAndRead() throws Exception {
        // Before anything is saved, getPreferences answers the defaults.
        JSONObject defaults = send("getPreferences", "[]").json();
        assertEquals("on", defaults.getString("showretail"));
        assertEquals("20", defaults.getString("downpaymentpercent"));
        assertEquals("en", defaults.getString("langusel"));

        JSONArray prefs = new JSONArray();
        // savePreferences reads entries by position: the first is showretail, the ninth
        // defaultMake, and the 13th, 14th, 16th and 17th transtext, purchasefolio,
        // cacamounttoreduce and langusel.
        for (String v : new String[] {"off", "on", "off", "on", "off", "on", "off", "Mileage Input",
                "Honda", "TX", "150", "300", "75", "Lease", "10", "500", "es"}) prefs.put(v);
        // The answer returns the settings as they were saved.
        JSONObject saved = send("savePreferences", prefs.toString()).json();
        assertEquals("off", saved.getString("showretail"));
        assertEquals("Honda", saved.getString("defaultMake"));
        assertEquals("75", saved.getString("transtext"));
        assertEquals("Lease", saved.getString("purchasefolio"));
        assertEquals("500", saved.getString("cacamounttoreduce"));
        assertEquals("es", saved.getString("langusel"));

        // A short list stops at the first missing entry and keeps the language.
        JSONObject partial = send("savePreferences", "[\"on\",\"off\"]").json();
        assertEquals("on", partial.getString("showretail"));
        assertEquals("off", partial.getString("showtradein"));
        assertEquals("off", partial.getString("showmarketreport"));
        assertEquals("es", partial.getString("langusel"));
    }

    @Test
    public void inlineActions() throws Exception {
        // The credentials are written straight to preferences, and getLoginCredentials reads them
        // back.
        MyUsedCarPreferences.writeString(home, MyUsedCarPreferences.Key.USERID, "dealer1");
        MyUsedCarPreferences.writeString(home, MyUsedCarPreferences.Key.PASSWORD, "secret");
        JSONObject login = send("getLoginCredentials", "[]").json();
        assertEquals("dealer1", login.getString("loginName"));
        assertEquals("secret", login.getString("loginpwd"));
        assertEquals("true", login.getString("success"));

        // Sign-in stores the history flags; gethistory reads them back.
        MyUsedCarPreferences.writeString(home, MyUsedCarPreferences.Key.HISTORY_ADJUST_FLAG, "Y");
        // With the adjust flag set to Y and no warning flag stored in this test, the warning comes
        // back as N.
        assertEquals("{\"historyvalue\":\"Y\",\"show_vehicle_history_warning\":\"N\"}", send("gethistory", "[]").text());
        // The version is the SDK level of the build the test runs on.
        assertEquals(Build.VERSION.SDK_INT, send("getandroidversion", "[]").json().getInt("version"));

        // The clipboard starts empty, then returns the text given to setClipboardContent.
        assertEquals("", send("getClipboardContent", "[]").json().getString("clipboardtext"));
        assertEquals("true", send("setClipboardContent", "[\"1HGCM82633A004352\"]").json().getString("success"));
        assertEquals("1HGCM82633A004352", send("getClipboardContent", "[]").json().getString("clipboardtext"));

        // HideKeyboard is handled but sends nothing back to the page.
        Answer hide = send("HideKeyboard", "[]");
        assertTrue(hide.handled);
        assertTrue(hide.results.isEmpty());
    }
}
