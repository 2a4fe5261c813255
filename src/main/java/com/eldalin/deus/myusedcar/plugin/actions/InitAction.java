/*
 * Walks the vehicle data by taking the first year, then the first make for that year, then the
 * first model for that year and make, and so on, and returns the chain as a JSON string. Each
 * lookup takes the results of the levels above it as arguments.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.utils.Logger;

import org.json.simple.JSONObject;

public class InitAction extends Action {

	public InitAction(ActionType type) {
		super(type);
	
	}

	@Override
	public String execute() {
		JSONObject jsonObject = new JSONObject();
		try{
		DataAccessor dataAccessor = DataAccessor.getInstance();
		String firstYear = dataAccessor.getFirstYear();
		jsonObject.put("year", firstYear);
		jsonObject.put("make", dataAccessor.getFirstMake(firstYear));
		jsonObject.put("model", dataAccessor.getFirstModel(firstYear, dataAccessor.getFirstMake(firstYear)));
		// series holds getSeries's result for the first model, while the style lookup below uses
		// getFirstSeries instead.
		jsonObject.put("series", dataAccessor.getSeries(firstYear, dataAccessor.getFirstMake(firstYear), dataAccessor.getFirstModel(firstYear, dataAccessor.getFirstMake(firstYear))));
		// The key is spelled "stryle", and any JavaScript reading this result must use that
		// spelling.
		jsonObject.put("stryle", dataAccessor.getFirstStyle(firstYear, dataAccessor.getFirstMake(firstYear), dataAccessor.getFirstModel(firstYear, dataAccessor.getFirstMake(firstYear)), dataAccessor.getFirstSeries(firstYear, dataAccessor.getFirstMake(firstYear), dataAccessor.getFirstModel(firstYear, dataAccessor.getFirstMake(firstYear)))));
		}catch(Exception ex){
			// Any failure is logged and the partly filled object is still returned; e.g. if the
			// model lookup throws, the result holds only year and make.
			Logger.log(InitAction.class.getSimpleName(), String.valueOf(ex.getMessage()));
		}
		// Returned as a string, because this action takes no CallbackContext.
		return jsonObject.toString();
	}

}
