/*
 * Loads the media rows stored for one list item and returns them to the Cordova callback,
 * synchronously on the calling thread. execute queries the adapter by id, converts the cursor with
 * getJSONQList and reports the row count as "attachmentcount". Each row is reshaped: mediaid
 * becomes "assetId" and mediatype becomes "type". mediaurl yields "assetURL" plus "thumbdata", a
 * Base64 JPEG that encodeTobase64 builds from the decoded photo or a video thumbnail.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.ByteArrayOutputStream;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QlistMediaAction extends Action {

    private JSONObject mResponseObject = new JSONObject();
    private CallbackContext mCallbackContext;
    boolean sendCount = false;
    public Bundle itemSelectionSoFar;
    boolean vinLookup;
    boolean drillDown;

    /**
     * The constructor replaces -1 with the given id.
     */
    private int qListID = -1;

    public QlistMediaAction(ActionType actionType, int id, CallbackContext callbackContext) {
        super(actionType);
        this.qListID = id;
        this.mCallbackContext = callbackContext;
    }

    @Override
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public String execute() {
        DatabaseAdapter da = new DatabaseAdapter(Utils.getAppContext());
        da.open();
        Cursor mediaCursor = da.getAllMediaData(qListID);
        try {
            JSONArray array = getJSONQList(mediaCursor);
            mResponseObject.put("success", "true");
            mResponseObject.put("attachmentcount", array.length());
            mResponseObject.put("qlistMediaArr", array);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                mResponseObject.put("success", "false");
                mResponseObject.put("message", "Failed while getting media data.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Sent before the adapter is closed, on both success and failure; the client tells them
        // apart by the "success" field.
        mCallbackContext.success(mResponseObject);
        da.close();
        return null;
    }

    /**
     * Non-null columns other than the three media columns are not copied, while null columns
     * appear under their raw name with "".
     */
    private JSONArray getJSONQList(Cursor c) throws Exception {
        JSONArray jsonArray = new JSONArray();
        int i;
        c.moveToFirst();
        c.getColumnCount();
        c.getCount();
        if (c.moveToFirst()) {
            do {
                int totalColumn = c.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (i = 0; i < totalColumn; i++) {
                    if (c.getColumnName(i) != null) {
                        try {
                            if (c.getString(i) != null) {
                                if(c.getColumnName(i).equalsIgnoreCase("mediaid")) {
                                    rowObject.put("assetId", c.getString(i));
                                } else if(c.getColumnName(i).equalsIgnoreCase("mediatype")){
                                    rowObject.put("type", c.getString(i));
                                } else if(c.getColumnName(i).equalsIgnoreCase("mediaurl")){
                                    Bitmap bmp = null;
                                    // The thumbnail kind comes from "type", so it is found only
                                    // when the mediatype column comes before mediaurl in the
                                    // cursor; otherwise bmp stays null.
                                    if(rowObject.has("type")){
                                        if(rowObject.getString("type").equalsIgnoreCase("photo")) {
                                            // decodeFile returns null when the file cannot be read
                                            // or decoded.
                                            bmp = BitmapFactory.decodeFile(c.getString(i));
                                        } else if(rowObject.getString("type").equalsIgnoreCase("video")) {
                                            bmp = ThumbnailUtils.createVideoThumbnail(c.getString(i), MediaStore.Video.Thumbnails.MINI_KIND);
                                        }
                                    }

                                    // Put before thumbdata, so if encodeTobase64 throws on a null
                                    // bitmap, the catch below logs it and the row keeps assetURL
                                    // without thumbdata.
                                    rowObject.put("assetURL", c.getString(i));
                                    rowObject.put("thumbdata", encodeTobase64(bmp));
                                }
                            } else {
                                rowObject.put(c.getColumnName(i), "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log( "TAG_NAME" + e.getMessage());
                        }
                    }
                }
                jsonArray.put(rowObject);
            } while (c.moveToNext());
        }
            c.close();
        return jsonArray;
    }

    /**
     * Halves each side with integer division, e.g. 641x480 becomes 320x240, then compresses to
     * JPEG at quality 50 and encodes with Base64.DEFAULT, which wraps output lines.
     */
    public static String encodeTobase64(Bitmap image) {
        Bitmap scaledImage = Bitmap.createScaledBitmap(image, image.getWidth()/2, image.getHeight()/2, false );
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        scaledImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] b = baos.toByteArray();

        String encodedString = Base64.encodeToString(b, Base64.DEFAULT);
        Logger.log("decoded image string isssssssssssssss " + encodedString);
        return encodedString;
    }
}
