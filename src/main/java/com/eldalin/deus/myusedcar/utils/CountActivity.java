/*
 * Counts how often each kind of user action happens and reports those counts to a server in the
 * background. A caller passes an action type, an online flag, a Context and credentials to the
 * static entry point, which builds an inner AsyncTask, loads it with those values and starts it.
 * On the worker thread the task reads a per-action counter from the "myPrefs" SharedPreferences
 * file. When online it sends that counter plus one in a GET request, then zeroes the stored value
 * if no exception occurs, or stores the incremented value so it is reported later. When offline it
 * only stores the incremented value.
 */
package com.eldalin.deus.myusedcar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Holds no state of its own; an instance exists only to act as the enclosing object that the inner
 * task class requires.
 */
public class CountActivity {

    /**
     * Starts one background count update and returns at once without waiting for it. The
     * synchronized modifier locks the class only while the task is created and scheduled, not
     * while its work runs. Because AsyncTask.execute is used, this must be called from the main
     * thread. strType must be non-null, since the task calls methods on it. A null uid or pswd
     * becomes the text "null" in the online request, through String.valueOf.
     */
    public synchronized static void sendCountActivity(String strType, boolean blnIsOnline, Context context, String uid, String pswd) {

        // SendCountActivityTask is an inner, non-static class, so a CountActivity instance must
        // exist before count.new can create it; a fresh one per call is enough because the outer
        // class has no fields.
        CountActivity count = new CountActivity();

        // Each call gets its own task object, because an AsyncTask instance can be executed only
        // once.
        CountActivity.SendCountActivityTask sendCountTask = count.new SendCountActivityTask();

        // Values go in through this setter rather than through execute's arguments, which are
        // typed Void. They must be set before execute so that the worker thread sees them.
        sendCountTask.initializeParameter(strType, blnIsOnline, context, uid, pswd);
        // Queues doInBackground on a worker thread; with the platform's default serial executor,
        // tasks started here run one after another.
        sendCountTask.execute();
    }

    /**
     * Background job that performs one count update. Its fields are filled by initializeParameter
     * on the calling thread and read on the worker thread.
     */
    public class SendCountActivityTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set to true in onPostExecute once the background work has returned.
         */
        private boolean completed;
        /**
         * Action type string, matched against the Constants values; it selects both the preference
         * key to update and the TypeCount value that is sent.
         */
        String countType;
        /**
         * Chooses between contacting the server (true) and only updating the local counter
         * (false).
         */
        boolean isOnline;
        /**
         * Used to open the "myPrefs" preferences on the worker thread; the task keeps this
         * reference until it is garbage-collected.
         */
        Context context;
        /**
         * Logon credentials, placed URL-encoded in the LogonId and Password query parameters of
         * the online request.
         */
        String uid;
        String pswd;
        /**
         * Plain assignment with no validation. A null context only shows up later, as a
         * NullPointerException on the worker thread outside any catch block.
         */
        public void initializeParameter(String countType, boolean isOnline, Context context, String uid, String pswd)
        {
            this.countType = countType;
            this.isOnline = isOnline;
            this.context = context;
            this.uid = uid;
            this.pswd = pswd;
        }
        /**
         * Runs on the main thread before the background work; nothing needs preparing because
         * every input is already set.
         */
        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on the worker thread and hands all the work to the synchronized helper. It returns
         * null because the task declares no result type.
         */
        @Override
        protected Void doInBackground(Void... params) {
            sendCountActivityInBackgroundTask();
            return null;
        }


