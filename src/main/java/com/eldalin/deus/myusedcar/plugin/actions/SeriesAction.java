/*
 * Takes year, make, model, series and the previously selected vehicle array, looks up the styles
 * for that series through DataAccessor, and decides which style stays selected. The result is a
 * JSON string holding styleArr (trimmed styles), selectedVehicleArr (five entries) and success
 * "true". If a JSONException or ArrayIndexOutOfBoundsException occurs, it returns success "false"
 * with a message.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import com.eldalin.deus.myusedcar.data.DataAccessor;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;

public class SeriesAction extends Action {
	private String mYear;
	private String mMake;
	private String mModel;
	private String mSeries;
	private JSONArray mValuesArray = new JSONArray();
	private JSONArray mNewValuesArray = new JSONArray();
	private JSONArray mArray;

	public SeriesAction(ActionType mType, JSONArray jsonArray) {
		super(mType);
		mArray = jsonArray;
	}

	@Override
	public String execute() {
		JSONObject jsonObject = new JSONObject();
		try {
			mYear = mArray.getString(0);
			mMake = mArray.getString(1);
			mModel = mArray.getString(2);
			mSeries = mArray.getString(3);
			mValuesArray = mArray.getJSONArray(4);
			DataAccessor accessor = DataAccessor.getInstance();
			Vector styles = accessor.getStyles(mYear, mMake, mModel, mSeries);
			JSONArray stylesArr = new JSONArray();
			// The same array is put under "styleArr" on every pass, so the key ends up holding the
			// full list. If there are no styles, the key is never added.
			for (int i = 0; i < styles.size(); i++) {
				JSONObject object = new JSONObject();
				String strValue = styles.elementAt(i).toString();
				object.put("style", strValue.trim());
				stylesArr.put(strValue.trim());
				jsonObject.put("styleArr", stylesArr);
			}

			String newStyle;
			// If values exist for the previously selected entry at index 4, its style (index 4) is
			// kept. Otherwise the first style is used.
			Vector vector = accessor.getValues(mYear, mMake, mModel, mSeries, mValuesArray.getString(4), 0L, "NT");
			if (vector.size() > 0) {
				newStyle = mValuesArray.getString(4);
			} else {
				// This style is not trimmed, unlike the entries in styleArr. If the lookup found
				// no styles, elementAt(0) throws ArrayIndexOutOfBoundsException and the result
				// becomes success "false".
				newStyle = styles.elementAt(0).toString();
			}
			mNewValuesArray.put(mYear);
			mNewValuesArray.put(mMake);
			mNewValuesArray.put(mModel);
			mNewValuesArray.put(mSeries);
			mNewValuesArray.put(newStyle);
			jsonObject.put("selectedVehicleArr", mNewValuesArray);
			jsonObject.put("success", "true");
		} catch (JSONException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			jsonObject.put("success", "false");
			jsonObject.put("message", "unable to retrive");
		}
		// Unescapes slashes and unquotes "{ and }". Other escapes inside values are kept.
		return jsonObject.toString().replace("\\/", "/").replace("\"{", "{").replace("}\"", "}");
	}

}
