/*
 * Covers the plugin classes other than ModelController, and the CallBack screen's path through
 * XHTTPService. Plugin cases go through send and poll the main looper while answers come from
 * background work. XHTTPService runs on the test thread through Robolectric's
 * IntentServiceController; the two-argument runService attaches a ResultReceiver that records each
 * reported code and bundle in codes and reports. The CallBack tests register an Answer under
 * Constants.CLLBACK_CONTEXT, start CallBack and run the service intent it started. They then idle
 * the main looper, so the report reaches CallBack and, through it, the Answer.
 */
package com.eldalin.deus.myusedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.screens.CallBack;
import com.eldalin.deus.myusedcar.service.XHTTPService;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.IntentHelper;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J51-J52: the older plugin route, the empty plugin, and CallBack with its web-service IntentService. */
public class OlderRoutesTest extends AppTestBase {

    /**
     * Filled by the receiver in runService(url, parseCode), one entry each per report, so
     * reports.get(i) came with codes.get(i). JUnit makes a new instance for each test, so both
     * lists start empty.
     */
    final List<Integer> codes = new ArrayList<>();
    final List<Bundle> reports = new ArrayList<>();

    /** Runs XHTTPService on url with parseCode, as CallBack starts it, recording what it reports. */
    XHTTPService runService(Intent intent) {
        // create() followed by handleIntent() runs onHandleIntent on this thread, so everything
        // the service reports has been sent before this returns. The instance is returned after
        // destroy for reflective calls on it.
        IntentServiceController<XHTTPService> service =
                Robolectric.buildIntentService(XHTTPService.class, intent).create().handleIntent();
        service.destroy();
        return service.get();
    }

