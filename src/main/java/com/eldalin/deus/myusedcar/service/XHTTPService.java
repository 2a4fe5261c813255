/*
 * Runs HTTP requests off the main thread as an IntentService and reports each outcome to the
 * caller's ResultReceiver as an integer result code plus an optional Bundle. onHandleIntent reads
 * the target URI from the Intent data, and the verb, form parameters and parse code from the
 * extras, then builds an Apache HttpClient request and routes the response body by parse code.
 * Auth and count-download replies are parsed as XML, and their recognised tags are stored in
 * MyUsedCarPreferences. The download file name stored this way is later used to save a file
 * download and unzip it into the app's files directory. Report replies go back as raw strings, and
 * transport or URI failures map to ERROR_NETWORK or ERROR_URI_ENCODING.
 */
package com.eldalin.deus.myusedcar.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * IntentService handles queued intents one at a time on a single worker thread, so onHandleIntent
 * and the helpers it calls do not run concurrently within one instance.
 */
public class XHTTPService extends IntentService {

    /**
     * Bundle key under which the response body, or a status message for file downloads, is
     * returned to the receiver.
     */
    public static final String REST_RESULT
            = "com.eldalin.deus.myusedcar.service.REST_RESULT";
    /**
     * Key for a Bundle of request parameters; its entries become query parameters for GET and
     * DELETE, or a form-encoded body for POST and PUT.
     */
    public static final String EXTRA_PARAMS
            = "com.eldalin.deus.myusedcar.service.EXTRA_PARAMS";
    /**
     * Key for one of the verb constants below; a missing value reads as GET.
     */
    public static final String EXTRA_HTTP_VERB
            = "com.eldalin.deus.myusedcar.service.EXTRA_HTTP_VERB";
    public static final String EXTRA_WEBSERVICE_URL
            = "com.eldalin.deus.myusedcar.service.WEBSERVICE_URL";

    /**
     * Verb codes read from EXTRA_HTTP_VERB; any other value leaves the request null, so nothing is
     * executed and nothing is sent to the receiver.
     */
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int PUT = 3;
    public static final int DELETE = 4;
    /**
     * Key for the ResultReceiver; an Intent whose extras lack this key is dropped before any
     * network work.
     */
    public static final String EXTRA_RESULT_RECEIVER
            = "com.eldalin.deus.myusedcar.service.EXTRA_RESULT_RECEIVER";

    public static final String EXTRA_CALLBACK_CONTEXT
            = "com.eldalin.deus.myusedcar.service.CALLBACK_CONTEXT";

    /**
     * Key for the request code that selects how the response is handled; when absent it reads as
     * -1, which matches no branch.
     */
    public static final String EXTRA_PARSE_CODE
            = "com.eldalin.deus.myusedcar.service.EXTRA_PARSE_CODE";


    /**
     * Request codes are passed in EXTRA_PARSE_CODE, and most come in triples where code N is the
     * request and N+1 and N+2 are the success and failure result codes sent back, e.g. AUTH 55
     * gives 56 or 57. ERROR_NETWORK and ERROR_URI_ENCODING are result codes sent from the
     * exception handlers in onHandleIntent.
     */
    public static final int CONFIG_REQUEST_PARSECODE = 50;
    public static final int CONFIG_REQUEST_PARSECODE_SUCCESS = 51;
    public static final int CONFIG_REQUEST_PARSECODE_FAILED = 52;
    public static final int ERROR_NETWORK = 53;
    public static final int ERROR_URI_ENCODING = 54;

    public static final int AUTH_REQUEST_CODE = 55;
    public static final int AUTH_REQUEST_CODE_SUCCESS = 56;
    public static final int AUTH_REQUEST_CODE_FAILED = 57;

    public static final int FILEDOWNLOAD_REQUEST_CODE = 58;
    public static final int FILEDOWNLOAD_REQUEST_CODE_SUCCESS = 59;
    public static final int FILEDOWNLOAD_REQUEST_CODE_FAILED = 60;

