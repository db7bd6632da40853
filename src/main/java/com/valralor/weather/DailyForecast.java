/*
 * Holds one day's forecast as plain strings (date, high, low and a symbol keyword) and maps the
 * symbol keyword to a drawable resource ID in a small or large size. Both ID getters share one
 * private lookup that compares the stored symbol against a fixed list of keywords.
 */
package com.valralor.weather;

import com.valralor.library.R;

public class DailyForecast {
	
	/**
	 * Stored as given; the parser puts the already reformatted display date here, or the raw value
	 * when reformatting fails.
	 */
	private String date;
	private String high;
	private String low;
	private String symbol;
	
	public DailyForecast() {
		
	}
	
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param high the high to set
	 */
	public void setHigh(String high) {
		this.high = high;
	}

	/**
	 * @return the high
	 */
	public String getHigh() {
		return high;
	}

	/**
	 * @param low the low to set
	 */
	public void setLow(String low) {
		this.low = low;
	}

	/**
	 * @return the low
	 */
	public String getLow() {
		return low;
	}

	/**
	 * @param symbol the symbol to set
	 */
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * @return the symbol
	 */
	public String getSymbol() {
		return symbol;
	}
	
	/**
	 * Small-size drawable for the current symbol; 0 when the symbol is null or not one of the
	 * known keywords.
	 */
	public int getSymbolID() {
		return resIDForSymbol(symbol, false);
	}
	
	public int getLargeSymbolID() {
		return resIDForSymbol(symbol, true);
	}
	
	/**
	 * Matching is exact and case-sensitive with equals, so "Rain" or "rain " falls through every
	 * branch and returns 0; for example "partly cloudy" with large set to true yields
	 * R.drawable.weather_partly_cloudy_large.
	 */
	private static int resIDForSymbol(String symbol, boolean large) {
		int res = 0;
		
		// Guards the equals calls below, which would throw on a null symbol.
		if (symbol == null) return res;

		if (symbol.equals("cloud")) {
			res = large ? R.drawable.weather_cloud_large : R.drawable.weather_cloud;
		} else if (symbol.equals("drizzle")) {
			res = large ? R.drawable.weather_drizzle_large : R.drawable.weather_drizzle;
		} else if (symbol.equals("few showers")) {
			res = large ? R.drawable.weather_few_showers_large : R.drawable.weather_few_showers;
		} else if (symbol.equals("fine")) {
			res = large ? R.drawable.weather_fine_large : R.drawable.weather_fine;
		} else if (symbol.equals("fog")) {
			res = large ? R.drawable.weather_fog_large : R.drawable.weather_fog;
		} else if (symbol.equals("hail")) {
			res = large ? R.drawable.weather_hail_large : R.drawable.weather_hail;
		} else if (symbol.equals("partly cloudy")) {
			res = large ? R.drawable.weather_partly_cloudy_large : R.drawable.weather_partly_cloudy;
		} else if (symbol.equals("rain")) {
			res = large ? R.drawable.weather_rain_large : R.drawable.weather_rain;
		} else if (symbol.equals("showers")) {
			res = large ? R.drawable.weather_showers_large : R.drawable.weather_showers;
		} else if (symbol.equals("snow")) {
			res = large ? R.drawable.weather_snow_large : R.drawable.weather_snow;
		} else if (symbol.equals("thunder")) {
			res = large ? R.drawable.weather_thunder_large : R.drawable.weather_thunder;
		} else if (symbol.equals("wind")) {
			res = large ? R.drawable.weather_wind_large : R.drawable.weather_wind;
		}
		
		return res;
	}
	

}
