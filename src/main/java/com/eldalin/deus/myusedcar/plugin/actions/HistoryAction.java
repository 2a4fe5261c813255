/*
 * Reads every saved history row from the local database and returns it to Cordova as
 * {"historyArr":[...],"success":"true"}, or success "false" with a message if conversion throws.
 * execute does everything on the calling thread: it opens the DatabaseAdapter, queries, converts
 * the rows through getJSONHistoryList, reports through the callback and then closes the database.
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

public class HistoryAction extends Action{
	
	boolean drillDown;
	boolean vinLookup;
	public Bundle itemSelectionSoFar;
	boolean sendCount = false;
	private JSONObject mResponseObject = new JSONObject();
	private CallbackContext mCallbackContext ;

	public HistoryAction(ActionType type,CallbackContext callbackContext) {
		super(type);
		mCallbackContext = callbackContext;
	}
	
	@Override
	public String execute() {
		DatabaseAdapter myDB = new DatabaseAdapter(Utils.getAppContext());
		myDB.read();

		Cursor searchList = myDB.getAllHistorylist();
		searchList.getCount();
		
		try {
			// getJSONHistoryList closes the cursor, and the database is closed only after the
			// callback has been sent.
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

		myDB.close();
		
		return null;
	}
	
	/**
	 * Each row becomes an object keyed by column name, with SQL NULL turned into "", so a row with
	 * values 1 and NULL gives {"col1":"1","col2":""}. A column that throws is logged and left out
	 * rather than dropping the row.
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
