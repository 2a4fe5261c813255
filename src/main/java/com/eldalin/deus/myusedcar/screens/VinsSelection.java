/*
 * Lets the user type a VIN, looks it up in the vehicle data store, and returns the result to the
 * screen that started it. The save button's handler drives the flow. First getValidVin checks the
 * length and, through checkIfVinTrue, replaces the selectedVin field with the matching rows. Then
 * makeVinsVector turns those rows into display strings. No match opens a Message screen, one match
 * finishes with RESULT_OK, and several matches start SelectVin, whose chosen index
 * onActivityResult writes into the launching intent before finishing. The "fullvin" preference is
 * rewritten along the way and holds the upper-cased VIN only for 17-character input.
 */
package com.eldalin.deus.myusedcar.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.eldalin.deus.myusedcar.R;
import com.eldalin.deus.myusedcar.data.DataAccessor;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.CountActivity;

import java.util.HashMap;
import java.util.Vector;

public class VinsSelection extends Activity  implements OnClickListener {
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell the Message
	 * screen's reply from SelectVin's.
	 */
	private static final int INVALID_VIN = 0;
	private static final int GET_VIN = 1;
	private static final String SELECTED_DETAILS = "selectedOtherDetails";
	/**
	 * Filled by getSelection with every option string marked "::Y"; it is cleared at the start of
	 * each call.
	 */
	Vector addDeductsSelected = new Vector();
	int add;
	int deduct;
	Bundle extras;
	boolean vinSelected;
	boolean validVin;
	String vehicleName;
	Vector<String> propertyValues;
	String selectedProperty;
	EditText selectedItem;
	/**
	 * One "Year Make Model Series BodyStyle" line per matching row, in row order; this array is
	 * what SelectVin shows as its list.
	 */
	String[] vinItems;
	Vector selectedVehicle;
	DataAccessor dataAccessor;
	String filespath;
	/**
	 * Rows from the most recent getVehicleByVIN lookup, each a HashMap read by keys such as "Year"
	 * and "Make"; checkIfVinTrue, getVins and makeVinsVector all read or replace it.
	 */
	Vector selectedVin;
	/**
	 * Option strings whose "::Y" or "::N" prefix marks whether each one is selected.
	 */
	private String[] addDeductItems;
	
