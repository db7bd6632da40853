/*
 * Shows one MusicChart as a list. onCreate builds the chart from the URL passed in the arguments
 * under CHART_URL_KEY and registers this fragment as its observer; onStart either starts a
 * download or, when data is already there, binds the adapter at once. The adapter keeps no copy
 * and reads count and items from the chart on every call, so it always reflects the chart's
 * current list.
 */
package com.valralor.musiccharts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.base.BaseListFragment;
import com.valralor.library.R;
import com.valralor.network.RemoteData;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;

public class MusicChartFragment extends BaseListFragment
{
    private MusicChart chart;
    private MusicChartAdapter adapter;

    public static final String CHART_URL_KEY = "com.valralor.musiccharts.ChartURL";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // chart is made only when the URL argument is present; the other methods use it, so
        // callers must supply it.
        if(extras != null)
        {
            String url = extras.getString(CHART_URL_KEY);
            if(url != null)
            {
                chart = new MusicChart(url);
                chart.addObserver(this);
            }
        }
    }

    @Override
    protected boolean setHeader(ListView list)
    {
        View header = getActivity().getLayoutInflater().inflate(R.layout.layout_music_chart_header, null);
        TextView place = (TextView) header.findViewById(R.id.place);
        TextView artistAndTrack = (TextView) header.findViewById(R.id.artistAndTrack);
        place.setTypeface(TypefaceManager.bold);
        artistAndTrack.setTypeface(TypefaceManager.bold);
        // The header mirrors the playlist row layout of ChartTrackView, and margin2 appears under
        // the same carrier flag that shows each row's buy button.
        if(App.isGeorgeFM() && chart.isPlaylist())
        {
        	place.setVisibility(View.GONE);
        	header.findViewById(R.id.margin).setVisibility(View.VISIBLE);
        	header.findViewById(R.id.playTimeLayout).setVisibility(View.VISIBLE);
            TextView playTime = (TextView) header.findViewById(R.id.playTime);
            playTime.setTypeface(TypefaceManager.bold);
            if(Utility.carrierIsVodafoneNZ)
            	header.findViewById(R.id.margin2).setVisibility(View.VISIBLE);
        }
        list.addHeaderView(header);
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A chart already populated, as when the fragment starts again, is bound straight away
        // with its stored update time instead of being downloaded again.
        if(chart != null && chart.getState() != RemoteData.RemoteData_Populated)
            chart.populate();
        else
        {
            setAdapter();
            updateTime(chart.getUpdateTime());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Paired with addObserver in onCreate so the chart stops notifying this fragment once it
        // is destroyed.
        if(chart != null)
            chart.deleteObserver(this);
    }

    @Override
    protected void setAdapter()
    {
        adapter = new MusicChartAdapter(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();
        // Downloads again; handleResponse replaces the whole list.
        chart.populate();
    }

    private class MusicChartAdapter extends BaseAdapter
    {
        private Context context;

        public MusicChartAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return chart.count();
        }

        @Override
        public Object getItem(int position)
        {
            return chart.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ChartTrackView chartTrackView;
            // Every row takes the chart's playlist flag, which is fixed per chart, so recycled
            // views always match the current layout mode.
            if(convertView == null)
                chartTrackView = new ChartTrackView(context, chart.isPlaylist());
            else
                chartTrackView = (ChartTrackView) convertView;

            chartTrackView.setTrack((ChartTrack) getItem(position));
            return chartTrackView;
        }
    }
}
