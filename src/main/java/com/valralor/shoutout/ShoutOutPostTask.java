/*
 * Uploads a shout-out as a multipart HTTP POST on a background thread from positional string
 * params. Indexes 0–3 are brand, name, email and phone, 4–6 are optional tracks, 7–9 are audio,
 * photo and video file paths, and 10 is the video MIME type. A file part is added only when its
 * path is non-null. The task yields true only when the server answers 200 with a body that parses
 * to a positive integer, and false on any failure along the way.
 */
package com.valralor.shoutout;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.sileria.util.Utils;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ShoutOutPostTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = ShoutOutPostTask.class.getSimpleName();

    @Override
    protected Boolean doInBackground(String... params) {

        HttpClient httpclient = new DefaultHttpClient();
        HttpContext localcontext = new BasicHttpContext();
        HttpPost httppost = new HttpPost("https://radio-api.example/Apps/RadioMobileApps/ShoutOut.aspx");

        // Browser-compatible mode lays out the parts the way an HTML form upload would.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        // params needs at least eleven entries, since indexes up to 10 are read directly.
        if(params[7] != null) {
            File fileRecordedAudio = new File(params[7]);

            // Devices below API 10 record AMR instead of AAC
            String mimeTypeRecordedAudio = "audio/aac";
            // Below API 10 the file is labelled AMR, otherwise AAC.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                mimeTypeRecordedAudio = "audio/amr";
            }
            FileBody fileBodyRecordedAudio = new FileBody(fileRecordedAudio, mimeTypeRecordedAudio);
            entity.addPart("audio", fileBodyRecordedAudio);
        }

        if(params[8] != null) {

            File filePhoto = new File(params[8]);
            // The photo is labelled image/png whatever its actual format.
            FileBody fileBodyPhoto = new FileBody(filePhoto, "image/png");

            // The length is only logged; it does not change what is sent.
            long photoLength = fileBodyPhoto.getContentLength();
            Log.d(TAG, "photoLength: " + photoLength);

            entity.addPart("photo", fileBodyPhoto);
        }

        if(params[9] != null) {

            File fileVideo = new File(params[9]);
            // The MIME type in params[10] is read only when a video path is given.
            String mimeTypeVideo = params[10];
            FileBody fileBodyVideo = new FileBody(fileVideo, mimeTypeVideo);

            long videoLength = fileBodyVideo.getContentLength();
            Log.d(TAG, "videoLength: " + videoLength);

            entity.addPart("video", fileBodyVideo);
        }

        try {

            // StringBody can throw UnsupportedEncodingException; any failure while building the
            // text parts returns false before anything is sent.
            entity.addPart("brand", new StringBody(params[0])); // Brand
            entity.addPart("name", new StringBody(params[1])); // Name
            entity.addPart("email", new StringBody(params[2])); // Email
            entity.addPart("phone", new StringBody(params[3])); // Phone

            // Each track part is skipped when Utils.isNullOrEmptyOrNullString reports true for it.
            if(Utils.isNullOrEmptyOrNullString(params[4]) == false) {
                entity.addPart("track1", new StringBody(params[4])); // Track1
            }
            if(Utils.isNullOrEmptyOrNullString(params[5]) == false) {
                entity.addPart("track2", new StringBody(params[5])); // Track2
            }
            if(Utils.isNullOrEmptyOrNullString(params[6]) == false) {
                entity.addPart("track3", new StringBody(params[6])); // Track3
            }

            entity.addPart("acceptedterms", new StringBody("yes"));

        } catch (Exception e) {
            return false;
        }

        httppost.setEntity(entity);
        HttpResponse response = null;
        try {
            // A network or protocol exception leaves response null, which the next check turns
            // into false.
            response = httpclient.execute(httppost, localcontext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null) {
            return false;
        }
        if (response.getStatusLine().getStatusCode() != 200) {
            return false;
        }

        String sResponse = null;
        try {
            // A failure reading the body leaves sResponse null, giving false.
            sResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sResponse == null) {
            return false;
        }

        // code stays 0 when the body is not an integer, so a body of "12" gives true, while "0",
        // "-1" or "OK" give false.
        int code = 0;
        try {
            code = Integer.parseInt(sResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (code > 0);
    }
}
