/*
 * Region picker screen. Its button opens a dialog listing the region names from regions.plist.
 * Picking one saves both that entry's region key and its weather region through Region.set(region,
 * weather), then starts MainActivity.
 */
package com.valralor.regions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.application.MainActivity;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

import java.util.Map;

public class RegionWelcomeActivity extends Activity {

	private ArrayPlist regionData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Typefaces must be initialized before the TypefaceManager fields are read below.
		TypefaceManager.initialize(this);
		
		setContentView(R.layout.activity_region_welcome);
		
		((TextView) findViewById(R.id.textView1)).setTypeface(TypefaceManager.regular);
		((TextView) findViewById(R.id.textView2)).setTypeface(TypefaceManager.regular);
		
		Button button = (Button) findViewById(R.id.regionButton);
		button.setTypeface(TypefaceManager.title);
		
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectRegion();
			}
		});
		
		// Loaded in onCreate, before any click can reach selectRegion.
		regionData = new ArrayPlist("regions.plist", this);
	}
	
	private void selectRegion() {
		String[] regions = new String[regionData.size()];
		int i = 0;
		
		for (Map<String, String> map : regionData) {
			// Dialog item i corresponds to regionData index i, which regionSelected relies on.
			regions[i++] = map.get("name");
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Only the dialog title differs between builds.
		if (App.isTheBreeze()) {
			builder.setTitle("Location");
		} else {
			builder.setTitle("Region");
		}
		
		builder.setItems(regions, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	regionSelected(item);
		    }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void regionSelected(int item) {
		// The two-argument set notifies no RegionListener; screens started afterwards read the
		// value through Region.get.
		Region.set(regionData.get(item).get("key"), regionData.get(item).get("weather"));
		
		Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
	}
}
