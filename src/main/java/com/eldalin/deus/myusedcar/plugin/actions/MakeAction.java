/*
 * Answers a make selection: from a year, a make and the previous selection, it lists the make's
 * models, picks a model and series, lists that model's series and styles, and returns them with
 * the chosen vehicle as one JSON string. The previous model and series are kept only while
 * getValues still finds them. Otherwise the first model and its first series are used. A
 * JSONException or ArrayIndexOutOfBoundsException, including one from an empty series or style
 * list, turns the answer into success "false" with a message.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import com.eldalin.deus.myusedcar.data.DataAccessor;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;

public class MakeAction extends Action {

	public final ActionType type;

	private JSONArray jsonArray;
	private String mYear;
	private String mMake;
	private JSONArray mValuesArray = new JSONArray();
	private JSONArray mNewValuesArray = new JSONArray();

	public MakeAction(ActionType type, JSONArray jsonArray) {
		super(type);
		this.type = type;
		this.jsonArray = jsonArray;
	}

	@Override
	public String execute() {

		DataAccessor accessor = DataAccessor.getInstance();
		String modelName = "";
		JSONObject jsonObject = new JSONObject();
		try {
			// Input layout: index 0 is the year, 1 the make, 2 the previous selection array, whose
			// entries 2 to 4 hold model, series and style.
			mYear = jsonArray.getString(0);
			mMake = jsonArray.getString(1);
			mValuesArray = jsonArray.getJSONArray(2);
			Vector v = accessor.getModels(mYear, mMake);
			JSONArray modelArray = new JSONArray();
			for (int i = 0; i < v.size(); i++) {
				JSONObject object = new JSONObject();
				modelName = v.elementAt(i).toString();
				object.put("model", modelName.trim());
				modelArray.put(modelName.trim());
				// The key is added only inside the loop, so an empty model list leaves modelsArr
				// out of the answer.
				jsonObject.put("modelsArr", modelArray);
			}
			String selModel = null;
			String selSeries = null;
			Vector bb_uvc_cds = accessor.getValues(mYear, mMake,
					mValuesArray.getString(2), mValuesArray.getString(3),
					mValuesArray.getString(4), 0L, "NT");

			// Example: after the make changes, the values array may still name a model of the old
			// make. getValues then finds nothing, so the first model of the new make is taken and
			// selSeries stays null.
			if (bb_uvc_cds.size() > 0) {
				selModel = mValuesArray.getString(2);
				selSeries = mValuesArray.getString(3);
			} else {
				// This needs at least one model. An empty list answers failure below.
				selModel = v.elementAt(0).toString();
			}
			Vector s = accessor.getSeries(mYear, mMake, selModel);
			// A lone empty series name is shown as BASE; the style lookup below maps BASE back to
			// the empty string.
			if (s.size() == 1 && s.elementAt(0).toString().length() == 0)
				s.set(0, "BASE");

			JSONArray seriesArray = new JSONArray();
			for (int i = 0; i < s.size(); i++) {
				JSONObject object = new JSONObject();
				String seriesName = s.elementAt(i).toString();
				object.put("series", seriesName.trim());
				seriesArray.put(seriesName.trim());
				jsonObject.put("seriesArr", seriesArray);
			}

			if (selSeries == null)
				selSeries = s.get(0).toString();

			Vector stObj = accessor.getStyles(mYear, mMake, selModel,
					(selSeries.equals("BASE")) ? "" : selSeries);
			JSONArray styleArray = new JSONArray();
			for (int i = 0; i < stObj.size(); i++) {
				JSONObject object = new JSONObject();
				String style_string = stObj.elementAt(i).toString();
				object.put("style", style_string.trim());
				styleArray.put(style_string.trim());
				jsonObject.put("styleArr", styleArray);
			}
			// Positions 2 to 4 hold model, series and first style, the same entries this method
			// reads from a values array.
			mNewValuesArray.put(mYear);
			mNewValuesArray.put(mMake);
			mNewValuesArray.put(selModel);
			mNewValuesArray.put(selSeries);
			mNewValuesArray.put(stObj.get(0).toString());
			jsonObject.put("selectedVehicleArr", mNewValuesArray);
			jsonObject.put("success", "true");
		} catch (JSONException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			jsonObject.put("success", "false");
			jsonObject.put("message", "unable to retrive");
		}
		// Unescapes slashes and unquotes "{...}" so nested objects come out as objects.
		// Other escapes inside ordinary values are kept.
		return jsonObject.toString().replace("\\/", "/").replace("\"{", "{")
				.replace("}\"", "}");
	}
}
