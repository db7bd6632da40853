/*
 * Supplies the app's feed, stream and contact settings, preferring values delivered by a CMS
 * configuration feed and falling back to string resources bundled with the app. The CMS values
 * live in a map keyed by the CMS_KEY names. The constructor loads the last saved copy from a
 * private file, and ConfigJSONParser replaces entries from a fresh OK response and writes the map
 * back. Most getters look up an index constant, test the CMS value with valid and otherwise read
 * the matching resource, while some read resources only. getInstance returns one shared object,
 * which is a RegionConfig for three brands.
 */
package com.valralor.application;

import android.content.Context;

import com.valralor.audio.LiveStreamFragment;
import com.valralor.library.R;
import com.valralor.network.JSONData;
import com.valralor.network.JSONFeedParser;
import com.valralor.regions.RegionConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Config extends JSONData
{

   /**
    * Holds only String or null values. It is never null after construction, because readCMSConfig
    * falls back to an empty map.
    */
   protected Map<String, Object> CMS;

   /**
    * Private app file that keeps the serialized CMS map between launches.
    */
   private static final String FILE_NAME = "configuration.mw";

   private static Config instance = null;

   /**
    * Each constant is an index into CMS_KEY, so it must match that array's order. For example,
    * audio_stream_hi is 11 and selects alternate_audio_stream_high.
    */
   protected static final int on_air_now = 0;
   protected static final int now_playing = 1;
   protected static final int just_played = 2;
   protected static final int top_20_chart = 3;
   protected static final int fat_40_chart = 4;
   protected static final int home_article_feed = 5;
   protected static final int music_article_feed = 6;
   protected static final int news_article_feed = 7;
   protected static final int gallery_feed = 8;
   protected static final int video_feed = 9;
   protected static final int weather = 10;
   protected static final int audio_stream_hi = 11;
   protected static final int audio_stream_lo = 12;
   protected static final int promo_feed = 13;
   protected static final int competition_feed = 14;
   protected static final int events_feed = 15;
   protected static final int tracking = 16;
   protected static final int latest_bulletin_audio_file_url = 17;
   protected static final int news_sport_feed = 18;
   protected static final int twitter_feed_url = 19;
   protected static final int radio_live_competitions_feed = 20;
   protected static final int media_works_competitions_feed = 21;
   protected static final int make_a_complaint = 22;
   protected static final int headlines_url = 23;
   protected static final int audio_on_demand_url = 24;
   protected static final int call_newsroom = 25;
   protected static final int news_twitter_tap_url = 26;
   protected static final int article_detail = 27;
   protected static final int base_url = 28;

   /**
    * Also the list of keys the parser copies from the payload. A new setting needs both a name
    * here and an index constant above, at the same position.
    */
   protected static final String[] CMS_KEY = { "on_air_now", "now_playing", "just_played", "top_20_chart",
         "fat_40_chart", "home_article_feed", "music_article_feed", "news_article_feed", "gallery_feed", "video_feed",
         "weather", "alternate_audio_stream_high", "alternate_audio_stream_low", "promo_feed", "competition_feed",
         "events_feed", "tracking", "latest_bulletin_audio_file_url", "news_sport_feed", "twitter_feed_url",
         "radio_live_competitions_feed", "media_works_competitions_feed", "make_a_complaint", "headlines_url",
         "audio_on_demand_url", "call_newsroom", "news_twitter_tap_url", "article_detail", "base_url", };

   protected Config()
   {
      // Loads the cached map first, so getters return CMS values from the previous run before any
      // new feed is parsed.
      readCMSConfig();
      // Sets the inherited url and parser fields. The feed address comes from the
      // cms_configuration resource, and ConfigJSONParser is the parser assigned for it.
      this.url = localValueForKey(R.string.cms_configuration);
      this.parser = new ConfigJSONParser();
   }

   public static Config getInstance()
   {
      // Created lazily on first call and needs App's instance, since the brand checks and the file
      // read both use it. The RegionConfig subclass is chosen when isMoreFM, isTheBreeze or
      // isMagic is true.
      if (instance == null)
         if (App.isMoreFM() || App.isTheBreeze() || App.isMagic())
            instance = new RegionConfig();
         else
            instance = new Config();
      return instance;
   }

   protected String localValueForKey(int i)
   {
      return App.getContext().getResources().getString(i);
   }

   /**
    * Missing keys and non-string values both yield null, which valid then rejects.
    */
   protected String CMSValueForKey(int i)
   {
      Object v = CMS.get(CMS_KEY[i]);
      if (!(v instanceof String))
         v = null;
      return (String) v;
   }

   public String getAudioStreamHi()
   {
      // Pattern shared by the CMS-backed getters: a CMS value that passes valid wins, and
      // otherwise the bundled resource is returned, even if it is itself blank.
      String v = CMSValueForKey(audio_stream_hi);
      if (!valid(v))
         v = localValueForKey(R.string.audio_stream_hi);
      return v;
   }

   public String getAudioStreamLo()
   {
      String v = CMSValueForKey(audio_stream_lo);
      if (!valid(v))
         v = localValueForKey(R.string.audio_stream_lo);
      return v;

   }

   public String getOnAirNow()
   {
      String v = CMSValueForKey(on_air_now);
      if (!valid(v))
         v = localValueForKey(R.string.on_air_now);
      return v;

   }

   public String getAudioOnDemandURL()
   {
      String v = CMSValueForKey(audio_on_demand_url);
      if (!valid(v))
         v = localValueForKey(R.string.audio_on_demand_url);
      return v;
   }

   public String getHeadLines()
   {
      String v = CMSValueForKey(headlines_url);
      if (!valid(v))
         v = localValueForKey(R.string.headlines_url);
      return v;
   }

   public String getWinRadioLiveCompetitions()
   {
      String v = CMSValueForKey(radio_live_competitions_feed);
      if (!valid(v))
         v = localValueForKey(R.string.radio_live_competitions_feed);
      return v;
   }

   public String getWinValraLorCompetitions()
   {
      String v = CMSValueForKey(media_works_competitions_feed);
      if (!valid(v))
         v = localValueForKey(R.string.media_works_competitions_feed);
      return v;
   }

   public String getMakeAComplaintURL()
   {
      String v = CMSValueForKey(make_a_complaint);
      if (!valid(v))
         v = localValueForKey(R.string.contact_make_a_complaint_url);
      return v;
   }

   public String getLatestBulletinAudioFileURL()
   {
      String v = CMSValueForKey(latest_bulletin_audio_file_url);
      if (!valid(v))
         v = localValueForKey(R.string.latest_bulletin_audio_file_url);
      return v;
   }

   public String getTwitterFeedURL()
   {
      String v = CMSValueForKey(twitter_feed_url);
      if (!valid(v))
         v = localValueForKey(R.string.twitter_feed_url);
      return v;
   }

   public String getNowPlaying()
   {
      String v = CMSValueForKey(now_playing);
      if (!valid(v))
         v = localValueForKey(R.string.now_playing);
      return v;
   }

   public String getJustPlayed()
   {
      String v = CMSValueForKey(just_played);
      if (!valid(v))
         v = localValueForKey(R.string.just_played);
      return v;
   }

   public String getHomeArticleFeed()
   {
      String v = CMSValueForKey(home_article_feed);
      if (!valid(v))
         v = localValueForKey(R.string.home_article_feed);
      return v;
   }

   public String getMusicArticleFeed()
   {
      String v = CMSValueForKey(music_article_feed);
      if (!valid(v))
         v = localValueForKey(R.string.music_article_feed);
      return v;
   }

   public String getSportNewsArticleFeed()
   {
      String v = CMSValueForKey(news_sport_feed);
      if (!valid(v))
         v = localValueForKey(R.string.news_sport_feed);
      return v;
   }

   public String getNewsArticleFeed()
   {
      String v = CMSValueForKey(news_article_feed);
      if (!valid(v))
         v = localValueForKey(R.string.news_article_feed);
      return v;
   }

   public String getGalleryFeed()
   {
      String v = CMSValueForKey(gallery_feed);
      if (!valid(v))
         v = localValueForKey(R.string.gallery_feed);
      return v;
   }

   public String getVideoFeed()
   {
      String v = CMSValueForKey(video_feed);
      if (!valid(v))
         v = localValueForKey(R.string.video_feed);
      return v;
   }

   /**
    * Ignores the CMS entirely, unlike the two-argument overload.
    */
   public String getArticleDetail()
   {
      return localValueForKey(R.string.article_detail);
   }

   public String getArticleDetail(String aid, String cat)
   {
      // Only Magic takes the article detail URL from the CMS
      String url;
      if (App.isMagic())
      {
         String v = CMSValueForKey(article_detail);
         if (valid(v))
            url = v;
         else
            url = localValueForKey(R.string.article_detail);
      }
      else
         url = localValueForKey(R.string.article_detail);

      // Null ids become empty strings, so the replacement below never inserts the text null.
      if (cat == null)
         cat = "";
      if (aid == null)
         aid = "";
      // With a template containing aid=%@&cat=%@, aid 42 and cat null, the result contains
      // aid=42&cat=. A template without these exact markers is returned unchanged.
      url = url.replace("aid=%@", "aid=" + aid);
      url = url.replace("cat=%@", "cat=" + cat);
      return url;
   }

   public String getChart1()
   {
      // Chart 1 is backed by the fat_40_chart key and chart 2 by top_20_chart.
      String v = CMSValueForKey(fat_40_chart);
      if (!valid(v))
         v = localValueForKey(R.string.chart_1);
      return v;
   }

   public String getChart2()
   {
      String v = CMSValueForKey(top_20_chart);
      if (!valid(v))
         v = localValueForKey(R.string.chart_2);
      return v;
   }

   public String getWeather()
   {
      String v = CMSValueForKey(weather);
      if (!valid(v))
         v = localValueForKey(R.string.weather);
      return v;
   }

   public String getBaseURL()
   {
      // Only Magic takes the base URL from the CMS
      String s;
      if (App.isMagic())
      {
         s = CMSValueForKey(base_url);
         if (!valid(s))
            s = localValueForKey(R.string.base_url);
      }
      else
         s = localValueForKey(R.string.base_url);
      return s;
   }

   public String getPromos()
   {
      String v = CMSValueForKey(promo_feed);
      if (!valid(v))
         v = localValueForKey(R.string.promos);
      return v;
   }

   public String getEvents()
   {
      String v = CMSValueForKey(events_feed);
      if (!valid(v))
         v = localValueForKey(R.string.events);
      return v;
   }

   public String getNewsroomPhone()
   {
      // Falls back to contact_phone_two, not the contact_phone resource that getContactPhone
      // reads.
      String v = CMSValueForKey(call_newsroom);
      if (!valid(v))
         v = localValueForKey(R.string.contact_phone_two);
      return v;
   }

   public String getCompetitions()
   {
      String v = CMSValueForKey(competition_feed);
      if (!valid(v))
         v = localValueForKey(R.string.competitions);
      return v;
   }

   public String getNewsTwitterTapURL()
   {
      String v = CMSValueForKey(news_twitter_tap_url);
      if (!valid(v))
         v = localValueForKey(R.string.news_twitter_tap_url);
      return v;
   }
   
   public String getNZMusicFeature()
   {
      return localValueForKey(R.string.nz_music_feature);
   }

   public String getNZMusicArchive()
   {
      return localValueForKey(R.string.nz_music_archive);
   }

   public String getNZMusicRate()
   {
      return localValueForKey(R.string.nz_music_rate);
   }

   public String getShows()
   {
      return localValueForKey(R.string.shows);
   }

   public String getNZMusicMore()
   {
      // Reads the same nz_music_archive resource as getNZMusicArchive.
      return localValueForKey(R.string.nz_music_archive);
   }

   public String getContactPhone()
   {
      return localValueForKey(R.string.contact_phone);
   }

   public String getContactMessage()
   {
      return localValueForKey(R.string.contact_message);
   }

   public String getContactFacebook()
   {
      return localValueForKey(R.string.contact_facebook);
   }

   public String getContactTwitter()
   {
      return localValueForKey(R.string.contact_twitter);
   }

   public String getContactLocation()
   {
      return localValueForKey(R.string.contact_location);
   }

   public String getContactLocationName()
   {
      return localValueForKey(R.string.contact_location_name);
   }

   public String getContactEmail()
   {
      return localValueForKey(R.string.contact_email);
   }

   public String getAppSharingTitle()
   {
      return localValueForKey(R.string.app_sharing_title);
   }

   public String getAppSharingLink()
   {
      return localValueForKey(R.string.app_sharing_link);
   }

   public String getDoubleClickSite()
   {
      return localValueForKey(R.string.double_click_site);
   }

   public String getGoogleAnalyticsID()
   {
      return localValueForKey(R.string.google_analytics_id);
   }

   public String getNielsenTrackingName()
   {
      return localValueForKey(R.string.nielsen_tracking_name);
   }

   public String getTracking()
   {
      // Uses its own blank test rather than valid: whitespace-only text counts as missing, but the
      // text null is returned as is. The default markup holds two img tags whose quoted src values
      // NielsenTracker extracts, and it fills their brace placeholders there.
      String v = CMSValueForKey(tracking);
      if (v == null || v.trim().length() == 0)
      {
         v = "<img src='http://secure-nz.imrworldwide.com/cgi-bin/m?ci=NIELSEN_CLIENT_ID&cg=mobile-"
               + "{INSERT-BRAND-NAME-VALUE-HERE}-{INSERT-APPTYPE-VARIABLE-VALUE-HERE}"
               + "&cc=1&si=app_{INSERT-BRAND-NAME-VALUE-HERE}-{INSERT-APPTYPE-VARIABLE-VALUE-HERE}"
               + "_{INSERT-APPVERSION-VARIABLE-VALUE-HERE}_{INSERT-1stLEVELSECTIONNAME-VARIABLE-VALUE-HERE}"
               + "_{INSERT-2ndLEVELSECTIONNAME-VARIABLE-VALUE-HERE}&ts=image&rnd={RANDOM-NUMBER-VALUE}' height='1' "
               + "width='1' alt='' />"
               + "<img src=\"http://nz.effectivemeasure.net/emnb_108_{INSERT-BRAND-NAME-VALUE-HERE}-mobileapp-"
               + "{INSERT-APPTYPE-VARIABLE-VALUE-HERE}-v{INSERT-APPVERSION-VARIABLE-VALUE-HERE}"
               + "-{INSERT-OSVERSION-VARIABLE-VALUE-HERE}"
               + "-{INSERT-1stLEVELSECTIONNAME-VARIABLE-VALUE-HERE}"
               + "-{INSERT-2ndLEVELSECTIONNAME-VARIABLE-VALUE-HERE}.gif?rnd={RANDOM-NUMBER-VALUE}\" "
               + "height=\"1\" width=\"1\" style=\"position: absolute;\" />";

      }
      return v;
   }

   public String getGooglePlayLink()
   {
      return localValueForKey(R.string.google_play_link);
   }

   protected void saveCMSConfig()
   {
      // Nothing is written while the map is null. Write errors are ignored, which leaves the
      // previous file or no file.
      if (CMS != null)
      {
         ObjectOutputStream os = null;
         try
         {
            os = new ObjectOutputStream(App.getContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
            os.writeObject(CMS);
         }
         catch (IOException e)
         {
         }
         finally
         {
            if (os != null)
               try
               {
                  os.close();
               }
               catch (IOException e)
               {
               }
         }
      }
   }

   @SuppressWarnings("unchecked")
   protected void readCMSConfig()
   {
      ObjectInputStream is = null;
      try
      {
         is = new ObjectInputStream(App.getContext().openFileInput(FILE_NAME));
         // Any failure is swallowed and leaves CMS unset, including a missing file on first launch
         // or a class mismatch.
         CMS = (HashMap<String, Object>) is.readObject();
      }
      catch (Exception e)
      {
      }
      finally
      {
         if (is != null)
            try
            {
               is.close();
            }
            catch (IOException e)
            {
            }
      }
      // Guarantees a non-null map, so CMSValueForKey can look up keys without a null check.
      if (CMS == null)
         CMS = new HashMap<String, Object>();
   }

   protected class ConfigJSONParser implements JSONFeedParser
   {

      public ConfigJSONParser()
      {
      }

      @Override
      public void parse(String jsonData) throws JSONException
      {
         JSONObject jsonObject = new JSONObject(jsonData);

         // getString throws when status is absent. Any status other than OK leaves the cached map
         // and file untouched.
         String status = jsonObject.getString("status");
         if (status != null && status.equals("OK"))
         {
            jsonObject = jsonObject.getJSONObject("payload");

            // For isTheBreeze the settings sit one level deeper, under payload.default.
            if (App.isTheBreeze())
               jsonObject = jsonObject.getJSONObject("default");

            if (CMS == null)
               CMS = new HashMap<String, Object>();
            if (jsonObject != null)
               for (int i = 0; i < CMS_KEY.length; i++)
                  try
                  {
                     // A key absent from the payload throws and is skipped, so that key's earlier
                     // cached value survives. Only strings are read back (CMSValueForKey), so any
                     // other value is kept as null, which leaves the map serializable.
                     Object value = jsonObject.get(CMS_KEY[i]);
                     CMS.put(CMS_KEY[i], value instanceof String ? value : null);
                  }
                  catch (Exception e)
                  {
                  }

            // Saved after every OK response, so the next launch starts from these values.
            saveCMSConfig();
         }

      }
   }

   public static boolean valid(String v)
   {
      // Rejects null, the empty string and the text null in any case, such as NULL arriving from a
      // JSON field.
      return v != null && !v.equals("") && !v.equalsIgnoreCase("null");
   }

   public boolean canSwitchStreamQuality()
   {
      // Both getters already fall back to resources, so this is true only when the resolved high
      // and low streams are both usable.
      return valid(getAudioStreamHi()) && valid(getAudioStreamLo());
   }

   private boolean highQuality()
   {
      // Reads the stored quality choice. It defaults to false, so the low stream is preferred
      // until high quality is chosen.
      return App.getContext().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
            LiveStreamFragment.QUALITY_KEY, false);
   }

   public String audioStream()
   {
      String s;
      // The preferred stream is used when valid, and otherwise the other one. If both are invalid,
      // the other one is returned anyway.
      if (highQuality())
      {
         String v = getAudioStreamHi();
         if (valid(v))
            s = v;
         else
            s = getAudioStreamLo();
      }
      else
      {
         String v = getAudioStreamLo();
         if (valid(v))
            s = v;
         else
            s = getAudioStreamHi();
      }
      return s;
   }

}
