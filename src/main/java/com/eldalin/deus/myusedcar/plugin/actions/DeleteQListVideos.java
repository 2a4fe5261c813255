/*
 * Deletes stored videos whose ids come from a JSON array of video objects, collecting the ids
 * first and then passing them to DatabaseAdapter in one call.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteQListVideos extends Action {

	ActionType mType;
	JSONArray qListVideosArr;
	public DeleteQListVideos(ActionType 
			                      type,
								  JSONArray qListVideos){
		super(type);
	    this.mType = type;
	    this.qListVideosArr = qListVideos;
	}
	
	/**
	 * Compares all fields reflectively through EqualsBuilder, including mType and qListVideosArr.
	 */
	@Override
	public boolean equals(Object o){
		return
		        EqualsBuilder.reflectionEquals(this, o);
	}
	
	@Override
	public String toString() {
	  return ToStringBuilder.reflectionToString(this);
	}
	
	@Override
	public String execute() {
		
		List<Integer> idsToDeleteList = new ArrayList<Integer>();
		
		try{
			// Objects without "id" are skipped. A non-object entry or an id that is not an integer
			// string throws before deleteVideos is reached, so nothing is deleted.
			for(int d=0;d<qListVideosArr.length();d++){
				JSONObject vidObj = qListVideosArr.getJSONObject(d);
				if(vidObj.has("id")){
					idsToDeleteList.add(Integer.parseInt(vidObj.getString("id")));
				}
			}
			
			// Runs on the calling thread, and the list may be empty when no entry had an id.
			DatabaseAdapter dbAdapter = new DatabaseAdapter(Utils.getAppContext());
			dbAdapter.open();
			dbAdapter.deleteVideos(idsToDeleteList);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}

}
