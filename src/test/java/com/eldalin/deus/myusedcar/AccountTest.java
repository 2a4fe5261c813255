/*
 * Each test drives account actions by name through the ServerTestBase helpers against its test
 * server. It then checks the answer JSON, stored preferences, data files in the files directory,
 * or the calls made to the page on resume. The accounts differ: demo has agreement ids and a
 * plug-in, lot2 has neither, and a wrong password is refused.
 */
package com.eldalin.deus.myusedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences.Key;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** J3, J23-J28: sign-in, silent sign-in, data updates, usage counts and the plug-in list. */
public class AccountTest extends ServerTestBase {

    /**
     * The default is null, so a key that was never written reads as null rather than as empty.
     */
    private String pref(Key key) {
        return MyUsedCarPreferences.readString(home, key, null);
    }

    @Test
    public void logInNewUserStoresTheAccountAndUnzipsTheData() throws Exception {
        JSONObject answer = logIn("demo", "demo2024").json();
        assertEquals("true", answer.getString("success"));
        assertEquals("EULA-2024", answer.getString("agreements_required"));
        assertEquals("Payment Calculator", new JSONArray(answer.getString("plugins")).getJSONObject(0).getString("name"));
        assertEquals("Ridgemont Auto", pref(Key.COMPANY_NAME));
        // The unpaid demo account has zero days left. The default of -1 tells a missing key apart
        // from zero.
        assertEquals(0, MyUsedCarPreferences.readInteger(home, Key.DAYS_REMAINING, -1));
        assertEquals("usdata.zip", pref(Key.FILENAME));
        // Sign-in downloaded the data archive and unpacked it into the files directory.
        assertTrue(new File(home.getFilesDir(), "file17.bbx").isFile());
        assertTrue(new File(home.getFilesDir(), "file83.bbx").isFile());
        assertFalse("the zip is removed once unzipped", new File(home.getFilesDir(), "usdata.zip").exists());
    }

