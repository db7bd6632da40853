/*
 * Looks up music artists by a name prefix, and songs by an artist plus a title prefix, through the
 * iTunes Search web service. Both lookups format a search URL, download the JSON reply and hand it
 * to parseJSONResults, which turns each entry of "results" into a Result; getListOfSongs then
 * filters by artist and getListOfArtists trims to a maximum. Errors are printed and swallowed, so
 * each method returns a list, possibly empty, and never null.
 */
package com.valralor.itunes;

import android.util.Log;

import com.sileria.util.Utils;
import com.sonyericsson.util.UtilNetwork;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ITunesWebAPI {

	/**
	 * attribute=artistTerm limits matching to artist names, and entity=musicArtist makes each
	 * result an artist rather than a track.
	 */
	private static final String URL_GET_ARTIST_NAMES = "https://itunes.apple.com/search?term=%s&media=music&entity=musicArtist&attribute=artistTerm";
	/**
	 * The first %s is the artist and the second the song prefix, each URL-encoded and joined by an
	 * encoded space inside the term value.
	 */
	private static final String URL_GET_SONG_NAMES = "http://itunes.apple.com/search?term=%s+%s&media=music&entity=song";
	private static final String TAG = ITunesWebAPI.class.getSimpleName();
	
	/**
	 * A null artistName fails in URLEncoder.encode and an empty one lets no result through the
	 * filter, so both give an empty list.
	 */
	public static List<Result> getListOfSongs(String songInitials, String artistName) {
		List<Result> listSongs = new ArrayList<Result>();
		
		try {

			// For artistName "Adele" and songInitials "Hel" this gives
			// "...term=Adele+Hel&media=music&entity=song".
			String finalURL = String.format(Locale.ENGLISH, URL_GET_SONG_NAMES, URLEncoder.encode(artistName, "UTF-8"), URLEncoder.encode(songInitials, "UTF-8"));
			Log.d(TAG, "getListOfSongs - ###################################");
			Log.d(TAG, "getListOfSongs - songInitials: " + songInitials);
			Log.d(TAG, "getListOfSongs - artistName: " + artistName);
			Log.d(TAG, "getListOfSongs - finalURL: " + finalURL);
			String jsonReturned = UtilNetwork.downloadJSON(finalURL);

			List<Result> temporaryListSongs = parseJSONResults(jsonReturned);
			// Keep only results whose artist name contains the requested artist
			for (Result temporaryResult : temporaryListSongs) {
				Log.d(TAG, "getListOfSongs - temporaryResult.getArtistName(): " + temporaryResult.getArtistName());
				Log.d(TAG, "getListOfSongs - temporaryResult.getArtistId():   " + temporaryResult.getArtistId());
				// For artistName "abc", a result by "The ABC Band" is kept and one by "AB" is not,
				// since the whole requested name must appear.
				if (!Utils.isNullOrEmptyOrNullString(temporaryResult.getArtistName()) && 
				    !Utils.isNullOrEmptyOrNullString(artistName) && 
				    temporaryResult.getArtistName().toLowerCase().contains(artistName.toLowerCase())) {
					listSongs.add(temporaryResult);
				}	
			}
			
		} catch (Exception e) {
			// On any failure, returns the songs collected before it, usually none.
			e.printStackTrace();
		}

		return listSongs;
	}
	
	/**
	 * maxReturned 0 gives an empty list; a negative value makes subList throw, which the catch
	 * absorbs, so the full parsed list is returned.
	 */
	public static List<Result> getListOfArtists(String initials, int maxReturned) {
		List<Result> listOfArtists = new ArrayList<Result>();
		
		try {
			String finalURL = String.format(URL_GET_ARTIST_NAMES, URLEncoder.encode(initials, "UTF-8"));
			String jsonReturned = UtilNetwork.downloadJSON(finalURL);
			
			listOfArtists = parseJSONResults(jsonReturned);
			// At most maxReturned artists, the first ones found.
			if (listOfArtists.size() > maxReturned)
				listOfArtists = listOfArtists.subList(0, maxReturned);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return listOfArtists;
	}

	/**
	 * Same lookup with no cap.
	 */
	public static List<Result> getListOfArtists(String initials) {
		return getListOfArtists(initials, Integer.MAX_VALUE);
	}

    /**
     * Expects a root object with an int "resultCount" and, when that is above 0, a "results"
     * array; the loop follows the array's length, not the count. Fields absent from an entry
     * become "" or 0 through optString and optInt, since one parser serves both artist and song
     * searches.
     */
    private static List<Result> parseJSONResults(String jsonString) {
        List<Result> listOfResults = new ArrayList<Result>();

        try {
            JSONObject jsonObjectRoot = new JSONObject(jsonString);
            int numberOfArtistsReturned = jsonObjectRoot.getInt("resultCount");

            // A count of 0 returns the empty list without reading "results".
            if (numberOfArtistsReturned > 0) {
                JSONArray jsonArrayResult = jsonObjectRoot.getJSONArray("results");

                Result tempResult;
                for (int i = 0; i < jsonArrayResult.length(); i++) {

                    // A non-object entry throws here; the catch keeps the results parsed before
                    // it.
                    JSONObject jsonObjectResult = (JSONObject) jsonArrayResult.get(i);

                    String wrapperType = jsonObjectResult.optString("wrapperType");
                    String artistType = jsonObjectResult.optString("artistType");

                    String artistName = jsonObjectResult.optString("artistName");
                    int artistId = jsonObjectResult.optInt("artistId");
                    int amgArtistId = jsonObjectResult.optInt("amgArtistId");
                    String primaryGenreName = jsonObjectResult.optString("primaryGenreName");
                    int primaryGenreId = jsonObjectResult.optInt("primaryGenreId");
                    String radioStationUrl = jsonObjectResult.optString("radioStationUrl");

                    String kind = jsonObjectResult.optString("kind");
                    int collectionId = jsonObjectResult.optInt("collectionId");
                    int trackId = jsonObjectResult.optInt("trackId");
                    String collectionName = jsonObjectResult.optString("collectionName");
                    String trackName = jsonObjectResult.optString("trackName");

                    String collectionCensoredName = jsonObjectResult.optString("collectionCensoredName");
                    String trackCensoredName = jsonObjectResult.optString("trackCensoredName");
                    String artistViewUrl = jsonObjectResult.optString("artistViewUrl");
                    String collectionViewUrl = jsonObjectResult.optString("collectionViewUrl");
                    String trackViewUrl = jsonObjectResult.optString("trackViewUrl");

                    tempResult = new Result();
                    tempResult.setWrapperType(wrapperType);
                    tempResult.setArtistType(artistType);
                    tempResult.setArtistName(artistName);
                    tempResult.setArtistId(artistId);
                    tempResult.setAmgArtistId(amgArtistId);
                    tempResult.setPrimaryGenreName(primaryGenreName);
                    tempResult.setPrimaryGenreId(primaryGenreId);
                    tempResult.setRadioStationUrl(radioStationUrl);
                    tempResult.setKind(kind);
                    tempResult.setCollectionId(collectionId);
                    tempResult.setTrackId(trackId);
                    tempResult.setCollectionName(collectionName);
                    tempResult.setTrackName(trackName);
                    tempResult.setCollectionCensoredName(collectionCensoredName);
                    tempResult.setTrackCensoredName(trackCensoredName);
                    tempResult.setArtistViewUrl(artistViewUrl);
                    tempResult.setCollectionViewUrl(collectionViewUrl);
                    tempResult.setTrackViewUrl(trackViewUrl);

                    listOfResults.add(tempResult);

                }
            }
        } catch (Exception e) {
            // Input that does not parse, or lacks "resultCount", ends here with an empty list.
            e.printStackTrace();
        }

        return listOfResults;
    }

}
