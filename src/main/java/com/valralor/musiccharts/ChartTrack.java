/*
 * A chart entry: a Track marked as a chart track that also carries its place, change, weeks in
 * chart and peak as raw strings from the feed.
 */
package com.valralor.musiccharts;

import com.valralor.radio.Track;

public class ChartTrack extends Track
{
    /**
     * Kept as text; ChartTrackView parses place as an integer to shade rows, so it must hold
     * digits when shown.
     */
    private String place;
    private String change;
    private String weeksInChart;
    private String peak;

    public ChartTrack()
    {
        setType(TRACK_TYPE_CHART);
    }

    @Override
    public void setTitle(String title)
    {
        super.setTitle(title);
    }

    public void setPlace(String place)
    {
        this.place = place;
    }

    public String getPlace()
    {
        return place;
    }

    public void setChange(String change)
    {
        this.change = change;
    }

    public String getChange()
    {
        return change;
    }

    public void setWeeksInChart(String weeksInChart)
    {
        this.weeksInChart = weeksInChart;
    }

    public String getWeeksInChart()
    {
        return weeksInChart;
    }

    public void setPeak(String peak)
    {
        this.peak = peak;
    }

    public String getPeak()
    {
        return peak;
    }
}
