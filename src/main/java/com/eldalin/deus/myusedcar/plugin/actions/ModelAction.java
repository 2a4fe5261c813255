/*
 * Answers a model selection: from a year, a make, a model and the previous selection, it lists the
 * model's series and styles, picks a series and returns them with the chosen vehicle as one JSON
 * string. It follows the later half of MakeAction.execute, with the model fixed by the input. A
 * JSONException or ArrayIndexOutOfBoundsException, including one from an empty style list, gives
 * success "false" with a message.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import com.eldalin.deus.myusedcar.data.DataAccessor;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;

public class ModelAction extends Action {

	private String mYear;
	private String mMake;
	private String mModel;
	private JSONArray mValuesArray = new JSONArray();
	private JSONArray mArray;
	private JSONArray mNewValuesArray = new JSONArray();

	public ModelAction(ActionType type, JSONArray mArray) {
		super(type);
		this.mArray = mArray;

	}
	
	@Override
	public String execute() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Input layout: 0 year, 1 make, 2 model, 3 the previous selection array, whose entries
			// 3 and 4 hold series and style.
			mYear = mArray.getString(0);
			mMake = mArray.getString(1);
			mModel = mArray.getString(2);
			mValuesArray = mArray.getJSONArray(3);
			DataAccessor accessor = DataAccessor.getInstance();
			Vector s = accessor.getSeries(mYear, mMake, mModel);
			// A lone empty series is shown as BASE, and the style lookup below maps BASE back to
			// the empty string.
			if (s.size() == 1 && s.elementAt(0).toString().length() == 0)
				s.set(0, "BASE");

			JSONArray seriesArray = new JSONArray();
			for (int i = 0; i < s.size(); i++) {
				JSONObject object = new JSONObject();
				String seriesName = s.elementAt(i).toString();
				object.put("series", seriesName.trim());
				seriesArray.put(seriesName.trim());
				// Added only inside the loop, so an empty series list leaves seriesArr out of the
				// answer.
				jsonObject.put("seriesArr", seriesArray);
			}
			String selSeries = null;
			Vector bb_uvc_cds = accessor.getValues(mYear, mMake, mModel,
					mValuesArray.getString(3), mValuesArray.getString(4), 0L,
					"NT");

			// The previous series is kept only when getValues matches entries 3 and 4 of the
			// values array. Otherwise the first series is used; an empty list answers failure.
			if (bb_uvc_cds.size() > 0)
				selSeries = mValuesArray.getString(3);
			else
				selSeries = s.elementAt(0).toString();

			Vector stObj = accessor.getStyles(mYear, mMake, mModel,
					(selSeries.equals("BASE")) ? "" : selSeries);
			JSONArray styleArray = new JSONArray();
			for (int i = 0; i < stObj.size(); i++) {
				JSONObject object = new JSONObject();
				
				String style_string = stObj.elementAt(i).toString();
				object.put("style", style_string.trim());
				styleArray.put(style_string.trim());
				jsonObject.put("styleArr", styleArray);
			}
			// Written as year, make, model, series and first style, the same positions this method
			// reads from a values array.
			mNewValuesArray.put(mYear);
			mNewValuesArray.put(mMake);
			mNewValuesArray.put(mModel);
			mNewValuesArray.put(selSeries);
			// This needs at least one style. An empty list answers failure below.
			mNewValuesArray.put(stObj.get(0).toString());
			jsonObject.put("selectedVehicleArr", mNewValuesArray);
			jsonObject.put("success", "true");
		} catch (JSONException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			jsonObject.put("success", "false");
			jsonObject.put("message", "unable to retrive");
		}

		// Unquotes nested objects and unescapes slashes; other escapes inside values are kept.
		return jsonObject.toString().replace("\\/", "/").replace("\"{", "{")
		.replace("}\"", "}");
	}
}
