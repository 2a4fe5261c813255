/*
 * Drives the page's share and open actions through send and checks what they start: choosers
 * wrapping mail intents, view intents, in-app screens and files written under external storage.
 * Each test sends an action name with a JSON argument array. It then reads the outcome from home's
 * record of started activities, from the Answer's JSON and from the files the action wrote.
 * Actions that finish in the background are followed with await or the polling helpers, which idle
 * the main looper between short sleeps so that posted results and activity starts land. Several
 * tests rely on state left by earlier actions: saveVehicle feeds the list shares, and a report
 * request comes before the matching report share, which mails the report recorded last.
 */
package com.eldalin.deus.myusedcar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.screens.PluginCalss;
import com.eldalin.deus.myusedcar.screens.WebWorks;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.MyUserCarPreferences;
import com.pririlin.SpecsMail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Optional;

import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** J38-J50: sharing by email and the screens and apps the page opens. */
public class ShareTest extends ServerTestBase {

    /**
     * Shared by saveVehicle, CAR and online(), so mail bodies and report file names built from the
     * VIN can be checked against this one string.
     */
    static final String VIN = "1HGCM82633A004352";
    static final String SPEC = "2003340120";
    /**
     * CAR is the car JSON that the specification and report shares take as a quoted string
     * argument; specFileName picks the PDF, so SPEC names both the file on the server and the copy
     * saved on the device.
     */
    static final String CAR = "{\"specFileName\":\"" + SPEC + "\",\"year\":\"2003\",\"make\":\"Honda\","
            + "\"model\":\"Accord\",\"vehiclevin\":\"" + VIN + "\"}";

    /**
     * Gives the last URL loaded into the web view with id allWorksWebview; WebWorks, PluginCalss
     * and SpecsMail are all checked through it, so each loads its page into a view with that id.
     */
    static String loaded(Activity screen) {
        return Shadows.shadowOf((WebView) screen.findViewById(R.id.allWorksWebview)).getLastLoadedUrl();
    }

