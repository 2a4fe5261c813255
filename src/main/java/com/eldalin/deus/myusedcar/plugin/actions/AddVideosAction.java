/*
 * Walks the array and, for each object, opens a new DatabaseAdapter and reads videoid, videoPath
 * and videosize without keeping them. JSON errors are printed and the loop continues with the next
 * entry; execute returns null.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.utils.Utils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the video entries of the given array; nothing is stored.
 */
public class AddVideosAction extends Action {

	JSONArray qListArr;

	public AddVideosAction(ActionType type, JSONArray qListArr) {
		super(type);
		this.qListArr = qListArr;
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
		for (int i = 0; i < qListArr.length(); i++) {
			JSONObject object = null;
			try {
				object = qListArr.getJSONObject(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				parseJSONAndInsertQlist(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void parseJSONAndInsertQlist(JSONObject jsonObject)
			throws JSONException {
		DatabaseAdapter db = new DatabaseAdapter(Utils.getAppContext());
		db.open();
		// The three reads only check that the keys exist: a missing one throws JSONException,
		// which execute catches and prints before moving on.
		jsonObject.getString("videoid");
		jsonObject.getString("videoPath");
		jsonObject.getString("videosize");

	}

}
