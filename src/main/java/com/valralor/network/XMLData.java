/*
 * Downloads a remote XML feed on a background thread and streams it into the subclass's
 * XMLFeedParser, then publishes the result through RemoteData's state and observers. populate
 * marks the data as populating and starts DownloadXmlTask with url. The task returns a state code,
 * which onPostExecute stores before calling handleResponse or handleError.
 */
package com.valralor.network;

import android.os.AsyncTask;

import com.valralor.utility.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract class for all data represented as XML.
 *
 */
public abstract class XMLData extends RemoteData {
	
	/* (non-Javadoc)
	 * @see com.valralor.network.RemoteData#populate()
	 */
	@Override
	public void populate() {
		if (shouldPopulate()) {
			setState(RemoteData_Populating);
			Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadXmlTask(), url);
		}
	}
	
	/**
	 * Downloads XML data in background and passes to associated parser for processing
	 *
	 */
	private class DownloadXmlTask extends AsyncTask<String, Void, Integer> {
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int result = RemoteData_Default;
			InputStream stream = null;
			try {
				// The stream is parsed in place rather than read into a string first. The finally
				// block closes it whether parsing succeeds or throws.
				stream = Network.downloadUrl(params[0]);
				((XMLFeedParser)parser).parse(stream);
				result = RemoteData_Populated;
			} catch (IOException e) {
				result = RemoteData_Error;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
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
