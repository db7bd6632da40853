package com.valralor.shows;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a show's week-day entries. The list starts empty and the getter returns it live, so
 * callers add to it directly. Serializable, as it is stored with its show in the show list's cache.
 */
public class Schedule implements Serializable
{
    private static final long serialVersionUID = 1L;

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
