/*
 * For each object in the array, opens a new DatabaseAdapter and inserts one image row from the
 * object's imagesPath and imgsize values, with null and 0 as the other arguments. JSON errors are
 * printed and the loop moves on to the next entry; execute returns null.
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
 * Inserts the images described by the given array into the database.
 */
public class AddImagesAction extends Action {

	JSONArray qListArr;

	public AddImagesAction(ActionType type, JSONArray qListArr) {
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
		// The imageId value is read but not kept; a missing key throws JSONException here, before
		// the insert, so that entry adds no row.
		jsonObject.getString("imageId");
		String imageName = jsonObject.getString("imagesPath");
		String mediaType = jsonObject.getString("imgsize");

		db.insertImagesVehicle(null, imageName, mediaType, 0);

	}

}
