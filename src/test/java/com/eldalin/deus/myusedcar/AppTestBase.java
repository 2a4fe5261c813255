package com.eldalin.deus.myusedcar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.screens.HomeMenu;
import com.eldalin.deus.myusedcar.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/**
 * Starts HomeMenu as the app does and sends actions to its plugins as the page does.
 * The server replacement (stubs/): server() starts it once and points the app's one server setting,
 * Constants.serverBaseUrl, at it; every test here starts with it set and sign-in answering unpaid
 * (server().paid = true switches sign-in to paid).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected HomeMenu home;
    protected CordovaWebView appView;

    @Before
    public void startHomeMenu() throws IOException {
        server().paid = false;
        home = Robolectric.buildActivity(HomeMenu.class).setup().get();
        appView = ReflectionHelpers.getField(home, "appView");
        // Robolectric never reports the page as loaded: count it as loaded, so that Cordova's
        // 20-second load timeout can't post its error into a later test.
        int loads = ReflectionHelpers.getField(appView, "loadUrlTimeout");
        ReflectionHelpers.setField(appView, "loadUrlTimeout", loads + 1);
    }

    /** The server replacement, started once on a free loopback port, with the app's server setting pointing at it. */
    public static StubServer server() throws IOException {
        StubServer server = StubServer.shared();
        Constants.serverBaseUrl = server.url();
        return server;
    }

    /** Pauses and resumes HomeMenu as the system does, then collects the page calls until one starting with until, and settleMs more. */
    protected String resumeAndCollectPageCalls(String until, int settleMs) throws Exception {
        // Each test has its own files folder; the engine's singleton is made again for this one.
        ReflectionHelpers.setStaticField(DataAccessor.class, "mInstance", null);
        NativeToJsMessageQueue queue = ReflectionHelpers.getField(appView, "nativeToJsMessageQueue");
        queue.setBridgeMode(0); // as the page's cordova.js does once it runs
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        StringBuilder calls = new StringBuilder();
        for (int i = 0; i < 120 && calls.indexOf(until) < 0; i++) {
            Thread.sleep(100);
            String popped = queue.popAndEncode(false);
            calls.append(popped == null ? "" : popped);
        }
        Thread.sleep(settleMs);
        String popped = queue.popAndEncode(false);
        return calls.append(popped == null ? "" : popped).toString();
    }

    /** Sends action with args (a JSON array text) to the named plugin and returns its answers. */
    protected Answer send(String service, String action, String args) throws Exception {
        Answer answer = new Answer(appView);
        answer.handled = appView.getPluginManager().getPlugin(service)
                .execute(action, new JSONArray(args), answer);
        ShadowLooper.idleMainLooper();
        return answer;
    }

    protected Answer send(String action, String args) throws Exception {
        return send("ModelController", action, args);
    }

    /** A callback that records what the plugin sends back. */
    public static class Answer extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();
        public boolean handled;

        public Answer(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        /** The last answer's text: a string as sent, anything else as its JSON text. */
        public String text() {
            PluginResult last = results.get(results.size() - 1);
            return last.getMessageType() == PluginResult.MESSAGE_TYPE_STRING
                    ? last.getStrMessage() : last.getMessage();
        }

        public JSONObject json() throws Exception {
            return new JSONObject(text());
        }

        public boolean ok() {
            return results.get(results.size() - 1).getStatus() == PluginResult.Status.OK.ordinal();
        }
    }
}
