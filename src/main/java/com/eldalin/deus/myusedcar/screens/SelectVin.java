/*
 * Shows the VINs in a plain list built in code. The clicked position is an index into the
 * "VehicleVins" array, because the adapter keeps the array's order.
 */
package com.eldalin.deus.myusedcar.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the "VehicleVins" matches under the "VehicleName" title; picking one returns RESULT_OK
 * with its position as "VehicleVinIndex".
 */
public class SelectVin extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("VehicleName"));
		String[] vins = getIntent().getStringArrayExtra("VehicleVins");

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, vins));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is added to the starting intent, which is returned whole, so the
				// caller also gets back the extras it sent. Back returns RESULT_CANCELED with no
				// index.
				getIntent().putExtra("VehicleVinIndex", position);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		setContentView(list);
	}
}
