/*
 * Looks up vehicle style names for a year, make, model and series, optionally narrowed by vehicle
 * type, and returns them as a JSON array string. The constructor copies the filters from an
 * ActionBean, and execute queries the DataAccessor singleton, wrapping each name in its own
 * object.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.model.ActionBean;
import com.eldalin.deus.myusedcar.utils.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class StyleAction extends Action {

	private String mYear;
	private String mModel;
	private String mMake;
	private String mSeries;
	private String mVahicleType;


	public StyleAction(ActionType type, ActionBean actionBean) {
		super(type);
		this.mYear = actionBean.getYear();
		this.mModel = actionBean.getModel();
		this.mMake = actionBean.getMake();
		this.mSeries = actionBean.getSeries();
		this.mVahicleType = actionBean.getVehicleType();
	}

	@Override
	public String execute() {
		JSONArray jsonArray = new JSONArray();
		try {
			DataAccessor dataAccessor = DataAccessor.getInstance();
			Vector listStyles;
			// A null vehicle type selects the four-filter query; otherwise the type is passed
			// first.
			if (mVahicleType == null) {
				listStyles = dataAccessor.getStyles(mYear, mMake, mModel, mSeries);
			} else {
				listStyles = dataAccessor.getStyles(mVahicleType, mYear, mMake, mModel, mSeries);
			}

			for (int loop = 0; loop < listStyles.size(); loop++) {
				JSONObject jsonObject = new JSONObject();
				String styleName = listStyles.elementAt(loop).toString();
				// Each name is trimmed and stored under the action's name, so " Sedan " becomes
				// one object mapping that name to "Sedan".
				jsonObject.put(type.getActionName(), styleName.trim());
				jsonArray.put(jsonObject);
			}

		} catch (Exception e) {
			// The failure is only logged, and the entries added so far are still returned, "[]" if
			// none.
			Logger.log(StyleAction.class.getSimpleName(), String.valueOf(e.getMessage()));
		}
		return jsonArray.toString();
	}
}
