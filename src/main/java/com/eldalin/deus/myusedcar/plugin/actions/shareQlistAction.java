/*
 * Builds an email share for one vehicle record that arrives as a positional JSON array. It can
 * also attach downloaded photos and videos and two vehicle-history reports saved as HTML. execute
 * shows a progress dialog and hands the work to runOnUiThread. A flag string at index 18 decides
 * which parts run. Photos download on a plain thread and videos through DownloadFileFromURL, both
 * into saved_images on external storage. The CARFAX and AutoCheck results are read back from
 * preferences five seconds later and written to html files. Ten seconds after start, a
 * send-multiple intent collects whatever files exist, and shared fields carry results between
 * these timed callbacks.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.MyUserCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class shareQlistAction extends Action {
    private static final String APP_FOLDER = "Folder Name";
    private static final String PNG = ".png";
    private static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    public CallbackContext mCallbackContext;
    /**
     * Plugin arguments, read by position throughout. Indexes 1 to 5 form the subject and 6 to 12
     * the message fields, with 7 as the VIN. Index 13 is a JSON string holding photoList and
     * videoList, 14 and 15 go to CarFaxReport, and 18 is the flag string.
     */
    JSONArray jsonArray;
    /**
     * carfaxres and autocheckres are set by the delayed report callbacks and read by the share
     * callback. autocheckObject is filled by AutoCheckTask in the background and published in its
     * onPostExecute.
     */
    JSONObject carfaxres,autocheckObject = new JSONObject(),autocheckres;
    private String mResponseString;
    private ProgressDialog mProgressDialog;
    private String vinnumber;
    /**
     * Set only by a report callback whose result succeeded; the share callback reads them only
     * under that same success test.
     */
    File carfaxFile,autocheckFile;

    /**
     * Keeps the argument array and callback; no work starts until execute.
     */
    public shareQlistAction(ActionType type, JSONArray array,CallbackContext callbackContext) {
        super(type);
        jsonArray = array;
        mCallbackContext=callbackContext;
    }

    @Override
    public String execute() {
        // Utils.getAppContext() is later cast to Activity to start the share, so the same object
        // serves as the dialog's context and as the launching activity.
        mProgressDialog = new ProgressDialog(Utils.getAppContext());
        mProgressDialog.setMessage("Attaching the files,please wait");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Four flags separated by ">>>". For example, "true>>>false>>>true>>>false"
                    // builds the body and fetches CARFAX, but skips media and AutoCheck. Fewer
                    // than four parts throws on a later check, and the outer catch reports the
                    // error.
                    String[] check = jsonArray.getString(18).split(">>>");
                    // Fields 1 to 5 joined by single spaces; the same text heads the message body
                    // and follows "Details for " in the email subject.
                    final String subject = jsonArray.getString(1) + " " + jsonArray.getString(2) + " " + jsonArray.getString(3) + " " + jsonArray.getString(4) + " " + jsonArray.getString(5);
                    StringBuilder message = new StringBuilder();

                    // Only when the first flag is true does the body get its labelled lines and
                    // vinnumber get set. Otherwise the body is empty and vinnumber stays null, so
                    // report file names read CARFAX_null.html and autocheck_null.html.
                    if (check[0].equalsIgnoreCase("true")) {
                        message.append("Qlist Record Details\n\n Name :" + subject);
                        if (jsonArray.getString(7) != null) {
                            message.append("\n VIN : " + jsonArray.getString(7));
                            // Stored under the VIN key because AutoCheckTask builds its vin
                            // parameter from that preference, not from the array.
                            MyUserCarPreferences.writeString(Utils.getAppContext(), MyUserCarPreferences.Key.VIN, jsonArray.getString(7));
                            vinnumber = jsonArray.getString(7);
                        } else {
                            message.append("\n VIN : ");
                        }
                        // Each optional field treats an empty value or the literal "undefined" as
                        // missing but still writes its label. The body layout therefore stays
                        // fixed; for example, index 8 equal to "undefined" yields a blank UVC
                        // line.
                        if (jsonArray.getString(8) != null && !jsonArray.getString(8).equals("") && !jsonArray.getString(8).equals("undefined")) {
                            message.append("\n UVC : " + jsonArray.getString(8));
                        } else {
                            message.append("\n UVC : ");
                        }

                        if (jsonArray.getString(11) != null && !jsonArray.getString(11).equals("") && !jsonArray.getString(11).equals("undefined")) {
                            message.append("\n StockNum : " + jsonArray.getString(11));
                        } else {
                            message.append("\n StockNum : ");
                        }

                        if (jsonArray.getString(6) != null && !jsonArray.getString(6).equals("") && !jsonArray.getString(6).equals("undefined")) {
                            message.append("\n Value : " + jsonArray.getString(6));
                        } else {
                            message.append("\n Value : ");
                        }
                        if (jsonArray.getString(10) != null && !jsonArray.getString(10).equals("") && !jsonArray.getString(10).equals("undefined")) {
                            message.append("\n Condition : " + jsonArray.getString(10));
                        } else {
                            message.append("\n Condition : ");
                        }
                        if (jsonArray.getString(12) != null && !jsonArray.getString(12).equals("") && !jsonArray.getString(12).equals("undefined")) {
                            message.append("\n Notes : " + jsonArray.getString(12));
                        } else {
                            message.append("\n Notes : ");
                        }
                        if (jsonArray.getString(9) != null && !jsonArray.getString(9).equals("") && !jsonArray.getString(9).equals("undefined")) {
                            message.append("\n Mileage : " + jsonArray.getString(9));
                        } else {
                            message.append("\n Mileage : ");
                        }
                    }
                    // Index 13 is itself JSON text. Parsing it and the log calls below read
                    // indexes 13 to 17, so a missing or malformed value throws here, and the outer
                    // catch closes the dialog and reports the error.
                    JSONObject qlistOb = new JSONObject(jsonArray.getString(13));
                    Log.e("qlistOb", qlistOb.toString());
                    Log.e("photolist", qlistOb.getJSONArray("photoList").toString());
                    Log.e("ob14", jsonArray.getString(14));
                    Log.e("ob15", jsonArray.getString(15));
                    Log.e("ob16", jsonArray.getString(16));
                    Log.e("ob17", jsonArray.getString(17));
                    if (check[1].equalsIgnoreCase("true")) {
                        final JSONArray photoArray = qlistOb.getJSONArray("photoList");
                        // Photos download one after another on their own thread. A failure ends
                        // the loop, so later photos are skipped while earlier ones stay saved; the
                        // index i becomes part of each file name.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (int i = 0; i < photoArray.length(); i++) {
                                        JSONObject photo = photoArray.getJSONObject(i);
                                        URL photoUrl = new URL(photo.getString("imageURL"));
                                        Bitmap myBitmap = BitmapFactory.decodeStream(photoUrl.openConnection().getInputStream());
                                        SaveImage(myBitmap, i);
                                    }
                                } catch (Exception e) {
                                    Log.e("Error: ", e.toString());
                                }
                            }
                        }).start();
                        // Each video gets its own DownloadFileFromURL task, with its index passed
                        // as text that becomes the suffix of its file name.
                        JSONArray videoArray = qlistOb.getJSONArray("videoList");
                        for (int j = 0; j < videoArray.length(); j++) {
                            JSONObject video = videoArray.getJSONObject(j);
                            URL videoUrl = new URL(video.getString("imageURL"));
                            new DownloadFileFromURL().execute(videoUrl.toString(), String.valueOf(j));
                        }
                        Log.e("photoArray0", "need to add");
                    }
                    if (check[2].equalsIgnoreCase("true")) {
                        Log.e("carfax", "need to add");
                        // Cleared first so the delayed read below cannot pick up a result left
                        // from an earlier run. If nothing is stored within five seconds, parsing
                        // the empty string throws and carfaxres is left as it was (null for a new
                        // action).
                        MyUserCarPreferences.writeString(Utils.getAppContext(), "carfaxhtml", "");
                        // Built from the VIN and indexes 14 and 15. Its execute result is only
                        // logged; this class reads the report solely from the carfaxhtml
                        // preference.
                        CarFaxReport carFaxReport = new CarFaxReport(type, jsonArray.getString(7), jsonArray.getString(14), jsonArray.getString(15),mCallbackContext);
                        Log.e("mCallbackContext",String.valueOf(mCallbackContext));
                        Log.e("carFaxReport1", carFaxReport.execute());
                        // A Handler made with no arguments binds to the looper of the thread
                        // running this code, so its delayed callbacks run on that same thread.
                        Handler handler=new Handler();
                        Runnable runnable=new Runnable() {
                            @Override
                            public void run() {
                                Log.e("carFaxReport", MyUserCarPreferences.readString(Utils.getAppContext(), "carfaxhtml", ""));
                                try {
                                    carfaxres = new JSONObject(MyUserCarPreferences.readString(Utils.getAppContext(), "carfaxhtml", ""));
                                    // Only a result whose success field is the string true is
                                    // written, and the HTML comes from its fullreport field.
                                    if(carfaxres.getString("success").equalsIgnoreCase("true")){
                                        String root = Environment.getExternalStorageDirectory().toString();
                                        // mkdir creates only the html folder under the external
                                        // storage root and leaves an existing folder as it is.
                                        File myDir = new File(root, "html");
                                        myDir.mkdir();
                                        // fileInDir throws when the VIN text would place the file
                                        // outside myDir. That throw lands in the catch below, and
                                        // carfaxFile keeps its earlier value.
                                        carfaxFile = fileInDir(myDir,"CARFAX_"+vinnumber+".html");
                                        if (!carfaxFile.exists()) {
                                            try {
                                                carfaxFile.createNewFile();
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        // FileOutputStream truncates an existing file, so a report
                                        // for the same VIN is overwritten.
                                        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(carfaxFile),"UTF-8"));
                                        bufferedWriter.write(carfaxres.getString("fullreport"));
                                        bufferedWriter.close();
                                    }
                                }catch (Exception e){
                                    Log.e("Exception",e.toString());
                                }
                            }
                        };
                        handler.postDelayed(runnable,5000);
                    }

                    if (check[3].equalsIgnoreCase("true")) {
                        Log.e("autocheck", "need to add");
                        MyUserCarPreferences.writeString(Utils.getAppContext(), "autocheckhtml", "");
                        // The task stores its result under autocheckhtml in onPostExecute. The
                        // callback below reads that preference after five seconds, after it was
                        // cleared just above.
                        new AutoCheckTask().execute();
                        Handler handler=new Handler();
                        Runnable runnable=new Runnable() {
                            @Override
                            public void run() {
                                Log.e("autoCheckReport", MyUserCarPreferences.readString(Utils.getAppContext(), "autocheckhtml", ""));

                                try {
                                    autocheckres = new JSONObject(MyUserCarPreferences.readString(Utils.getAppContext(), "autocheckhtml", ""));
                                    if(autocheckres.getString("success").equalsIgnoreCase("true")){
                                        String root = Environment.getExternalStorageDirectory().toString();
                                        File myDir = new File(root, "html");
                                        myDir.mkdir();
                                        autocheckFile = fileInDir(myDir,"autocheck_"+vinnumber+".html");
                                        if (!autocheckFile.exists()) {
                                            try {
                                                autocheckFile.createNewFile();
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(autocheckFile),"UTF-8"));
                                        bufferedWriter.write(autocheckres.getString("fullreport"));
                                        bufferedWriter.close();
                                    }
                                }catch (Exception e){}
                            }
                        };
                        handler.postDelayed(runnable,5000);
                    }
                    // Share once the downloads and report files have had time to be written
                    Handler shareHandler=new Handler();
                    // Runs ten seconds after start, after both five-second report callbacks. It
                    // attaches only files already on disk at that moment, so media still
                    // downloading is left out.
                    Runnable shareRunnable=new Runnable() {
                        @Override
                        public void run() {
                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                            emailIntent.setType("plain/text");
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Details for " + subject);
                            final ArrayList<Uri> files = new ArrayList<Uri>();
                            try{
                                Log.i("autores",String.valueOf(autocheckFile));
                                // Each report is attached under the same success test that guarded
                                // its write. An exception here is only logged, and the media files
                                // are still collected.
                                if(carfaxres!=null && carfaxres.getString("success").equalsIgnoreCase("true")) {
                                    Uri uri = Uri.parse("file:///" + carfaxFile.getAbsolutePath());
                                    files.add(uri);
                                }
                                if(autocheckres!=null && autocheckres.getString("success").equalsIgnoreCase("true")) {
                                    Uri uri = Uri.parse("file:///" + autocheckFile.getAbsolutePath());
                                    files.add(uri);
                                }
                            }catch (Exception e){
                                Log.i("Carfa",e.toString());
                            }
                            File externalPath = Environment.getExternalStorageDirectory();
                            File imageDir = new File(externalPath, "saved_images");
                            // listFiles returns null when the folder does not exist, which the
                            // check below treats as no media.
                            File[] imageFiles = imageDir.listFiles();
                            if (check[1].equalsIgnoreCase("true") && imageFiles != null) {
                                for (File f : imageFiles) {
                                    if (f.isFile()) {
                                        String name = f.getName();
                                        try {
                                            // Any file in saved_images whose name contains the VIN
                                            // is attached, images and videos alike, including ones
                                            // left by earlier runs for the same VIN. For example,
                                            // VIN ABC123 matches Image-ABC1232.jpg and
                                            // video-ABC1230.mp4.
                                            if (name.contains(jsonArray.getString(7))) {
                                                Uri uri = Uri.parse("file:///" + f.getAbsolutePath());
                                                files.add(uri);
                                                Log.i("fnames", name);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                            // EXTRA_STREAM is added only when at least one file was found.
                            if (files.size() > 0) {
                                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                            }
                            // The dialog closes before the launch, so it does not stay up if the
                            // launch throws.
                            mProgressDialog.dismiss();
                            emailIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
                            // Launching needs an Activity; a failed cast or launch is sent to the
                            // error callback. This class itself never calls success on the
                            // callback.
                            try {
                                ((Activity) Utils.getAppContext()).startActivityForResult(emailIntent, 12222);
                            } catch (Exception e) {
                                mCallbackContext.error(e.toString());
                            }
                        }
                    };
                    shareHandler.postDelayed(shareRunnable,10000);
                } catch (Throwable th) {
                    // Any failure while setting up the share closes the dialog and reports the
                    // error, for example too few flags or a bad index. Failures inside the delayed
                    // callbacks happen later and never reach this catch.
                    mProgressDialog.dismiss();
                    mCallbackContext.error(th.toString());
                }
            }
        };
        // execute returns at once. Results reach the user only through the share intent or through
        // an error callback.
        runOnUiThread(myRunnable);
        return null;
    }

    /**
     * Walks parentDir recursively and returns every file whose name ends in .csv, depth first, in
     * the order listFiles gives.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else if (file.getName().endsWith(".csv")) {
                inFiles.add(file);
            }
        }
        return inFiles;
    }

    /**
     * Resolves name inside dir and throws unless the file's canonical parent equals dir's
     * canonical form. For example, "CARFAX_X.html" passes, while "../x.html" or "a/x.html" resolve
     * to another parent and throw.
     */
    private static File fileInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (!dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into saved_images as Image-<VIN><number>.jpg; for
     * example, VIN ABC123 with number 2 gives Image-ABC1232.jpg. An existing file of that name is
     * deleted first, and errors while writing are only printed.
     */
    private void SaveImage(Bitmap finalBitmap, int number) {

        String root = Environment.getExternalStorageDirectory().toString();
        Log.e("path in ", root + "/saved_images");
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        new Random();
        String fname = "";
        try {
            fname = "Image-" + jsonArray.getString(7) + number + ".jpg";
        } catch (Exception e) {

        }
        File file;
        try {
            // A name that fails the fileInDir check skips this image without stopping the caller's
            // loop.
            file = fileInDir(myDir, fname);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the AutoCheck report in the background and turns it into a small JSON object with
     * success, message and, on success, fullreport. onPostExecute then stores that object in
     * preferences.
     */
    class AutoCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Every query value except the last comes from stored preferences and is passed
            // through Uri.encode. The VIN is the one stored by execute when the first flag is
            // true.
            String url = Constants.serverUrl("https://api.vehicle-data.example/autocheck?username=")
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.USERID, ""))
                    + "&password="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.PASSWORD, ""))
                    + "&deviceid="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.DEVICEID, ""))
                    + "&product_runtime=S&vin="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.VIN, ""))
                    + "&autocheck_user="
                    + Uri.encode(MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.AUTO_CHECK_USER_NAME, ""))
                    + "&autocheck_password=foo";

            // Replaces any space still left in the assembled URL with %20.
            url = url.replaceAll(" ", "%20");
            String AutocheckJSONString = getAutoCheckResponse(url);
            try {
                JSONObject autocheckJSON = new JSONObject(AutocheckJSONString);

                // A return_code of 0 marks success and requires autocheck_report.full_report. Any
                // other code records failure along with the server's return_message.
                if (autocheckJSON.getInt("return_code") == 0) {
                    autocheckObject.put("success", "true");
                    autocheckObject.put("message", autocheckJSON.getString("return_message"));
                    autocheckObject.put("fullreport", autocheckJSON.getJSONObject("autocheck_report").getString("full_report"));
                } else {
                    autocheckObject.put("success", "false");
                    autocheckObject.put("message", autocheckJSON.getString("return_message"));
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                try {
                    autocheckObject.put("success", "false");
                    autocheckObject.put("message", "Invalid Reponse Received");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // The result travels in the autocheckObject field, not in the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String autocheckJSON) {
            Log.e("autocheck", autocheckObject.toString());
            MyUserCarPreferences.writeString(Utils.getAppContext(), "autocheckhtml", autocheckObject.toString());
        }
    }

    /**
     * Returns only the first line of the response, or null on any I/O failure. The connect timeout
     * is five seconds and no read timeout is set.
     */
    private String getAutoCheckResponse(String url) {
        String returnedValue = null;

        URL autocheckURL;
        try {
            autocheckURL = new URL(url);
            URLConnection urlConnection = autocheckURL.openConnection();

            urlConnection.setConnectTimeout(5 * 1000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));

            returnedValue = reader.readLine();

        } catch (IOException e) {
            returnedValue = null;
        }
        return returnedValue;
    }

    /**
     * Downloads one video into saved_images: the first argument is the URL and the second is the
     * index text used in the file name.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... videoUrl) {
            try {
                URL url = new URL(videoUrl[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lengthOfFile = conection.getContentLength();

                // The body is read through a second stream from url.openStream into a buffer sized
                // exactly to the reported length. readFully throws if the stream ends early, and a
                // length of -1 fails the allocation; both end in the catch without writing a file.
                DataInputStream input = new DataInputStream(url.openStream());

                byte data[] = new byte[lengthOfFile];
                input.readFully(data);
                input.close();
                String root = Environment.getExternalStorageDirectory().toString();
                Log.e("path in ", root + "/saved_images");
                File myDir = new File(root + "/saved_images");
                myDir.mkdirs();
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss");
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                String fname;
                // For example, VIN ABC123 with index 0 gives video-ABC1230.mp4, and a later run
                // with the same values overwrites it.
                fname = "video-" + jsonArray.getString(7) + videoUrl[1] + ".mp4";
                File outputFile = fileInDir(myDir, fname);
                DataOutputStream output = new DataOutputStream(new FileOutputStream(outputFile));
                output.write(data);
                output.flush();
                output.close();
            } catch (Exception e) {
                // Failures are only logged; the share callback then simply finds no file for this
                // video.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }


        @Override
        protected void onPostExecute(String result) {
        }
    }
}
