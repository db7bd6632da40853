/*
 * Works through its own client callbacks, in order: the constructor connects,
 * onMediaScannerConnected scans the one file, and onScanCompleted disconnects once that scan ends.
 */
package soldafen.tiago.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Asks the media scanner to scan one file, so it shows up in the device gallery. The scan starts
 * in the constructor and the connection closes when it completes.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection connection;
	private File file;

	public SingleMediaScanner(Context context, File file) {
		this.file = file;
		connection = new MediaScannerConnection(context, this);
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// Passing null as the MIME type lets the scanner work the type out from the file itself.
		connection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		connection.disconnect();
	}
}
