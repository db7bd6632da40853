/*
 * Holds one day's airing slot for a show: a Joda day-of-week constant and begin and end times
 * parsed from "HH:mm". The constructor throws a RuntimeException for any day outside Monday to
 * Sunday. A time that will not parse becomes null instead of failing the build.
 */
package com.valralor.shows;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WeekDayShowInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int dayOfTheWeek;
	private DateTime beginDateTime;
	private DateTime endDateTime;
	
	/**
	 * Constructor
	 * @param dayOfTheWeek, from 1 = MONDAY to 7 = SUNDAY according to DateTimeConstants from DateTime JODA package 
	 * @param beginString, in the format HH:mm (hours:minutes) and 24-hour clock
	 * @param endString should be in the format "HH:mm"
	 */
	public WeekDayShowInfo(int dayOfTheWeek, String beginString, String endString)
	{
		if(this.isDayOfWeekValid(dayOfTheWeek))
		{
			this.dayOfTheWeek = dayOfTheWeek;
		}
		else{
			
			throw new RuntimeException("Invalid day of the week. Please, use a day of the week constant defined by the JODA library (Ex: DateTimeConstants.SUNDAY)");
		}
		
		this.beginDateTime = this.parseBeginOrEndString(beginString);
		this.endDateTime = this.parseBeginOrEndString(endString);
	}
	
	
	/**
	 * Accepts only the seven Joda day constants, 1 for Monday to 7 for Sunday; 0 or 8, for
	 * example, return false.
	 */
	private boolean isDayOfWeekValid(int dayOfTheWeek)
	{
		boolean retVal = false;
		switch (dayOfTheWeek) {
		case DateTimeConstants.MONDAY:
			retVal = true;
			break;
		case DateTimeConstants.TUESDAY:
			retVal = true;
			break;
		case DateTimeConstants.WEDNESDAY:
			retVal = true;
			break;
		case DateTimeConstants.THURSDAY:
			retVal = true;
			break;
		case DateTimeConstants.FRIDAY:
			retVal = true;
			break;
		case DateTimeConstants.SATURDAY:
			retVal = true;
			break;
		case DateTimeConstants.SUNDAY:
			retVal = true;
			break;
		default:
			break;
		}
		return retVal;
	}
	
	private DateTime parseBeginOrEndString(String beginOrEndStrig)
	{
		DateTime dateTimeToReturn = null;
		try
		{
			// Only the time is given, so the date fields take the formatter's defaults; "21:30"
			// gives 21:30 on Joda's default date.
			DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("HH:mm");
			dateTimeToReturn = dateTimeFormatter.parseDateTime(beginOrEndStrig);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Null when parsing fails, e.g. for "25:00" or an empty string, so callers must expect a
		// null begin or end.
		return dateTimeToReturn;
	}
	
	//GETTERS AND SETTERS
	
	public int getDayOfTheWeek() {
		return dayOfTheWeek;
	}
	
	public DateTime getBeginDateTime() {
		return beginDateTime;
	}
	public void setBeginDateTime(DateTime beginDateTime) {
		this.beginDateTime = beginDateTime;
	}
	public DateTime getEndDateTime() {
		return endDateTime;
	}
	public void setEndDateTime(DateTime endDateTime) {
		this.endDateTime = endDateTime;
	}
	
}
