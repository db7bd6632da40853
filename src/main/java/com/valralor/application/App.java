/*
 * Application subclass that exposes the running instance and a layout inflater through static
 * methods. It tells the app's brand builds apart by substrings of the lowercased package name. The
 * constructor stores the instance before onCreate runs. onCreate obtains the inflater and, when
 * the package contains radiolive, sets up push notifications through the Urban Airship library.
 * Config uses these checks to choose its class and its CMS handling.
 */
package com.valralor.application;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;

import com.valralor.utility.PushIntentReceiever;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.BasicPushNotificationBuilder;
import com.urbanairship.push.PushManager;

public class App extends Application
{
   /**
    * SharedPreferences file name, from which Config reads the stream quality setting.
    */
   public static final String PREFS_NAME = "com.valralor.library.Prefs";

   private static App instance;
   /**
    * Null until onCreate runs, so getInflater returns null before then.
    */
   private static LayoutInflater inflater = null;

   public App()
   {
      instance = this;
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      if (isRadioLive())
         initUrbanAirship();
   }

   private void initUrbanAirship()
   {
      // takeOff has to run with the loaded options before PushManager is enabled or configured.
      AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);

      UAirship.takeOff(this, options);

      PushManager.enablePush();

      PushManager.shared().setIntentReceiver(PushIntentReceiever.class);

      BasicPushNotificationBuilder nb = new BasicPushNotificationBuilder();
      PushManager.shared().setNotificationBuilder(nb);
   }

   public static LayoutInflater getInflater()
   {
      return inflater;
   }

   public static Context getContext()
   {
      return instance;
   }

   /**
    * Each brand test is a plain substring check, so several can be true for one package; isMagic,
    * for example, is true for any package name containing magic. All of them need the instance set
    * by the constructor.
    */
   public static boolean isTheEdge()
   {
      return instance.getPackageName().toLowerCase().contains("theedge");
   }

   public static boolean isTheRock()
   {
      return instance.getPackageName().toLowerCase().contains("therock");
   }

   public static boolean isMaiFM()
   {
      return instance.getPackageName().toLowerCase().contains("maifm");
   }

   public static boolean isMoreFM()
   {
      return instance.getPackageName().toLowerCase().contains("morefm");
   }

   public static boolean isGeorgeFM()
   {
      return instance.getPackageName().toLowerCase().contains("georgefm");
   }

   public static boolean isTheSound()
   {
      return instance.getPackageName().toLowerCase().contains("thesound");
   }

   public static boolean isTheBreeze()
   {
      return instance.getPackageName().toLowerCase().contains("thebreeze");
   }

   public static boolean isRadioLive()
   {
      return instance.getPackageName().toLowerCase().contains("radiolive");
   }

   public static boolean isMagic()
   {
      return instance.getPackageName().toLowerCase().contains("magic");
   }

}
