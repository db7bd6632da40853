/*
 * A Spinner listing the "name" of each entry in regions.plist. It pre-selects the entry whose
 * "key" equals Region.get(), and stores the picked entry's key through Region.set.
 */
package com.valralor.regions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Map;

public class RegionSpinner extends Spinner {

	private ArrayPlist regionData;
	
	public RegionSpinner(Context context) {
		super(context);
		
		populate(context);
	}

	public RegionSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		populate(context);
	}

	public RegionSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		populate(context);
	}

	private void populate(Context context) {
		String region_key = Region.get();
		regionData = new ArrayPlist("regions.plist", context);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		int i = 0;
		int selected = 0;
		
		for (Map<String, String> map : regionData) {
			adapter.add(map.get("name"));
			
			// Each entry needs a "key". If several entries match, the last one wins; if none
			// match, the first entry is selected.
			if (map.get("key").equals(region_key)) {
				selected = i;
			}
			
			i++;
		}
		
		setAdapter(adapter);
		// The listener is attached after this call. A selection the Spinner reports during layout
		// passes the current key, which Region.set ignores.
		setSelection(selected, false);
		
		setOnItemSelectedListener(new OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes regionData directly, because the adapter was filled in the same
				// order.
				Region.set(regionData.get(pos).get("key"));
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
