package com.valralor.network;

import org.json.JSONException;

/**
 * Interface for JSON parsers
 *
 */
public interface JSONFeedParser {
	
	/**
	 * Runs on a background thread. Throwing JSONException marks the data as RemoteData_Error.
	 */
	public void parse(String json) throws JSONException;
}
