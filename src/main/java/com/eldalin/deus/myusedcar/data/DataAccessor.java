/*
 * Wraps a BBAPIJF vehicle-valuation engine behind one shared, lazily created instance whose
 * getters walk the year, make, model, series and style levels. Each list getter asks the engine
 * for rows, which arrive as maps, and copies one key from each row into a new Vector. Exceptions
 * are caught, so a failed lookup shows up as an empty or partly filled list rather than an error.
 * Value lookups can carry a region and mileage, and because the state abbreviation and mileage
 * flags stay set on the engine, each such call changes what later lookups return.
 * getMatchingVehicle chains the existence checks and first-entry getters to turn a partly valid
 * selection into a complete five-part one, and the region methods refill two shared lists on every
 * call.
 */
package com.eldalin.deus.myusedcar.data;

import com.pririlin.BBAPIJF;
import com.pririlin.FilesNotFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Instances can also be built directly with the three-argument constructor; each instance owns its
 * own engine object and region lists, so only callers of getInstance share settings.
 */
public class DataAccessor {
	/**
	 * Set on the first getInstance call and kept after that, so later changes to the static
	 * settings below do not reach it.
	 */
	private static DataAccessor mInstance = null;

    /**
     * Read only when getInstance creates the shared instance, so setFilePath has to run before
     * that first call to have any effect.
     */
    private static String filePath = "";
    private static String unlockCode = "YOUR_UNLOCK_CODE";
    /**
     * Compared with "C" in the constructor; any other value, this one included, leaves Canadian
     * data off.
     */
    private static String country = "U";
    /**
     * Level codes for getMatchingVehicle; at MODEL the year, make and model, and at SERIES the
     * series too, are taken as given without a check, and any other int returns the five inputs
     * unchanged.
     */
    private static final int YEAR = 0;
	private static final int MAKE = 1;
	private static final int MODEL = 2;
    private static final int SERIES = 3;

    /**
     * This API object carries settings between calls. setStateAbbrev and setLoadMileage set here
     * stay in force for every later lookup on the shared instance until set again.
     */
    private BBAPIJF myAPI = new BBAPIJF();
	/**
	 * Rebuilt from the engine's state rows by every region method; getStateAbbrevs stores
	 * "Abbrev:Name" strings while getRegions, getStateAbbrevsMap and getRegionCode store the bare
	 * abbreviation, so the contents follow whichever of them ran last.
	 */
	private Vector stateAbbrevs = new Vector();
	/**
	 * Region names in the same order as stateAbbrevs; getRegionCode refills stateAbbrevs without
	 * touching this list, so after it runs the two can differ in length and order.
	 */
	private ArrayList regionNames = new ArrayList();
	
	/**
	 * Leaves the engine without a path, unlock code or load flags, unlike the instance getInstance
	 * builds.
	 */
	public DataAccessor(){
	}
	
	/**
	 * Configures the engine once; the add/deduct and mileage load flags set here are what let
	 * getAddDeducts and getMileage find their keys in a value row. A null usercountry throws at
	 * the compareTo.
	 */
	public DataAccessor(String filepath , String unlockcode , String usercountry){
        myAPI.setPath(filepath);
        // The same directory serves as both data path and ini path.
        myAPI.setIniPath(filepath);
        myAPI.setHitCountOff(true);
        if (usercountry.compareTo("C")==0) {
            try {
                // Only an exact "C" reaches this call; a failure here is ignored and construction
                // goes on.
                myAPI.setCanadianData(true);
            }
            catch (Exception e) {
            }
        }
        myAPI.setLoadAddDeducts(true);
        myAPI.setLoadMileage(true);
        try {
            // A rejected unlock code is swallowed, so construction still succeeds.
            myAPI.setUnLockCode(unlockcode);}
        catch (Exception e) {
        }
    }
    //Singleton Method
    public static DataAccessor getInstance()
    {
        // The static filePath, unlockCode and country are read only here, on the first call; a
        // setFilePath after that point leaves the existing engine's path unchanged.
        if(mInstance == null)
        {
            mInstance = new DataAccessor(filePath  , unlockCode , country);
        }
        return mInstance;
    }
    /**
     * Writes the static path used by the next creation in getInstance; it does not touch this
     * instance's engine.
     */
    public void setFilePath(String path)
    {
        filePath = path;
    }
	/**
	 * Copies the "Year" value of each engine row in the engine's order; if a row fails to cast,
	 * the years read before it are still returned.
	 */
	public Vector getYears(){
		Vector yearlist = new Vector();
		Vector vyears = new Vector();
		
		try {
			vyears = myAPI.getYears();
			for(int y=0 ; y < vyears.size() ; y++){
				HashMap hash = (HashMap) vyears.get(y);
				yearlist.add(hash.get("Year"));
			}
		} catch (Exception e) {
		}       
		return yearlist;
	}
	/**
	 * Same extraction as getYears() but asks the engine for years within one region code.
	 */
	public Vector getYears(String regioncode){
		Vector yearlist = new Vector();
		Vector vyears = new Vector();
		
		try {
			vyears = myAPI.getYears(regioncode);
			for(int y=0 ; y < vyears.size() ; y++){
				HashMap hash = (HashMap) vyears.get(y);
				yearlist.add(hash.get("Year"));
			}
		} catch (Exception e) {
		}       
		return yearlist;
	}
	
