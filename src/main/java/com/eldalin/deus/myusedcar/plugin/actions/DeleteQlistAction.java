/*
 * Deletes the stored q-lists whose ids arrive as a JSON array, then reloads every remaining q-list
 * on a background task and returns it through the Cordova callback. execute parses all ids, opens
 * the adapter, deletes each one and then starts QlistActionTask. The task reads every row, turns
 * it into JSON with a per-row media flag, and delivers the result when it finishes. The adapter
 * and the response object are fields shared between execute and the task, so execute must set da
 * before the task runs.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteQlistAction extends Action
{
	/** Object of Q-List Action Task class */
	private QlistActionTask mQlistActionTask;
	
	/** Object used for opening data base*/
	private DatabaseAdapter da ;
	
	/** CallbackContext attribute */
	private CallbackContext mCallbackContext;
	
	/** Json array containing ids of qlists to delete*/
	private JSONArray 		qListArr;
	
	/** Object used for holding json response to return to web  */
	private JSONObject	mResponseObject;
	
	/** Used for showing progress dialog */
	private ProgressDialog	mProgressDialog;
		
	/** Constructor */
	public DeleteQlistAction(ActionType actionType,JSONArray qListArr, CallbackContext cb) 
	{
		super(actionType);
		this.qListArr = qListArr;
		mResponseObject  = new JSONObject();
		mCallbackContext = cb;
		// The task is created once per action, and an Android AsyncTask instance can be executed
		// only once, so execute works once per DeleteQlistAction.
		mQlistActionTask = new QlistActionTask();
	}
	
	/*** Overridden method from Object class - Compares two object references */
    @Override
    public boolean equals(Object that)
    {
        // The reflection comparison covers every field, including the task, the adapter and the
        // callback.
        return EqualsBuilder.reflectionEquals(this, that);
    }

    /**
     * Overridden method from Object class - Gets values of instance variables
     * of a class within square brackets
     */
    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }
	
	/** Delete the q-lists here!*/
	@Override
	public String execute() 
	{
		// Kept in a field because the background task reuses this adapter for its reads.
		da = new DatabaseAdapter(Utils.getAppContext());
		List<Integer> ids = new ArrayList<Integer>();
		try
		{
			// All ids are parsed before anything is deleted. For ["3","x"] the parse of "x"
			// throws, so the loop stops, the catch runs and no row is deleted.
			for (int i = 0; i < qListArr.length(); i++)
			{
				ids.add(Integer.parseInt(qListArr.getString(i)));
			}
			da.open();
			for (int i = 0; i < ids.size(); i++)
			{
				// If a delete throws partway through, the rows deleted before it stay deleted.
				da.deleteQlistData(ids.get(i));		
			}
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// The reload runs even after a failure above, so the caller always receives the current
		// list.
		mQlistActionTask.execute(new String[] {});	
		// The real result reaches the web side only through the callback in onPostExecute.
		return null;
	}
	
	/** Builds the JSON array of the remaining q-lists from the cursor */
	private JSONArray getJSONQList(Cursor cursor)throws Exception
	{
		JSONArray qArray = new JSONArray();
		cursor.moveToFirst();
		int columns = cursor.getColumnCount();
		int rows 	= cursor.getCount();
		// moveToFirst is false on an empty cursor, which yields an empty array.
		if(cursor.moveToFirst())
		{
			while(true)
			{
				int colCount = cursor.getColumnCount();
				JSONObject theObject = new JSONObject();
				for(int i =0;i<colCount;i++)
				{
					if(cursor.getColumnName(i)!=null)
					{
						try
						{
							// A null column value becomes "", so each row object carries every
							// named column.
							if(cursor.getString(i)!=null)
							{
								Logger.log("TAG_NAME" ,cursor.getString(i));
								theObject.put(cursor.getColumnName(i),cursor.getString(i));
							}
							else
							{
								theObject.put(cursor.getColumnName(i), "");
							}
						}
						catch(Exception e)
						{
							Logger.log("TAG_NAME"+e.getMessage());
						}
					}
				}
				
				// Needs an "id" column in the cursor and an open adapter, which doInBackground
				// provides.
				if(da.checkForMedia(cursor.getInt(cursor.getColumnIndex("id"))))
				{
					theObject.put("mediaexist", "YES");
				}
				else
				{
					theObject.put("mediaexist", "NO");
				}
				
				qArray.put(theObject);
				if(!cursor.moveToNext())
				{
					break;
				}
			}
		}
		
		// The cursor is closed here, not by the caller.
		cursor.close();
		return qArray;
	}

	class QlistActionTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Utils.getAppContext());
			mProgressDialog.setMessage("Getting available list of vehicles.Please wait.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			da.open();
			Cursor cur = da.getAllQListData("");
			try
			{
				// If getJSONQList throws, the catch below overwrites success with "false" and
				// qlistArr is never added.
				mResponseObject.put("success","true");
				mResponseObject.put("qlistArr", getJSONQList(cur));
			}
			catch (Exception e)
			{				
				e.printStackTrace();
				try
				{
					mResponseObject.put("success","false");
					mResponseObject.put("message", "Error while getting the qlist from local.");
				}
				catch (JSONException e1)
				{					
					e1.printStackTrace();
				}
				
			}
			finally
			{
				da.close();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			mProgressDialog.dismiss();
			// success is called for both outcomes, so the web side must check the "success" field.
			mCallbackContext.success(mResponseObject);
		}
		
	}
}