    public static final int USAGE_REQUEST_CODE = 61;

    public static final int MARKETREPORTREGION_REQUEST_CODE =62;
    public static final int MARKETREPORTREGION_REQUEST_CODE_SUCCESS=63;
    public static final int MARKETREPORTREGION_REQUEST_CODE_FAILED=64;

    public static final int AUTO_CHECK_REPORT_REQUEST_CODE =65;
    public static final int AUTO_CHECK_REPORT_REQUEST_CODE_SUCCESS=66;
    public static final int AUTO_CHECK_REPORT_REQUEST_CODE_FAILED=67;

    public static final int CAR_FAX_REPORT_REQUEST_CODE =68;
    public static final int CAR_FAX_REPORT_REQUEST_CODE_SUCCESS=69;
    public static final int CAR_FAX_REPORT_REQUEST_CODE_FAILED=70;

    public static final int COUNT_DOWNLOAD_REQUEST_CODE =71;
    public static final int COUNT_DOWNLOAD_REQUEST_CODE_SUCCESS=72;
    public static final int COUNT_DOWNLOAD_REQUEST_CODE_FAILED=73;

    public static final int DEMAND_INDEX_REQUEST_CODE = 74;
    public static final int DEMAND_INDEX_REQUEST_CODE_SUCCESS=75;
    public static final int DEMAND_INDEX_REQUEST_CODE_FAILED=76;

    public static final int VEHICLE_PHOTO_REQUEST_CODE =77;
    public static final int VEHICLE_PHOTO_REQUEST_CODE_SUCCESS=78;
    public static final int VEHICLE_PHOTO_REQUEST_CODE_FAILED=79;

    public static final int TRENDS_REPORT_REQUEST_CODE =80;
    public static final int TRENDS_REPORT_REQUEST_CODE_SUCCESS=81;
    public static final int TRENDS_REPORT_REQUEST_CODE_FAILED=82;

    private static final String TAG = XHTTPService.class.getCanonicalName();

    /**
     * Counts consecutive failed attempts of sendCountDataDownload; it lives on the instance so the
     * recursive retries share it, and it is reset to zero after a successful connection.
     */
    int urlConnectionTimeoutCount = 0;

