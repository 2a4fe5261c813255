/*
 * Shares a saved vehicle record's media file by email. The constructor reads the media id and the
 * record id from the plugin arguments. execute opens the local database and loads the record and
 * the media path. When the record exists, it launches a chooser whose subject and body come from
 * getSubject and getMessage. Afterwards execute hands the same record id and callback to
 * QlistMediaAction whether or not the record was found.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.model.QListBean;
import com.eldalin.deus.myusedcar.utils.Utils;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareQlistMediaAction extends Action {

    private int qlistId;
    private int mediaId;

    private DatabaseAdapter mAdapter;
    private QListBean mQListBean;
    private String mediaFilePath;

    private JSONObject mResponseObject = new JSONObject();
    private CallbackContext mCallbackContext;


    public ShareQlistMediaAction(ActionType type, JSONArray jsonArray,
                                 CallbackContext callbackContext) {
        super(type);

        // The media id comes first and the record id second. If either read fails, the remaining
        // ids keep their default 0 and the error is only printed.
        try {
            mediaId = jsonArray.getInt(0);
            qlistId = jsonArray.getInt(1);
            mCallbackContext = callbackContext;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ShowToast")
    @Override
    public String execute() {

        // Both lookups need the open adapter; it is closed after the response is built, before
        // QlistMediaAction runs.
        mAdapter = new DatabaseAdapter(Utils.getAppContext());
        mAdapter.open();
        mQListBean = mAdapter.getQlistForID(qlistId);
        mediaFilePath = mAdapter.getQlistMediaForID(mediaId);

        try {
            // A missing record skips the chooser entirely. Here success is a JSON boolean, not the
            // string form the other actions use.
            if (mQListBean != null) {
                getQlistShareMessage();
                mResponseObject.put("success", true);
            } else {
                mResponseObject.put("success", false);
                mResponseObject.put("message",
                        "Unable to find the vehicle details in Local!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.close();

        // Runs on both branches and passes the same record id and callback on to QlistMediaAction;
        // the return value of this method is always null.
        new QlistMediaAction(ActionType.QLIST_MEDIA_ACTION, qlistId,
                mCallbackContext).execute();

        return null;
    }

    /*
         * Opens a chooser to share the media file together with the Qlist record details.
         */
    private void getQlistShareMessage() {

        // The stored path is appended to a file scheme prefix and attached as EXTRA_STREAM.
        Uri uri = Uri.parse("file:///" + mediaFilePath);
        Intent emailIntent = new Intent(
                Intent.ACTION_SEND);
        emailIntent.putExtra(
                android.content.Intent.EXTRA_SUBJECT,
                getSubject());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                getMessage());
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // Building the intent needs mQListBean set, since getSubject and getMessage read it;
        // execute calls this only after its null check.
        Utils.getAppContext().startActivity(
                Intent.createChooser(emailIntent,
                        "Choose an Email client :"));

    }

    private String getSubject() {

        StringBuffer sb = new StringBuffer();

        // Fields are joined with single spaces, so year 2012, make A, model B, series C and style
        // D give "Values for 2012 A B C D".
        sb.append("Values for " + mQListBean.getYear() + " "
                + mQListBean.getMake() + " " + mQListBean.getModel() + " "
                + mQListBean.getSeries() + " " + mQListBean.getStyle());
        return sb.toString();

    }

    /**
     * Retrieves the Qlist Record Details for sharing
     */
    private String getMessage() {

        StringBuffer sb = new StringBuffer();

        // The header, name, UVC and VIN lines are always written. The later lines appear only when
        // their value is non-null, so a record with only notes set adds just a "Notes : ..." line
        // after VIN.
        sb.append("Qlist Record Details :" + "\n");
        sb.append("Name : " + mQListBean.getYear() + " " + mQListBean.getMake()
                + " " + mQListBean.getModel() + " " + mQListBean.getSeries()
                + " " + mQListBean.getStyle() + "\n");
        sb.append("UVC : " + mQListBean.getUvc() + "\n");
        sb.append("VIN : " + mQListBean.getVehiclevin() + "\n");

        if (mQListBean.getStocknum() != null) {
            sb.append("StockNumber : " + mQListBean.getStocknum() + "\n");
        }

        if (mQListBean.getPrice() != null) {
            sb.append("Value : " + mQListBean.getPrice() + "\n");
        }

        if (mQListBean.getCondition() != null) {
            sb.append("Condition : " + mQListBean.getCondition() + "\n");
        }
        if (mQListBean.getNotes() != null) {
            sb.append("Notes : " + mQListBean.getNotes() + "\n");
        }
        if (mQListBean.getMileage() != null) {
            sb.append("Mileage : " + mQListBean.getMileage() + "\n");
        }

        return sb.toString();

    }
}
