/*
 * Downloads a remote JSON document off the UI thread, gives it to the subclass's parser, and
 * reports the outcome through RemoteData's state and observers. populate marks the data as
 * populating and starts DownloadJSONTask with url. The task downloads and parses in the
 * background, then stores the resulting state and calls handleResponse or handleError.
 */
package com.valralor.network;

import android.os.AsyncTask;

import com.valralor.utility.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * Abstract class for all data represented as JSON.
 *
 */
public abstract class JSONData extends RemoteData {
	
	/* (non-Javadoc)
	 * @see com.valralor.network.RemoteData#populate()
	 */
	@Override
	public void populate() {
		if (shouldPopulate()) {
			// This is set before the task starts, so a repeat populate is refused by
			// shouldPopulate until onPostExecute replaces the state.
			setState(RemoteData_Populating);
			Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadJSONTask(), url);
		}
	}
	
	/**
	 * Downloads JSON data in background and passes to associated parser for processing
	 *
	 */
	public class DownloadJSONTask extends AsyncTask<String, Void, Integer> {
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int result = RemoteData_Default;
			InputStream stream = null;
			try {
				String json = Network.stringWithContentsOfURL(params[0]);
				((JSONFeedParser)parser).parse(json);
				result = RemoteData_Populated;
			} catch (IOException e) {
				result = RemoteData_Error;
			} catch (JSONException e){
				result = RemoteData_Error;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {}
				}
			}
			return result;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			setState(result);
			if (result == RemoteData_Populated) {
				handleResponse();
			} else {
				handleError();
			}
		}
		
	}

}