	int urlConnectionTimeoutCount=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = this.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);	
		String screenwidth=prefs.getString("SCREENWIDTH", "");
		String screenheight=prefs.getString("SCREENHEIGHT", "");
		// The default layout is used when neither stored size matches; if the width is "800" or
		// the height is "1232", the 800x1232 layout is used instead.
		if(!screenwidth.equals("800") && !screenheight.equals("1232")){
			setContentView(R.layout.vinsselection);
		}else{
			setContentView(R.layout.vinsselection_800_1232);
		}
		selectedItem = (EditText)findViewById(R.id.VinsSelected);

		filespath = getFilesDir().getPath();
		dataAccessor = new DataAccessor(filespath,"YOUR_DATA_ACCESS_KEY","U");

		// Results are added to this bundle and then put back on getIntent(), which is the intent
		// returned through setResult.
		extras=getIntent().getExtras();
		
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		Button cancelBtn = (Button) findViewById(R.id.cancelVinBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel returns the launching intent with RESULT_CANCELED and without adding any
				// VIN data.
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		});

		Button searchBtn = (Button) findViewById(R.id.saveVinBtn);
		searchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The count is sent before validation, so every tap is counted, whether or not the
				// VIN is valid.
				sendCountActivity("vinManual");

		// getValidVin has a side effect: it replaces selectedVin with the lookup result, and
		// makeVinsVector below builds its list from that.
		if (getValidVin(selectedItem.getText().toString())) {

					makeVinsVector();
					if (selectedVin.size()==0) {
						Intent manualMessage = new Intent(getApplicationContext(),Message.class);
						manualMessage.putExtra("MessageHeader", "Vehicle not Found");
						manualMessage.putExtra("Message", "No Vehicle found for this VIN \n");
						startActivityForResult(manualMessage, INVALID_VIN);
						
					}else if(selectedVin.size()==1){
		
						extras.putString("VehicleVin", selectedItem.getText().toString());
						VinsSelection.this.getIntent().putExtras(extras);
						SharedPreferences settings = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
			            Editor prefsEditor = settings.edit();
			            // Only a full 17-character VIN is kept in "fullvin"; for 9- or
			            // 10-character input it is cleared to an empty string.
			            if(selectedItem.getText().toString().length()==17)
					    prefsEditor.putString("fullvin", selectedItem.getText().toString().toUpperCase());
			            else
			            prefsEditor.putString("fullvin", "");
			            prefsEditor.commit();
						setResult(RESULT_OK, getIntent());
						finish();
					}else if(selectedVin.size()>1){
						// The VIN goes into extras now, but extras reach the returned intent only
						// when SelectVin answers RESULT_OK in onActivityResult.
						extras.putString("VehicleVin", selectedItem.getText().toString());
						Intent pick = new Intent(getApplicationContext(),SelectVin.class);
						pick.putExtra("VehicleVins", vinItems);
						pick.putExtra("VehicleName", vehicleName);
						startActivityForResult(pick, GET_VIN);
					}

				} else {
					Intent manualMessage = new Intent(getApplicationContext(),Message.class);
					manualMessage.putExtra("MessageHeader", "Invalid VIN");
					manualMessage.putExtra("Message", "The VIN can be passed in any of the following 3 ways: 1) All 17 characters, 2) The first 10 characters, or 3) positions 1-8 and 10. Any of these will retrieve the exact same vehicle. ");
					startActivityForResult(manualMessage, INVALID_VIN);
				}
			}
		});	

	}



	@Override
	public void onClick(View arg0) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the Message screen returns a result other than RESULT_OK, the code falls into the
		// GET_VIN case, where the RESULT_OK test fails. In either case the screen stays open for
		// another entry.
		switch(requestCode) {
		case INVALID_VIN:
			if (resultCode==RESULT_OK)
				break;
			// other results fall through to GET_VIN
		case GET_VIN:			
			if (resultCode==RESULT_OK){
				// The index of the row picked in SelectVin; it defaults to 0 when the extra is
				// absent, and it matches positions in vinItems and selectedVin.
				extras.putInt("VehicleVinIndex", data.getIntExtra("VehicleVinIndex", 0));
				VinsSelection.this.getIntent().putExtras(extras);
				setResult(RESULT_OK, getIntent());
				finish();
			}
			break;
		}
	}

	
	/**
	 * Only inputs of 9, 10 or 17 characters are looked up; a 12-character input returns false with
	 * no lookup and no change to preferences. On a match it also rewrites "fullvin".
	 */
	private boolean getValidVin(String selectedVin) {
		boolean validVin = false;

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
	 * Looks the VIN up and, when at least one row matches, rebuilds vinItems and sets vehicleName
	 * from the first row; it returns the rows, which may be empty.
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
	 * vehicleName is built from the first row's trimmed Year, Make and Model values. Each row then
	 * adds one display line that also includes Series and BodyStyle, so for three rows vinItems
	 * has three entries in the same order as selectedVin.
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
	 * Any item without a "::Y" or "::N" prefix gets "::N", so it counts as unselected.
	 * getSelection then computes the totals, and the selected list, the full array, and the add
	 * and deduct totals are put on the launching intent as extras.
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
		// The totals restart at zero, so repeated calls recompute them rather than accumulate.
		add=0;
		deduct=0;
		int length = addDeductItems.length;
		addDeductsSelected.removeAllElements();
		for (int i=0; i<length; i++) {
			// Each item is cut at its first newline and then its first carriage return, so only
			// the first line is parsed and kept.
			addDeductItems[i]=addDeductItems[i].split("\n")[0];
			addDeductItems[i]=addDeductItems[i].split("\r")[0];
			if (addDeductItems[i].contains("::Y"))
			{
				if(addDeductItems[i].contains(": +"))
				{
					// For "::YRoof: +500", lastIndexOf(": +") + 3 points just past the "+", so
					// "500" is parsed and added; a "-" entry is added to deduct the same way. Text
					// after the marker that is not an integer makes Integer.parseInt throw.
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
				// Items without "::Y" have any "::Y" swapped for "::N", which keeps the prefixes
				// consistent for the next call.
				addDeductItems[i]= addDeductItems[i].replaceFirst("::Y", "::N");
			}
		}
	}
	
	
	/**
	 * Any exception from the lookup, including a null result reaching size(), yields false. On
	 * success selectedVin holds the rows, and true means at least one row matched.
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
	
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    
	    // True only when there is an active network and it reports itself as connected.
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	private void sendCountActivity(String countCategory)
	   {
	    SharedPreferences settings = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

	    String activity = "";

	    // Only "vinManual" maps to a constant; any other category sends an empty activity string.
	    // The stored UID and PSWD are passed along, empty if they are unset.
	    if(countCategory.equalsIgnoreCase("vinManual"))
	     activity = Constants.VIN_Manually_Entered;

	    CountActivity.sendCountActivity(activity, isOnline(), getApplicationContext(), settings.getString("UID", ""), settings.getString("PSWD", ""));

	   }
	   
	   public void onLongClick(View arg0) {
	    
	   }

}