    /**
     * Disabling redelivery means an Intent whose processing is cut short by the process being
     * killed is not delivered again.
     */
    public XHTTPService() {
        super(TAG);
        setIntentRedelivery(false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
       Logger.log("On Handle Intenr of the Service .");
        // The Intent data carries the full request URI; the extras carry everything else.
        Uri data = intent.getData();
        Bundle extras = intent.getExtras();

        // Ensures the Intent is properly formed
        if (extras==null || data==null
                || !extras.containsKey(EXTRA_RESULT_RECEIVER)) {
            Logger.log("You did not pass extras or data with the Intent.");
            return;
        }

        // Gets the Intent's extras
        int httpVerb = extras.getInt(EXTRA_HTTP_VERB, GET);
        // Params may be null; each verb branch below then sends no query string or body.
        Bundle params = extras.getParcelable(EXTRA_PARAMS);
        ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
        int parseCode = extras.getInt(EXTRA_PARSE_CODE, -1);

        // Based upon the HTTP verb sent via the Intent Extras, creates
        // a corresponding HTTPRequest object (used in an Apache
        // HttpRequest object with ReST client APIs)
        try {
            HttpRequestBase request = null;
            // GET and DELETE put parameters in the query string, while POST and PUT send them as
            // an application/x-www-form-urlencoded body against the bare URI.
            switch (httpVerb) {
                case GET:
                    request = new HttpGet();
                    attachUriWithQuery(request, data, params);
                    break;
                case DELETE:
                    request = new HttpDelete();
                    attachUriWithQuery(request, data, params);
                    break;
                case POST:
                    request = new HttpPost();
                    // Unlike attachUriWithQuery, a malformed URI here throws URISyntaxException to
                    // the catch below, which reports ERROR_URI_ENCODING.
                    request.setURI(new URI(data.toString()));

                    // Attaches the params encoded in
                    // application/x-www-formurlencoded over the HTTP
                    // request.
                    if (params != null) {
                        ((HttpPost) request).setEntity
                                (new UrlEncodedFormEntity(paramsToList(params)));
                    }
                    break;
                case PUT:
                    request = new HttpPut();
                    request.setURI(new URI(data.toString()));

                    // Attaches the params encoded in
                    // application/x-www-formurlencoded over the HTTP
                    // request.
                    if (params != null) {
                        ((HttpPut) request).setEntity
                                (new UrlEncodedFormEntity(paramsToList(params)));
                    }

                    break;
            }

            // A null request means the verb was not one of the four constants; nothing is sent
            // back in that case.
            if (request != null) {
                // Create a new HTTP client object to send the request to
                // the server.
                HttpClient client = new DefaultHttpClient();
                Logger.log("Executing request: " + verbToString(httpVerb) + ": "
                        + data.toString());

                // Execute the request, storing the server's response
                // in the HttpResponse object.
                HttpResponse response = client.execute(request);

                // Grab the HTTP entity returned from the request.
                HttpEntity entity = response.getEntity();
                // The status defaults to 0 when the response has no status line; the report
                // branches of dispatchResultAndParse treat only 200 as success.
                StatusLine statusLine = response.getStatusLine();
                int statusCode = 0;
                if (statusLine != null) {
                    statusCode = statusLine.getStatusCode();
                }

                // Each parse code is handled by one branch; a code that matches none, such as
                // USAGE_REQUEST_CODE or -1, consumes no body and sends no result.
                if (entity != null) {

                    // File downloads stream the raw body to disk instead of reading it into a
                    // string, and the HTTP status is not checked on this path.
                    if (parseCode == FILEDOWNLOAD_REQUEST_CODE) {
                        dispatchResultAndFileDownload(parseCode, statusCode, entity.getContent(),
                                receiver);

                    }else if(parseCode == AUTH_REQUEST_CODE){
                        // The body is read fully into a String; EntityUtils.toString consumes the
                        // entity, so it can be read only once.
                        Bundle bundle = new Bundle();
                        bundle.putString(REST_RESULT, EntityUtils.toString(entity));
                        dispatchResultAndParse(parseCode, statusCode, bundle,
                                receiver);

                    }else if(parseCode == MARKETREPORTREGION_REQUEST_CODE){
                        Bundle bundle = new Bundle();
                        bundle.putString(REST_RESULT, EntityUtils.toString(entity));
                        dispatchResultAndParse(parseCode, statusCode, bundle,
                                receiver);

                    }else if(parseCode == AUTO_CHECK_REPORT_REQUEST_CODE){
                        Bundle bundle = new Bundle();
                        bundle.putString(REST_RESULT, EntityUtils.toString(entity));
                        dispatchResultAndParse(parseCode, statusCode, bundle,
                                receiver);

                    }else if(parseCode == CAR_FAX_REPORT_REQUEST_CODE){
                        Bundle bundle = new Bundle();
                        bundle.putString(REST_RESULT, EntityUtils.toString(entity));
                        dispatchResultAndParse(parseCode, statusCode, bundle,
                                receiver);

                    }else if(parseCode == COUNT_DOWNLOAD_REQUEST_CODE){
                        Bundle bundle = new Bundle();
                        bundle.putString(REST_RESULT, EntityUtils.toString(entity));
                        dispatchResultAndParse(parseCode, statusCode, bundle,
                                receiver);

                    }else if(parseCode == DEMAND_INDEX_REQUEST_CODE){
                        Bundle bundle = new Bundle();
                        bundle.putString(REST_RESULT, EntityUtils.toString(entity));
                        dispatchResultAndParse(parseCode, statusCode, bundle,
                                receiver);

                    }else if(parseCode == VEHICLE_PHOTO_REQUEST_CODE){
                        Bundle bundle = new Bundle();
                        bundle.putString(REST_RESULT, EntityUtils.toString(entity));
                        dispatchResultAndParse(parseCode, statusCode, bundle,
                                receiver);

                    }else if(parseCode == TRENDS_REPORT_REQUEST_CODE){
                        Bundle bundle = new Bundle();
                        bundle.putString(REST_RESULT, EntityUtils.toString(entity));
                        dispatchResultAndParse(parseCode, statusCode, bundle,
                                receiver);

                    }



                }  else {
                    // Without a body, the HTTP status itself (or 0) is sent as the result code
                    // with no bundle.
                    receiver.send(statusCode, null);
                }
            }
        } catch (URISyntaxException e) {
            // URISyntaxException comes from the POST and PUT branches building a java.net.URI from
            // the Intent data.
            Logger.log("URI syntax was incorrect. "
                    + verbToString(httpVerb) + ": "
                    + data.toString(), e);
           receiver.send(ERROR_URI_ENCODING, null);
        } catch (UnsupportedEncodingException e) {
            Logger.log("A UrlEncodedFormEntity was created " +
                    "with an unsupported encoding.", e);
            receiver.send(ERROR_URI_ENCODING, null);
        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so it has to be caught first;
            // both end in ERROR_NETWORK.
            Logger.log("There was a problem when sending the request.", e);
           receiver.send(ERROR_NETWORK, null);
        } catch (IOException e) {
            Logger.log("There was a problem when sending the request.", e);
            receiver.send(ERROR_NETWORK, null);
        }
    }

    /**
     * Converts an XML string to a JSONObject with org.json's XML.toJSONObject, mapping elements to
     * keys and their text to values; returns null when the conversion throws JSONException.
     */
    private Object responseConverToJSON(String input) {
        JSONObject xmlJSONObject = null;
        try {
            xmlJSONObject = XML.toJSONObject(input);
        } catch (JSONException je) {
            Log.e("JSON exception", je.getMessage());
            je.printStackTrace();
        }
        return xmlJSONObject;

    }


    /**
     * Saves the body to the file named by the FILENAME preference, then unzips it into the files
     * directory. It sends FILEDOWNLOAD_REQUEST_CODE_SUCCESS only when both steps succeed;
     * otherwise it sends FAILED with a message naming the step that failed. The content stream is
     * read here on the worker thread, so this call blocks until the whole download is written.
     */
    private void dispatchResultAndFileDownload(int parseCode, int statusCode,
                                               InputStream content, ResultReceiver receiver) {

        if (parseCode == FILEDOWNLOAD_REQUEST_CODE) {
            boolean ret= processFileDownload(content);
            Bundle bundle = new Bundle();

            if(ret){
                Logger.log("The file is Downloaded Successfully");
                // Extraction runs only after the archive has been fully written, and on success it
                // also deletes the archive.
                ret =fileExtractor();
                if(ret){
                    Logger.log("The FileDownload and UnZipped requiest code is successs");
                    bundle.putString(REST_RESULT, "File Downloaded Successfully");
                    receiver.send(FILEDOWNLOAD_REQUEST_CODE_SUCCESS, bundle);
                }else{
                    Logger.log("The FileDownload requiest code failed ");
                    bundle.putString(REST_RESULT, "File UnZipped  Failed");
                    receiver.send(FILEDOWNLOAD_REQUEST_CODE_FAILED,  bundle);
                }

            }else{
                Logger.log("The FileDownload requiest code failed ");
                bundle.putString(REST_RESULT, "File Download Failed");
                receiver.send(FILEDOWNLOAD_REQUEST_CODE_FAILED, bundle);
            }
        }

    }

    /**
     * Writes the stream into getFilesDir() under the FILENAME preference, which parseAuthResponse
     * stores from a Download_Filename tag, so an auth or count reply must have been parsed first.
     * Returns false if the output file cannot be opened or the copy throws; a failure to create
     * the file is only printed, and the later open attempt decides the outcome.
     */
    private boolean processFileDownload(InputStream content) {
        String path = getFilesDir().getPath();
        File myFile = new File (path, MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.FILENAME,""));
        if(!myFile.exists())
        {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The download-count request is sent before copying starts, and each of its attempts has
        // its own 10-second connect and read timeouts, so the copy waits until all attempts
        // finish.
        sendCountDataDownload();

        try
        {
            InputStream bufStream = new BufferedInputStream(content, 6 * 1024);
            FileOutputStream fileOutput = null;
            try {
                fileOutput = new FileOutputStream(myFile);
            }catch(FileNotFoundException e){
                e.printStackTrace();
                return false;
            }
            byte[] readData = new byte[6* 1024];
            // i starts at 0, so the first write is empty; each pass then writes the bytes from the
            // previous read, and the loop ends when read returns -1 at end of stream. For example,
            // reads of 6144 and then 4096 bytes from a 10 KB body are written in turn before -1
            // stops the loop.
            int i = 0;
            while(i!=-1){
                fileOutput.write(readData, 0, i);
                i = bufStream.read(readData, 0, 6 * 1024);
            }

            fileOutput.close();

        }catch(IOException e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Extracts each entry of the downloaded archive into getFilesDir(), resolving each name
     * through entryTarget, then closes and deletes the archive. Any IOException makes it return
     * false and leaves the archive on disk. This includes an entry rejected by entryTarget and a
     * file whose parent directory was not created first.
     */
    private boolean fileExtractor(){
        try {

            File myFile = new File(getFilesDir(), MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.FILENAME, ""));
            ZipFile zip = new ZipFile(myFile);

            zip.getName();
            zip.size();

            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();

                if (entry.isDirectory()) {
                    // Assume directories are stored parents first then children.
                    entryTarget(getFilesDir(), entry.getName()).mkdir();
                    continue;
                }
                // copyInputStream closes both the entry stream and the buffered output stream, so
                // each entry's file is flushed before the next one opens.
                copyInputStream(zip.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(entryTarget(getFilesDir(), entry.getName())), 8 * 1024));
            }
            zip.close();
            myFile.delete();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Resolves an entry name against baseDir and throws an IOException unless its canonical path
     * equals baseDir or lies beneath it. For example, with baseDir /data/files, 'maps/a.bin'
     * resolves to /data/files/maps/a.bin and passes, while '../x' resolves to /data/x and is
     * rejected. Appending the separator before startsWith stops a sibling such as /data/filesX
     * from matching the prefix /data/files.
     */
    private static File entryTarget(File baseDir, String name) throws IOException {
        File target = new File(baseDir, name);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside the target directory: " + name);
        }
        return target;
    }

    /**
     * Copies until read returns -1, then closes both streams, so the caller hands over both in and
     * out. A read returns 0 only for an empty buffer, so the >= 0 test does not spin here.
     */
    public void copyInputStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;

        while ((len = in.read(buffer)) >= 0)
            out.write(buffer, 0, len);

        in.close();
        out.close();
    }

