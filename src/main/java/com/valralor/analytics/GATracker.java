/*
 * Wraps the Google Analytics tracker singleton so that page views and events are sent only after a
 * session has been started with a configured account ID. startSession sets the shared isStarted
 * flag, the track methods check it and swallow any library exception, and endSession clears it.
 */
package com.valralor.analytics;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.valralor.application.Config;

public class GATracker
{
   /**
    * Shared by all the methods, and left false when the configured ID is null or empty, so
    * tracking then does nothing.
    */
   private static boolean isStarted = false;

   public static void startSession(Context context)
   {
      String id = Config.getInstance().getGoogleAnalyticsID();
      if (id != null && !id.equals(""))
      {
         // The arguments are the account ID, a 60-second dispatch period and the context.
         GoogleAnalyticsTracker.getInstance().startNewSession(id, 60, context);
         GoogleAnalyticsTracker.getInstance().setAnonymizeIp(true);
         GoogleAnalyticsTracker.getInstance().setSampleRate(100);
         isStarted = true;
      }
   }

   public static void trackPageView(String name)
   {
      // Dropped silently before startSession succeeds or after endSession.
      if (isStarted)
         try
         {
            GoogleAnalyticsTracker.getInstance().trackPageView(name);
         }
         catch (Exception e)
         {
         }
   }

   public static void trackEvent(String cat)
   {
      trackEvent(cat, null, null, -1);
   }

   public static void trackEvent(String cat, String action)
   {
      trackEvent(cat, action, null, -1);
   }

   /**
    * Nulls become empty strings before the library call. The shorter overloads pass null for what
    * they omit and -1 as the value.
    */
   public static void trackEvent(String cat, String action, String label, int value)
   {
      if (isStarted)
         try
         {
            if (cat == null)
               cat = "";
            if (action == null)
               action = "";
            if (label == null)
               label = "";

            GoogleAnalyticsTracker.getInstance().trackEvent(cat, action, label, value);
         }
         catch (Exception e)
         {
         }

   }

   public static void endSession()
   {
      // Cleared before stopping, so later track calls are no-ops even if stopSession throws.
      isStarted = false;
      GoogleAnalyticsTracker.getInstance().stopSession();
   }
}
