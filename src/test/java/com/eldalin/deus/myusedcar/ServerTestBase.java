package com.eldalin.deus.myusedcar;

import org.robolectric.shadows.ShadowLooper;

/**
 * For the jobs that call the server replacement: waits for answers that come back from a
 * background task, and signs in as the page does.
 */
public abstract class ServerTestBase extends AppTestBase {

    /** Lets background tasks run and their results reach the main thread, until an answer arrives. */
    protected static Answer await(Answer answer) throws InterruptedException {
        for (int i = 0; i < 1500 && answer.results.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return answer;
    }

    /** userCheckIn: signs in without the data download, storing the sign-in's fields. */
    protected Answer checkIn(String user, String password) throws Exception {
        return send("userCheckIn", "['" + user + "','" + password + "']");
    }

    /** logInNewUser: signs in and downloads the data into the files folder. */
    protected Answer logIn(String user, String password) throws Exception {
        return await(send("logInNewUser", "['" + user + "','" + password + "']"));
    }
}