    /**
     * Reports a download to the count endpoint. The URL is built from the stored device id,
     * product code 5, and the URL-encoded logon id and password from preferences. Only opening the
     * response matters; the response body is not read.
     */
    private void sendCountDataDownload() {
        try {
            String logonId=MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.USERID, "");
            String pwd = MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.PASSWORD, "");

            URL url = new URL(Constants.serverUrl(Constants.prod_countDownload) +MyUsedCarPreferences.readString(getApplicationContext(), MyUsedCarPreferences.Key.DEVICEID,"")+"&ProductCode="+5+"&LogonId="+Uri.encode(logonId)+"&Password="+Uri.encode(pwd));

            URLConnection urlConnection;
            urlConnection = url.openConnection();

            //Set Connection Timeout
            urlConnection.setConnectTimeout(1 * 10 * 1000);
            //Set Read Timeout
            urlConnection.setReadTimeout(1 * 10 * 1000);
            // Opening the input stream sends the request and waits for the response headers; for
            // HTTP connections an error status such as 404 surfaces here as an IOException, which
            // the retry below counts.
            urlConnection.getInputStream();
            urlConnectionTimeoutCount=0;
        } catch (IOException e) {

            // Retry up to three times on network failure
            urlConnectionTimeoutCount++;
            // Starting from 0, the first two failures raise the count to 1 and 2 with a retry each
            // time, and the third failure reaches 3 and stops, giving at most three attempts.
            // Exceptions other than IOException are swallowed without a retry.
            if(urlConnectionTimeoutCount < 3){
                sendCountDataDownload();
            }
        }
        catch (Exception e){}

    }

    /**
     * Decides success or failure for string responses and forwards the bundle to the receiver.
     * AUTH and COUNT_DOWNLOAD succeed whenever the body parses as XML, whatever the status, and
     * parsing also stores recognised tags in preferences. The report codes succeed only when the
     * body is non-null and the status is exactly 200; for example, a 404 with a body sends the
     * FAILED code along with that body.
     */
    private void dispatchResultAndParse(int parseCode, int statusCode,
                                        Bundle dispatchResultBundle, ResultReceiver receiver) {

        boolean ret;
        switch (parseCode) {
            case AUTH_REQUEST_CODE:
                ret= parseAuthResponse(dispatchResultBundle.getString(REST_RESULT));

                if(ret){
                    Logger.log("The auth request code is successs");
                    receiver.send(AUTH_REQUEST_CODE_SUCCESS, dispatchResultBundle);
                }else{
                    Logger.log("The Auth request code failed ");
                    receiver.send(AUTH_REQUEST_CODE_FAILED,  dispatchResultBundle);
                }

                break;
            case FILEDOWNLOAD_REQUEST_CODE:
                ret= parseAuthResponse(dispatchResultBundle.getString(REST_RESULT));
                if(ret){
                    Logger.log("The auth request code is successs");
                    receiver.send(FILEDOWNLOAD_REQUEST_CODE_SUCCESS, dispatchResultBundle);
                }else{
                    Logger.log("The Auth request code failed ");
                    receiver.send(FILEDOWNLOAD_REQUEST_CODE_FAILED,  dispatchResultBundle);
                }



                break;

            case MARKETREPORTREGION_REQUEST_CODE:

                // Unlike the other report codes, the body is copied into a fresh bundle, and that
                // bundle stays null when the body is null, so the receiver can get a null bundle
                // on failure.
                String MarketReportRegionStr=dispatchResultBundle.getString(REST_RESULT);
                Bundle MarketReportRegionBundle = null;
                if(MarketReportRegionStr != null) {

                    MarketReportRegionBundle = new Bundle();
                    MarketReportRegionBundle.putString(REST_RESULT, MarketReportRegionStr);

                }


                if(MarketReportRegionStr != null && statusCode == 200){

                    Logger.log("The MarketRegionReport request code is successs");
                    receiver.send(MARKETREPORTREGION_REQUEST_CODE_SUCCESS,  MarketReportRegionBundle);

                }else{
                    Logger.log("The MarketRegionReport request code failed ");
                    receiver.send(MARKETREPORTREGION_REQUEST_CODE_FAILED,  MarketReportRegionBundle);

                }

                break;
            case AUTO_CHECK_REPORT_REQUEST_CODE:

                String AutoCheckReportStr=dispatchResultBundle.getString(REST_RESULT);

                if(AutoCheckReportStr != null && statusCode == 200){

                    Logger.log("The Auto Check Reports request code is successs");
                    receiver.send(AUTO_CHECK_REPORT_REQUEST_CODE_SUCCESS,  dispatchResultBundle);

                }else{
                    Logger.log("The Auto Check Reports request code failed ");
                    receiver.send(AUTO_CHECK_REPORT_REQUEST_CODE_FAILED,  dispatchResultBundle);

                }

                break;
            case CAR_FAX_REPORT_REQUEST_CODE:

                String CarFaxReportStr=dispatchResultBundle.getString(REST_RESULT);

                if(CarFaxReportStr != null && statusCode == 200){

                    Logger.log("The Car Fax Report equest code is successs");
                    receiver.send(CAR_FAX_REPORT_REQUEST_CODE_SUCCESS,  dispatchResultBundle);

                }else{
                    Logger.log("The MarketRegionReport request code failed ");
                    receiver.send(CAR_FAX_REPORT_REQUEST_CODE_FAILED,  dispatchResultBundle);

                }

                break;
            case COUNT_DOWNLOAD_REQUEST_CODE:
                // Count-download replies go through the same XML parse as auth replies, so they
                // can also update the stored download file name and account fields.
                ret= parseAuthResponse(dispatchResultBundle.getString(REST_RESULT));

                if(ret){
                    Logger.log("The MarketRegionReport request code is successs");
                    receiver.send(COUNT_DOWNLOAD_REQUEST_CODE_SUCCESS,  dispatchResultBundle);

                }else{
                    Logger.log("The MarketRegionReport request code failed ");
                    receiver.send(COUNT_DOWNLOAD_REQUEST_CODE_FAILED,  dispatchResultBundle);

                }

                break;

            case DEMAND_INDEX_REQUEST_CODE:

                String DemandIndexStr=dispatchResultBundle.getString(REST_RESULT);

                if(DemandIndexStr != null && statusCode == 200){

                    Logger.log("The Demand Index Request code is successs");
                    receiver.send(DEMAND_INDEX_REQUEST_CODE_SUCCESS,  dispatchResultBundle);

                }else{
                    Logger.log("The Demand Index request code failed ");
                    receiver.send(DEMAND_INDEX_REQUEST_CODE_FAILED,  dispatchResultBundle);

                }

                break;

            case VEHICLE_PHOTO_REQUEST_CODE:

                String VehiclePhotoStr=dispatchResultBundle.getString(REST_RESULT);

                if(VehiclePhotoStr != null && statusCode == 200){

                    Logger.log("The Demand Index Request code is successs");
                    receiver.send(VEHICLE_PHOTO_REQUEST_CODE_SUCCESS,  dispatchResultBundle);

                }else{
                    Logger.log("The Demand Index request code failed ");
                    receiver.send(VEHICLE_PHOTO_REQUEST_CODE_FAILED,  dispatchResultBundle);

                }

                break;

            case TRENDS_REPORT_REQUEST_CODE:


                String TrendsReportStr=dispatchResultBundle.getString(REST_RESULT);

                if(TrendsReportStr != null && statusCode == 200){

                    Logger.log("The Trends Report Request code is successs");
                    receiver.send(TRENDS_REPORT_REQUEST_CODE_SUCCESS,  dispatchResultBundle);

                }else{
                    Logger.log("The Trends Report request code failed ");
                    receiver.send(TRENDS_REPORT_REQUEST_CODE_FAILED,  dispatchResultBundle);

                }

                break;

        }

    }



        /**
         * Parses the body as XML with entity expansion off, and with DOCTYPE declarations refused
         * where the parser supports that feature. It then walks every element in document order,
         * root included, passing each element's name and its first child's value to updateField.
         * An element with no children passes a single space, and one whose first child is an
         * element passes null. Returns true whenever parsing succeeds, even if no tag was
         * recognised.
         */
        private boolean parseAuthResponse(String result) {
        boolean parsed = false;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations where the parser supports it
            try {
                // A parser that does not know this feature throws ParserConfigurationException,
                // which is ignored so parsing still goes ahead.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));

            Document document = db.parse(is);
            document.getDocumentElement().normalize();

            // '*' matches every element at any depth; e.g.
            // <Reply><Product_Name>X</Product_Name></Reply> yields Reply, then Product_Name, and
            // only the second call stores a value, X.
            NodeList nodes = document.getElementsByTagName("*");
            String nodeConfigName =new String();
            String nodeConfigvalue =new String();

            for (int i = 0; i < nodes.getLength(); i++) {

                Node node = nodes.item(i).getChildNodes().item(0);
                nodeConfigName = nodes.item(i).getNodeName();
                if (node != null) {
                    nodeConfigvalue = node.getNodeValue();
                } else {
                    nodeConfigvalue = " ";
                }
                updateField(nodeConfigName, nodeConfigvalue);

            }
            parsed = true;

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parsed;
    }


    /**
     * Maps a recognised tag name to its preference key and writes the value. Names match exactly
     * and case-sensitively, and unknown names are ignored. A repeated tag overwrites the earlier
     * value, because elements are visited in order.
     */
    public void updateField(String nodeConfigName, String nodeConfigvalue) {

        // Download_Filename sets the name that processFileDownload and fileExtractor use for the
        // archive.
        if(nodeConfigName.equals("Download_Filename")){
          MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.FILENAME, nodeConfigvalue);
        }else if(nodeConfigName.equals("Current_Pub_Date")){
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.CURRENTPUBLISHDATE, nodeConfigvalue);
        }else if(nodeConfigName.equals("Days_Remain_Account")){
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.DAYSREMAINACCOUNT, nodeConfigvalue);
        }else if(nodeConfigName.equals("Product_Version")){
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.PRODUCTVERSION, nodeConfigvalue);
        }else if(nodeConfigName.equals("Product_Name")){
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.PRODUCT_NAME, nodeConfigvalue);
        }else if(nodeConfigName.equals("market_exp_date")){
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.MARKETEXPDATE, nodeConfigvalue);
        }else if(nodeConfigName.equals("CAC_Flag")){
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.CACFLAG, nodeConfigvalue);
        }else if(nodeConfigName.equals("CAC_Purchase")){
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.CACPURCHASE, nodeConfigvalue);
        }else if(nodeConfigName.equals("Template_Code")){
            MyUsedCarPreferences.writeString(getApplicationContext(), MyUsedCarPreferences.Key.TEMPLATECODE, nodeConfigvalue  );
        }
    }

        /**
         * Builds the request URI for GET and DELETE, appending each param as a query parameter
         * through Uri.Builder, which percent-encodes names and values. A URISyntaxException is
         * only logged here, so the request is left without a URI instead of reaching the
         * ERROR_URI_ENCODING handler in onHandleIntent.
         */
        private static void attachUriWithQuery(HttpRequestBase request, Uri uri,
                                               Bundle params) {
        try {
            if (params == null) {
                // No params were given
                request.setURI(new URI(uri.toString()));
            } else {
                Uri.Builder uriBuilder = uri.buildUpon();

                // Loop through all the parameters
                for (BasicNameValuePair param : paramsToList(params)) {
                    // Append the parameter to the URI
                    uriBuilder.appendQueryParameter(param.getName(),
                            param.getValue());
                }

                // Convert the Uri to the native Uri class
                uri = uriBuilder.build();
                // Set the URI with params on the request
                request.setURI(new URI(uri.toString()));
            }
        } catch (URISyntaxException e) {
            Log.e(TAG, "URI syntax was incorrect: " + uri.toString(),
                    e);
        }
    }

    /**
     * Turns each non-null Bundle value into a name/value pair using toString; e.g. an Integer 5
     * under 'id' becomes id=5. Null values are dropped, and the order follows the Bundle's key
     * set.
     */
    private static List<BasicNameValuePair> paramsToList(Bundle params) {
        ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());

        for (String key : params.keySet()) {
            Object value = params.get(key);
            // We can only put Strings in a form entity, so we call the toString()
            // method to enforce.
            if (value != null)
                formList.add(new BasicNameValuePair(key, value.toString()));
        }

        return formList;
    }

    /**
     * Gives the verb name for log messages; unknown codes give an empty string.
     */
    private static String verbToString(int verb) {
        switch (verb) {
            case GET:
                return "GET";
            case POST:
                return "POST";
            case PUT:
                return "PUT";
            case DELETE:
                return "DELETE";
            default:
                return "";
        }
    }
}
