/*
 * A chart or playlist loaded from an XML feed. The XMLData base downloads url and runs
 * MusicChartXMLParser, which builds a ChartTrack from each "Data" element into parsedChart;
 * handleResponse then swaps that list into chart and lets observers know. get and count read chart
 * and cope with it being null before the first load.
 */
package com.valralor.musiccharts;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.network.XMLData;
import com.valralor.network.XMLFeedParserBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MusicChart extends XMLData
{
    private List<ChartTrack> chart;
    /**
     * Separate from chart so that readers on the UI thread never see a list still being filled.
     */
    private List<ChartTrack> parsedChart;
    /**
     * Running count used as the place of a Data element that gives none.
     */
    private int defaultPlace;
    private boolean playlist;

    public MusicChart(String url)
    {
        super();
        this.url = url;
        parser = new MusicChartXMLParser();
        // Outside this app flavour playlist stays false; within it, playlist is true only when url
        // equals the second configured chart URL.
        if(App.isGeorgeFM())
        	playlist = url.equals(Config.getInstance().getChart2());
    }
    
    public boolean isPlaylist()
    {
    	return playlist;
    }

    public void setChart(List<ChartTrack> chart)
    {
        this.chart = chart;
    }

    public List<ChartTrack> getChart()
    {
        return chart;
    }

    /**
     * Returns null past the end or before loading; position must not be negative.
     */
    public ChartTrack get(int position)
    {
        return chart != null && chart.size() > position ? chart.get(position) : null;
    }

    public int count()
    {
        return chart == null ? 0 : chart.size();
    }

    @Override
    protected void handleResponse()
    {
        // Runs on the UI thread: the whole parsed chart replaces the shown one just before the
        // observers are told.
        chart = parsedChart;
        super.handleResponse();
    }

    private class MusicChartXMLParser extends XMLFeedParserBase
    {
        @Override
        protected void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException
        {
            // A fresh list on each parse, filled on the download thread; handleResponse shows it.
            // Numbering restarts at 1.
            parsedChart = new ArrayList<ChartTrack>();
            defaultPlace = 1;

            // Reads the root's children until its end tag; skip passes over any other element
            // together with its nested content.
            while(parser.next() != XmlPullParser.END_TAG)
                if(parser.getEventType() == XmlPullParser.START_TAG)
                {
                    String name = parser.getName();
                    if(name.equals("Data"))
                    {
                        ChartTrack track = readTrack(parser);
                        parsedChart.add(track);
                    }
                    else
                        skip(parser);
                }

            // Reached only after the whole feed is read; after a parse exception the shown chart
            // stays as it was.
            setChanged();
        }

        private ChartTrack readTrack(XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "Data");
            ChartTrack track = new ChartTrack();
            // The counter advances for every Data, even when PLACE or Rank later overrides the
            // place: a third entry without either gets "3".
            track.setPlace(String.valueOf(defaultPlace++));
            while(parser.next() != XmlPullParser.END_TAG)
                if(parser.getEventType() == XmlPullParser.START_TAG)
                {
                    String name = parser.getName();
                    // Two tag schemes fill the same fields, PLACE, TITLE and ARTIST or Rank, Track
                    // and Artist; if both appear, the later tag wins.
                    if(name.equals("PLACE"))
                        track.setPlace(readNode(parser, "PLACE"));
                    else if(name.equals("CHANGE"))
                        track.setChange(readNode(parser, "CHANGE"));
                    else if(name.equals("WEEKS_x0020_IN_x0020_CHART"))
                        track.setWeeksInChart(readNode(parser, "WEEKS_x0020_IN_x0020_CHART"));
                    else if(name.equals("PEAK"))
                        track.setPeak(readNode(parser, "PEAK"));
                    else if(name.equals("TITLE"))
                        track.setTitle(readNode(parser, "TITLE"));
                    else if(name.equals("ARTIST"))
                        track.setArtist(readNode(parser, "ARTIST"));
                    else if(name.equals("Rank"))
                        track.setPlace(readNode(parser, "Rank"));
                    else if(name.equals("Track"))
                        track.setTitle(readNode(parser, "Track"));
                    else if(name.equals("Artist"))
                        track.setArtist(readNode(parser, "Artist"));
                    else if(name.equals("play_time"))
                        track.setPlayTime(readNode(parser, "play_time"));
                    else
                        skip(parser);
                }
            return track;
        }
    }
}
