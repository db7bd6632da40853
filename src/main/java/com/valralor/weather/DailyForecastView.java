/*
 * Compact row view that shows one DailyForecast: date, small weather icon, and high and low
 * temperatures. Each constructor inflates the row layout directly into this LinearLayout and then
 * looks up and styles its child views, so setForecast can be called any time after construction.
 */
package com.valralor.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

public class DailyForecastView extends LinearLayout {
	
	private TextView dateTextView;
	private ImageView symbolImageView;
	private TextView highTextView;
	private TextView lowTextView;
	
	public DailyForecastView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's views become children of this view and
		// findViewById in initView can find them.
		inflater.inflate(R.layout.view_daily_forecast, this, true);
		
		initView();
	}
	
	public DailyForecastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_daily_forecast, this, true);

		initView();
	}

	private void initView() {
		dateTextView = (TextView) findViewById(R.id.dateTextView);
		dateTextView.setTypeface(TypefaceManager.medium);
		
		symbolImageView = (ImageView) findViewById(R.id.symbolImageView);
		
		highTextView = (TextView) findViewById(R.id.highTextView);
		highTextView.setTypeface(TypefaceManager.medium);
		
		lowTextView = (TextView) findViewById(R.id.lowTextView);
		lowTextView.setTypeface(TypefaceManager.medium);
	}
	
	/**
	 * A null forecast clears all four views, so a row can be blanked when fewer days are
	 * available; values get a degree sign appended, e.g. high "18" shows as "18°".
	 */
	public void setForecast(DailyForecast forecast) {
		if (forecast != null) {
			dateTextView.setText(forecast.getDate());
			highTextView.setText(forecast.getHigh() + "\u00B0");
			lowTextView.setText(forecast.getLow() + "\u00B0");
			symbolImageView.setImageResource(forecast.getSymbolID());
		} else {
			dateTextView.setText(null);
			highTextView.setText(null);
			lowTextView.setText(null);
			symbolImageView.setImageBitmap(null);
		}
	}

}
