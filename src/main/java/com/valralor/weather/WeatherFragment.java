/*
 * Screen showing today's weather for a chosen region plus three following days. onCreate creates
 * the WeatherForecast, registers this fragment as its observer and loads the saved region; onStart
 * requests the forecast each time the fragment starts, and update redraws the screen from it. The
 * region button opens a list of regions; a new choice triggers a fresh request and is saved to
 * shared preferences so the next onCreate starts from it.
 */
package com.valralor.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.base.BaseFragment;
import com.valralor.library.R;
import com.valralor.network.RemoteData;
import com.valralor.utility.TypefaceManager;

import java.util.Observable;
import java.util.Observer;

public class WeatherFragment extends BaseFragment implements Observer {
	
	public static final String REGION_KEY = "com.valralor.weather.Region";
	
	private WeatherForecast forecast;
	private String region = null;
	
	private TextView regionTextView;
	private TextView highTextView;
	private TextView lowTextView;
	private ImageView symbolImageView;
	private DailyForecastView dailyForcastView1;
	private DailyForecastView dailyForcastView2;
	private DailyForecastView dailyForcastView3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		forecast = new WeatherForecast();
		forecast.addObserver(this);
		
		// Read here rather than in onStart so initView, which runs after onCreate, can show the
		// saved name before any data arrives.
		region = getRegion();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_weather, container, false);
		
		initView(v);

		return v;
	}

	private void initView(View v) {
		TextView tv = (TextView) v.findViewById(R.id.todayTextView);
		tv.setTypeface(TypefaceManager.medium);
		
		tv = (TextView) v.findViewById(R.id.weatherSubtitle);
		tv.setTypeface(TypefaceManager.title);
		
		tv = (TextView) v.findViewById(R.id.weatherCreditLabel);
		tv.setTypeface(TypefaceManager.regular);
		
		regionTextView = (TextView) v.findViewById(R.id.regionTextView);
		regionTextView.setTypeface(TypefaceManager.bold);
		// Placeholder until parsed data arrives; showWeatherToday then replaces it with the name
		// from the feed, with underscores turned back into spaces.
		regionTextView.setText(region);
		
		highTextView = (TextView) v.findViewById(R.id.highTextView);
		highTextView.setTypeface(TypefaceManager.medium);
		
		lowTextView = (TextView) v.findViewById(R.id.lowTextView);
		lowTextView.setTypeface(TypefaceManager.medium);
		
		symbolImageView = (ImageView) v.findViewById(R.id.symbolImageView);
		
		dailyForcastView1 = (DailyForecastView) v.findViewById(R.id.dailyForecastView1);
		dailyForcastView2 = (DailyForecastView) v.findViewById(R.id.dailyForecastView2);
		dailyForcastView3 = (DailyForecastView) v.findViewById(R.id.dailyForecastView3);
		
		Button b = (Button) v.findViewById(R.id.regionButton);
		b.setTypeface(TypefaceManager.title);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRegion();
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs after onCreateView, so the views that update writes to are already set up.
		forecast.getWeatherForRegion(region);
	}
	
	private String getRegion() {
		SharedPreferences settings = App.getContext().getSharedPreferences(App.PREFS_NAME, Activity.MODE_PRIVATE);
		return settings.getString(REGION_KEY, "Auckland");
	}
	
	private void setRegion(String region) {
		// Picking the region already shown does nothing: no new request and no preference write.
		if (region != null && !region.equals(this.region)) {
			this.region = region;
			
			forecast.getWeatherForRegion(region);
			
			// Persist region
			SharedPreferences settings = App.getContext().getSharedPreferences(App.PREFS_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(REGION_KEY, region);
			// commit writes the preference synchronously before returning.
			editor.commit();			
		}
	}
	
	private void changeRegion() {
		// Region names come from a string array resource, so the labels shown and the values
		// stored and sent are the same strings.
		final String[] regions = getResources().getStringArray(R.array.weather_regions);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.weather_location_title));
		builder.setItems(regions, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		        // The dialog passes the tapped row position, which indexes the same array that
		        // supplied the labels.
		        setRegion(regions[item]);
		    }
		});
		AlertDialog alert = builder.create();
		alert.show(); 
	}
	
	private void showWeatherToday() {
		regionTextView.setText(forecast.getRegion());
		
		// Index 0 is today; indices 1 to 3 fill the three smaller rows in update.
		DailyForecast today = forecast.get(0);
		if (today != null) {
			// Symbol
			try {
				symbolImageView.setImageResource(today.getLargeSymbolID());
			} catch (Exception e) {
				// If a large symbol resource isn't found, try the normal version
				// Further, if that doesn't work, just bail without doing anything
				try {
					symbolImageView.setImageResource(today.getSymbolID());
				} catch (Exception e2) {
				}
			}
			
			// High temp
			highTextView.setText(today.getHigh() + "\u00B0");
			
			// Low temp
			lowTextView.setText(today.getLow() + "\u00B0");
		} else {
			// Clear all controls
			symbolImageView.setImageBitmap(null);
			highTextView.setText(null);
			lowTextView.setText(null);
		}		
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only RemoteData_Populated is handled. In any other state the previously shown values stay
		// on screen.
		int state = forecast.getState();
		
		// Days missing from the feed come back as null from get, which clears the matching row.
		if (state == RemoteData.RemoteData_Populated) {
			showWeatherToday();
			dailyForcastView1.setForecast(forecast.get(1));
			dailyForcastView2.setForecast(forecast.get(2));
			dailyForcastView3.setForecast(forecast.get(3));			
		}		
	}
}
