/*
 * Sends tracking requests for a page view. The configured tracking markup is scanned for quoted
 * src attribute values, and the placeholders known at build time are filled in. The per-page
 * section names and the Utility.ord() value are then substituted, and each resulting URL is
 * requested on its own background task. The single lazily created instance holds the URL list,
 * which is rebuilt on every page view so the current configuration is used.
 */
package com.valralor.analytics;

import android.os.AsyncTask;
import android.os.Build;

import com.valralor.application.Config;
import com.valralor.utility.Utility;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class NielsenTracker
{
   private static NielsenTracker instance = null;
   private List<String> urls;

   private class TrackTask extends AsyncTask<String, Void, String>
   {
      @Override
      protected String doInBackground(String... url)
      {
         try
         {
            // Reads and discards the whole response, because only the request matters. Any failure
            // is ignored.
            IOUtils.toByteArray(new URL(url[0]).openConnection());
         }
         catch (Exception e)
         {
         }
         return url[0];
      }
   }

   private NielsenTracker()
   {
   }

   public static void trackPageView(String sect1, String sect2)
   {
      if (instance == null)
         instance = new NielsenTracker();

      instance.startTrackTask(sect1, sect2);
   }

   private void startTrackTask(String sect1, String sect2)
   {
      // Rebuilt each time, so a newly parsed CMS tracking value takes effect on the next page
      // view.
      setUrls();
      for (String url : urls)
         Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new TrackTask(), url(url, sect1, sect2));
   }

   private void setUrls()
   {
      urls = new ArrayList<String>();

      String tracking = Config.getInstance().getTracking();

      // For the fragment src='abc' height, the match is src='abc'. replaceAll strips src=' to
      // leave abc', and the substring drops the closing quote to give abc. \S* stops at
      // whitespace, and either quote kind may close the value.
      Pattern p = Pattern.compile("src= ?('|\")\\S*('|\")");
      Matcher m = p.matcher(tracking);
      while (m.find())
      {
         String url = m.group().replaceAll("src= ?('|\")", "");
         url = url.substring(0, url.length() - 1);
         url = url.replace("{INSERT-BRAND-NAME-VALUE-HERE}", Config.getInstance().getNielsenTrackingName())
               .replace("{INSERT-APPVERSION-VARIABLE-VALUE-HERE}", Utility.appVersion())
               .replace("{INSERT-APPTYPE-VARIABLE-VALUE-HERE}", "android")
               .replace("{INSERT-OSVERSION-VARIABLE-VALUE-HERE}", Build.VERSION.RELEASE);
         urls.add(url);
      }
   }

   private String url(String url, String sect1, String sect2)
   {
      // Runs per page view, after setUrls has already filled the static placeholders.
      return url.replace("{INSERT-1stLEVELSECTIONNAME-VARIABLE-VALUE-HERE}", sect1)
            .replace("{INSERT-2ndLEVELSECTIONNAME-VARIABLE-VALUE-HERE}", sect2)
            .replace("{RANDOM-NUMBER-VALUE}", Utility.ord());
   }

}
