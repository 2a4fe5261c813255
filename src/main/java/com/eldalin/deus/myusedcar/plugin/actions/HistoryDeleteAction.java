/*
 * Deletes all history rows, then re-reads the history table and returns it in the same
 * {"historyArr":[...],"success":...} shape as the history listing. The whole sequence of open,
 * delete, query, convert, report through the callback and close runs on the calling thread.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.database.Cursor;
import android.os.Bundle;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.Utils;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDeleteAction extends Action{
	
	boolean drillDown;
	boolean vinLookup;
	public Bundle itemSelectionSoFar;
	boolean sendCount = false;
	private JSONObject mResponseObject = new JSONObject();
	private CallbackContext mCallbackContext ;

	public HistoryDeleteAction(ActionType type,CallbackContext callbackContext) {
		super(type);
		mCallbackContext = callbackContext;
	}
	
	@Override
	public String execute() {
		DatabaseAdapter myDB = new DatabaseAdapter(Utils.getAppContext());
		myDB.read();

		// Deletion comes before the query, so historyArr shows whatever remains after the delete.
		myDB.deleteAllHistory();
		Cursor searchList = myDB.getAllHistorylist();
		searchList.getCount();
		
		try {
			mResponseObject.put("historyArr", getJSONHistoryList(searchList));
			mResponseObject.put("success", "true");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				mResponseObject.put("message", "Error while getting history details from local!");
				mResponseObject.put("success", "false");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		mCallbackContext.success(mResponseObject);

		// Closed only after the callback; getJSONHistoryList has already closed the cursor.
		myDB.close();
		
		return null;
	}
	
	/**
	 * Turns each remaining row into an object keyed by column name, mapping SQL NULL to "". A
	 * failing column is logged and skipped, and the cursor is closed before returning.
	 */
	private JSONArray getJSONHistoryList(Cursor columnList)throws Exception{
		JSONArray jsArr = new JSONArray();
		columnList.moveToFirst();
		while (!columnList.isAfterLast()) {

			int cntColumn = columnList.getColumnCount();
			JSONObject legendJsonObject = new JSONObject();
			for (int i = 0; i < cntColumn; i++) {
				if (columnList.getColumnName(i) != null) {
					try {
						if (columnList.getString(i) != null) {
							Logger.log("TAG_NAME", columnList.getString(i));
							legendJsonObject.put(columnList.getColumnName(i), columnList.getString(i));
						} else {
							legendJsonObject.put(columnList.getColumnName(i), "");
						}
					} catch (Exception e) {
						Logger.log("TAG_NAME" + e.getMessage());
					}
				}
			}
			jsArr.put(legendJsonObject);
			columnList.moveToNext();
		}
		columnList.close();
		return jsArr;
	}

}