    /**
     * Returns null after printing the stack trace when the engine reports an IO error or missing
     * files; other exceptions are not caught here.
     */
    public Date getPubDate() {
        try {
            return myAPI.getPubDate();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (FilesNotFoundException ex) {
            ex.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Make names for one year in engine order; an error gives the makes read before it.
	 */
	public Vector getMakes(String year){
		Vector carMake = new Vector();
		Vector cars = new Vector();
		
		try {
			cars = myAPI.getMakes(year);
			for(int c=0 ; c < cars.size() ; c++){
				HashMap hash = (HashMap) cars.get(c);
				carMake.add(hash.get("Make"));
			}
		} catch (Exception e) {
		}       
		return carMake;
	}
	
	/**
	 * Unions the makes of every year, one engine call per year, keeping each make once, then sorts
	 * them in natural String order; an error stops the walk, but what was gathered is still sorted
	 * and returned.
	 */
	public Vector getAllMakes(){
		Vector carMake = new Vector();
		Vector cars = new Vector();
		Vector years = new Vector();
		
		try {
			years=getYears();
			for (int i=0;i<years.size();i++){
				cars = myAPI.getMakes(((String) years.elementAt(i)));
				for(int c=0 ; c < cars.size() ; c++){
					HashMap hash = (HashMap) cars.get(c);
					String make = (String) hash.get("Make");
					// A make seen in several years is added once; years returning [A, B] and [B,
					// C] give [A, B, C].
					if (!carMake.contains(make)){
						carMake.add(make);
					}
				}			
			}
		} catch (Exception e) {
		}       
		Collections.sort(carMake);
		return carMake;
	}
	
	/**
	 * Region-restricted make names for one year, extracted the same way as getMakes(year).
	 */
	public Vector getMakes(String year, String regioncode){
		Vector carMake = new Vector();
		Vector cars = new Vector();
		
		try {
			cars = myAPI.getMakes(year, regioncode);
			for(int c=0 ; c < cars.size() ; c++){
				HashMap hash = (HashMap) cars.get(c);
				carMake.add(hash.get("Make"));
			}
		} catch (Exception e) {
		}       
		return carMake;
	}
	
	/**
	 * Model names for a year and make; isYearMakeExists reads an empty result as the make being
	 * absent for that year.
	 */
	public Vector getModels(String year , String make){
		Vector carModel = new Vector();
		Vector models = new Vector();
		
		try {
			models = myAPI.getModels(year, make);
			for(int m=0 ; m < models.size() ; m++){
				HashMap hash = (HashMap) models.get(m);
				carModel.add(hash.get("Model"));
			}
		} catch (Exception e) {
		}       
		return carModel;
	}
	
	/**
	 * Region-restricted model names, extracted the same way as getModels(year, make).
	 */
	public Vector getModels(String year , String make , String regioncode){
		Vector carModel = new Vector();
		Vector models = new Vector();
		
		try {
			models = myAPI.getModels(year, make, regioncode);
			for(int m=0 ; m < models.size() ; m++){
				HashMap hash = (HashMap) models.get(m);
				carModel.add(hash.get("Model"));
			}
		} catch (Exception e) {
		}       
		return carModel;
	}
	
	/**
	 * Series names; isYearMakeModelExists reads an empty result as the model being absent.
	 */
	public Vector getSeries(String year ,String make,String model){
		Vector carSeries = new Vector();
		Vector series = new Vector();
		
		try {
			series = myAPI.getSeries(year, make, model);
			for(int s=0 ; s < series.size() ; s++){
				HashMap hash = (HashMap) series.get(s);
				carSeries.add(hash.get("Series"));
			}
		} catch (Exception e) {
		}       
		return carSeries;
	}
	
	/**
	 * Region-restricted series names, extracted the same way as the three-argument getSeries.
	 */
	public Vector getSeries(String year ,String make,String model , String regioncode){
		Vector carSeries = new Vector();
		Vector series = new Vector();
		
		try {
			series = myAPI.getSeries(year, make, model,regioncode);
			for(int s=0 ; s < series.size() ; s++){
				HashMap hash = (HashMap) series.get(s);
				carSeries.add(hash.get("Series"));
			}
		} catch (Exception e) {
		}       
		return carSeries;
	}
	
	/**
	 * Style names; isYearMakeModelSeriesExists reads an empty result as the series being absent.
	 */
	public Vector getStyles(String year ,String make, String model ,String series){
		Vector carStyles = new Vector();
		Vector styles = new Vector();
		
		try {
			styles = myAPI.getStyles(year, make, model, series);
			for(int s=0 ; s < styles.size() ; s++){
				HashMap hash = (HashMap) styles.get(s);
				carStyles.add(hash.get("Style"));
			}
		} catch (Exception e) {
		}       
		return carStyles;
	}
	
	/**
	 * Region-restricted style names, extracted the same way as the four-argument getStyles.
	 */
	public Vector getStyles(String year ,String make, String model ,String series,String regioncode){
		Vector carStyles = new Vector();
		Vector styles = new Vector();
		
		try {
			styles = myAPI.getStyles(year, make, model, series, regioncode);
			for(int s=0 ; s < styles.size() ; s++){
				HashMap hash = (HashMap) styles.get(s);
				carStyles.add(hash.get("Style"));
			}
		} catch (Exception e) {
		}       
		return carStyles;
	}
	
	/**
	 * Returns the engine's value rows as they are, each a map, under whatever state abbreviation
	 * and mileage flag an earlier region lookup left on the engine; errors give an empty Vector.
	 */
	public Vector getValues(String year ,String make, String model ,String series,String style, long mileage){
		Vector values = new Vector();
		
		try {
			values = myAPI.getValues(year, make, model, series, style, mileage);
		} catch (Exception e) {
		}       
		return values;
	}
	/**
	 * Values of the first vehicle the engine lists, at 0 miles. "XX" is passed for make, model,
	 * series and style so that, when no make by that name has models in the first year,
	 * getMatchingVehicle fills every field from the first entry at each level. Any failure,
	 * including an empty level, gives an empty Vector.
	 */
	public Vector getFirstAvailableVehicle()
	{
		Vector values = new Vector();
		try
		{
			Vector carInfo = getMatchingVehicle(getFirstYear(), "XX", "XX", "XX", "XX", YEAR);
            // Indexes 1 to 4 of carInfo are make, model, series and style; getFirstYear is asked
            // again for the year instead of reading index 0.
            values = myAPI.getValues(this.getFirstYear(), carInfo.get(1).toString(), carInfo.get(2).toString(), carInfo.get(3).toString(), carInfo.get(4).toString(), 0);
    	}
		catch(Exception e)
		{
			
		}
		return values;
		
		
	}
	/**
	 * Finds a year that has models for availableMake, completes the selection from there and
	 * returns its values in the given region at 0 miles; any failure gives an empty Vector.
	 */
	public Vector getFirstAvailableVehicleBasedOnProfile(String availableMake, String regionName)
	{
		Vector values = new Vector();
    	try
		{
    		// Fallback when no listed year has models for availableMake; then, unless the full
    		// check in getMatchingVehicle succeeds, the make is replaced by that year's first
    		// make.
    		String yearToUse = getFirstYear();
            Vector<String> yearList = getYears();    
            for(int i=0;i<yearList.size();i++)
            {
                // The first year in getYears order whose make has at least one model wins; years
                // [2012, 2011] with models only in 2011 give 2011.
                if(isYearMakeExists(yearList.elementAt(i).toString(), availableMake))
                {
                    yearToUse = yearList.elementAt(i).toString();
                    break;
                }
            }
            Vector carInfo = getMatchingVehicle(yearToUse, availableMake, "XX", "XX", "XX", YEAR);
            // Goes through the region overload, so the engine's state abbreviation stays set from
            // regionName for later lookups.
            return getValues(carInfo.get(0).toString(), carInfo.get(1).toString(), carInfo.get(2).toString(), carInfo.get(3).toString(), carInfo.get(4).toString(), 0, regionName);
    	}
		catch(Exception e)
		{
			
		}
		return values;
		
		
	}
	
	public Vector getValues(String year, String make, String model, String series, String style, long miles, String regionName)
	{
        // The series "BASE" is sent to the engine as an empty series; null and every other series
        // pass unchanged.
        if(series != null && series.equals("BASE"))
        	series = "";
		String regionCode = regionName;
		// Keeps the text after the first colon, so "West:WA" becomes "WA"; a name without a colon
		// is used whole. A null regionName throws here, outside the try.
		if(regionCode.contains(":"))
			regionCode = regionCode.substring(regionCode.indexOf(":")+1);

		Vector values = new Vector();
		
		try {
			// "National" clears the region ("NT"); any other code restricts the values to that region
			if(regionCode!=null && !regionCode.equalsIgnoreCase("National"))
				myAPI.setStateAbbrev(regionCode);
			else
				myAPI.setStateAbbrev("NT");
			// Mileage loading is only switched on, never off, so a 0-mile call keeps the flag from
			// earlier calls, which the constructor sets on.
			if(miles>0)
				myAPI.setLoadMileage(true);
			values = myAPI.getValues(year, make, model, series, style, miles);
		} catch (Exception e) {
		}       
		return values;
	}
	
	public String getRegionAdj(String regionName, String carType){
		String regionCode = regionName;
		
		// Strips the text up to the first colon as getValues does, then compares the rest with
		// each state row's Name.
		if(regionCode.contains(":"))
			regionCode = regionCode.substring(regionCode.indexOf(":")+1);
		
		try {
			Vector regions = myAPI.getStates();
			for(int i=0 ; i < regions.size() ; i++){
				HashMap temp = (HashMap) regions.get(i);
				if(temp.get("Name").equals(regionCode)){
					
				}
			}
		} catch (Exception e) {
		}  

		return "";
	}
	
	/**
	 * Runs a full value lookup and returns the "Mileage" entry of the first row; no rows gives an
	 * empty Vector, and a first row without that key gives null.
	 */
	public Vector getMileage(String year ,String make, String model ,String series,String style, long miles){
		Vector values = new Vector();
		Vector mileage = new Vector();
		
		try {
			values = myAPI.getValues(year, make, model, series, style, miles);
			HashMap hash = (HashMap) values.get(0);
			mileage = (Vector) hash.get("Mileage");
		} catch (Exception e) {
		}       
		return mileage;
	}
	
	/**
	 * Formats each entry as "option: +amount" for an add ("A") and "option: amount" otherwise,
	 * with the engine's keys ("option" already ends in the signed amount). Option "SUNROOF +500",
	 * "A", "500" gives "SUNROOF +500: +500". An entry missing its option or add/deduct flag throws,
	 * which ends the loop and keeps only the entries already formatted.
	 */
	public Vector getAddDeducts(String year ,String make, String model 
			,String series,String style, long miles){
		Vector values = new Vector();
		Vector addDeducts = new Vector();
		
		try {
			// Only the first value row is read; a row without the "Add/Deducts" key yields an
			// empty result.
			values = myAPI.getValues(year, make, model, series, style, miles);
			HashMap hash = (HashMap) values.get(0);
			Vector adtemp = (Vector) hash.get("Add/Deducts");
			if(adtemp!=null){
				for(int i=0 ; i < adtemp.size() ; i++){
					LinkedHashMap temp = (LinkedHashMap) adtemp.get(i);
					String des = (String) temp.get("option");
					StringBuffer buffer = new StringBuffer(des);
					String addOrDeduct = (String) temp.get("Add/Deduct");
					if (addOrDeduct.equals("A")){
						buffer.append(": +");
					}
					else {
						buffer.append(": ");
					}
					String amount = (String) temp.get("amount");
					buffer.append(amount);
					
					addDeducts.add(buffer.toString());
				}
			}
		} catch (Exception e) {
		}       
		return addDeducts;
	}
	
	/**
	 * Applies the same formatting to a list the caller already holds, such as the "Add/Deducts"
	 * entry of a row from getValues, without a new engine call; null gives an empty Vector.
	 */
	public Vector getAddDeducts(Vector addDeducts){
		Vector adTemp = new Vector();
		if(addDeducts!=null){
			try{
				for (int x=0 ; x< addDeducts.size() ; x++){
					LinkedHashMap temp = (LinkedHashMap) addDeducts.get(x);
					String des = (String) temp.get("option");
					StringBuffer buffer = new StringBuffer(des);
					String addOrDeduct = (String) temp.get("Add/Deduct");
					if (addOrDeduct.equals("A")){
						buffer.append(": +");
					}
					else {
						buffer.append(": ");
					}
					String amount = (String) temp.get("amount");
					buffer.append(amount);

					adTemp.add(buffer.toString());
					
				}
				
			} catch(Exception e){
			}
		}
		return adTemp;
	}
	
	/**
	 * Returns null, not an empty Vector, when mile is not a whole number, such as "12,000"; a
	 * failed engine lookup gives an empty Vector instead, so callers have to handle both.
	 */
	public Vector getVehicleByUVC(String uvc , String mile){

		Vector values = new Vector();
		long miles = verifyMiles(mile);
		if(miles==-1)
			return null;
		
		try {
			values = myAPI.getUVCValues(uvc, miles);
		} catch (Exception e) {
		}       
		return values;
	}

	/**
	 * Same null-versus-empty results as getVehicleByUVC; it looks up under whatever state
	 * abbreviation is already set on the engine.
	 */
	public Vector getVehicleByVIN(String vin , String mile){
		Vector values = new Vector();
		long miles = verifyMiles(mile);
		if(miles==-1)
			return null;
		
		try {
			values = myAPI.getVINValues(vin, miles);
		} catch (Exception e) {
		}       
		return values;
	}
	
	public Vector getVehicleByVIN(String vin , String mile, String region){
		if(region==null)
			region = "NT";
		// Unlike getValues, the part before the colon is kept here: "WA:West" becomes "WA". The
		// abbreviation then stays set on the engine for later lookups.
		if(region.contains(":"))
			region = region.split(":")[0].trim();
		
		// A mileage range keeps its lower bound: "10000-20000" becomes "10000".
		if(mile.contains("-"))
			mile = mile.split("-")[0].trim();
		
		Vector values = new Vector();
		long miles = verifyMiles(mile);
		if(miles==-1)
			return null;
		
		try {
			myAPI.setStateAbbrev(region);
			values = myAPI.getVINValues(vin, miles);
		} catch (Exception e) {
		}       
		return values;
	}
	
	/**
	 * Parses a decimal long and returns -1 on any parse failure, null included; since -1 is the
	 * failure marker, an input of "-1" is also treated as invalid, while other negatives such as
	 * "-5" pass.
	 */
	public long verifyMiles(String mile){
		long miles = 0;
		try{
			miles = Long.parseLong(mile);
		}catch(Exception e){
			return -1;
		}
		
		return miles;
	}
	
	/**
	 * Returns the engine's raw state rows and, as a side effect, refills stateAbbrevs with bare
	 * abbreviations and regionNames with names.
	 */
	public Vector getRegions(){
		stateAbbrevs.clear();
		regionNames.clear();
		Vector regions = new Vector();
		String currentState = "";		
		
		try {
			regions = myAPI.getStates();
			for(int i=0 ; i < regions.size() ; i++){
				HashMap hash = (HashMap) regions.get(i);
				stateAbbrevs.add(hash.get("Abbrev"));
				regionNames.add(hash.get("Name"));
				currentState = (String) hash.get("Abbrev");
				if (currentState.equals("")){
					
				}
			}
		} catch (Exception e) {
		}       
		return regions;
	}
	
	/**
	 * Returns the shared stateAbbrevs field itself, holding "Abbrev:Name" strings; every region
	 * method clears and refills that Vector, so a caller's reference changes under it on the next
	 * region call.
	 */
	public Vector getStateAbbrevs(){
		stateAbbrevs.clear();
		regionNames.clear();
		
		Vector regions = new Vector();
		
		String currentState = "";		
		
		try {
			regions = myAPI.getStates();
			for(int i=0 ; i < regions.size() ; i++){
				HashMap hash = (HashMap) regions.get(i);
				stateAbbrevs.add(hash.get("Abbrev")+":"+hash.get("Name"));
				regionNames.add(hash.get("Name"));
				currentState = (String) hash.get("Abbrev");
				if (currentState.equals("")){
					
				}
			}
			
			
		} catch (Exception e) {
		}       
		return stateAbbrevs;
	}
	
	/**
	 * Maps abbreviation to name; a repeated abbreviation keeps the name from its last row. The
	 * shared lists are refilled too.
	 */
	public HashMap getStateAbbrevsMap(){
		stateAbbrevs.clear();
		regionNames.clear();
		
		Vector regions = new Vector();
		HashMap stateHashMap = new HashMap();
		
		String currentState = "";		
		
		try {
			regions = myAPI.getStates();
			for(int i=0 ; i < regions.size() ; i++){
				HashMap hash = (HashMap) regions.get(i);
				stateAbbrevs.add(hash.get("Abbrev"));
				regionNames.add(hash.get("Name"));
				stateHashMap.put(hash.get("Abbrev"), hash.get("Name"));
				currentState = (String) hash.get("Abbrev");
				if (currentState.equals("")){
					
				}
			}	
		} catch (Exception e) {
		}       
		return stateHashMap;
	}
	
	/**
	 * Returns the CarRegion number of the matching state when mile is below 6999 and its
	 * TruckRegion number otherwise: 5000 picks CarRegion, while 6999 and 7000 pick TruckRegion. No
	 * matching abbreviation gives 0, and the loop does not stop at a match, so a later row with
	 * the same abbreviation wins.
	 */
	public int getRegionCode(String state, int mile){
		Vector regions = new Vector();
		HashMap hash = new HashMap();
		int regioncode = 0;
		stateAbbrevs.clear();
		try {
			regions = myAPI.getStates();
			for(int i=0 ; i < regions.size() ; i++){
				hash = (HashMap) regions.get(i);
				stateAbbrevs.add(hash.get("Abbrev"));
				String abb = (String) hash.get("Abbrev");
				if(abb.equals(state)&&mile<6999)
					regioncode = Integer.parseInt((String) hash.get("CarRegion"));
				else if(abb.equals(state))
					regioncode = Integer.parseInt((String) hash.get("TruckRegion"));
			}
		} catch (Exception e) {
		}  
		
		return regioncode;
	}
	
    // Keeps the given values where they exist and falls back to the first available entry below the given level
    public Vector getMatchingVehicle(String year, String make, String model, String series, String style, int level)
    {
    	Vector results = new Vector();
    	
    	if(level == YEAR)
    	{
    		// The full match is tested first through a 0-mile value lookup under the engine's
    		// current state abbreviation; any returned rows count as a match.
    		if(isYearMakeModelSeriesStyleExists(year, make, model, series, style))
    		{
    			results.add(year);
    			results.add(make);
    			results.add(model);
    			results.add(series);
    			results.add(style);
    			return results;
    		}
    		else if(isYearMakeExists(year, make))
    		{
    			if(isYearMakeModelExists(year, make, model))
    			{
    				if(isYearMakeModelSeriesExists(year, make, model, series))
    				{
    					String firstStyle = getFirstStyle(year, make, model, series);
    					results.add(year);
    	    			results.add(make);
    	    			results.add(model);
    	    			results.add(series);
    	    			results.add(firstStyle);
    	    			return results;
    				}
    				else
    				{
    					String firstSeries = getFirstSeries(year, make, model);
    					String firstStyle = getFirstStyle(year, make, model, firstSeries);
    					results.add(year);
    	    			results.add(make);
    	    			results.add(model);
    	    			results.add(firstSeries);
    	    			results.add(firstStyle);
    	    			return results;
    				}
    			}
    			else
    			{
    				String firstModel = getFirstModel(year, make);
    				String firstSeries = getFirstSeries(year, make, firstModel);
    				String firstStyle = getFirstStyle(year, make, firstModel, firstSeries);
    				results.add(year);
	    			results.add(make);
	    			results.add(firstModel);
	    			results.add(firstSeries);
	    			results.add(firstStyle);
	    			return results;
    			}
    		}
    		else
    		{
    			// Year "2010" with make "XX" and no models for it lands here and takes 2010's
    			// first make, that make's first model, that model's first series and that series'
    			// first style.
    			String firstMake = getFirstMake(year);
    			String firstModel = getFirstModel(year, firstMake);
    			String firstSeries = getFirstSeries(year, firstMake, firstModel);
    			String firstStyle = getFirstStyle(year, firstMake, firstModel, firstSeries);
    			results.add(year);
    			results.add(firstMake);
    			results.add(firstModel);
    			results.add(firstSeries);
    			results.add(firstStyle);
	    		return results;
    		}
    	}
    	else if(level == MAKE)
    	{
    		// Unlike YEAR, this branch skips the up-front full check and tests make, model, series
    		// and style in that order.
    		if(isYearMakeExists(year, make))
    		{
    			if(isYearMakeModelExists(year, make, model))
    			{
    				if(isYearMakeModelSeriesExists(year, make, model, series))
    				{
    					if(isYearMakeModelSeriesStyleExists(year, make, model, series, style))
    					{
    						results.add(year);
    		    			results.add(make);
    		    			results.add(model);
    		    			results.add(series);
    		    			results.add(style);
    		    			return results;
    					}
    					else
    					{
    						String firstStyle = getFirstStyle(year, make, model, series);
    						results.add(year);
    		    			results.add(make);
    		    			results.add(model);
    		    			results.add(series);
    		    			results.add(firstStyle);
    		    			return results;
    					}
    				}
    				else
    				{
    					String firstSeries = getFirstSeries(year, make, model);
    					String firstStyle = getFirstStyle(year, make, model, firstSeries);
    					results.add(year);
    	    			results.add(make);
    	    			results.add(model);
    	    			results.add(firstSeries);
    	    			results.add(firstStyle);
    	    			return results;
    				}
    			}
    			else
    			{
    				String firstModel = getFirstModel(year, make);
    				String firstSeries = getFirstSeries(year, make, firstModel);
    				String firstStyle = getFirstStyle(year, make, firstModel, firstSeries);
    				results.add(year);
	    			results.add(make);
	    			results.add(firstModel);
	    			results.add(firstSeries);
	    			results.add(firstStyle);
	    			return results;
    			}
    		}
    		else
    		{
    			String firstMake = getFirstMake(year);
    			String firstModel = getFirstModel(year, firstMake);
    			String firstSeries = getFirstSeries(year, firstMake, firstModel);
    			String firstStyle = getFirstStyle(year, firstMake, firstModel, firstSeries);
    			results.add(year);
    			results.add(firstMake);
    			results.add(firstModel);
    			results.add(firstSeries);
    			results.add(firstStyle);
	    		return results;
    		}
    	}
    	else if(level == MODEL)
    	{
    		// The model is not checked at this level; a model absent for the year and make reaches
    		// getFirstSeries with an empty list, whose ArrayIndexOutOfBoundsException propagates.
    		if(isYearMakeModelSeriesStyleExists(year, make, model, series, style))
    		{
    			results.add(year);
    			results.add(make);
    			results.add(model);
    			results.add(series);
    			results.add(style);
    			return results;
    		}
    		else if(isYearMakeModelSeriesExists(year, make, model, series))
    		{
    			String firstStyle = getFirstStyle(year, make, model, series);
    			results.add(year);
    			results.add(make);
    			results.add(model);
    			results.add(series);
    			results.add(firstStyle);
    			return results;
    		}
    		else
    		{
    			String firstSeries = getFirstSeries(year, make, model);
    			String firstStyle = getFirstStyle(year, make, model, firstSeries);
    			results.add(year);
    			results.add(make);
    			results.add(model);
    			results.add(firstSeries);
    			results.add(firstStyle);
    			return results;
    		}
    	}
    	else if(level == SERIES)
    	{
    		// Only the style is checked; the series is kept as given.
    		if(isYearMakeModelSeriesStyleExists(year, make, model, series, style))
    		{
    			results.add(year);
    			results.add(make);
    			results.add(model);
    			results.add(series);
    			results.add(style);
    			return results;
    		}
    		else
    		{
    			String firstStyle = getFirstStyle(year, make, model, series);
    			results.add(year);
    			results.add(make);
    			results.add(model);
    			results.add(series);
    			results.add(firstStyle);
    			return results;
    		}
    	}
    	else
    	{
    		// Any other level returns the inputs unchanged without an engine call.
    		results.add(year);
    		results.add(make);
    		results.add(model);
    		results.add(series);
    		results.add(style);
    		return results;
    	}
    }
    
    /**
     * Each of the four checks asks for the level below and treats a non-empty answer as existence;
     * the list getters swallow engine errors, so a failed lookup reads as absent.
     */
    private boolean isYearMakeModelSeriesExists(String year, String make, String model, String series)
    {
    	Vector res = getStyles(year, make, model, series);
    	if(res.size() > 0)
    		return true;
    	else
    		return false;
    }
    
    private boolean isYearMakeModelExists(String year, String make, String model)
    {
    	Vector res = getSeries(year, make, model);
    	if(res.size() > 0)
    		return true;
    	else
    		return false;
    }

    private boolean isYearMakeExists(String year, String make)
    {
    	Vector res = getModels(year, make);
    	if(res.size() > 0)
    		return true;
    	else
    		return false;
    }
    
    /**
     * The style check fetches values rather than a name list, at 0 miles, under whatever region
     * the engine currently has set.
     */
    private boolean isYearMakeModelSeriesStyleExists(String year, String make, String model, String series, String style)
    {
    	Vector res = getValues(year, make, model, series, style, 0);
    	if(res.size() > 0)
    		return true;
    	else
    		return false;
    }
    
    /**
     * First row of the engine's year list; an empty list or engine failure leaves hash null, and
     * the NullPointerException at the return reaches the caller.
     */
    public String getFirstYear()
    {
    	Vector yearList = new Vector();
    	HashMap hash = null;
    	try
    	{
    		yearList = myAPI.getYears();
    		hash = (HashMap) yearList.get(0);
    	}
    	catch(Exception e)
    	{
    		
    	}
		return hash.get("Year").toString();
    }
    
    /**
     * First make for the year in engine order; an empty list makes get(0) throw
     * ArrayIndexOutOfBoundsException to the caller, and since engine errors are swallowed first,
     * they end the same way.
     */
    public String getFirstMake(String year)
    {
    	Vector carMake = new Vector();
		Vector cars = new Vector();
		
		try {
			cars = myAPI.getMakes(year);
			for(int c=0 ; c < cars.size() ; c++){
				HashMap hash = (HashMap) cars.get(c);
				carMake.add(hash.get("Make"));
			}
		} catch (Exception e) {
		}
		return carMake.get(0).toString();
    }
    
    /**
     * Same pattern for the first model of a year and make.
     */
    public String getFirstModel(String year, String make)
    {
    	Vector carModel = new Vector();
		Vector models = new Vector();
		
		try {
			models = myAPI.getModels(year, make);
			for(int m=0 ; m < models.size() ; m++){
				HashMap hash = (HashMap) models.get(m);
				carModel.add(hash.get("Model"));
			}
		} catch (Exception e) {
		}
		return carModel.get(0).toString();
    }
    
    /**
     * Same pattern for the first series of a model.
     */
    public String getFirstSeries(String year, String make, String model)
    {
    	Vector carSeries = new Vector();
		Vector series = new Vector();
		
		try {
			series = myAPI.getSeries(year, make, model);
			for(int s=0 ; s < series.size() ; s++){
				HashMap hash = (HashMap) series.get(s);
				carSeries.add(hash.get("Series"));
			}
		} catch (Exception e) {
		}
		return carSeries.get(0).toString();
    }
    
    /**
     * Same pattern for the first style of a series; getMatchingVehicle does not catch these
     * exceptions, so they reach its callers.
     */
    public String getFirstStyle(String year, String make, String model, String series)
    {
    	Vector carStyles = new Vector();
		Vector styles = new Vector();
		
		try {
			styles = myAPI.getStyles(year, make, model, series);
			for(int s=0 ; s < styles.size() ; s++){
				HashMap hash = (HashMap) styles.get(s);
				carStyles.add(hash.get("Style"));
			}
		} catch (Exception e) {
		}
		return carStyles.get(0).toString();
    }

}