    /**
     * Decodes as UTF-8 and is used for the CSV and report files; bytes() is used where binary
     * downloads must match exactly.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Shares write their CSV, PDFs, reports and media under the external storage directory, so
     * expected paths are built from it.
     */
    static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** The chooser or mail an activity started, once its background work has started it. */
    static Intent awaitStarted(Activity activity, boolean forResult) throws Exception {
        // Polls for about ten seconds (1000 rounds of 10 ms), idling the main looper before each
        // check so that work posted from a background task can start the activity; on timeout it
        // returns null, which chosen() then fails on.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            // For-result starts are kept in a separate record whose entry may be null, hence the
            // Optional; reading either record removes the entry it returns.
            Intent next = forResult ? Optional.ofNullable(Shadows.shadowOf(activity).getNextStartedActivityForResult())
                    .map(r -> r.intent).orElse(null) : Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Removes and gives home's next started activity, or null when there is none, which the tests
     * use to prove that no mail or screen was started.
     */
    Intent started() {
        return Shadows.shadowOf(home).getNextStartedActivity();
    }

    /** The intent inside a chooser, after checking that it is one. */
    static Intent chosen(Intent chooser) {
        // A plain mail intent in place of a chooser fails here rather than later on a missing
        // extra.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Saves one vehicle with saveQlist as the page does and gives its id. */
    int saveVehicle() throws Exception {
        // The fields are the ones the single-vehicle mail reads: year, make, model, series and
        // style form the name, then UVC and VIN.
        JSONObject car = new JSONObject().put("year", "2015").put("make", "Toyota").put("model", "Camry")
                .put("series", "LE").put("style", "4D Sedan").put("vehiclevin", VIN).put("uvc", "2015080101")
                .put("lookuptype", "V");
        // The car travels as a JSON string inside the argument array, so JSONObject.quote escapes
        // it; the remaining arguments are mileage 42000, 1, one option entry and 0, passed as the
        // page passes them.
        String args = "[" + JSONObject.quote(car.toString()) + ",\"42000\",1,[\"A:500:250:Sunroof\"],0]";
        assertEquals("true", await(send("saveQlist", args)).json().getString("success"));
        // Takes the first row of the list sorted by year, so the id belongs to the new vehicle
        // only while the saved list holds no other vehicle.
        return await(send("getQlist", "[\"year\"]")).json().getJSONArray("qlistArr").getJSONObject(0).getInt("id");
    }

    /**
     * No await is needed for these two actions: the chooser and the view intent are already
     * recorded when send returns.
     */
    @Test
    public void openEmailAndOpenUrl() throws Exception {
        send("OpenEmail", "[]");
        Intent mail = chosen(started());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@usedcar.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("From app", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        send("openUrl", "[\"https://help.example/about us.html\"]");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The space in the URL reaches the intent as %20.
        assertEquals("https://help.example/about%20us.html", view.getDataString());
    }

    @Test
    public void openExternalUrlShowsThePendingAppraisalInWebWorks() throws Exception {
        MyUsedCarPreferences.writeString(home, MyUsedCarPreferences.Key.USERID, "dealer1");
        MyUsedCarPreferences.writeString(home, MyUsedCarPreferences.Key.PASSWORD, "p&w#");
        send("OpenExternalUrl", "[\"42\"]");
        Intent intent = started();
        assertEquals(WebWorks.class.getName(), intent.getComponent().getClassName());

        WebWorks screen = Robolectric.buildActivity(WebWorks.class, intent).setup().get();
        assertEquals("Pending Appraisal Edit",
                ((TextView) screen.findViewById(R.id.header)).getText().toString());
        // Worked example: the stored password p&w# appears as p%26w%23, so the ampersand cannot
        // split the query and the hash cannot start a fragment.
        assertEquals(server().url() + "/TradeAppraisal.php?UserId=dealer1&Password=p%26w%23&PendingAppraisalId=42",
                loaded(screen));
    }

    @Test
    public void openPluginShowsThePluginPageUnderItsHeader() throws Exception {
        String page = server().url() + "/media/payments.html";
        send("OpenPlugin", "[\"" + page + "\",\"Payment Calculator\",\"web\"]");
        Intent intent = started();
        assertEquals(PluginCalss.class.getName(), intent.getComponent().getClassName());
        // The third argument is kept in preferences under type, apart from the intent.
        assertEquals("web", MyUsedCarPreferences.readString(home, "type", ""));

        PluginCalss screen = Robolectric.buildActivity(PluginCalss.class, intent).setup().get();
        assertEquals("Payment Calculator", ((TextView) screen.findViewById(R.id.header)).getText().toString());
        assertEquals(page, loaded(screen));
    }

    @Test
    public void openTestHarnessAppLaunchesItOnlyWhenInstalled() throws Exception {
        // While the package manager knows no launcher activity for the harness package, nothing is
        // started.
        send("OpenTestHarnessApp", "[]");
        assertNull(started());

        ComponentName main = new ComponentName("com.pririlin.cherry", "com.pririlin.cherry.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the activity with a MAIN/LAUNCHER filter lets the package's launch intent
        // resolve, so the second call starts that component.
        Shadows.shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
        Shadows.shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, launcher);
        send("OpenTestHarnessApp", "[]");
        assertEquals(main, started().getComponent());
    }

    @Test
    public void shareQlistMailsTheSavedVehicle() throws Exception {
        int id = saveVehicle();
        // The edit arguments are id, notes, stock number, condition, value and mileage, as the
        // mail body below shows; mileage 41000 replaces the saved 42000.
        await(send("editQlist", "[\"" + id + "\",\"Clean title\",\"S-9\",\"Clean\",\"15500\",\"41000\"]"));

        Answer answer = send("shareQlist", "[" + id + "]");
        // shareQlist answers at once, so no await is used.
        assertTrue(answer.json().getBoolean("success"));
        Intent mail = chosen(started());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Values for 2015 Toyota Camry LE 4D Sedan", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Qlist Record Details :\nName : 2015 Toyota Camry LE 4D Sedan\nUVC : 2015080101\nVIN : " + VIN
                + "\nStockNumber : S-9\nValue : 15500\nCondition : Clean\nNotes : Clean title\nMileage : 41000\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));

        // A vehicle id not in the saved list: no mail, and the page is told.
        answer = send("shareQlist", "[" + (id + 1) + "]");
        // id + 1 was never saved, so the lookup fails.
        assertFalse(answer.json().getBoolean("success"));
        assertEquals("Unable to find the vehicle details in Local!", answer.json().getString("message"));
        assertNull(started());
    }

    @Test
    public void shareMultiQlistWritesTheCsvAndMailsIt() throws Exception {
        int id = saveVehicle();
        // The online list goes in as a JSON string holding quicklist.items; mileageString and
        // price fill the Miles and Price cells.
        String online = new JSONObject().put("quicklist", new JSONObject().put("items", new org.json.JSONArray()
                .put(new JSONObject().put("id", "77").put("year", "2012").put("make", "Ford").put("model", "F-150")
                        .put("series", "XL").put("style", "Pickup").put("vin", "1FTFW1EF0CFA00001").put("uvc", "2012")
                        .put("mileageString", "90000").put("price", "9000")))).toString();
        // Arguments are the local ids, the extra columns, the online ids to include and the online
        // list. id + 5 matches no saved vehicle and adds no row, so the CSV holds one local row
        // and one online row.
        Answer answer = send("shareMultiQlist",
                "[[" + id + "," + (id + 5) + "],[\"price\"],\"77\"," + JSONObject.quote(online) + "]");
        assertTrue(answer.json().getBoolean("success"));

        File csv = ext("csv/Qlist.csv");
        // Rows end with a bare carriage return; the local row's Price cell is empty because no
        // value has been set yet, and Miles is the saved 42000.
        assertEquals("Year,Make,Model,Series,Style,VIN,UVC,Miles,Price\r"
                + "2015,Toyota,Camry,LE,4D Sedan," + VIN + ",2015080101,42000,\r"
                + "2012,Ford,F-150,XL,Pickup,1FTFW1EF0CFA00001,2012,90000,9000\r",
                read(csv));
        Intent mail = chosen(started());
        assertEquals("Qlist Values Attached", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.fromFile(csv), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // Only the chosen online ids ("7" lies inside "77"), whole rows for an item without notes,
        // and a value holding a comma kept in its cell.
        await(send("editQlist", "[\"" + id + "\",\"One owner, clean\",\"S-9\",\"Clean\",\"15500\",\"41000\"]"));
        org.json.JSONArray items = new JSONObject(online).getJSONObject("quicklist").getJSONArray("items");
        // Adds a copy of the online item with id 7 and another make, so a substring match on the
        // online ids would add a third row.
        items.put(new JSONObject(items.getJSONObject(0).toString()).put("id", "7").put("make", "Mazda"));
        online = new JSONObject().put("quicklist", new JSONObject().put("items", items)).toString();
        send("shareMultiQlist", "[[" + id + "],[\"notes\",\"price\"],\"77\"," + JSONObject.quote(online) + "]");
        // After the edit the local row shows Miles 41000 and Price 15500, the edited value; the
        // online item has no notes, so its Notes cell is empty between two commas.
        assertEquals("Year,Make,Model,Series,Style,VIN,UVC,Miles,Notes,Price\r"
                + "2015,Toyota,Camry,LE,4D Sedan," + VIN + ",2015080101,41000,\"One owner, clean\",15500\r"
                + "2012,Ford,F-150,XL,Pickup,1FTFW1EF0CFA00001,2012,90000,,9000\r",
                read(csv));
    }

    @Test
    public void shareQlistMediaMailsTheMediaFileAndListsTheMedia() throws Exception {
        int id = saveVehicle();
        // The media file is written under the files folder and its row is inserted straight into
        // the database, opened and closed around the insert, without going through a page action.
        File photo = new File(home.getFilesDir(), "photo1.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        DatabaseAdapter db = new DatabaseAdapter(home);
        db.open();
        long mediaId = db.insertQlistMedia(id, photo.getAbsolutePath(), "photo");
        db.close();

        // Arguments are the media row id, then the vehicle id; the subject comes from the vehicle
        // and the attachment from the media row's stored path.
        Answer answer = send("shareQlistMedia", "[" + mediaId + "," + id + "]");
        Intent mail = chosen(started());
        assertEquals("Values for 2015 Toyota Camry LE 4D Sedan", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("file:///" + photo.getAbsolutePath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The answer also lists the vehicle's media: one row whose assetURL is the stored path.
        assertEquals(1, answer.json().getInt("attachmentcount"));
        assertEquals(photo.getAbsolutePath(),
                answer.json().getJSONArray("qlistMediaArr").getJSONObject(0).getString("assetURL"));
    }

    @Test
    public void reportSharesNeedANetwork() throws Exception {
        // With the default network inactive, each report share refuses before using its arguments,
        // so any arguments do.
        Shadows.shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setDefaultNetworkActive(false);
        for (String action : new String[] {"shareSpecifications", "shareCARFAXReport", "shareAutoCheckReport"}) {
            Answer answer = send(action, "[\"{}\",\"\",\"\"]");
            assertEquals("false", answer.json().getString("success"));
            assertEquals("No Network Connection Found. Please try this while you have network connection.",
                    answer.json().getString("message"));
        }
        // None of the three refusals starts an activity.
        assertNull(started());
    }


    /**
     * Covers two stages: the share action starts SpecsMail, and SpecsMail's mail button downloads
     * the PDF and mails it.
     */
    @Test
    public void shareSpecificationsOpensSpecsMailWhichMailsThePdf() throws Exception {
        assertTrue(await(send("shareSpecifications", "[" + JSONObject.quote(CAR) + "]")).ok());
        Intent intent = started();
        assertEquals(SpecsMail.class.getName(), intent.getComponent().getClassName());
        Shadows.shadowOf(home).getNextStartedActivityForResult(); // the same start, as recorded for results

        SpecsMail screen = Robolectric.buildActivity(SpecsMail.class, intent).setup().get();
        assertEquals("Specifications", ((TextView) screen.findViewById(R.id.header)).getText().toString());
        String pdfUrl = server().url() + "/pda/vehiclespecs/" + SPEC + ".pdf";
        // SpecsMail shows the PDF through the server's gview path, with embedded=true and the PDF
        // URL built from SPEC.
        assertEquals(server().url() + "/gview?embedded=true&url=" + pdfUrl, loaded(screen));

        NativeToJsMessageQueue page = ReflectionHelpers.getField(appView, "nativeToJsMessageQueue");
        // This lets popAndEncode below read back the calls the screen sends to the page.
        page.setBridgeMode(0); // as the page's cordova.js does once it runs
        screen.findViewById(R.id.mailBtn).performClick();
        // The mail button's download runs in the background and the chooser is started for result,
        // hence awaitStarted on the screen with forResult true.
        Intent mail = chosen(awaitStarted(screen, true));
        File pdf = ext("Pririlin/" + SPEC + ".pdf");
        // The saved copy under Pririlin/ must match the served PDF byte for byte.
        assertArrayEquals(bytes(new File("stubs/data/vehiclespecs/" + SPEC + ".pdf")), bytes(pdf));
        assertEquals(Uri.fromFile(pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Specifications for  2003HondaAccord", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String calls = "";
        // Polls for about three seconds; popAndEncode gives null when the queue is empty, which is
        // appended as the text null and does no harm because only contains is checked.
        for (int i = 0; i < 300 && !calls.contains("addcountforsharespec()"); i++) { // a second after the click
            Thread.sleep(10);
            calls += String.valueOf(page.popAndEncode(false));
        }
        assertTrue(calls, calls.contains("addcountforsharespec()"));

        // A PDF the server can't give (500) is not mailed.
        screen.getSharedPreferences("myPrefs", 0).edit().putString("emailURL", server().url()
                + "/pda/vehiclespecs/0000000000.pdf").putString("pdfFileName", "0000000000").commit();
        // sendMail reads emailURL and pdfFileName from the myPrefs preferences written just above,
        // so these two keys choose which PDF it fetches.
        screen.sendMail();
        assertNull(Shadows.shadowOf(screen).getNextStartedActivityForResult());

        // Messages still queued when the screen is destroyed go with it.
        org.robolectric.android.controller.ActivityController<SpecsMail> gone =
                Robolectric.buildActivity(SpecsMail.class, intent).setup();
        // Toasts are counted before and after to show that the ONLOAD_ERROR message posted to
        // updateHandler had no effect once the screen was destroyed.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        gone.get().updateHandler.sendEmptyMessage(SpecsMail.ONLOAD_ERROR);
        gone.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(toasts, org.robolectric.shadows.ShadowToast.shownToastCount());
    }

    @Test
    public void shareValuesAttachesTheSpecificationsAndBothReports() throws Exception {
        MyUsedCarPreferences.writeString(home, MyUsedCarPreferences.Key.PASSWORD, "pw#1"); // sent whole, encoded
        // In order, the four values become XClean, Clean, Average and Rough in the body (100, 90,
        // 80, 70), and the list of section titles chooses what is attached.
        String args = "[" + JSONObject.quote(CAR) + ",[\"100\",\"90\",\"80\",\"70\"],[],[],"
                + "[\"Wholesale Values\",\"Specs\",\"CARFAX Report\",\"AutoCheck Report\"],\"cf\",\"pw\",\"ac\"]";
        assertEquals("true", await(send("shareValues", args)).json().getString("success"));

        // shareValues starts its SEND_MULTIPLE intent for result directly, with no chooser, so the
        // for-result record is read.
        Intent mail = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(" VIN:" + VIN + "\nWholeSale Values:\n XClean:100\n Clean:90\n Average:80\n Rough:70\n"
                + "\n\n\n\nSent from Vehicle Values Mobile", mail.getStringExtra(Intent.EXTRA_TEXT));
        File pdf = ext("pdf/" + SPEC + ".pdf");
        File carfax = ext("html/CARFAX_" + VIN + ".html");
        // The score report is written as HTML under pdf/, and the history report under html/.
        File autocheck = ext("pdf/AutoCheck_" + VIN + ".html");
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(java.util.Arrays.asList(Uri.parse("file:///" + pdf.getAbsolutePath()),
                Uri.parse("file:///" + carfax.getAbsolutePath()), Uri.parse("file:///" + autocheck.getAbsolutePath())), files);
        assertArrayEquals(bytes(new File("stubs/data/vehiclespecs/" + SPEC + ".pdf")), bytes(pdf));
        assertTrue(read(carfax).startsWith("<html><body><h2>Vehicle History Report</h2><p>VIN " + VIN));
        assertTrue(read(autocheck).startsWith("<html><body><h2>Vehicle Score Report</h2><p>VIN " + VIN));
    }

    @Test
    public void aSpecificationPdfTheServerLacksIsReported() throws Exception {
        // Only specFileName changes, to a file the server lacks.
        String car = new JSONObject(CAR).put("specFileName", "1999000000").toString();
        Answer answer = await(send("shareSpecifications", "[" + JSONObject.quote(car) + "]"));
        assertEquals("false", answer.json().getString("success"));
        assertEquals("Specifications file not found for this vehicle.", answer.json().getString("message"));
        assertNull(started());

        // Unlike the specification share, shareValues still succeeds: the body carries a note and
        // no file is attached.
        answer = await(send("shareValues", "[" + JSONObject.quote(car) + ",[],[],[],[\"Specs\"],\"\",\"\",\"\"]"));
        assertEquals("true", answer.json().getString("success"));
        Intent mail = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(" VIN:" + VIN + "\n\n \n \n Note: Specifications file do not exist for this vehicle.\n\n\n\nSent from Vehicle Values Mobile",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(mail.getExtras().get(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareCARFAXReportMailsTheReportFile() throws Exception {
        // The report share mails the answer recorded by the last report request, so the request
        // comes first; the second half shows that a request for another VIN leaves nothing to mail
        // for this car.
        await(send("carfaxReport", "[\"" + VIN + "\",\"cf\",\"pw\"]"));
        MyUsedCarPreferences.writeString(home, MyUsedCarPreferences.Key.PASSWORD, "p&w#1");
        // A password holding & and # is stored first, and the share must still go through.
        assertTrue(await(send("shareCARFAXReport", "[" + JSONObject.quote(CAR) + ",\"cf\",\"pw\"]")).ok());
        Intent mail = chosen(started());
        File html = ext("html/CARFAX_" + VIN + ".html");
        assertEquals(Uri.parse("file:///" + html.getAbsolutePath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("CARFAX Report for  2003 Honda Accord", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(read(html).contains("VIN " + VIN + ": 2003 Honda Accord EX Sedan"));

        // A VIN the report server has no report for: nothing is mailed, and the answer says so.
        await(send("carfaxReport", "[\"1FTFW1E50PFA00000\",\"cf\",\"pw\"]"));
        Answer none = await(send("shareCARFAXReport", "[" + JSONObject.quote(CAR) + ",\"cf\",\"pw\"]"));
        // ok() and success differ here: the call answers normally, but success is the string
        // false.
        assertTrue(none.ok());
        assertEquals("false", none.json().getString("success"));
        assertNull(started());
    }

    @Test
    public void shareAutoCheckReportMailsTheReportFile() throws Exception {
        // As with the history report, the share uses the answer from this request, so the request
        // comes first.
        await(send("autocheckReport", "[\"" + VIN + "\",\"ac\"]"));
        MyUsedCarPreferences.writeString(home, MyUsedCarPreferences.Key.PASSWORD, "p&w#1");
        assertTrue(await(send("shareAutoCheckReport", "[" + JSONObject.quote(CAR) + "]")).ok());
        Intent mail = chosen(started());
        File html = ext("html/AutoCheck_" + VIN + ".html");
        assertEquals(Uri.parse("file:///" + html.getAbsolutePath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("AutoCheck Report for  2003 Honda Accord", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(read(html).contains("Vehicle Score Report"));

        // A VIN the report server has no report for: nothing is mailed, and the answer says so.
        await(send("autocheckReport", "[\"1FTFW1E50PFA00000\",\"ac\"]"));
        // After a request for another VIN, sharing this car gives success false and starts
        // nothing.
        assertEquals("false", await(send("shareAutoCheckReport", "[" + JSONObject.quote(CAR) + "]")).json().getString("success"));
        assertNull(started());
    }

    /** The page's online record: name parts 1-5, value, VIN, UVC, mileage, condition, stock number, notes. */
    static String[] online(String... rest) {
        // Worked example: index 0 is empty, 1 to 5 form the name, then value 3450, VIN, UVC
        // (SPEC), mileage 142310, condition, stock number S-1 and notes "undefined", which the
        // media mail shows as an empty Notes line; extra arguments follow from index 13.
        String[] a = {"", "2003", "Honda", "Accord", "EX", "Sedan", "3450", VIN, SPEC, "142310", "Clean", "S-1", "undefined"};
        String[] all = java.util.Arrays.copyOf(a, a.length + rest.length);
        System.arraycopy(rest, 0, all, a.length, rest.length);
        return all;
    }

    @Test
    public void shareOnlineQlistMediaDownloadsTheMediaAndMailsIt() throws Exception {
        String media = server().url() + "/media/" + SPEC + "-large.png";
        // The media URL goes in at index 13; there is no await, and the chooser is started from
        // background work.
        send("shareOnlineQlistMedia", new org.json.JSONArray(online(media)).toString());
        Intent mail = chosen(awaitStarted(home, false));
        // The download is saved as bbdigital/attachment.jpg, and here it holds the PNG bytes
        // unchanged.
        File jpg = ext("bbdigital/attachment.jpg");
        assertArrayEquals(bytes(new File("stubs/data/media/" + SPEC + "-large.png")), bytes(jpg));
        assertEquals(Uri.fromFile(jpg), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Media File for 2003 Honda Accord EX Sedan", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Qlist Record Details\n\n Name : 2003 Honda Accord EX Sedan\n VIN : " + VIN + "\n UVC : " + SPEC
                + "\n StockNum : S-1\n Value : 3450\n Condition : Clean\n Notes : \n Mileage : 142310\n Media File is attached",
                mail.getStringExtra(Intent.EXTRA_TEXT));

        // Media the server doesn't have: the dialog closes and the page is told.
        Answer failed = await(send("shareOnlineQlistMedia", new org.json.JSONArray(online(server().url() + "/media/none.png")).toString()));
        // A failed download makes the answer not ok and closes the progress dialog.
        assertFalse(failed.ok());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The AutoCheck answer shareOnlineQlist records, once its request is done. */
    String awaitAutoCheck() throws Exception {
        // Polls the autocheckhtml preference for about five seconds; on timeout it returns the
        // empty string, and the caller's JSONObject then throws.
        for (int i = 0; i < 500 && MyUserCarPreferences.readString(home, "autocheckhtml", "").isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return MyUserCarPreferences.readString(home, "autocheckhtml", "");
    }

    /**
     * The argument after the two credentials and two empty strings is four flags joined by >>>. As
     * these tests use them, the second asks for media, the third for the history report and the
     * fourth for the score report; the first is true in every call.
     */
    @Test
    public void shareOnlineQlistErrorPaths() throws Exception {
        String none = "{\"photoList\":[],\"videoList\":[]}";
        // A CARFAX request still on its way when the share reads its answer: no older answer is attached instead.
        MyUserCarPreferences.writeString(home, "carfaxhtml", "{\"success\":\"true\",\"fullreport\":\"an older report\"}");
        // Every task handed to the executor is dropped, so the history request never answers and
        // the share has only the older stored answer to choose from.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // requests that outlast the share's wait
        send("shareOnlineQlist", new org.json.JSONArray(online(none, "cf", "pw", "", "", "true>>>false>>>true>>>false")).toString());
        // Ten seconds of main-looper time let the share's timed wait end and the mail start.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(home).getNextStartedActivityForResult().intent.getExtras().get(Intent.EXTRA_STREAM));
        // Clearing the override lets the score-report requests below run.
        ShadowPausedAsyncTask.overrideExecutor(null);

        // A password holding '#' reaches the AutoCheck server whole.
        MyUsedCarPreferences.writeString(home, MyUsedCarPreferences.Key.PASSWORD, "pw#1");
        String autocheckOnly = new org.json.JSONArray(online(none, "", "", "", "", "true>>>false>>>false>>>true")).toString();
        send("shareOnlineQlist", autocheckOnly);
        // Report found comes only from a request that reached the server, so the # in pw#1 did not
        // cut the password short.
        assertEquals("Report found", new JSONObject(awaitAutoCheck()).getString("message"));

        // No server: the AutoCheck report is recorded as failed.
        MyUserCarPreferences.writeString(home, "autocheckhtml", "");
        // Port 1 on the loopback address refuses the connection, so the request fails;
        // autocheckhtml was emptied first so that awaitAutoCheck waits for this new answer.
        com.eldalin.deus.myusedcar.utils.Constants.serverBaseUrl = "http://127.0.0.1:1";
        send("shareOnlineQlist", autocheckOnly);
        assertEquals("Invalid Reponse Received", new JSONObject(awaitAutoCheck()).getString("message"));
        server();

        // Media with no video list: the dialog closes and the page is told.
        Answer answer = send("shareOnlineQlist", new org.json.JSONArray(online("{\"photoList\":[]}", "", "", "", "",
                "true>>>true>>>false>>>false")).toString());
        assertFalse(answer.ok());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareOnlineQlistGathersPhotosVideosAndReports() throws Exception {
        // One photo entry and one video entry, both pointing at server media; the video entry is
        // saved as an .mp4 under saved_images.
        String photos = new JSONObject()
                .put("photoList", new org.json.JSONArray().put(new JSONObject().put("imageURL", server().url() + "/media/" + SPEC + "-large.png")))
                .put("videoList", new org.json.JSONArray().put(new JSONObject().put("imageURL", server().url() + "/media/" + SPEC + "-small.png")))
                .toString();
        Answer answer = send("shareOnlineQlist", new org.json.JSONArray(online(photos, "cf", "pw", "", "",
                "true>>>true>>>true>>>true")).toString());
        assertEquals("true", await(answer).json().getString("success")); // the CARFAX report's answer
        File video = ext("saved_images/video-" + VIN + "0.mp4");
        File served = new File("stubs/data/media/" + SPEC + "-small.png");
        // Waits up to five seconds for the score answer, the full video copy and a non-empty
        // photo, because each comes from separate background work.
        for (int i = 0; i < 500 && (MyUserCarPreferences.readString(home, "autocheckhtml", "").isEmpty()
                || video.length() < served.length() || ext("saved_images/Image-" + VIN + "0.jpg").length() == 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Then ten seconds of main-looper time let the share's delayed mail start.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);

        Intent mail = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Details for 2003 Honda Accord EX Sedan", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Qlist Record Details\n\n Name :2003 Honda Accord EX Sedan\n VIN : " + VIN));
        File carfax = ext("html/CARFAX_" + VIN + ".html");
        // This share names the score report autocheck_ in lower case under html/.
        File autocheck = ext("html/autocheck_" + VIN + ".html");
        File photo = ext("saved_images/Image-" + VIN + "0.jpg");
        java.util.List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        for (File f : new File[] {carfax, autocheck, photo, video}) {
            assertTrue(f + " in " + files, files.contains(Uri.parse("file:///" + f.getAbsolutePath())));
        }
        // Exactly these four files are attached: both reports, one photo and one video.
        assertEquals(4, files.size());
        assertTrue(read(carfax).contains("Vehicle History Report"));
        assertTrue(read(autocheck).contains("Vehicle Score Report"));
        // The video holds the served bytes unchanged; the photo is only checked for content.
        assertArrayEquals(bytes(served), bytes(video));
        assertTrue(photo.length() > 0);
    }
}