    @Test
    public void wrongPasswordAndNoNetworkStopSignIn() throws Exception {
        JSONObject answer = logIn("demo", "wrong").json();
        assertEquals("false", answer.getString("success"));
        assertEquals("Invalid user name or password.", answer.getString("message"));
        // A refused sign-in unpacks no data.
        assertFalse(new File(home.getFilesDir(), "file17.bbx").exists());
        assertEquals("Invalid user name or password.", checkIn("demo", "wrong").json().getString("message"));

        // Marks every network the connectivity service reports as disconnected, so the following
        // actions fail their network check.
        for (NetworkInfo network : ((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            Shadows.shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        Answer offline = send("logInNewUser", "['demo','demo2024']");
        assertFalse(offline.ok());
        assertTrue(offline.json().getString("message").startsWith("No Network Connection Found"));
        assertFalse(send("userCheckIn", "['demo','demo2024']").ok());
        // The report action is expected to give the same no-network message inside its JSON.
        JSONObject report = send("carfaxReport", "['1HGCM82633A004352','u','p']").json();
        assertEquals("false", report.getString("success"));
        assertTrue(report.getString("message").startsWith("No Network Connection Found"));
    }

    @Test
    public void userCheckInAndCallLoginProcessSignInWithoutDownload() throws Exception {
        // lot2 has no plug-ins, so the list comes back as the text [].
        JSONObject answer = checkIn("lot2", "r1dgemont").json();
        assertEquals("true", answer.getString("success"));
        assertEquals("[]", answer.getString("plugins"));
        assertEquals("lot2", pref(Key.USERID));
        assertEquals("Sam Ortiz", pref(Key.FULLE_NAME));
        assertEquals("60", pref(Key.RUNLISTUPDATETIMER));

        // CallLoginProcess stores the agreement ids and the market expiry date. As the file17.bbx
        // check shows, it downloads no data.
        answer = send("CallLoginProcess", "['demo','demo2024']").json();
        assertEquals("true", answer.getString("success"));
        assertEquals("Welcome Dana Reyes", answer.getString("message"));
        assertEquals("EULA-2024", pref(Key.AGREEMENTIDS));
        assertEquals("1/01/2020 12:00:00 AM", pref(Key.MARKETEXPDATE));
        assertFalse(new File(home.getFilesDir(), "file17.bbx").exists());
    }

    @Test
    public void saveLoginCredentialsKeepsOnlyCredentialsTheServerAccepts() throws Exception {
        // Signs in as demo first, so a rejected save must leave demo as the stored user.
        checkIn("demo", "demo2024");
        JSONObject answer = await(send("saveLoginCredentials", "['lot2','wrong']")).json();
        assertEquals("false", answer.getString("success"));
        assertEquals("demo", pref(Key.USERID));

        // Accepted credentials replace the user id and password and also refresh the stored full
        // name.
        answer = await(send("saveLoginCredentials", "['lot2','r1dgemont']")).json();
        assertEquals("true", answer.getString("success"));
        assertEquals("lot2", pref(Key.USERID));
        assertEquals("r1dgemont", pref(Key.PASSWORD));
        assertEquals("Sam Ortiz", pref(Key.FULLE_NAME));
    }

    @Test
    public void cordovaSetFileContentsDownloadsOnlyWithDaysRemaining() throws Exception {
        // file17.bbx serves as the marker of a completed download, so it is deleted before each
        // attempt.
        File pubDate = new File(home.getFilesDir(), "file17.bbx");
        logIn("demo", "demo2024");
        assertTrue(pubDate.delete());
        // With zero days remaining the action is expected never to answer. Instead of awaiting it,
        // the test pumps the main looper for about half a second (50 rounds of 10 ms) and then
        // checks that no result came.
        Answer unpaid = send("cordovaSetFileContents", "[]");
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("stops at the days_remaining check without an answer", unpaid.results.isEmpty());
        assertFalse(pubDate.exists());

        // Marks the account as paid on the test server, and the next sign-in stores 365 days
        // remaining.
        server().paid = true;
        logIn("demo", "demo2024");
        assertEquals(365, MyUsedCarPreferences.readInteger(home, Key.DAYS_REMAINING, 0));
        assertTrue(pubDate.delete());
        assertEquals("true", await(send("cordovaSetFileContents", "[]")).json().getString("success"));
        assertTrue(pubDate.isFile());
    }

    @Test
    public void sendUsageDataSendsThePageCountsToTheUsageEndpoint() throws Exception {
        checkIn("demo", "demo2024");
        // Counts recorded by earlier requests are skipped by reading the entry at the old size.
        int before = server().counts.size();
        // The whole counts array is the single argument, and the JSON parser accepts the single
        // quotes.
        JSONObject answer = send("sendUsageData", "[[{'code':'L01','count':2},{'code':'SPEC','count':1}]]").json();
        assertEquals("true", answer.getString("success"));
        Map<String, String> got = server().counts.get(before);
        assertEquals("activity", got.get("path"));
        assertEquals("demo", got.get("username"));
        assertEquals("S", got.get("product_runtime"));
        // After URL decoding, the server sees the counts as JSON text again.
        JSONArray counts = new JSONArray(got.get("counts"));
        assertEquals("L01", counts.getJSONObject(0).getString("code"));
        assertEquals(2, counts.getJSONObject(0).getInt("count"));
        assertEquals(2, counts.length());
    }

    @Test
    public void updatepluginRefreshesThePluginList() throws Exception {
        // Signs in as lot2, which has no plug-ins, then swaps the stored credentials to demo. The
        // refreshed list can only hold demo's plug-in if updateplugin signs in with the stored
        // values.
        checkIn("lot2", "r1dgemont");
        MyUsedCarPreferences.writeString(home, Key.USERID, "demo");
        MyUsedCarPreferences.writeString(home, Key.PASSWORD, "demo2024");
        JSONObject answer = send("updateplugin", "[]").json();
        assertEquals("true", answer.getString("success"));
        JSONObject plugin = new JSONArray(pref(Key.PLUGINS)).getJSONObject(0);
        assertEquals(plugin.toString(), new JSONArray(answer.getString("plugins")).getJSONObject(0).toString());
        assertTrue(plugin.getString("url").endsWith("/media/payments.html"));

        // After a refused refresh, the stored list still holds demo's one plug-in.
        MyUsedCarPreferences.writeString(home, Key.PASSWORD, "wrong");
        answer = send("updateplugin", "[]").json();
        assertEquals("false", answer.getString("success"));
        assertEquals("Invalid user name or password.", answer.getString("message"));
        assertEquals(1, new JSONArray(pref(Key.PLUGINS)).length());
    }

    @Test
    public void silentSignInOnResumeTellsThePageOfADataUpdate() throws Exception {
        // For lot2, the silent sign-in on resume is expected to report newer data, so the page
        // calls include the update notice. lot2's agreement ids are empty.
        logIn("lot2", "r1dgemont");
        String calls = resumeAndCollectPageCalls("showDatabaseUpdateAvailableNotice();", 0);
        assertTrue(calls, calls.contains("addCount('L01');"));
        assertTrue(calls, calls.contains("setusernamefromnative(\"lot2\")"));
        assertTrue(calls, calls.contains("setTimer('60');"));
        assertTrue(calls, calls.contains("agreementidsfromnative('');"));
        assertTrue(calls, calls.contains("showDatabaseUpdateAvailableNotice();"));
    }

    @Test
    public void silentSignInWithCurrentDataShowsNoNotice() throws Exception {
        // For demo, the page gets timer 30 and demo's agreement id, and no update notice.
        logIn("demo", "demo2024");
        String calls = resumeAndCollectPageCalls("agreementidsfromnative(", 1500);
        assertTrue(calls, calls.contains("setTimer('30');"));
        assertTrue(calls, calls.contains("agreementidsfromnative('EULA-2024');"));
        assertFalse(calls, calls.contains("showDatabaseUpdateAvailableNotice"));
    }

    @Test
    public void silentSignInWithAChangedPasswordTellsThePageItFailed() throws Exception {
        MyUsedCarPreferences.writeString(home, Key.USERID, "demo");
        // An apostrophe in the stored password tests the quoting: inside the double-quoted
        // arguments it passes through unescaped.
        MyUsedCarPreferences.writeString(home, Key.PASSWORD, "o'ld");
        String calls = resumeAndCollectPageCalls("authenticationFailed(", 0);
        assertTrue(calls, calls.contains("setpasswordfromnative(\"o'ld\")"));
        assertTrue(calls, calls.contains("authenticationFailed('1',\"Invalid user name or password.\",\"demo\",\"o'ld\");"));
        // A failed silent sign-in stops before the timer is set.
        assertFalse(calls, calls.contains("setTimer("));
    }
}
