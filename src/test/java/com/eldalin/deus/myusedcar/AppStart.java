package com.eldalin.deus.myusedcar;

import android.app.Activity;
import android.content.Intent;

import com.eldalin.deus.myusedcar.screens.HomeMenu;
import com.eldalin.deus.myusedcar.screens.Splash;

import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/**
 * The start command's runner (./start), not a test: starts the server replacement and points the
 * app at it, starts Splash and follows it to HomeMenu as the app does, then sends each action line
 * of START_ACTIONS ("[Service.]action JSONARGS", one a line) through HomeMenu's plugin manager as
 * the page does, printing each answer and any Activity started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = AppTestBase.server();
        say("server replacement at " + server.url());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        say("Splash started " + next.getComponent().getClassName());
        HomeMenu home = Robolectric.buildActivity(HomeMenu.class, next).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(home, "appView");
        say("HomeMenu loaded " + appView.getUrl());

        String actions = System.getenv("START_ACTIONS");
        for (String line : (actions == null ? "" : actions).split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] parts = line.trim().split("\\s+", 2);
            int dot = parts[0].indexOf('.');
            String service = dot < 0 ? "ModelController" : parts[0].substring(0, dot);
            String action = parts[0].substring(dot + 1);
            say("> " + service + "." + action + " " + (parts.length > 1 ? parts[1] : "[]"));
            AppTestBase.Answer answer = new AppTestBase.Answer(appView);
            // What execute throws is answered as PluginManager.exec answers it for the page.
            try {
                answer.handled = appView.getPluginManager().getPlugin(service)
                        .execute(action, new JSONArray(parts.length > 1 ? parts[1] : "[]"), answer);
            } catch (JSONException e) {
                answer.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            } catch (Exception e) {
                answer.error(e.getMessage());
            }
            // Answers from background tasks arrive on the main looper: wait up to 15 s for one.
            long end = System.currentTimeMillis() + 15000;
            int shown = 0;
            boolean started = false;
            do {
                ShadowLooper.idleMainLooper();
                for (; shown < answer.results.size(); shown++) {
                    PluginResult r = answer.results.get(shown);
                    say("< " + (r.getStatus() == PluginResult.Status.OK.ordinal() ? "OK " : "ERROR ")
                            + (r.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? r.getStrMessage() : r.getMessage()));
                }
                for (Activity a : new Activity[]{home, splash}) {
                    Intent started1;
                    while ((started1 = Shadows.shadowOf(a).getNextStartedActivity()) != null) {
                        say("< started " + started1);
                        started = true;
                    }
                }
                Thread.sleep(shown == 0 && !started ? 50 : 0);
            } while (shown == 0 && !started && System.currentTimeMillis() < end);
            if (shown == 0 && !started) {
                say("< no answer" + (answer.handled ? "" : " (not handled)"));
            }
        }
    }

    private static void say(String text) {
        System.out.println("[start] " + text);
    }
}
