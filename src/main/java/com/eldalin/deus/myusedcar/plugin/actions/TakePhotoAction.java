/*
 * Starts photo or video capture for a record, with argument 0 as the record id and argument 1 as
 * the media type. For either type, execute creates a bbdigital folder on external storage and
 * names a file after the current time and the record id. It then stores the callback in
 * IntentHelper and the record id and file path in preferences before starting the matching screen.
 * Any other media type does nothing.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.eldalin.deus.myusedcar.screens.AndroidVideoCaptureExample;
import com.eldalin.deus.myusedcar.screens.MainActivity;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.IntentHelper;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.File;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class TakePhotoAction extends Action {

    CallbackContext mCallBack;

    private JSONArray jsArray;

    private Uri mCapturedImageURI;

    private String mediaType;

    private Uri mCapturedVideoURI;

    public TakePhotoAction(ActionType type, CallbackContext callBack,
                           JSONArray jsonArray) {
        super(type);
        this.mCallBack = callBack;
        this.jsArray = jsonArray;
    }

    @Override
    public String execute() {
        try {

            // The type match ignores case, so "PHOTO" and "Video" both select a branch.
            mediaType = jsArray.getString(1);
            if (mediaType.equalsIgnoreCase("photo")) {

                showToast("photo");
                Date date = new Date();
                File file = new File(Environment.getExternalStorageDirectory()
                        + "/bbdigital");
                file.mkdirs();
                // With a timestamp of 1000 ms and record id 42, the file is 1000_42.jpg; captures
                // made in different milliseconds for one record get distinct names.
                File newfile = new File(file, date.getTime() + "_"
                        + jsArray.getString(0) + ".jpg");
                Uri outPutFileUri = Uri.fromFile(newfile);

                // The photo branch opens MainActivity with a plain start and passes the output
                // location only through the FILE_PATH preference.
                Intent intent = new Intent(Utils.getAppContext(),
                        MainActivity.class);

                IntentHelper.addObjectForKey(mCallBack, Constants.CLLBACK_CONTEXT);
                MyUsedCarPreferences.writeString(Utils.getAppContext(),
                        Constants.QLIST_ID, jsArray.getString(0));
                MyUsedCarPreferences.writeString(Utils.getAppContext(),
                        Constants.FILE_PATH, newfile.getAbsolutePath());

                ((Activity) Utils.getAppContext()).startActivity(intent);
            } else if (mediaType.equalsIgnoreCase("video")) {

                Date date = new Date();
                File file = new File(Environment.getExternalStorageDirectory()
                        + "/bbdigital");
                file.mkdirs();
                File newfile = new File(file, date.getTime() + "_"
                        + jsArray.getString(0) + ".3gp");
                Uri outPutFileUri = Uri.fromFile(newfile);

                Intent intent = new Intent(Utils.getAppContext(),
                        AndroidVideoCaptureExample.class);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutFileUri);
                // Besides the callback, the video branch keeps the whole argument array under the
                // QLIST_ID key and the path under FILE_PATH in IntentHelper. It also writes both
                // values to preferences and starts the recorder for result with request code 1.
                IntentHelper.addObjectForKey(mCallBack, Constants.CLLBACK_CONTEXT);
                IntentHelper.addObjectForKey(jsArray,Constants.QLIST_ID);
                IntentHelper.addObjectForKey(newfile.getAbsolutePath(), Constants.FILE_PATH);
                MyUsedCarPreferences.writeString(Utils.getAppContext(), Constants.QLIST_ID, jsArray.getString(0));
                MyUsedCarPreferences.writeString(Utils.getAppContext(), Constants.FILE_PATH, newfile.getAbsolutePath());

                ((Activity) Utils.getAppContext()).startActivityForResult(
                        intent, 1);
            }
        } catch (Exception e) {
            // Failures, including an application context that cannot be cast to Activity, are
            // logged, and execute still returns null.
            Log.e("", "", e);
        }
        return null;
    }
}