        /**
         * Reads, updates and stores one counter. Synchronized locks this task instance only, and
         * each sendCountActivity call creates a new task, so the lock does not order separate
         * tasks against each other. Worked online example: the stored value for the type is 2, so
         * the request carries Count=3. If no exception follows, the stored value becomes 0. If the
         * request throws, the stored value becomes 3, so the next online attempt sends 4.
         */
        public synchronized void sendCountActivityInBackgroundTask()
        {
            // Holds the value to send and, in the exception handlers, the value to store. It stays
            // 0 when countType matches no known type, or when an exception is thrown before a
            // branch increments it.
            int counter = 0;
            // Sent as TypeCount. It stays empty when countType matches none of the branches below;
            // the request then still goes out with Count=0, and no stored counter changes.
            String typeCode = "";

            // Opened outside the try block, so a failure here is not handled by the catch blocks
            // below.
            SharedPreferences settings = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

            // Online: send, then clear on success or keep the increment on failure. Offline: only
            // increment locally.
            if (isOnline)
            {
                try {

                    // Read from preferences, with an empty string when no device id has been
                    // stored; it is the first value appended after the server base URL.
                    String deviceid = settings.getString("DeviceId", "");

                    // Each branch copies the matching constant into typeCode, so the server
                    // receives the constant's own spelling even though the comparison ignores
                    // case. The branch then reads that type's stored count and adds one. Nothing
                    // is written back until the outcome of the request is known.
                    if (countType.equalsIgnoreCase(Constants.Selected_QList_Button))
                    {
                        typeCode= Constants.Selected_QList_Button;
                        // getInt returns the default 0 when the key has never been written, so the
                        // first recorded action of a type sends Count=1.
                        counter = settings.getInt("Selected_QList_Button", 0);
                        // Plain int addition: a stored Integer.MAX_VALUE would wrap to
                        // Integer.MIN_VALUE.
                        counter = counter + 1;
                    }
                    else if(countType.equals(Constants.VIN_Manually_Entered))
                    {
                        // This branch is chosen with equals rather than equalsIgnoreCase, so it
                        // matches only when countType has exactly the same case as the constant.
                        typeCode= Constants.VIN_Manually_Entered;
                        counter = settings.getInt("VIN_Manually_Entered", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.VIN_Scanned))
                    {
                        typeCode= Constants.VIN_Scanned;
                        counter = settings.getInt("VIN_Scanned", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Vehicle_Selected_Via_Drilldown))
                    {
                        typeCode= Constants.Vehicle_Selected_Via_Drilldown;
                        counter = settings.getInt("Vehicle_Selected_Via_Drilldown", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Sent_Referral))
                    {
                        typeCode= Constants.Sent_Referral;
                        counter = settings.getInt("Sent_Referral", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_Vehicle_Image_Button))
                    {
                        typeCode= Constants.Selected_Vehicle_Image_Button;
                        counter = settings.getInt("Selected_Vehicle_Image_Button", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_Referral_Button))
                    {
                        typeCode= Constants.Selected_Referral_Button;
                        counter = settings.getInt("Selected_Referral_Button", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Saved_QList_Entry))
                    {
                        typeCode= Constants.Saved_QList_Entry;
                        counter = settings.getInt("Saved_QList_Entry", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_History_Report_Button))
                    {
                        typeCode= Constants.Selected_History_Report_Button;
                        counter = settings.getInt("Selected_History_Report_Button", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Pull_New_History_Report))
                    {
                        typeCode= Constants.Pull_New_History_Report;
                        counter = settings.getInt("Pull_New_History_Report", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_Mileage_Button))
                    {
                        typeCode= Constants.Selected_Mileage_Button;
                        counter = settings.getInt("Selected_Mileage_Button", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_AddDeduct_Button))
                    {
                        typeCode= Constants.Selected_AddDeduct_Button;
                        counter = settings.getInt("Selected_AddDeduct_Button", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_Regional_Button))
                    {
                        typeCode= Constants.Selected_Regional_Button;
                        counter = settings.getInt("Selected_Regional_Button", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_Video_Photo_Button))
                    {
                        typeCode= Constants.Selected_Video_Photo_Button;
                        counter = settings.getInt("Selected_Video_Photo_Button", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_Settings_Button))
                    {
                        typeCode= Constants.Selected_Settings_Button;
                        counter = settings.getInt("Selected_Settings_Button", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_Market_Report_Button_Access))
                    {
                        typeCode= Constants.Selected_Market_Report_Button_Access;
                        counter = settings.getInt("Selected_Market_Report_Button_Access", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_Market_Report_Button_NoAccess))
                    {
                        typeCode= Constants.Selected_Market_Report_Button_NoAccess;
                        counter = settings.getInt("Selected_Market_Report_Button_NoAccess", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_Calculator_Button))
                    {
                        typeCode= Constants.Selected_Calculator_Button;
                        counter = settings.getInt("Selected_Calculator_Button", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_VehicleDemandIndex_Button))
                    {
                        typeCode= Constants.Selected_VehicleDemandIndex_Button;
                        counter = settings.getInt("Selected_VehicleDemandIndex_Button", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_CAC_Policy_Report))
                    {
                        typeCode= Constants.Selected_CAC_Policy_Report;
                        counter = settings.getInt("Selected_CAC_Policy_Report", 0);
                        counter = counter + 1;
                    }
                    else if(countType.equalsIgnoreCase(Constants.Selected_Specifcation_Button))
                    {
                        typeCode= Constants.Selected_Specifcation_Button;
                        counter = settings.getInt("Selected_Specifcation_Button", 0);
                        counter = counter + 1;
                    }


                    // Builds the request as one string. The base from Constants.serverUrl is
                    // followed directly by the URL-encoded device id, then the fixed ProductCode=5
                    // and the encoded credentials. typeCode and counter are appended without
                    // encoding. An UnsupportedEncodingException or MalformedURLException from here
                    // is an IOException and lands in the first catch. Example: a stored value of 4
                    // gives "&Count=5".
                    URL mUrl = new URL(Constants.serverUrl(Constants.prod_countMobileActivityByCode) + URLEncoder.encode(String.valueOf(deviceid), "UTF-8") + "&ProductCode=5&LogonId=" + URLEncoder.encode(String.valueOf(uid), "UTF-8") + "&Password=" + URLEncoder.encode(String.valueOf(pswd), "UTF-8") + "&TypeCount=" + typeCode + "&Count=" + counter);

                    // Creates the connection object for the built URL; the timeouts below must be
                    // set before the connection is actually made.
                    URLConnection urlConnection = mUrl.openConnection();

                    //set timeout factors
                    urlConnection.setConnectTimeout(10000);
                    // Both timeouts are 10 seconds, given in milliseconds. A connect or read that
                    // takes longer throws SocketTimeoutException, an IOException, so the
                    // incremented count is stored for a later attempt.
                    urlConnection.setReadTimeout(10000);// 10 sec
                    // Requesting the input stream makes the connection and waits for the response;
                    // for HTTP, an error status makes it throw, which sends control to the catch
                    // blocks. The response body is not read. For the vehicle-image type this call
                    // is skipped, and execution continues straight to the reset.
                    if(!countType.equalsIgnoreCase(Constants.Selected_Vehicle_Image_Button))
                    urlConnection.getInputStream();



                    // Reached only when nothing above threw. The stored counter for this type is
                    // reset to 0, so the next recorded action starts again from 1.
                    counter = 0;
                    // Same preferences file as settings. Writes have to go through a
                    // SharedPreferences.Editor, so one is taken here.
                    SharedPreferences settings2 = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings2.edit();
                    // This chain lists the types in a different order from the one above. Each
                    // branch writes back to the same key the earlier branch read from, so the
                    // order changes nothing while the constants differ from one another ignoring
                    // case.
                    if (countType.equalsIgnoreCase(Constants.Selected_QList_Button))
                        editor.putInt("Selected_QList_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.VIN_Scanned))
                        editor.putInt("VIN_Scanned", counter);
                    else if(countType.equalsIgnoreCase(Constants.VIN_Manually_Entered))
                        editor.putInt("VIN_Manually_Entered", counter);
                    else if(countType.equalsIgnoreCase(Constants.Vehicle_Selected_Via_Drilldown))
                        editor.putInt("Vehicle_Selected_Via_Drilldown", counter);
                    else if(countType.equalsIgnoreCase(Constants.Sent_Referral))
                        editor.putInt("Sent_Referral", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Vehicle_Image_Button))
                        editor.putInt("Selected_Vehicle_Image_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Referral_Button))
                        editor.putInt("Selected_Referral_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Saved_QList_Entry))
                        editor.putInt("Saved_QList_Entry", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_History_Report_Button))
                        editor.putInt("Selected_History_Report_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Pull_New_History_Report))
                        editor.putInt("Pull_New_History_Report", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Video_Photo_Button))
                        editor.putInt("Selected_Video_Photo_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Settings_Button))
                        editor.putInt("Selected_Settings_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Market_Report_Button_Access))
                        editor.putInt("Selected_Market_Report_Button_Access", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Market_Report_Button_NoAccess))
                        editor.putInt("Selected_Market_Report_Button_NoAccess", counter);
                    else if (countType.equalsIgnoreCase(Constants.Selected_Regional_Button))
                        editor.putInt("Selected_Regional_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Mileage_Button))
                        editor.putInt("Selected_Mileage_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_AddDeduct_Button))
                        editor.putInt("Selected_AddDeduct_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Calculator_Button))
                        editor.putInt("Selected_Calculator_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_VehicleDemandIndex_Button))
                        editor.putInt("Selected_VehicleDemandIndex_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_CAC_Policy_Report))
                        editor.putInt("Selected_CAC_Policy_Report", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Specifcation_Button))
                        editor.putInt("Selected_Specifcation_Button", counter);
                    // commit writes to storage synchronously and returns a success flag that is
                    // not checked here. Running on the worker thread keeps this blocking write off
                    // the UI thread.
                    editor.commit();







                } catch (IOException e) {

                    // Covers network, timeout, URL and encoding failures. Since these can only
                    // arise after the increment, counter holds the stored value plus one for a
                    // known type. Saving it means the next successful request reports the
                    // accumulated total instead of losing this action.
                    SharedPreferences settings2 = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings2.edit();
                    if (countType.equalsIgnoreCase(Constants.Selected_QList_Button))
                        editor.putInt("Selected_QList_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.VIN_Scanned))
                        editor.putInt("VIN_Scanned", counter);
                    else if(countType.equalsIgnoreCase(Constants.VIN_Manually_Entered))
                        editor.putInt("VIN_Manually_Entered", counter);
                    else if(countType.equalsIgnoreCase(Constants.Vehicle_Selected_Via_Drilldown))
                        editor.putInt("Vehicle_Selected_Via_Drilldown", counter);
                    else if(countType.equalsIgnoreCase(Constants.Sent_Referral))
                        editor.putInt("Sent_Referral", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Vehicle_Image_Button))
                        editor.putInt("Selected_Vehicle_Image_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Referral_Button))
                        editor.putInt("Selected_Referral_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Saved_QList_Entry))
                        editor.putInt("Saved_QList_Entry", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Video_Photo_Button))
                        editor.putInt("Selected_Video_Photo_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Settings_Button))
                        editor.putInt("Selected_Settings_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Market_Report_Button_Access))
                        editor.putInt("Selected_Market_Report_Button_Access", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Market_Report_Button_NoAccess))
                        editor.putInt("Selected_Market_Report_Button_NoAccess", counter);
                    else if (countType.equalsIgnoreCase(Constants.Selected_Regional_Button))
                        editor.putInt("Selected_Regional_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Mileage_Button))
                        editor.putInt("Selected_Mileage_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_History_Report_Button))
                        editor.putInt("Selected_History_Report_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_AddDeduct_Button))
                        editor.putInt("Selected_AddDeduct_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Pull_New_History_Report))
                        editor.putInt("Pull_New_History_Report", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Calculator_Button))
                        editor.putInt("Selected_Calculator_Button", counter);

                    else if(countType.equalsIgnoreCase(Constants.Selected_VehicleDemandIndex_Button))
                        editor.putInt("Selected_VehicleDemandIndex_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_CAC_Policy_Report))
                        editor.putInt("Selected_CAC_Policy_Report", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Specifcation_Button))
                        editor.putInt("Selected_Specifcation_Button", counter);
                    editor.commit();


                }
                catch (Exception e2) {

                    // Any other exception is handled the same way. counter is stored as it stood
                    // when the exception was thrown, which is 0 if the exception came before a
                    // branch incremented it.
                    SharedPreferences settings2 = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings2.edit();
                    if (countType.equalsIgnoreCase(Constants.Selected_QList_Button))
                        editor.putInt("Selected_QList_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.VIN_Scanned))
                        editor.putInt("VIN_Scanned", counter);
                    else if(countType.equalsIgnoreCase(Constants.VIN_Manually_Entered))
                        editor.putInt("VIN_Manually_Entered", counter);
                    else if(countType.equalsIgnoreCase(Constants.Vehicle_Selected_Via_Drilldown))
                        editor.putInt("Vehicle_Selected_Via_Drilldown", counter);
                    else if(countType.equalsIgnoreCase(Constants.Sent_Referral))
                        editor.putInt("Sent_Referral", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Vehicle_Image_Button))
                        editor.putInt("Selected_Vehicle_Image_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Referral_Button))
                        editor.putInt("Selected_Referral_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Saved_QList_Entry))
                        editor.putInt("Saved_QList_Entry", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Video_Photo_Button))
                        editor.putInt("Selected_Video_Photo_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Settings_Button))
                        editor.putInt("Selected_Settings_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Market_Report_Button_Access))
                        editor.putInt("Selected_Market_Report_Button_Access", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Market_Report_Button_NoAccess))
                        editor.putInt("Selected_Market_Report_Button_NoAccess", counter);
                    else if (countType.equalsIgnoreCase(Constants.Selected_Regional_Button))
                        editor.putInt("Selected_Regional_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Mileage_Button))
                        editor.putInt("Selected_Mileage_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_History_Report_Button))
                        editor.putInt("Selected_History_Report_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_AddDeduct_Button))
                        editor.putInt("Selected_AddDeduct_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Pull_New_History_Report))
                        editor.putInt("Pull_New_History_Report", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Calculator_Button))
                        editor.putInt("Selected_Calculator_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_VehicleDemandIndex_Button))
                        editor.putInt("Selected_VehicleDemandIndex_Button", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_CAC_Policy_Report))
                        editor.putInt("Selected_CAC_Policy_Report", counter);
                    else if(countType.equalsIgnoreCase(Constants.Selected_Specifcation_Button))
                        editor.putInt("Selected_Specifcation_Button", counter);
                    editor.commit();

                }
            }
            else
            {

                // Offline: no request is attempted. The counter is read, increased by one and
                // queued for writing inside a single branch. Example: a stored value of 7 becomes
                // 8, and a later online report of the same type reads 8 and sends Count=9.
                SharedPreferences settings2 = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings2.edit();
                if (countType.equalsIgnoreCase(Constants.Selected_QList_Button)) {
                    // settings and settings2 name the same preferences file, so this reads the
                    // value that the settings2 editor then overwrites.
                    counter = settings.getInt("Selected_QList_Button", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_QList_Button", counter);
                }
                else if(countType.equalsIgnoreCase(Constants.VIN_Scanned))
                {
                    counter = settings.getInt("VIN_Scanned", 0);
                    counter = counter + 1;
                    editor.putInt("VIN_Scanned", counter);

                }
                else if(countType.equalsIgnoreCase(Constants.VIN_Manually_Entered))
                {
                    counter = settings.getInt("VIN_Manually_Entered", 0);
                    counter = counter + 1;
                    editor.putInt("VIN_Manually_Entered", counter);

                }
                else if(countType.equalsIgnoreCase(Constants.Vehicle_Selected_Via_Drilldown))
                {
                    counter = settings.getInt("Vehicle_Selected_Via_Drilldown", 0);
                    counter = counter + 1;
                    editor.putInt("Vehicle_Selected_Via_Drilldown", counter);

                }
                else if(countType.equalsIgnoreCase(Constants.Sent_Referral))
                {
                    counter = settings.getInt("Sent_Referral", 0);
                    counter = counter + 1;
                    editor.putInt("Sent_Referral", counter);

                }
                else if(countType.equalsIgnoreCase(Constants.Selected_Vehicle_Image_Button))
                {
                    counter = settings.getInt("Selected_Vehicle_Image_Button", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_Vehicle_Image_Button", counter);

                }
                else if(countType.equalsIgnoreCase(Constants.Selected_Referral_Button))
                {
                    counter = settings.getInt("Selected_Referral_Button", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_Referral_Button", counter);

                }
                else if(countType.equalsIgnoreCase(Constants.Saved_QList_Entry))
                {
                    counter = settings.getInt("Saved_QList_Entry", 0);
                    counter = counter + 1;
                    editor.putInt("Saved_QList_Entry", counter);

                }
                else if(countType.equalsIgnoreCase(Constants.Selected_Video_Photo_Button))
                {
                    counter = settings.getInt("Selected_Video_Photo_Button", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_Video_Photo_Button", counter);

                }
                else if(countType.equalsIgnoreCase(Constants.Selected_Settings_Button))
                {
                    counter = settings.getInt("Selected_Settings_Button", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_Settings_Button", counter);

                }
                else if(countType.equalsIgnoreCase(Constants.Selected_Market_Report_Button_Access))
                {
                    counter = settings.getInt("Selected_Market_Report_Button_Access", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_Market_Report_Button_Access", counter);

                }
                else if(countType.equalsIgnoreCase(Constants.Selected_Market_Report_Button_NoAccess))
                {
                    counter = settings.getInt("Selected_Market_Report_Button_NoAccess", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_Market_Report_Button_NoAccess", counter);

                }
                else if (countType.equalsIgnoreCase(Constants.Selected_Regional_Button)) {
                    counter = settings.getInt("Selected_Regional_Button", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_Regional_Button", counter);
                }
                else if(countType.equalsIgnoreCase(Constants.Selected_Mileage_Button))
                {
                    counter = settings.getInt("Selected_Mileage_Button", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_Mileage_Button", counter);
                }
                else if(countType.equalsIgnoreCase(Constants.Selected_History_Report_Button))
                {
                    counter = settings.getInt("Selected_History_Report_Button", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_History_Report_Button", counter);
                }
                else if(countType.equalsIgnoreCase(Constants.Selected_AddDeduct_Button))
                {
                    counter = settings.getInt("Selected_AddDeduct_Button", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_AddDeduct_Button", counter);
                }
                else if(countType.equalsIgnoreCase(Constants.Pull_New_History_Report))
                {
                    counter = settings.getInt("Pull_New_History_Report", 0);
                    counter = counter + 1;
                    editor.putInt("Pull_New_History_Report", counter);
                }
                else if(countType.equalsIgnoreCase(Constants.Selected_Calculator_Button))
                {
                    counter = settings.getInt("Selected_Calculator_Button", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_Calculator_Button", counter);
                }
                else if(countType.equalsIgnoreCase(Constants.Selected_VehicleDemandIndex_Button))
                {
                    counter = settings.getInt("Selected_VehicleDemandIndex_Button", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_VehicleDemandIndex_Button", counter);
                }
                else if(countType.equalsIgnoreCase(Constants.Selected_CAC_Policy_Report))
                {
                    counter = settings.getInt("Selected_CAC_Policy_Report", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_CAC_Policy_Report", counter);
                }
                else if(countType.equalsIgnoreCase(Constants.Selected_Specifcation_Button))
                {
                    counter = settings.getInt("Selected_Specifcation_Button", 0);
                    counter = counter + 1;
                    editor.putInt("Selected_Specifcation_Button", counter);
                }

                // Unknown types leave the editor empty, so this commit changes nothing.
                editor.commit();

            }

        }

        /**
         * Runs on the main thread after doInBackground returns, including when the work ended in a
         * caught exception.
         */
        @Override
        protected void onPostExecute(Void result) {


            completed = true;
        }
    }



}
