package com.eldalin.deus.myusedcar.plugin.actions;

import android.os.Bundle;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.utils.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YearAction extends Action {
	
	public Bundle itemSelectionSoFar;
	boolean vinLookup;
	boolean sendCount = false;
	private JSONArray mValuesArray = new JSONArray();
	private JSONArray mNewValuesArray = new JSONArray();
	private JSONArray jsonArray;
	
	public YearAction(ActionType actionType, JSONArray data) {
		
		super(actionType);
		
		// store the passed params
		this.jsonArray = data;
	}
	
	@Override
	public String execute() {
		
		String response = null;
		
		if(jsonArray != null) {
			
			try {
				// set the year and values accordingly
				String year = jsonArray.getString(0);
				mValuesArray = jsonArray.getJSONArray(1);
				
				// return all the drill downs
				response = getAllDrillDowns(year);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			
			response = getYears().toString();
		}
		
		return response;
	}
	
	// retrieve all the drill downs for the passed year
	private String getAllDrillDowns(String year) throws JSONException {
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			
			// the selected drill down values
			String make = null;
			String model = null;
			String series = null;
			
			// data accessor
			DataAccessor dataAccessor = DataAccessor.getInstance();
			
			// get the makes
			Vector allMakes = dataAccessor.getMakes(year);
			
			// construct a JSON object
			JSONArray makesArrayObject = new JSONArray();
			
			for(int counter = 0; counter < allMakes.size(); counter++) {
				
				JSONObject jsonMake = new JSONObject();
				String eachMake = allMakes.elementAt(counter).toString();
				jsonMake.put("makeArr", eachMake.trim());
				makesArrayObject.put(eachMake.trim());
				
				jsonObject.put("makeArr", makesArrayObject);
			}
			
			// section to drill down to the style
			// start from the make
			int values = dataAccessor.getValues(year, mValuesArray.getString(1), mValuesArray.getString(2), mValuesArray.getString(3), mValuesArray.getString(4), 0L, "NT").size();
			
			if(values > 0) {
				make = mValuesArray.getString(1);
				model = mValuesArray.getString(2);
				series = mValuesArray.getString(3);
			}
			else {
				make = allMakes.elementAt(0).toString();
			}
			
			// get the models
			Vector models = dataAccessor.getModels(year, make);
			
			// make an array for models
			JSONArray modelsArrayObject = new JSONArray();
			
			for(int counter = 0; counter < models.size(); counter++) {
				
				JSONObject jsonModel = new JSONObject();
				String eachModel = models.elementAt(counter).toString();
				jsonModel.put("modelsArr", eachModel.trim());
				modelsArrayObject.put(eachModel.trim());
				
				jsonObject.put("modelsArr", modelsArrayObject);
			}
			
			// get the first model
			if(model == null) {
				model = models.get(0).toString();
			}
			
			// get series
			Vector series1 = dataAccessor.getSeries(year, make, model);
			
			// check if the size of series is 1 and if the value of it is empty, replace the value with BASE
			if(series1.size() == 1 && series1.elementAt(0).toString().length() == 0) {
				series1.set(0, "BASE");
			}
			
			// create the series for json object
			JSONArray seriesArrayObject = new JSONArray();
			
			for(int counter = 0; counter < series1.size(); counter++) {
				
				JSONObject jsonSeries = new JSONObject();
				String eachSeries = series1.elementAt(counter).toString();
				jsonSeries.put("seriesArr", eachSeries.trim());
				seriesArrayObject.put(eachSeries.trim());
				
				jsonObject.put("seriesArr", seriesArrayObject);
			}
			
			// determine the series
			if(series == null) {
				if(series1.get(0).toString().equals("BASE")) {
					series = "";
				}
				else {
					series = series1.get(0).toString();
				}
			}
			
			// get styles
			Vector styles = dataAccessor.getStyles(year, make, model, series);
			
			// create the style for json object
			JSONArray stylesArrayObject = new JSONArray();
			
			for(int counter = 0; counter < styles.size(); counter++) {
				
				JSONObject jsonStyle = new JSONObject();
				String eachStyle = styles.elementAt(counter).toString();
				jsonStyle.put("styleArr", eachStyle.trim());
				stylesArrayObject.put(eachStyle.trim());
				
				jsonObject.put("styleArr", stylesArrayObject);
			}
			
			// construct the selected vehicle array
			mNewValuesArray.put(year);
			mNewValuesArray.put(make);
			mNewValuesArray.put(model);
			mNewValuesArray.put(series);
			mNewValuesArray.put(styles.get(0).toString()); // get the first style for selectedVehicleArr
			
			// assign the vehicle json array
			jsonObject.put("selectedVehicleArr", mNewValuesArray);
			jsonObject.put("success", "true");
		}
		catch (JSONException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			jsonObject.put("success", "false");
			jsonObject.put("message", "unable to retrive");
		}
		
		// construct string data
		String data = jsonObject.toString().replace("\\/", "/");
		return data.replace("\"{", "{").replace("}\"", "}");
	}
	
	private String getAllYears() {
		
		JSONArray allYears = new JSONArray();
		
		try {
			// data accessor
			DataAccessor dataAccessor = DataAccessor.getInstance();
			
			// get the years
			Vector vehicleYears = dataAccessor.getYears();
			
			for(int counter = 0; counter < vehicleYears.size(); counter++) {
				
				// json object
				JSONObject jsonObject = new JSONObject();
				
				// add the year to json object
				String strYear = vehicleYears.elementAt(counter).toString();
				jsonObject.put("year", strYear.replaceAll("[^a-zA-Z]+",""));
				allYears.put(jsonObject);
			}
		}
		catch(Exception e) {
			Logger.log(YearAction.class.getSimpleName(), e.getMessage().toString());
		}
		
		return allYears.toString();
	}
	
	// get years
	private JSONArray getYears() {
		
		JSONArray allYears = new JSONArray();
		
		try {
			// data accessor
			DataAccessor dataAccessor = DataAccessor.getInstance();
			
			// get the years
			Vector vehicleYears = dataAccessor.getYears();
			
			for(int counter = 0; counter < vehicleYears.size(); counter++) {
				
				// json object
				JSONObject jsonObject = new JSONObject();
				
				// add the year to json object
				jsonObject.put("year", vehicleYears.elementAt(counter).toString().trim());
				allYears.put(jsonObject);
			}
		}
		catch(Exception e) {
			Logger.log(YearAction.class.getSimpleName(), e.getMessage().toString());
		}
		
		return allYears;
	}
}
