/*
 * Reads every row of a local list table, sorted by a caller-given column, into JSON on a
 * background thread and returns it through the Cordova callback. execute creates the database
 * adapter and starts the task. The task shows a blocking progress dialog, opens the adapter,
 * converts the query cursor with getJSONQList and closes the adapter. It then dismisses the dialog
 * and sends mResponseObject. execute returns null because the result is delivered only through the
 * callback.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.Utils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QlistAction extends Action {

    private ProgressDialog mProgressDialog;
    private JSONObject mResponseObject = new JSONObject();
    /**
     * The task is created along with the action, and an AsyncTask can run only once, so execute
     * works once per QlistAction.
     */
    private QlistActionTask mQlistActionTask = new QlistActionTask();
    private String sortByCol;
    private CallbackContext mCallbackContext;
    boolean sendCount = false;
    private DatabaseAdapter da;
    boolean vinLookup;
    boolean drillDown;

    public QlistAction(ActionType actionType,String sortByCol, CallbackContext callbackContext) {
        super(actionType);
        this.sortByCol = sortByCol;
        this.mCallbackContext = callbackContext;
    }

    @Override
    public boolean equals(Object o) {
        // Reflection compares every field, including the callback, the task and the adapter.
        return EqualsBuilder.reflectionEquals(this, o);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public String execute() {
        // Must be set before the task starts, since doInBackground and getJSONQList both use it.
        da = new DatabaseAdapter(Utils.getAppContext());
        mQlistActionTask.execute();
        return null;
    }


    /**
     * Turns each row into an object keyed by column name. Null values are written as "" and
     * per-column errors are logged and skipped. It then adds "mediaexist" as "YES" or "NO" from
     * checkForMedia on the row's id column. An empty cursor yields an empty array, and the cursor
     * is closed afterwards.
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
                                Logger.log("TAG_NAME", c.getString(i));
                                rowObject.put(c.getColumnName(i), c.getString(i));
                            } else {
                                rowObject.put(c.getColumnName(i), "");
                            }
                        } catch (Exception e) {
                            Logger.log( "TAG_NAME" + e.getMessage());
                        }
                    }
                }
                // This lookup is outside the per-column try, so an exception here leaves the
                // method and is handled by doInBackground's catch.
                if(da.checkForMedia(c.getInt(c.getColumnIndex("id")))){
                    rowObject.put("mediaexist","YES");
                }else{
                    rowObject.put("mediaexist","NO");
                }
                jsonArray.put(rowObject);
            } while (c.moveToNext());
        }
        c.close();
        return jsonArray;
    }

    class QlistActionTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(Utils.getAppContext());
            mProgressDialog.setMessage("Getting available list of vehicles.Please wait.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            da.open();
            Cursor qListCursor = da.getAllQListData(sortByCol);
            try {
                // On a later failure "success" is overwritten with "false" and "qlistArr" is left
                // out; "attachmentcount" is fixed at "1" here rather than counted.
                mResponseObject.put("success", "true");
                mResponseObject.put("attachmentcount","1");
                mResponseObject.put("qlistArr", getJSONQList(qListCursor));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    mResponseObject.put("success", "false");
                    mResponseObject.put("message", "Error while getting the qlist from local.");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }finally {
                // Closing in finally keeps the adapter from staying open when the conversion
                // throws.
                da.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            mProgressDialog.dismiss();
            // Runs on the UI thread; success() is used for both outcomes, so the client reads the
            // "success" field.
            mCallbackContext.success(mResponseObject);
        }
    }


}
