/*
 * Supplies dropdown suggestions for an AutoCompleteTextView by querying ITunesWebAPI, either for
 * artists (searchType 0) or for songs (searchType 1). The filter fetches a list off the UI thread,
 * then publishResults replaces the adapter's contents with it. getView and convertResultToString
 * show the artist or track name for each Result. The constructor records each clicked item. A song
 * adapter linked to an artist adapter through setArtistAutoCompleteAdapter reads that adapter's
 * last pick to narrow its search, so song lookups return results only after an artist has been
 * chosen.
 */
package com.valralor.shoutout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valralor.itunes.ITunesWebAPI;
import com.valralor.itunes.Result;
import com.valralor.library.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<Result> implements Filterable {

    /**
     * Null until the user taps a suggestion, then it holds the most recent pick even if the text
     * is edited afterwards.
     */
    private Result lastResultSelected = null;
    private final LayoutInflater mInflater;
    private final int searchType; // 0 = Artists or 1 = Songs

    /**
     * Read only when searchType is 1; the song search takes its artist from this adapter's last
     * selection.
     */
    private AutoCompleteAdapter autoCompleteAdapterArtist;

    public AutoCompleteAdapter(final Context context, AutoCompleteTextView thisAutoCompleteTextView, int searchType) {
        // getView inflates its own layout, so the resource id passed here is never used to build
        // rows.
        super(context, -1);
        mInflater = LayoutInflater.from(context);
        this.searchType = searchType;

        thisAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current filtered contents, which publishResults
                // last filled.
                lastResultSelected = getItem(position);
            }
        });
    }

    public Result getLastResultSelected() {
        return lastResultSelected;
    }

    public void setArtistAutoCompleteAdapter(AutoCompleteAdapter autoCompleteAdapterArtist) {
        this.autoCompleteAdapterArtist = autoCompleteAdapterArtist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView view;

        // Reuses a recycled row; it is cast straight to TextView, so the inflated layout must be a
        // bare TextView.
        if (convertView != null) {
            view = (TextView) convertView;
        } else {
            view = (TextView) mInflater.inflate(R.layout.simple_dropdown_item_custom, parent, false);
        }

        Result result = getItem(position);
        switch (searchType) {
            case 0:
                view.setText(result.getArtistName());
                break;
            case 1:
                view.setText(result.getTrackName());
                break;
            // Any other searchType leaves the row's text as it was inflated or recycled.
            default:
        }

        return view;
    }


    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // An empty list is returned whenever the constraint is null, searchType is
                // unknown, or the song lookup throws.
                List<Result> listOfResults = new ArrayList<Result>(); // Default if we cant find anything or there's a problem.

                // Filter passes null when there is no text to match, and that yields no
                // suggestions.
                if(constraint != null) {

                    switch (searchType) {
                        case 0:
                            listOfResults = ITunesWebAPI.getListOfArtists(constraint.toString());
                            break;
                        case 1:
                            try {
                                // Get the last artist that was selected
                                Result result = autoCompleteAdapterArtist.getLastResultSelected();
                                String artistName = result.getArtistName();
                                listOfResults = ITunesWebAPI.getListOfSongs(constraint.toString(), artistName);
                            }
                            catch(Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                    }

                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = listOfResults;
                // count mirrors the list size, and publishResults uses it to choose which
                // notification to send.
                filterResults.count = listOfResults.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {

                // Runs on the UI thread, so the adapter is emptied and refilled here rather than
                // in performFiltering.
                clear();
                List<Result> listOfResults = (List<Result>)results.values;
                for (Result result : listOfResults) {
                    add(result);
                }
                // With results the dropdown is refreshed; with none, invalidating tells the view
                // the data is no longer valid.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the text put into the field after a pick; a value that is not a Result
                // throws ClassCastException, and that case and any unknown searchType both yield
                // "".
                try {
                    Result result = (Result) resultValue;
                    switch (searchType) {
                        case 0:
                            return result.getArtistName();
                        case 1:
                            return result.getTrackName();
                        default:
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                return "";
            }
        };

        return myFilter;
    }
}
