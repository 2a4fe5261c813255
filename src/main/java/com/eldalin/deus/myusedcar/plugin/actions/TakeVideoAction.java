/*
 * Launches the system video recorder for a record. execute inserts a placeholder row into the
 * external video MediaStore and points the recorder's output at the returned content URI. That URI
 * is also kept in the shared static Utils.videoPath, and the callback and argument array go into
 * IntentHelper. The recorder is then started for result with request code Utils.VIDEO_CAPTURED.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.IntentHelper;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class TakeVideoAction extends Action {

    CallbackContext mCallBack;
    List<String> imageNames;
    List<String> imagePaths;
    Uri videoFileUri;
    String listImages = "";
    private JSONArray jsArray;

    public TakeVideoAction(ActionType type, CallbackContext callBack,
                           JSONArray jsonArray) {
        super(type);
        this.mCallBack = callBack;
        this.jsArray = jsonArray;
    }

    @Override
    public String execute() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, "temp.mp4");
            // The insert yields a content URI managed by MediaStore, so no file path is built
            // here; every recording gets the fixed title temp.mp4.
            videoFileUri = Utils.getAppContext().getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            Utils.videoPath = videoFileUri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.videoPath);
            // Quality 0 requests the recorder's low-quality setting.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

            IntentHelper.addObjectForKey(mCallBack, Constants.CLLBACK_CONTEXT);
            IntentHelper.addObjectForKey(jsArray, Constants.QLIST_ID);

            ((Activity) Utils.getAppContext()).startActivityForResult(intent, Utils.VIDEO_CAPTURED);
        } catch (Exception e) {
            // Any failure, such as a context that is not an Activity, is only logged, and execute
            // returns null.
            Log.e("", "", e);
        }
        return null;
    }
}
