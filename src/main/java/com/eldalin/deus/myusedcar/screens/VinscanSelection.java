/*
 * Launches a barcode scanner as soon as it is created, looks up the scanned VIN, and finishes with
 * the outcome. onCreate calls invokeScanner, which starts CaptureActivity with request code
 * SCANVIN, and onActivityResult hands a returned "VehicleVin" to search. search validates the VIN
 * through getValidVin and checkIfVinTrue, which fill selectedVin, then builds display strings with
 * makeVinsVector. A single match returns RESULT_OK with the VIN in the intent extras and shares
 * the rows through Utils.selectedVinInfo; several matches share the rows and finish without
 * setting a result; no match shows a toast and finishes.
 */
package com.eldalin.deus.myusedcar.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.utils.Utils;
import com.obmeren.CaptureActivity;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class VinscanSelection extends Activity  implements OnClickListener {
	/**
	 * These codes differ from SCANVIN (0) and SCAN_CANCELLED (1), so each call's reply can be told
	 * apart in the same switch.
	 */
	private static final int INVALID_VIN = 2;
	private static final int GET_VIN = 3;
	private static final String SELECTED_DETAILS = "selectedOtherDetails";
	Vector addDeductsSelected = new Vector();
	int add;
	int deduct;
	Bundle extras;
	boolean vinSelected;
	boolean validVin;
	String vehicleName;
	Vector<String> propertyValues;
	String selectedProperty;
	String selectedItem;
	String[] vinItems;
	Vector selectedVehicle;
	DataAccessor dataAccessor;
	String filespath;
	/**
	 * Rows from the most recent lookup, each a HashMap read by keys such as "Year" and "Make";
	 * search reads it after getValidVin has replaced it.
	 */
	Vector selectedVin;
	private String[] addDeductItems;
	private JSONObject mResponseObject = new JSONObject();
	/**
	 * Request code 1, handled as a scan that brought back no VIN.
	 */
	private static final int SCAN_CANCELLED = 1;
	private static final int SCANVIN = 0;
	String vins;
	/**
	 * The bundle handed to the scanner as its intent extras.
	 */
	Bundle msg;
	 @Override
	  public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   
	   filespath = getFilesDir().getPath();
	   dataAccessor = new DataAccessor(filespath,"YOUR_DATA_ACCESS_KEY","U");

	   extras=getIntent().getExtras();
	      // msg starts null in a new instance, so the scanner receives a new Bundle holding only
	      // the entries set in invokeScanner.
	      if(msg==null)
	      msg = new Bundle();
	      else
	    	  msg = getIntent().getExtras();
	   // No layout is set here; the activity only starts the scanner and waits for its result.
	   invokeScanner();
	  }
	 
	  public void invokeScanner(){
		 
		     Intent intent = new Intent(this, CaptureActivity.class);
	        msg.putBoolean("showCancel",true);// shows the scanner's cancel button
	        
		    msg.putString("license", "YOUR_SCANNER_LICENSE_KEY");
	        intent.putExtras(msg);
	        // Wait activity for result
	        /**First parameter of startActivityForResult is the request code that identifies the call;
	         * onActivityResult uses it to know which call has returned
	         * 
	        */
	        startActivityForResult(intent,SCANVIN);
	      }
	  
  /**
		 *  Handles the result of the VIN scanner.
		 *  A scanned VIN is searched; otherwise the scan is reported as cancelled.
		 **/  
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case SCANVIN:
				 // The scanner reports success by returning a non-null "VehicleVin" extra; break
				 // stops here so the cancel handling below does not run after search.
				 if(data!=null && data.getStringExtra("VehicleVin")!=null)
				 {   
					   selectedItem =data.getStringExtra("VehicleVin");
					        	 search();
					        	 break;
				}
				// no VIN scanned: falls through to the cancel handling
		case SCAN_CANCELLED:
				{
					getIntent().getBooleanExtra("scanVinCancelled", true);
					// A scan without a VIN returns the launching intent unchanged with
					// RESULT_CANCELED.
					setResult(RESULT_CANCELED, getIntent());
					finish();
				}
		case INVALID_VIN:
				if (resultCode==RESULT_OK)
						break;
		case GET_VIN:
				{
					if (resultCode==RESULT_OK){
				    // The index of the row picked from the list; it defaults to 0 when the extra
				    // is absent.
				    extras.putInt("VehicleVinIndex", data.getIntExtra("VehicleVinIndex", 0));
					VinscanSelection.this.getIntent().putExtras(extras);
						setResult(RESULT_OK, getIntent());
						finish();
					}
				  else if (resultCode==RESULT_CANCELED) {
					     getIntent().getBooleanExtra("scanVinCancelled", true);
					  	setResult(RESULT_CANCELED, getIntent());
						finish();
					 	}
				}	
			break;
		}
	}
	
	private boolean getValidVin(String selectedVin) {
		boolean validVin = false;

		// Only inputs of 9, 10 or 17 characters are looked up; any other length returns false. On
		// a match "fullvin" holds the upper-cased VIN only when it has 17 characters.
		if (selectedVin.length() == 10 || selectedVin.length()==9 || selectedVin.length()==17) {
					
			boolean ret=checkIfVinTrue(selectedVin);

				if(ret){
					SharedPreferences settings = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		            Editor prefsEditor = settings.edit();
		            
			    if(selectedVin.length()==17)
			    prefsEditor.putString("fullvin", selectedVin.toUpperCase());
			    else
			    prefsEditor.putString("fullvin", "");
		            prefsEditor.commit();
					validVin = true;
				}else{
					validVin = false;
				}	

		}
		return validVin;
	}

		
	
	/**
	 * Looks the VIN up and, when any row matches, rebuilds vinItems and sets vehicleName from the
	 * first row; it returns the rows.
	 */
	private Vector getVins(String vin) {
		
		String filespath = getFilesDir().getPath();
		DataAccessor dataAccessor = new DataAccessor(filespath,"YOUR_DATA_ACCESS_KEY","U");
		selectedVin = dataAccessor.getVehicleByVIN(vin, "0");
		
		if(selectedVin.size()>0){
		makeVinsVector();
		vehicleName = ((HashMap) selectedVin.get(0)).get("Year").toString().trim() + 
		" " + ((HashMap) selectedVin.get(0)).get("Make").toString().trim() + " " + ((HashMap) selectedVin.get(0)).get("Model").toString().trim();
		}
		
		return selectedVin;	

	}
	
	/**
	 * Builds one "Year Make Model Series BodyStyle" line per row, in row order, and takes
	 * vehicleName from the first row's Year, Make and Model.
	 */
	private void makeVinsVector() {
		HashMap itemProperties = new HashMap();
		propertyValues = new Vector<String>();
		vehicleName=((HashMap) selectedVin.get(0)).get("Year").toString().trim() + " " + ((HashMap) selectedVin.get(0)).get("Make").toString().trim() + " " + ((HashMap) selectedVin.get(0)).get("Model").toString().trim();
		if (selectedVin != null){
			for(int j = 0; j <= selectedVin.size()-1; j++) {
				itemProperties = (HashMap) selectedVin.get(j);
				String vinData = itemProperties.get("Year").toString().trim() + " " + itemProperties.get("Make").toString().trim() + " " + itemProperties.get("Model").toString().trim() + " " + itemProperties.get("Series").toString().trim() + " " + itemProperties.get("BodyStyle").toString().trim();
				propertyValues.add(vinData);
			}
		}
		vinItems = new String[propertyValues.size()];
		propertyValues.toArray(vinItems);

	}

	/**
	 * Unprefixed items get "::N", getSelection computes the totals, and the results are put on the
	 * launching intent.
	 */
	private void setAddDeducts() {

		
		for (int i=0; i<addDeductItems.length; i++) 
		{
			if(!(addDeductItems[i].startsWith("::N")|| addDeductItems[i].startsWith("::Y")))
			     addDeductItems[i]=("::N").concat(addDeductItems[i]);
			if(addDeductItems[i].startsWith("::Y"))
			{
				
			}
			else if(addDeductItems[i].startsWith("::N"))
			{
				
			}
		}
		getSelection();
		getIntent().putExtra(SELECTED_DETAILS, addDeductsSelected.toString());
		getIntent().putExtra("AddDeductsAll",addDeductItems);
		getIntent().putExtra("add",add);
		getIntent().putExtra("deduct",deduct);

	}
	public void getSelection() {
		add=0;
		deduct=0;
		int length = addDeductItems.length;
		addDeductsSelected.removeAllElements();
		for (int i=0; i<length; i++) {
			// Only the first line of each item is kept. An item such as "::YTrim: -300" adds 300
			// to deduct, because parsing starts three characters past the last ": -".
			addDeductItems[i]=addDeductItems[i].split("\n")[0];
			addDeductItems[i]=addDeductItems[i].split("\r")[0];
			if (addDeductItems[i].contains("::Y"))
			{
				if(addDeductItems[i].contains(": +"))
				{
					int index=addDeductItems[i].lastIndexOf(": +")+3;
					String sum=addDeductItems[i].substring(index).trim();
					add=add+Integer.parseInt(sum);
				}
				if(addDeductItems[i].contains(": -"))
				{
					int index=addDeductItems[i].lastIndexOf(": -")+3;
					String sum=addDeductItems[i].substring(index).trim();
					deduct=deduct+Integer.parseInt(sum);
				}
				addDeductItems[i]= addDeductItems[i].replaceFirst("::N", "::Y");
				addDeductsSelected.add(addDeductItems[i]);
			}
			else
			{
				addDeductItems[i]= addDeductItems[i].replaceFirst("::Y", "::N");
			}
		}
	}
	
	
	/**
	 * A lookup that throws, or that yields a null result reaching size(), gives false; otherwise
	 * true means at least one row is in selectedVin.
	 */
	private boolean checkIfVinTrue(String vin){
		boolean ret=false;
		String filespath = getFilesDir().getPath();
		DataAccessor dataAccessor = new DataAccessor(filespath,"YOUR_DATA_ACCESS_KEY","U");
		try{
			
	        	selectedVin = dataAccessor.getVehicleByVIN(vin, "0");
	            if(selectedVin.size()==0){
	            	ret=false;
	            }else{
	            	ret=true;
	            }
				
			} catch (Exception e) {
				ret=false;
				}

			return ret;
		}
	public void search() {
		// getValidVin replaces selectedVin with the lookup rows, and the branches below choose by
		// how many rows there are.
		if (getValidVin(selectedItem)) {

			makeVinsVector();
			if (selectedVin.size()==0) {
				Toast.makeText(this, "No Vehicle found for this VIN", 4000).show();
				finish();

			}else if(selectedVin.size()==1){
				// The toast shows the scanned VIN.
				Toast.makeText(this, selectedItem, 4000).show();
				extras.putString("VehicleVin", selectedItem);
				VinscanSelection.this.getIntent().putExtras(extras);

				SharedPreferences settings = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	            Editor prefsEditor = settings.edit();
	            
	            if(selectedItem.length()==17)
			    prefsEditor.putString("fullvin", selectedItem.toUpperCase());
	            else
	            prefsEditor.putString("fullvin", "");
	            prefsEditor.commit();
				
				setResult(RESULT_OK, getIntent());
				// The rows are shared through the static Utils.selectedVinInfo field for other
				// screens to read.
				Utils.selectedVinInfo = selectedVin;
				finish();
			}else if(selectedVin.size()>1){
				// With several matches the rows are shared, but setResult is not called, so the
				// caller gets the default RESULT_CANCELED with no data.
				Utils.selectedVinInfo = selectedVin;
Toast.makeText(this, selectedItem, 4000).show();
				finish();
			}

		} else{
			Toast.makeText(this, "No Vehicle found for this VIN", 4000).show();
			finish();
		}

		
    }

	@Override
	public void onClick(View arg0) {
		
	}

	public void onLongClick(View arg0) {
		
	}

}
