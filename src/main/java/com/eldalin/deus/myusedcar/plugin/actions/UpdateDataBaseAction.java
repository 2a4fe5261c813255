/*
 * Downloads a zipped data archive and unpacks it into the app's private files directory. execute
 * starts the DownloadFile task only when the stored days-remaining count is positive. The task
 * shows a progress dialog in the stored language, builds the download address from the stored file
 * name and calls getFileFromServer. That method saves the stream with processFileDownload and
 * unpacks it with fileExtractor, and the task then reports the outcome in mResponseObject through
 * the callback. The same FILENAME preference names both the remote file and the local copy.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDataBaseAction extends Action {

    private JSONObject mResponseObject = new JSONObject();
    private DownloadFile mDownloadFile = new DownloadFile();
    private CallbackContext mCallbackContext;

    private JSONArray jsonArray;
    private ProgressDialog mProgressDialog;
    /**
     * Progress text shown when the stored language is anything other than "en".
     */
    private String spanish_lng = "La actualizaci\u00f3n de su base de datos locales con las"
            + " \u00faltimas actualizaciones .";
    private String english_lng = "";

    public UpdateDataBaseAction(ActionType type, JSONArray jsonArray,
                                CallbackContext callbackContext) {
        super(type);
        this.jsonArray = jsonArray;
        this.mCallbackContext = callbackContext;
    }

    @Override
    public String execute() {
        int remainingDays = MyUsedCarPreferences.readInteger(
                Utils.getAppContext(), MyUsedCarPreferences.Key.DAYS_REMAINING,
                0);
        // A zero or negative count, including an unset one that defaults to 0, skips the download
        // and leaves a failure result in mResponseObject.
        if (remainingDays > 0) {
            mDownloadFile.execute();
        } else {
            try {
                mResponseObject.put("success", "false");
                mResponseObject.put("message",
                        "Error while checking for update!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns true only when both the download and the extraction succeed; a connection or stream
     * failure returns false before any extraction.
     */
    public boolean getFileFromServer(String downloadURL) {

        URL downloadFileUrl = null;
        boolean downloadAndXtractStat = false;
        try {
            downloadFileUrl = new URL(downloadURL);
            URLConnection connection = downloadFileUrl.openConnection();
            // The 10 s limit covers connecting only; no read timeout is set here.
            connection.setConnectTimeout(10000);
            if (processFileDownload(connection.getInputStream())) {

                Logger.log("The file is Downloaded Successfully");
                if (fileExtractor()) {
                    downloadAndXtractStat = true;
                    Logger.log("The FileDownload and UnZipped requiest code is successs");

                } else {
                    Logger.log("The FileDownload requiest code failed ");
                }
            }

        } catch (IOException e) {
            return false;
        }
        return downloadAndXtractStat;
    }

    private boolean processFileDownload(InputStream inputStream) {
        // The copy goes to the files directory under the stored file name, the same path
        // fileExtractor later opens.
        String filepath = Utils.getAppContext().getFilesDir().getPath();
        File file = new File(filepath,
                MyUsedCarPreferences.readString(Utils.getAppContext(),
                MyUsedCarPreferences.Key.FILENAME, ""));
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedInputStream bufferedInputStream;
        try {
            bufferedInputStream = new BufferedInputStream(inputStream, 6 * 1024);
            FileOutputStream os;
            try {
                // A file that cannot be opened for writing returns false without reading the
                // stream.
                os = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            byte data[] = new byte[6 * 1024];
            int n = 0;
            // n starts at 0, so the first write is empty. Each later pass writes what the previous
            // read returned, and the loop ends when read reports -1 at end of stream; for example,
            // 13 KB may arrive as chunks of 6 KB, 6 KB and 1 KB.
            while (n != -1) {
                os.write(data, 0, n);
                n = bufferedInputStream.read(data, 0, 6 * 1024);
            }
            os.close();
            return true;
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    private boolean fileExtractor() {
        try {
            // open the downloaded zip file
            File apkDataFile = new File(Utils.getAppContext().getFilesDir(),
                    MyUsedCarPreferences.readString(Utils.getAppContext(),
                            MyUsedCarPreferences.Key.FILENAME, ""));
            // Opening throws an IOException if the download is not a valid zip, which makes the
            // method return false.
            ZipFile zip = new ZipFile(apkDataFile);
            String newPath = zip.getName();
            int size = zip.size();

            // unzip all the files

            Enumeration<? extends ZipEntry> files = zip.entries();
            while (files.hasMoreElements()) {
                ZipEntry file = files.nextElement();
                InputStream inputstream;
                // Directory entries are created with mkdir, which makes only the last level, so
                // their parent directories must already exist or appear earlier in the archive.
                if (file.isDirectory()) {
                    resolveEntryFile(Utils.getAppContext().getFilesDir(), file.getName()).mkdir();
                } else {
                    // Every entry path goes through resolveEntryFile, so an entry that resolves
                    // outside the files directory throws and ends the whole extraction with false.
                    inputstream = zip.getInputStream(file);
                    BufferedOutputStream bufferedOutputStream;
                    bufferedOutputStream = new BufferedOutputStream(
                            new FileOutputStream(resolveEntryFile(Utils.getAppContext()
                                    .getFilesDir(), file.getName())), 8192);
                    copyInputStream(inputstream, bufferedOutputStream);
                }
            }
            zip.close();
            // The archive is deleted only after every entry was written; on any failure it stays
            // in place.
            apkDataFile.delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resolves an entry name against the base directory and compares canonical paths, which
     * resolve ".." and symbolic links. For base /data/files, "db/a.dat" gives /data/files/db/a.dat
     * and passes, while "../a.dat" gives /data/a.dat and throws. The base itself also throws,
     * since the check requires a separator after it.
     */
    private static File resolveEntryFile(File baseDir, String entryName)
            throws IOException {
        File target = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside the target directory: "
                    + entryName);
        }
        return target;
    }

    public void copyInputStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];

        int len;
        // Copies in 1 KB chunks until read returns -1, then closes both streams, so callers must
        // not reuse them.
        while ((len = in.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();

    }

    class DownloadFile extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(Utils.getAppContext());

            // Any language other than "en", compared without regard to case, gets the Spanish
            // text; "en" is the default when none is stored.
            String language = MyUsedCarPreferences
                    .readString(Utils.getAppContext(),
                            MyUsedCarPreferences.Key.LANGUAGE,
                            "en");
            if (language.equalsIgnoreCase("en")) {
                mProgressDialog.setMessage("Updating your local data base with latest updates.");

            } else {
                mProgressDialog.setMessage(spanish_lng);
            }
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            String downLoadURL = null;

            // The stored file name is appended after a slash; spaces are then replaced with %20
            // because the name is not otherwise encoded.
            downLoadURL = Constants.serverUrl("http://downloads.example/pda/downloads") + "/"
                    + MyUsedCarPreferences.readString(Utils.getAppContext(),
                    MyUsedCarPreferences.Key.FILENAME, "");

            downLoadURL = downLoadURL.replaceAll(" ", "%20");
            try {
                if (getFileFromServer(downLoadURL)) {
                    mResponseObject.put("success", "true");
                } else {
                    mResponseObject.put("success", "false");
                    mResponseObject.put("message",
                            "Error while checking for update!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // Runs on the UI thread after the download; failures are also sent through success,
            // with success set to "false".
            mCallbackContext.success(mResponseObject);

        }
    }
}
