/*
 * Shows a document, whose address is stored under the "emailURL" preference, inside a WebView
 * through the Google Docs viewer, and lets the user mail it. The mail button runs SendMailTask,
 * which downloads the same URL to a PDF in external storage and opens an email chooser with it
 * attached. If the download fails, the error is printed and no mail intent is started. Header and
 * button labels are English when the stored language is "en" and Spanish for any other value. The
 * back key first walks back through the WebView's page history before leaving the activity.
 */
package com.pririlin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.eldalin.deus.myusedcar.R;
import com.eldalin.deus.myusedcar.screens.HomeMenu;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SpecsMail extends BaseActivity {


    WebView web;
    File outputFile;
    public static final int LOAD_HOME = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // A HomeMenu created directly here is used only to call addCountForShareSpec when mail is
        // tapped.
        final HomeMenu homeScreen = new HomeMenu();

        setContentView(R.layout.mailspecs);

        final Button backButton = (Button) findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });


        Button mailBtn = (Button) findViewById(R.id.mailBtn);

        mailBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                homeScreen.addCountForShareSpec();
                // Records in preferences that the mail button was pressed, as the value "YES".
                MyUsedCarPreferences.writeString(Utils.getAppContext(), "ismailbuttonclicked", "YES");
                // The download does network I/O, which Android forbids on the main thread, so it
                // runs in an AsyncTask.
                new SendMailTask().execute();

            }
        });
        // Defaults to "en" when no language is stored.
        String lang = MyUsedCarPreferences.readString(Utils.getAppContext(), MyUsedCarPreferences.Key.LANGUAGE, "en");
        if (lang.equalsIgnoreCase("en")) {
            TextView header = (TextView) findViewById(R.id.header);
            header.setText("Specifications");
            backButton.setText("Done");
        } else {
            TextView header = (TextView) findViewById(R.id.header);
            header.setText("Especificaciones");
            backButton.setText("terminado");
        }


        web = (WebView) findViewById(R.id.allWorksWebview);
        web.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // myWebClient keeps every link inside this WebView, and page script can reach
        // IJavascriptHandler as "cpjs".
        web.setWebViewClient(new myWebClient());
        web.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
        web.addJavascriptInterface(new IJavascriptHandler(), "cpjs");
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setAllowFileAccess(true);
        logger(getPreferenceValue("emailURL", ""));
        // The stored emailURL is appended as the viewer's url parameter, so an empty preference
        // loads the viewer with no document.
        web.loadUrl(Constants.serverUrl("https://docs.google.com/gview?embedded=true&url=")+getPreferenceValue("emailURL", ""));

    }

    public void sendMail() {


        try {
            // An empty or bad emailURL throws MalformedURLException, which ends the method before
            // any mail intent.
            URL url = new URL(getPreferenceValue("emailURL", ""));
            URLConnection ucon = url.openConnection();
            ucon.connect();

            // The mkdirs result is not checked, so if the folder cannot be made, the
            // FileOutputStream below fails with an IOException instead.
            String PATH = Environment.getExternalStorageDirectory() + "/Pririlin/";
            File file = new File(PATH);
            file.mkdirs();
            // The file name is the "pdfFileName" preference plus ".pdf"; for example, "spec" gives
            // "spec.pdf" in the Pririlin folder.
            outputFile = new File(file, getPreferenceValue("pdfFileName", "") + ".pdf");
            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = url.openStream();


            // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int bytesRead = 0;

            while ((bytesRead = is.read(buffer)) != -1) {

                fos.write(buffer, 0, bytesRead);

            }

            fos.close();
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Returning here skips the intent, so no mail is offered after a failed download.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        final Uri uri = Uri.fromFile(outputFile);

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getPreferenceValue("subjectEmail", ""));
        // An empty recipient array leaves the addressee for the user to fill in inside the mail
        // app.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getPreferenceValue("messageBody", ""));
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.setType("vnd.android.cursor.dir/email");

        // The chooser is titled "Send mail" and started with request code 93.
        startActivityForResult(Intent.createChooser(emailIntent, "Send mail"), 93);
        // deleteOnExit removes the PDF only when the VM exits, so the file stays available to the
        // mail app while it sends.
        outputFile.deleteOnExit();

    }

    /**
     * Any exception from sendMail is swallowed and the task always yields null.
     */
    class SendMailTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                sendMail();
            } catch (Exception e) {
            }
            return null;
        }

        protected void onPostExecute() {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through page history and only falls through to the default
        // behaviour when the WebView has no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
            web.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class myWebClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            // Reloading the URL in this view and returning true keeps navigation in-app instead of
            // opening a browser.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }


        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

        }


        @Override
        public void onPageFinished(WebView view, final String url) {

        }

    }

    final class IJavascriptHandler {

        /**
         * Exposed to page script as cpjs.homeScreenCall, and logs the passed text under the tag
         * "ClassName: ".
         */
        @JavascriptInterface
        public void homeScreenCall(String text) {
            Log.i("ClassName: ", text);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {


                }
            });
        }


    }

}
