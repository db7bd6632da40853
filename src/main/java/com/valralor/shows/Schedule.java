package com.valralor.shows;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a show's week-day entries. The list starts empty and the getter returns it live, so
 * callers add to it directly.
 */
public class Schedule
{
    private List<WeekDayShowInfo> listOfWeekDayShowInfo;

    public Schedule()
    {
        super();
        listOfWeekDayShowInfo = new ArrayList<WeekDayShowInfo>();
    }

    public List<WeekDayShowInfo> getListOfWeekDayShowInfo()
    {
        return listOfWeekDayShowInfo;
    }

}
