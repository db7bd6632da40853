/*
 * Fetches and holds a multi-day forecast for one region. getWeatherForRegion builds the request
 * URL and calls the inherited populate, and the inner parser writes the region name and a list of
 * DailyForecast objects onto this instance before calling setChanged. Callers then read days by
 * index through get, where index 0 is the first entry in the feed.
 */
package com.valralor.weather;

import com.valralor.application.Config;
import com.valralor.network.JSONData;
import com.valralor.network.JSONFeedParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecast extends JSONData {
	
	private String region;
	private List<DailyForecast> dailyForecasts;
	
	public WeatherForecast() {
		this.parser = new WeatherForecastParser();
	}
	
	/**
	 * Spaces become underscores for the query string, so "Bay of Plenty" is requested as
	 * region=Bay_of_Plenty; the parser reverses this when it reads the name back.
	 */
	public void getWeatherForRegion(String region) {
		region = region.replace(" ", "_");
				
		this.url = Config.getInstance().getWeather() + "?region=" + region;
		populate();
	}
	
	/**
	 * Returns null rather than throwing when nothing has been parsed yet or the index is past the
	 * end.
	 */
	public DailyForecast get(int index) {
		DailyForecast forcast = null;
		
		if (dailyForecasts != null && index < dailyForecasts.size()) {
			forcast = dailyForecasts.get(index);
		}
		
		return forcast;
	}
	
	/**
	 * @param region the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}
	
	/**
	 * @param dailyForecasts the dailyForecasts to set
	 */
	public void setDailyForecasts(List<DailyForecast> dailyForecasts) {
		this.dailyForecasts = dailyForecasts;
	}
	
	/**
	 * @return the dailyForecasts
	 */
	public List<DailyForecast> getDailyForecasts() {
		return dailyForecasts;
	}
	
	// -------------------------------------------------
	// Parser	
	
	private class WeatherForecastParser implements JSONFeedParser {
		
		/**
		 * Incoming dates are eight digits, year then month then day; they are rewritten as short
		 * weekday, short month and day without a leading zero.
		 */
		private final SimpleDateFormat inFormat = new SimpleDateFormat("yyyyMMdd");
		private final SimpleDateFormat outFormat = new SimpleDateFormat("EEE MMM d");

		@Override
		public void parse(String data) throws JSONException {
			// Expected shape: local_forecasts.place with a name string and a forecast array whose
			// items each have date, high, low and symbol; a missing key makes the org.json getters
			// throw JSONException.
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject != null) {
				jsonObject = jsonObject.getJSONObject("local_forecasts");
				if (jsonObject != null) {
					jsonObject = jsonObject.getJSONObject("place");
					if (jsonObject != null) {
						region = jsonObject.getString("name");
						region = region.replace("_", " ");
						
						JSONArray array = jsonObject.getJSONArray("forecast");
						if (array != null) {
							
							// Clear existing dailyForecasts, or create a new list if necessary
							if (dailyForecasts != null) {
								// Clearing in place means a list obtained earlier from
								// getDailyForecasts is refilled rather than replaced.
								dailyForecasts.clear();
							} else {
								dailyForecasts = new ArrayList<DailyForecast>(array.length());
							}
							
							// Parse each forecast
							for (int i=0; i < array.length(); i++) {
								DailyForecast forecast = parseForecast(array.getJSONObject(i));
								dailyForecasts.add(forecast);
							}
						}
					}
				}
			}
			
			setChanged();			
		}

		private DailyForecast parseForecast(JSONObject jsonObject) throws JSONException {
			DailyForecast forecast = new DailyForecast();
			
			// Date
			String date = jsonObject.getString("date");
			// If the date does not match the input pattern the exception is swallowed and the
			// unformatted string is stored instead.
			try {
				date = outFormat.format(inFormat.parse(date));
			} catch (ParseException e) {}
			forecast.setDate(date);
			
			// High
			forecast.setHigh(jsonObject.getString("high"));
			
			// Low
			forecast.setLow(jsonObject.getString("low"));
			
			// Symbol
			forecast.setSymbol(jsonObject.getString("symbol"));
			
			return forecast;
		}
		
	}

}