    XHTTPService runService(String url, int parseCode) {
        return runService(new Intent(home, XHTTPService.class).setData(Uri.parse(url))
                .putExtra(XHTTPService.EXTRA_PARSE_CODE, parseCode)
                .putExtra(XHTTPService.EXTRA_RESULT_RECEIVER, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int code, Bundle data) {
                        codes.add(code);
                        reports.add(data);
                    }
                }));
    }

    /**
     * Joins the encoded text of every result, so one contains check finds a fragment in any
     * answer, not only the last.
     */
    static String answers(Answer answer) {
        StringBuilder all = new StringBuilder();
        for (PluginResult result : answer.results) {
            all.append(result.getMessage()).append('\n');
        }
        return all.toString();
    }

    @Test
    public void pririlinServicePluginRoutesEachCaseToItsAction() throws Exception {
        String car = JSONObject.quote(new JSONObject().put("year", "2015").put("make", "Toyota")
                .put("model", "Camry").put("series", "LE").put("style", "4D Sedan").put("vehiclevin", "1HGCM82633A004352")
                .put("uvc", "2015080101").put("lookuptype", "V").toString());
        String spec = JSONObject.quote("{\"specFileName\":\"none\",\"year\":\"2015\",\"make\":\"A\",\"model\":\"B\"}");
        // action, args, a part of what its action answers (null: no answer), the screen or app it opens
        String[][] cases = {
                {"saveQlist", "[" + car + ",\"42000\",1,[\"A:500:250:Sunroof\"],0]", "\"success\":\"true\"", null},
                {"getQlist", "[\"year\"]", "Camry", null},
                {"deleteQlistMedia", "[0,1]", "qlistMediaArr", null},
                {"deletevideos", "[{\"id\":\"1\"}]", "", null},
                {"deleteQlist", "[\"99\"]", "qlistArr", null},
                {"getHistoryValues", "[]", "historyArr", null},
                {"getFirstAvailableVehicle", "[]", "success", null},
                {"getMakeRelatedDropDowns", "[\"2015\"]", "", null},
                {"getVehicleValuesByVIN", "[]", "vehiclesReturnedArr", null},
                {"vehiclePhoto", "[]", "No photo for UVC", null},
                {"trendCharts", "[]", "No trend charts for UVC", null},
                {"demandIndex", "[]", "No demand figures for UVC", null},
                {"carfaxReport", "[]", "No report found for VIN", null},
                {"autocheckReport", "[]", "No report found for VIN", null},
                {"marketReport", "[]", "No market sales for UVC", null},
                {"shareSpecifications", "[" + spec + "]", "Specifications file not found", null},
                {"takevideo", "[\"1\"]", "", "android.media.action.VIDEO_CAPTURE"},
                {"scanVin", "[]", "", "com.eldalin.deus.myusedcar.screens.VinscanSelection"},
                {"addPhotoToQlist", "[\"1\",\"photo\"]", null, "com.eldalin.deus.myusedcar.screens.MainActivity"},
                {"getSeriesRelatedDropDowns", "[{\"year\":\"2015\",\"make\":\"Toyota\"}]", null, null},
                {"getModelRelatedDropDowns", "[{\"year\":\"2015\"}]", null, null},
                {"getStylesDropDown", "[{\"series\":\"LE\"}]", null, null}};
        // The cases run in order on one HomeMenu and one data store. saveQlist comes first, so the
        // getQlist after it finds Camry.
        for (String[] c : cases) {
            Answer answer = send("PririlinServicePlugin", c[0], c[1]);
            assertTrue(c[0], answer.handled);
            // null means no answer at all right after send has idled the looper once.
            if (c[2] == null) {
                assertTrue(c[0], answer.results.isEmpty());
            } else {
                // Polls up to 500 × 20 ms until the fragment appears. An empty fragment matches at
                // once, so those cases (deletevideos, for example) only need some answer to be
                // there already when send returns.
                for (int i = 0; i < 500 && !answers(answer).contains(c[2]); i++) {
                    Thread.sleep(20);
                    ShadowLooper.idleMainLooper();
                }
                assertTrue(c[0] + ": " + answers(answer), !answer.results.isEmpty() && answers(answer).contains(c[2]));
            }
            // Implicit intents, such as the one takevideo starts, have no component, so their
            // action is compared instead; null means nothing was started.
            Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals(c[0], c[3], opened == null ? null
                    : opened.getComponent() == null ? opened.getAction() : opened.getComponent().getClassName());
        }
    }

    @Test
    public void networkServicePluginHandlesNoAction() throws Exception {
        for (String action : Arrays.asList("getQlist", "echo", "anything")) {
            // execute returns false for each of these actions and sends nothing back.
            Answer answer = send("NetworkServicePlugin", action, "[\"year\"]");
            assertFalse(action, answer.handled);
            assertTrue(action, answer.results.isEmpty());
        }
    }

    @Test
    public void callBackFetchesStoresAndAnswersMarketReport() throws Exception {
        Answer answer = new Answer(appView);
        // CallBack answers the callback registered under this key, which here is the test's
        // Answer.
        IntentHelper.addObjectForKey(answer, Constants.CLLBACK_CONTEXT);
        Intent start = new Intent(home, CallBack.class)
                .putExtra(XHTTPService.EXTRA_WEBSERVICE_URL, server().url() + "/marketreportvalues?uvc=2003340120&region=A")
                .putExtra(XHTTPService.EXTRA_PARSE_CODE, XHTTPService.MARKETREPORTREGION_REQUEST_CODE);
        CallBack screen = Robolectric.buildActivity(CallBack.class, start).setup().get();
        // Runs the intent exactly as CallBack built it, then idles the looper so the service's
        // report reaches CallBack on the main thread.
        runService(Shadows.shadowOf(screen).getNextStartedService());
        ShadowLooper.idleMainLooper();

        JSONObject report = answer.json();
        assertEquals("true", report.getString("success"));
        int sales = report.getJSONArray("marketReportArr").length();
        assertTrue(sales > 0);
        // Every sale in the answer is also stored: the row count matches marketReportArr's length,
        // and dates are kept as dd-dd-dddd.
        Cursor stored = new DatabaseAdapter(home).open().getAllMarketReports("date", "ASC", "", "");
        assertEquals(sales, stored.getCount());
        stored.moveToFirst();
        assertTrue(stored.getString(stored.getColumnIndex("date")).matches("\\d\\d-\\d\\d-\\d{4}"));
        stored.close();
        assertTrue(screen.isFinishing());
    }

    /** An error status from the server, or no server at all, still answers the caller and closes CallBack. */
    @Test
    public void callBackAnswersAnErrorStatusAndANetworkError() throws Exception {
        int port;
        // Binding to port 0 picks a free loopback port. Closing the socket at once leaves nothing
        // listening there, so a connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        for (String url : new String[] {server().url() + "/gone/marketreportvalues?uvc=2003340120",
                "http://127.0.0.1:" + port + "/marketreportvalues?uvc=2003340120"}) {
            Answer answer = new Answer(appView);
            IntentHelper.addObjectForKey(answer, Constants.CLLBACK_CONTEXT);
            Intent start = new Intent(home, CallBack.class).putExtra(XHTTPService.EXTRA_WEBSERVICE_URL, url)
                    .putExtra(XHTTPService.EXTRA_PARSE_CODE, XHTTPService.MARKETREPORTREGION_REQUEST_CODE);
            CallBack screen = Robolectric.buildActivity(CallBack.class, start).setup().get();
            runService(Shadows.shadowOf(screen).getNextStartedService());
            ShadowLooper.idleMainLooper();
            assertEquals(url, 1, answer.results.size());
            // The 404 may come back as the server's own text passed through, and the refused
            // connection as an error. Either way there is exactly one answer and CallBack
            // finishes.
            assertTrue(url, answer.text().startsWith("No such path") || !answer.ok());
            assertTrue(url, screen.isFinishing());
        }
    }

    @Test
    public void serviceParsesXmlSignInStoresItsFieldsAndReportsSuccess() throws Exception {
        String xml = "<logon><Download_Filename>usdata.zip</Download_Filename>"
                + "<Product_Name>MyUsedCar Dealer</Product_Name><CAC_Flag>N</CAC_Flag></logon>";
        // The shared server serves its media entries under /media/, which puts this XML reply in
        // place; finally removes it so later tests find the server as before.
        server().media.put("signin.xml", xml.getBytes(StandardCharsets.UTF_8));
        try {
            XHTTPService service = runService(server().url() + "/media/signin.xml", XHTTPService.AUTH_REQUEST_CODE);
            // Exactly one report, with the success code, and the raw XML carried as REST_RESULT.
            // Two of its fields are then kept as preferences.
            assertEquals(Arrays.asList(XHTTPService.AUTH_REQUEST_CODE_SUCCESS), codes);
            assertEquals(xml, reports.get(0).getString(XHTTPService.REST_RESULT));
            assertEquals("usdata.zip", MyUsedCarPreferences.readString(home, MyUsedCarPreferences.Key.FILENAME, ""));
            assertEquals("MyUsedCar Dealer", MyUsedCarPreferences.readString(home, MyUsedCarPreferences.Key.PRODUCT_NAME, ""));
            // org.json.XML, taken from org.json 20131018, runs on Android's org.json.
            JSONObject asJson = ReflectionHelpers.callInstanceMethod(service, "responseConverToJSON",
                    ClassParameter.from(String.class, xml));
            assertEquals("usdata.zip", asJson.getJSONObject("logon").getString("Download_Filename"));

            // A reply that is no XML (the sign-in server answers JSON) reports the failure code.
            codes.clear();
            // codes was cleared just before, so the check sees this run's report alone, while
            // reports still holds the first bundle at index 0.
            runService(server().url() + "/logon?username=demo&Password=demo2024", XHTTPService.AUTH_REQUEST_CODE);
            assertEquals(Arrays.asList(XHTTPService.AUTH_REQUEST_CODE_FAILED), codes);
        } finally {
            server().media.remove("signin.xml");
        }
    }

    @Test
    public void unreachableUrlReportsNetworkError() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        runService("http://127.0.0.1:" + port + "/demandindex", XHTTPService.DEMAND_INDEX_REQUEST_CODE);
        assertEquals(Arrays.asList(XHTTPService.ERROR_NETWORK), codes);
        // A refused connection reports ERROR_NETWORK with no bundle at all.
        assertNull(reports.get(0));
    }
}
