/*
 * Collects a shout-out: contact details, up to three artist/track rows and one attached recording,
 * picture or video. These are passed as one eleven-entry string array to a ShoutOutPostTask.
 * initView builds the form, restores remembered contact details from SharedPreferences and wires
 * the listeners. onActivityResult and the recording-view callback set the media fields, and
 * onMediaUploaded then hides the other upload choices. send checks the terms, the email and, for
 * five stations, that media is attached. sendPost then disables input and runs the task, whose
 * completion re-enables input, optionally clears the form and calls resetView.
 */
package com.valralor.shoutout;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.application.WebViewActivity;
import com.valralor.doubleclick.BannerAd;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.UtilStorage;
import com.valralor.utility.Utility;
import com.sileria.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The activity registers itself as the recording view's listener, so
 * shoutOutRecordingViewHasRecording is how a finished recording reaches this class.
 */
public class ShoutOutActivity extends FragmentActivity implements ShoutOutRecordingView.ShoutOutRecordingViewListener {

  /**
   * Tag values set on every row's artist and track fields and matched later with findViewWithTag;
   * setTag boxes them to Integer, so the lookup compares by equals rather than identity.
   */
  public static final int                 ARTIST = 0;
  public static final int                 TRACK  = 1;

  private static final String             TAG             = ShoutOutActivity.class.getSimpleName();
  
  /**
   * Keys inside the preferences file named by PREFS_NAME; storeData writes them and readData reads
   * them back.
   */
  private static final String    NAME_KEY           = "com.valralor.shoutout.ShoutOutActivity.Name";
  private static final String    EMAIL_KEY          = "com.valralor.shoutout.ShoutOutActivity.Email";
  private static final String    PHONE_KEY          = "com.valralor.shoutout.ShoutOutActivity.Phone";
  private static final String    REMEMBER_KEY       = "com.valralor.shoutout.ShoutOutActivity.RememberMe";
  private static final String    PREFS_NAME         = "com.valralor.shoutout.ShoutOutActivity.Prefs";

  /**
   * Counts rows added so far; each new row's labels end with this number, and reaching
   * MAX_NUMBER_ARTIST_TRACK_ROWS hides the add button, which keeps the rows within the three slots
   * getArtistsAndSongsEntered fills.
   */
  private int                             numberOfArtistTrackRowsInflated = 0;
  private static final int                MAX_NUMBER_ARTIST_TRACK_ROWS    = 3;
  /**
   * 20971520 is 20 × 1024 × 1024; this limit is applied to camera videos in
   * retrieveTemporaryVideoStoreItInternallyAndDeleteTemporaryVideo.
   */
  private final int                       MAX_VIDEO_SIZE_IN_BYTES         = 20971520;   // 20 MB
  private final int                       MAX_VIDEO_DURATION_IN_SECONDS   = 15;         // 15 seconds
  /**
   * 2097152 is 2 × 1024 × 1024; pictures smaller than this skip resizing entirely.
   */
  private final int                       MAX_IMAGE_SIZE_IN_BYTES         = 2097152;    // 2 MB

  
  /**
   * MIME type read from the last accepted video by populateVideoMimeTypeField and sent as the
   * eleventh post parameter; null until a video's metadata has been read.
   */
  private String                          lastestVideoMimeType;
  private AutoCompleteTextView            nameEditText;
  private AutoCompleteTextView            emailEditText;
  private AutoCompleteTextView            phoneEditText;
  private CheckBox                        rememberCheckBox;
  private CheckBox                        termsCheckBox;
  private ShoutOutPostTask                postTask;
  
  private ShoutOutRecordingView           recordingView;
  private ShoutOutPostView                postView;
  
  private View                            layoutButtonUploadPic;
  private View                            layoutButtonUploadVid;
  private TextView                        textViewUploadPic;
  private TextView                        textViewUploadVideo;
  
  private WebView                         termsWebView;

  /**
   * Each of these counts as attached only while it is non-null and the file still exists;
   * resetView and an incoming recording set both to null.
   */
  private File                            fileWithVideo;
  private File                            fileWithPicture;
  private Button                          sendButton;
  private ScrollView                      scrollView;

  /**
   * Set only through shoutOutRecordingViewHasRecording and cleared by resetView; this flag alone
   * decides whether a recording is attached.
   */
  private boolean hasRecording                      = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    // Keeps the soft keyboard closed when the screen opens, even though the form begins with text
    // fields.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    setContentView(R.layout.activity_shoutout);
    
    initView();
    
  }
  
  @Override
  public void onPause() {

    super.onPause();
    // The recording view is a View and gets no lifecycle callbacks of its own, so the pause is
    // forwarded to it here.
    recordingView.onPause();

  }
  
  @Override
  public void onDestroy () {
    
    super.onDestroy();
    recordingView.onDestroy ();
    // Removes the camera's temporary picture and video files, which also hold any picture written
    // by resizeImage, so those files last only as long as this screen.
    UtilStorage.deleteTemporaryAndExternalFileToStorePictureTakenByCamera();
    UtilStorage.deleteTemporaryAndExternalFileToStoreVideoTakenByCamera();

  }

  /**
   * Builds one string per row, in row order: artist "A" and track "B" give "A - B;\n", artist only
   * gives "A - \n", track only gives "B;\n". A row with both fields blank leaves its slot null.
   * Any exception is printed, and the slots filled up to that point are returned.
   */
  private String[] getArtistsAndSongsEntered() {

    // Always three slots, matching params[4] to params[6] in sendPost.
    String [] finalStringArray = new String [ShoutOutActivity.MAX_NUMBER_ARTIST_TRACK_ROWS];
    
    try {
      
      ViewGroup containerForArtistsAndTracks = (ViewGroup) findViewById(R.id.containerForArtistsAndTracks);
      int childcount = containerForArtistsAndTracks.getChildCount();
      
      for (int i=0 ; i < childcount ; i++) {

        String line = "";
        
        View chieldView = containerForArtistsAndTracks.getChildAt(i);
        
        AutoCompleteTextView autoCompleteTextViewArtist = (AutoCompleteTextView)  chieldView.findViewWithTag (ShoutOutActivity.ARTIST);
        String artistEntered = autoCompleteTextViewArtist.getText().toString();
        
        if (!Utils.isNullOrEmptyOrNullString(artistEntered)) {
          line += (artistEntered + " - ");
        }
        
        AutoCompleteTextView autoCompleteTextViewTrack = (AutoCompleteTextView)  chieldView.findViewWithTag (ShoutOutActivity.TRACK);
        String trackEntered = autoCompleteTextViewTrack.getText().toString();
        
        if (!Utils.isNullOrEmptyOrNullString(trackEntered)) {
          line += (trackEntered + ";");
        }
        
        // line is still empty only when both fields of this row were blank.
        if (!Utils.isNullOrEmptyOrNullString(line)) {
          finalStringArray[i] = line + "\n";
        }

      }
      
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    return finalStringArray;
  
  }
  
  /**
   * Nothing on disk is checked here; the recording counts as attached purely by the flag the
   * recording view reported.
   */
  private boolean didTheUserUploadARecordedAudioFile () {
    
    return (hasRecording);
    
  }
  
  /**
   * A non-null File is not enough; the file must also still exist on disk.
   */
  private boolean didTheUserUploadedAVideo () {
    
    return (this.fileWithVideo != null && this.fileWithVideo.exists());
    
  }
  
  private boolean didTheUserUploadedAPicture () {
    
    return (this.fileWithPicture != null && this.fileWithPicture.exists());
    
  }
  
  /**
   * True as soon as one row has both an artist and a track; an artist in one row and a track in
   * another does not count. Exceptions are printed and the result is false.
   */
  private boolean didTheUserFilledAtLeastOneArtistAndOneSong() {

    try {
      
      ViewGroup containerForArtistsAndTracks = (ViewGroup) findViewById(R.id.containerForArtistsAndTracks);
      int childcount = containerForArtistsAndTracks.getChildCount();
      
      for (int i=0 ; i < childcount ; i++) {

        View chieldView = containerForArtistsAndTracks.getChildAt(i);
        
        boolean hasEnteredArtistName = false, hasEnteredTrackName = false;
        
        AutoCompleteTextView autoCompleteTextViewArtist = (AutoCompleteTextView)  chieldView.findViewWithTag (ShoutOutActivity.ARTIST);
        String artistName = autoCompleteTextViewArtist.getText().toString();
        if (! Utils.isNullOrEmptyOrNullString (artistName)) {
          hasEnteredArtistName = true;
        }
        
        AutoCompleteTextView autoCompleteTextViewTrack = (AutoCompleteTextView)  chieldView.findViewWithTag (ShoutOutActivity.TRACK);
        String trackName = autoCompleteTextViewTrack.getText().toString();
        if (! Utils.isNullOrEmptyOrNullString (trackName)) {
          hasEnteredTrackName = true;
        }
        
        if (hasEnteredArtistName && hasEnteredTrackName) {
          return true;
        }

      }
      
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    return false;
    
  }

  /**
   * Inflates one row with its two autocomplete fields, numbers its labels and appends it to the
   * container; inflating with attachToRoot false means the addView below attaches it exactly once.
   */
  private void inflateOneMoreArtistTrackPair () {
    
    ViewGroup containerForArtistsAndTracks = (ViewGroup) findViewById(R.id.containerForArtistsAndTracks);
    
    View artistTrackRow = App.getInflater().inflate(R.layout.inflate_artist_track_row, containerForArtistsAndTracks, false);

    TextView textViewArtistTitle  = (TextView)  artistTrackRow.findViewById(R.id.textViewArtistTitle);
    TextView textViewSongTitle    = (TextView)  artistTrackRow.findViewById(R.id.textViewSongTitle);
    
    // Incremented before the labels are set, so the first row's labels end in " 1".
    numberOfArtistTrackRowsInflated++;
    
    textViewArtistTitle.setText(textViewArtistTitle.getText().toString() + " " + numberOfArtistTrackRowsInflated);
    textViewArtistTitle.setTypeface(TypefaceManager.title);
    
    textViewSongTitle.setText(textViewSongTitle.getText().toString() + " " + numberOfArtistTrackRowsInflated);
    textViewSongTitle.setTypeface(TypefaceManager.title);
    
    AutoCompleteTextView autoCompleteTextViewArtist = ((AutoCompleteTextView) artistTrackRow.findViewById(R.id.autoCompleteTextViewArtist));
    // These tags are how getArtistsAndSongsEntered, didTheUserFilledAtLeastOneArtistAndOneSong and
    // clearTheForm find the fields in each row.
    autoCompleteTextViewArtist.setTag (ShoutOutActivity.ARTIST);
    AutoCompleteAdapter autoCompleteAdapterArtist = new AutoCompleteAdapter(this, autoCompleteTextViewArtist, 0);
    autoCompleteTextViewArtist.setAdapter(autoCompleteAdapterArtist);

    AutoCompleteTextView autoCompleteTextViewTrack = ((AutoCompleteTextView) artistTrackRow.findViewById(R.id.autoCompleteTextViewTrack));
    autoCompleteTextViewTrack.setTag (ShoutOutActivity.TRACK);
    AutoCompleteAdapter autoCompleteAdapterTrack = new AutoCompleteAdapter(this, autoCompleteTextViewTrack, 1);
    // The track adapter is handed this same row's artist adapter, pairing each track field with
    // the artist field beside it.
    autoCompleteAdapterTrack.setArtistAutoCompleteAdapter(autoCompleteAdapterArtist);
    autoCompleteTextViewTrack.setAdapter(autoCompleteAdapterTrack);

    containerForArtistsAndTracks.addView(artistTrackRow);
    
    // Ensures that the 'add another' button is hid correctly.
    if (numberOfArtistTrackRowsInflated >= ShoutOutActivity.MAX_NUMBER_ARTIST_TRACK_ROWS) {
      // When the third row is added the counter is 3, 3 ≥ 3, and the button disappears, so no
      // further click can add a row.
      findViewById(R.id.buttonAddAnotherArtistTrackRow).setVisibility(View.GONE);
    }
    
  }
  
  /**
   * Creates a banner tagged with two section names, starts loading it, and places it in the banner
   * container.
   */
  private void loadBannerAd () {
 
    BannerAd bannerAd = new BannerAd (this);
    bannerAd.setSections("contact", "shoutout");
    bannerAd.reload ();
    
    ViewGroup containerForTheBanner = (ViewGroup) findViewById(R.id.containerForTheBanner);
    containerForTheBanner.addView (bannerAd);
 
    
  }
  
  /**
   * Every view is looked up by id here, so this must run after setContentView, as onCreate does.
   */
  private void initView () {

    // Ensures that at least one Artist/Track row is displayed when the activity loads
    
    if (!App.isRadioLive()) {
      // Radio Live gets no artist/track rows at all; its add button is left unwired below, and
      // both clearTheForm and sendPost skip row handling for it.
      inflateOneMoreArtistTrackPair();
    }
    
    loadBannerAd ();
    
    View containerUploadPicAndVidButtons = findViewById(R.id.containerUploadPicAndVidButtons);
    // Hidden by default; the block below shows it only for the five listed stations.
    containerUploadPicAndVidButtons.setVisibility(View.GONE);
    
    // The upload buttons' fields are set for every station, since onMediaUploaded and resetView
    // use them; the buttons are only shown and set up for these stations.
    textViewUploadPic = (TextView) findViewById(R.id.textViewUploadPic);
    textViewUploadVideo = (TextView) findViewById(R.id.textViewUploadVideo);
    layoutButtonUploadPic = findViewById(R.id.layoutButtonUploadPic);
    layoutButtonUploadVid = findViewById(R.id.layoutButtonUploadVid);
    
    if (App.isTheEdge() || App.isTheRock() || App.isMaiFM() || App.isTheSound() || App.isRadioLive()) {
     
      containerUploadPicAndVidButtons.setVisibility(View.VISIBLE);
      
      textViewUploadPic.setTypeface(TypefaceManager.title);
      textViewUploadVideo.setTypeface(TypefaceManager.title);
      
      layoutButtonUploadPic.setOnClickListener(new OnClickListener () {
        @Override
        public void onClick(View v) {
          displaySelectPhotoMethodToBeUsedDialog();
        }
      });
      
      layoutButtonUploadVid.setOnClickListener(new OnClickListener () {
        @Override
        public void onClick(View v) {
          displaySelectVideoMethodToBeUsedDialog();
        }
      });
      
      if (App.isTheEdge()) {
        
        // Only this station swaps the upload buttons to the dark background selector.
        layoutButtonUploadPic.setBackgroundResource(R.drawable.button_selector_dark);
        layoutButtonUploadVid.setBackgroundResource(R.drawable.button_selector_dark);

      }
      
    }
    
    if (!App.isRadioLive()) {

      Button buttonAddAnotherArtistTrackRow = (Button) findViewById(R.id.buttonAddAnotherArtistTrackRow);
      buttonAddAnotherArtistTrackRow.setTypeface(TypefaceManager.title);
      buttonAddAnotherArtistTrackRow.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {

          inflateOneMoreArtistTrackPair();

        }
      });

    }
    
    // Kept for the post task, which scrolls back to the top both when the post starts and when it
    // ends.
    scrollView = (ScrollView) findViewById(R.id.scrollView);

    TextView titleLabel   = (TextView) findViewById(R.id.titleLabel);
    TextView nameLabel    = (TextView) findViewById(R.id.nameLabel);
    TextView emailLabel   = (TextView) findViewById(R.id.emailLabel);
    TextView phoneLabel   = (TextView) findViewById(R.id.phoneLabel);
    TextView rememberLabel = (TextView) findViewById(R.id.rememberLabel);

    titleLabel.setTypeface(TypefaceManager.title);
    nameLabel.setTypeface(TypefaceManager.title);
    emailLabel.setTypeface(TypefaceManager.title);
    phoneLabel.setTypeface(TypefaceManager.title);
    rememberLabel.setTypeface(TypefaceManager.regular);

    if (App.isMaiFM()) {

      titleLabel.setTextColor(getResources().getColor(R.color.light_color));
      nameLabel.setTextColor(Color.BLACK);
      emailLabel.setTextColor(Color.BLACK);
      phoneLabel.setTextColor(Color.BLACK);

    }

    if (App.isRadioLive()) {

      nameLabel.setTextColor(Color.BLACK);
      emailLabel.setTextColor(Color.BLACK);
      phoneLabel.setTextColor(Color.BLACK);

    }

    sendButton = (Button) findViewById(R.id.sendButton);
    sendButton.setTypeface(TypefaceManager.title);
    sendButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {

        send();
        
      }
    });

    nameEditText = (AutoCompleteTextView) findViewById(R.id.nameEditText);
    emailEditText = (AutoCompleteTextView) findViewById(R.id.emailEditText);
    phoneEditText = (AutoCompleteTextView) findViewById(R.id.phoneEditText);
    rememberCheckBox = (CheckBox) findViewById(R.id.rememberCheckBox);

    // readData must run before the checkbox listener is attached; otherwise its setChecked(true)
    // would call storeData(false) while the fields are still empty and overwrite the saved details
    // before they are read.
    readData();

    nameEditText.setOnEditorActionListener(editorActionListener);
    emailEditText.setOnEditorActionListener(editorActionListener);
    phoneEditText.setOnEditorActionListener(editorActionListener);
    nameEditText.setOnFocusChangeListener(focusChangeListener);
    emailEditText.setOnFocusChangeListener(focusChangeListener);
    phoneEditText.setOnFocusChangeListener(focusChangeListener);
    rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checking the box saves the current fields with the flag set; unchecking it clears the
        // whole preferences file and stores the flag as false.
        storeData(!isChecked);

      }

    });
    
    termsCheckBox = (CheckBox) findViewById(R.id.termsCheckBox);
    termsWebView = (WebView) findViewById(R.id.termsWebView);
    termsWebView.loadDataWithBaseURL(null, formatedTermsHTML(), "text/html", "utf-8", null);
    // Link taps inside the terms go to webClient, which opens them in a separate activity.
    termsWebView.setWebViewClient(webClient);
    // The terms view cannot take focus, so it never pulls focus away from the form's text fields.
    termsWebView.setFocusable(false);
    
    recordingView = (ShoutOutRecordingView) findViewById (R.id.shoutOutRecordingView);
    // From here on the recording view reports recordings through
    // shoutOutRecordingViewHasRecording.
    recordingView.setListener (this);
    
    postView = (ShoutOutPostView) findViewById (R.id.shoutOutPostView);

  }

  /**
   * A blank address or one rejected by Utils.isEmailValid shows an error dialog and returns false.
   */
  private boolean isEmailValid () {
    
    boolean valid = false;
    
    String emailEntered = emailEditText.getText().toString();
    
    if (Utils.isNullOrEmptyOrNullString(emailEntered) || (!Utils.isEmailValid(emailEntered))) {
      Utility.showErrorDialogWithoutCallbacks (this, "Error", "Your email is incorrect. Please try again.");
    }
    else {
      valid = true;
    }
    
    return valid;
    
  }
  
  private void send() {

    // The && short-circuits: with the terms unchecked the email is never validated, so the user
    // sees at most one error dialog per tap.
    if (termsAccepted() && isEmailValid()) {

      // Uploading a recording, picture or video is mandatory for these stations
      if (App.isTheEdge() || App.isTheRock() || App.isMaiFM() || App.isTheSound() || App.isRadioLive()) {
      
        // Any one kind of media is enough; onMediaUploaded normally leaves only one kind attached.
        if (didTheUserUploadARecordedAudioFile() || didTheUserUploadedAPicture() || didTheUserUploadedAVideo()) {
          sendPost();
        }
        else {
          Utility.showErrorDialogWithoutCallbacks (this, "Error", "Please, fill in all mandatory fields.");
        }
        
      } 
      else {
        // Stations outside the list may post without any media.
        sendPost();
      }
      
    }

  }

  /**
   * Empties the terms box, the contact fields and every row's artist and track fields; the rows
   * themselves stay in place. sendPost calls this only when remember is unchecked.
   */
  private void clearTheForm () {
    
    termsCheckBox.setChecked(false);
    nameEditText.setText("");
    emailEditText.setText("");
    phoneEditText.setText("");
    
    if (App.isRadioLive()) {
      // Radio Live has no rows, so the row loop is skipped for it.
      return;
    }
    
    try {
      
      ViewGroup containerForArtistsAndTracks = (ViewGroup) findViewById(R.id.containerForArtistsAndTracks);
      int childcount = containerForArtistsAndTracks.getChildCount();
      
      for (int i=0 ; i < childcount ; i++) {

        View chieldView = containerForArtistsAndTracks.getChildAt(i);
        
        ((AutoCompleteTextView)  chieldView.findViewWithTag (ShoutOutActivity.ARTIST)).setText("");
        ((AutoCompleteTextView)  chieldView.findViewWithTag (ShoutOutActivity.TRACK)).setText("");

      }
      
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }
  
  /**
   * Builds the task, packs the form into eleven parameters in a fixed order, disables input and
   * starts the task; the task's own callbacks perform the cleanup after posting.
   */
  private void sendPost () {
    
    postTask = new ShoutOutPostTask () {

      @Override
      protected void onPreExecute () {     
        scrollView.scrollTo(0, 0);
      }
      
      @Override
      protected void onPostExecute(Boolean result) {

        // The outcome goes to the status view first, then input is switched back on.
        postView.result (result);
        setInteractionEnabled (true);
        
        // With remember checked the filled form is kept for the next shout-out.
        if (!rememberCheckBox.isChecked()) {
          
          clearTheForm();
          
        }
        
        scrollView.scrollTo(0, 0);
        
        // Runs after success and failure alike, so attached media is always dropped and the next
        // send needs a new selection.
        resetView ();
        
      }

    };
    
    String[] artistAndSongsEntered;
    
    if (App.isRadioLive()) {
      // Three null artist/track slots, since Radio Live shows no rows.
      artistAndSongsEntered = new String[3];
    }
    else {
      artistAndSongsEntered = getArtistsAndSongsEntered();
    }
    
    // Order: 0 brand, 1 name, 2 email, 3 phone, 4 to 6 the artist/track slots, 7 the recording
    // from recordingView.getAudioFile, 8 the picture path, 9 the video path, 10 the video MIME
    // type; media that is not attached is null.
    String[] params = new String[11];
    
    params[0] = getResources().getString(R.string.shoutout_brand);
    params[1] = nameEditText.getText().toString();
    params[2] = emailEditText.getText().toString();
    params[3] = phoneEditText.getText().toString();
    params[4] = artistAndSongsEntered[0];
    params[5] = artistAndSongsEntered[1]; 
    params[6] = artistAndSongsEntered[2];
    params[7] = didTheUserUploadARecordedAudioFile () ? recordingView.getAudioFile () : null;
    params[8] = didTheUserUploadedAPicture ()  ? fileWithPicture.getAbsolutePath() : null;
    params[9] = didTheUserUploadedAVideo ()    ? fileWithVideo.getAbsolutePath()   : null;
    params[10] = lastestVideoMimeType;
    
    // Input stays disabled for the whole post and is re-enabled in onPostExecute.
    setInteractionEnabled (false);
    
    postView.start ();
    postTask.execute(params);
    
  }

  private void readData() {

    // Restores the remember flag first; only when it is true are the saved name, email and phone
    // put back into the fields.
    SharedPreferences prefs = getSharedPreferences(ShoutOutActivity.PREFS_NAME, MODE_PRIVATE);

    rememberCheckBox.setChecked(prefs.getBoolean(ShoutOutActivity.REMEMBER_KEY, false));

    if (rememberCheckBox.isChecked()) {

      // A missing key yields null, which setText shows as an empty field.
      nameEditText.setText(prefs.getString(ShoutOutActivity.NAME_KEY, null));
      emailEditText.setText(prefs.getString(ShoutOutActivity.EMAIL_KEY, null));
      phoneEditText.setText(prefs.getString(ShoutOutActivity.PHONE_KEY, null));

    }

  }

  /**
   * With clear true every key is removed and the flag is stored as false; otherwise the three
   * fields are saved and the flag stored as true. Both cases go out in a single commit.
   */
  private void storeData(boolean clear) {

    SharedPreferences prefs = getSharedPreferences(ShoutOutActivity.PREFS_NAME, MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    if (clear) {
      editor.clear();
    }
    else {
      editor.putString(ShoutOutActivity.NAME_KEY, nameEditText.getText().toString());
      editor.putString(ShoutOutActivity.EMAIL_KEY, emailEditText.getText().toString());
      editor.putString(ShoutOutActivity.PHONE_KEY, phoneEditText.getText().toString());
    }

    // The stored flag is always the opposite of clear.
    editor.putBoolean(ShoutOutActivity.REMEMBER_KEY, !clear);

    // commit writes synchronously on this thread, unlike apply.
    editor.commit();
  }

  /**
   * Shows the error dialog when the box is unchecked; the return value re-reads the checkbox
   * state.
   */
  private boolean termsAccepted() {

    if (!termsCheckBox.isChecked()) {
      Utility.showErrorDialogWithoutCallbacks(this, "Error", "You must agree to our Terms & Conditions");
    }

    return termsCheckBox.isChecked();
  }

  private String formatedTermsHTML() {

    String path = getFilesDir().getAbsolutePath();
    String html = getResources().getString(R.string.shoutout_terms);
    String head = "<head><style>@font-face {font-family: 'HelveticaNeue';src: url('file://" + path + "/HelveticaNeueMR.ttf');}body {font-family:'HelveticaNeue'; font-size:10px; margin:0px; color:#000000;}a:visited{color:blue;}</style></head>";

    return "<html>" + head + "<body>" + html + "</body></html>";

  }

  /**
   * With false only the flag changes, and any upload buttons already hidden stay hidden until
   * resetView. With true, onMediaUploaded drops any picture or video and hides both upload
   * buttons.
   */
  @Override
  public void shoutOutRecordingViewHasRecording(boolean hasRecording) {

    this.hasRecording = hasRecording;
    if (hasRecording) {

      onMediaUploaded();
      enableSendButton ();

    }

  }

  private void enableSendButton () {

    sendButton.setEnabled (true);

  }
  
  /**
   * Covers the terms box and view, the contact fields, the remember box and the recording view.
   */
  private void setInteractionEnabled(boolean enabled) {
    
    termsCheckBox.setEnabled (enabled);
    termsWebView.setEnabled (enabled);
    nameEditText.setEnabled (enabled);
    emailEditText.setEnabled (enabled);
    phoneEditText.setEnabled (enabled);
    rememberCheckBox.setEnabled (enabled);
    recordingView.setRecordingEnabled (enabled);
    
  }

  /**
   * Turns a gallery content URI into a file path through MediaStore's DATA column, then routes by
   * request code. Pictures go through resizeImage and fall back to the original file if that
   * throws; videos go to processSelectedVideo. Any exception, such as a null cursor or a null
   * path, is printed and nothing is attached.
   */
  private void getMediaFromGallery(Uri selectedImageURI, int requestCodePictureOrVideo) {

    try {
      
      Log.d(TAG, "getMediaFromGallery - selectedImageURI: " + selectedImageURI);
      
      if (selectedImageURI == null) {
        Utility.showErrorDialog(this, "Error", "The media could not be found.", null);
      }
      else {
        
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(selectedImageURI, filePathColumn, null, null, null);
        
        // Only the first row is read, since the URI names a single item.
        cursor.moveToFirst();
        
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String mediaPath = cursor.getString(columnIndex);
        cursor.close();
        
        Log.d(TAG, "getMediaFromGallery - mediaPath: " + mediaPath);
        
        File currentMediaFile = new File(mediaPath);
        
        if (currentMediaFile != null && currentMediaFile.exists()) {
          
          switch (requestCodePictureOrVideo) {

            case RequestCodes.SELECT_IMAGE:
              try {
                fileWithPicture = resizeImage (currentMediaFile);
              }
              catch (Exception e) {
                fileWithPicture = currentMediaFile;
              }
              onMediaUploaded();
              showPicUploadedIconAndChangeTextAndEnableSendButton();
              break;

            case RequestCodes.SELECT_VIDEO:
              processSelectedVideo (currentMediaFile);
              break;
              
          }

        }
        
      }
      
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
  }
  
  /**
   * Priority runs recording, then picture, then video. A recording hides both upload buttons and
   * drops any picture or video. Otherwise the attached kind hides the recording view and the other
   * upload button. Callers set exactly one media field just before calling this.
   */
  public void onMediaUploaded () {
    
    if (didTheUserUploadARecordedAudioFile()) {

      layoutButtonUploadPic.setEnabled(false);
      layoutButtonUploadVid.setEnabled(false);
      
      layoutButtonUploadPic.setVisibility(View.GONE);
      layoutButtonUploadVid.setVisibility(View.GONE);
      
      fileWithPicture = null;
      fileWithVideo   = null;
      
    }
    else if (didTheUserUploadedAPicture()) {

      recordingView.setEnabled(false);
      layoutButtonUploadVid.setEnabled(false);
      
      recordingView.setVisibility(View.GONE);
      layoutButtonUploadVid.setVisibility(View.GONE);
      
    }
    else if (didTheUserUploadedAVideo()) {

      recordingView.setEnabled(false);
      layoutButtonUploadPic.setEnabled(false);

      recordingView.setVisibility(View.GONE);
      layoutButtonUploadPic.setVisibility(View.GONE);
      
    }
    
  }
  
  /**
   * The picture button stays visible so the picture can be replaced, hence the "CHANGE" label;
   * resetView restores the original text.
   */
  private void showPicUploadedIconAndChangeTextAndEnableSendButton () {
    
    textViewUploadPic.setText("CHANGE");
    findViewById(R.id.imageViewPicUploaded).setVisibility(View.VISIBLE);
    enableSendButton ();
    
  }
  
  private void showVidUploadedIconAndChangeTextAndEnableSendButton () {
    
    textViewUploadVideo.setText("CHANGE");
    findViewById(R.id.imageViewVidUploaded).setVisibility(View.VISIBLE);
    enableSendButton ();
    
  }
  
  /**
   * MediaMetadataRetriever needs API level 10, hence the annotation. Any failure is printed and
   * leaves lastestVideoMimeType as it was.
   */
  @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
  private void populateVideoMimeTypeField (File videoFile) {
    
    try {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(videoFile.getAbsolutePath());
      String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
      Log.d(TAG, "processSelectedVideo - mimeType: " + mimeType);
      lastestVideoMimeType = mimeType;
      
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }
  
  /**
   * Accepts a gallery video only if its length in whole seconds is at most 15. For example, 75500
   * ms gives duration 75, hours 0, minutes 1, seconds 15, and 75 > 15 rejects it. A missing
   * duration makes Long.parseLong throw, which getMediaFromGallery's catch absorbs. Hours, minutes
   * and seconds only feed the log.
   */
  @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
  private void processSelectedVideo (File videoFile) {

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    retriever.setDataSource(videoFile.getAbsolutePath());
    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    long timeInmillisec = Long.parseLong(time);
    // Integer division truncates, so 15999 ms becomes 15 and still passes.
    long duration = timeInmillisec / 1000;
    long hours = duration / 3600;
    long minutes = (duration - hours * 3600) / 60;
    long seconds = duration - (hours * 3600 + minutes * 60);
    Log.d(TAG, "processSelectedVideo - seconds: " + seconds);

    if (duration > MAX_VIDEO_DURATION_IN_SECONDS) {
      Utility.showErrorDialog(this, "Error", "The video selected cannot be longer than 15 seconds.", null);
    }
    else {
      
      populateVideoMimeTypeField (videoFile);
      fileWithVideo = videoFile;
      onMediaUploaded();
      showVidUploadedIconAndChangeTextAndEnableSendButton();

    }
    
  }
  
  /**
   * Removes any fragment tagged "dialog" in the same transaction that shows the new one, so only
   * one picker is on screen; the 15-second limit is passed into the dialog.
   */
  private void displaySelectVideoMethodToBeUsedDialog() {

    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      fragmentTransaction.remove(prev);
    }

    fragmentTransaction.addToBackStack(null);
    SelectVideoMethodToBeUsed newFragment = SelectVideoMethodToBeUsed.createInstance(MAX_VIDEO_DURATION_IN_SECONDS);
    newFragment.show(fragmentTransaction, "dialog");

  }

  /**
   * Same single-dialog pattern as the video picker, without a limit argument.
   */
  private void displaySelectPhotoMethodToBeUsedDialog() {

    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      fragmentTransaction.remove(prev);
    }

    fragmentTransaction.addToBackStack(null);
    SelectPhotoMethodToBeUsed newFragment = new SelectPhotoMethodToBeUsed();
    newFragment.show(fragmentTransaction, "dialog");

  }

  /**
   * Checks the camera's temporary video in order: null, missing, then larger than 20971520 bytes.
   * Each failure shows its own dialog and leaves the current selection alone. Only size is checked
   * here, not duration, and an accepted file is used where it lies.
   */
  private void retrieveTemporaryVideoStoreItInternallyAndDeleteTemporaryVideo() {

    File fileOfVideoTakenByCamera = UtilStorage.getTemporaryAndExternalFileToStoreVideoTakenByCamera();

    if (fileOfVideoTakenByCamera == null) {
      Utility.showErrorDialogWithoutCallbacks(this, "Error", "Could not create video file.");
    }
    else if (!fileOfVideoTakenByCamera.exists()) {
      Utility.showErrorDialogWithoutCallbacks(this, "Error", "Could not store video file.");
    }
    else if (fileOfVideoTakenByCamera.length() > MAX_VIDEO_SIZE_IN_BYTES) {
      Utility.showErrorDialogWithoutCallbacks(this, "Error", "The video size is too large. Please, try to lower the resolution or take a shorter video.");
    }
    else {

      populateVideoMimeTypeField (fileOfVideoTakenByCamera);
      this.fileWithVideo = fileOfVideoTakenByCamera;
      onMediaUploaded ();
      showVidUploadedIconAndChangeTextAndEnableSendButton();
      
    }

  }

  /**
   * Uses the picture taken by the camera, resized when it is too large,
   * as the picture to upload.
   */
  private void retrieveTemporaryImageStoreItInternallyAndDeleteTemporaryImage() {

    // Unlike the camera video path, there is no size rejection here: a large picture is shrunk by
    // resizeImage, and the original is kept if resizing throws.
    File fileOfPictureTakenByCamera = UtilStorage.getTemporaryAndExternalFileToStorePictureTakenByCamera ();

    if (fileOfPictureTakenByCamera == null) {
      Utility.showErrorDialogWithoutCallbacks(this, "Error", "Could not create image file.");
    }
    else if (!fileOfPictureTakenByCamera.exists()) {
      Utility.showErrorDialogWithoutCallbacks(this, "Error", "Could not store image file.");
    }
    else {
      
      try {
        this.fileWithPicture = resizeImage(fileOfPictureTakenByCamera);
      }
      catch (Exception e) {
        this.fileWithPicture = fileOfPictureTakenByCamera;
      }
      
      onMediaUploaded ();
      showPicUploadedIconAndChangeTextAndEnableSendButton();
      
    }

  }

  /**
   * Returns the file unchanged when it is under 2 MB, or when neither side exceeds 2048 px.
   * Otherwise it decodes with a power-of-two sample size, writes a PNG into the camera's temporary
   * picture file and returns that file.
   */
  private File resizeImage(File imageFile) throws Exception {

    if (imageFile.length() >= MAX_IMAGE_SIZE_IN_BYTES) {

      Log.d(TAG, "PRE FILE LENGTH: " + imageFile.length());
      
      BitmapFactory.Options o = new BitmapFactory.Options();
      // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
      o.inJustDecodeBounds = true;
      FileInputStream fis = new FileInputStream(imageFile);
      BitmapFactory.decodeStream(fis, null, o);
      fis.close();

      int maxsize = 2048;
      
      int scale = 1;
      if (o.outHeight > maxsize || o.outWidth > maxsize) {
        // Finds the smallest power of two that brings the longer side to 2048 or less. A longer
        // side of 4000 gives 2048/4000 = 0.512, log ratio 0.97, ceil 1, scale 2 (2000 px). A
        // longer side of 5000 gives 0.4096, log ratio 1.29, ceil 2, scale 4 (1250 px).
        scale = (int) Math.pow(2, (int) Math.ceil(Math.log(maxsize / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
      }

      if (scale != 1) {
        
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        fis = new FileInputStream(imageFile);

        Bitmap bitmap = BitmapFactory.decodeStream(fis, null, o2);
        fis.close();

        // The input stream is closed before this path is opened for writing, which matters when
        // the input is that same camera file. PNG is lossless, so the quality value of 100 has no
        // effect.
        FileOutputStream fos = new FileOutputStream(UtilStorage.getTemporaryAndExternalFileToStorePictureTakenByCamera());
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();

        File resizedFile = UtilStorage.getTemporaryAndExternalFileToStorePictureTakenByCamera ();
        Log.d(TAG, "POST FILE LENGTH: " + resizedFile);
        imageFile = resizedFile;
        
      }

    }

    return imageFile;

  }
  
  /**
   * LISTENERS *
   */
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Only a RESULT_OK result leads to any handling below.
    super.onActivityResult(requestCode, resultCode, data);

    Log.i(TAG, "onActivityResult - resultCode: " + resultCode);
    
    if (resultCode == RESULT_OK) {

      Uri selectedMediaURI;

      // getMediaFromGallery switches on SELECT_IMAGE and SELECT_VIDEO as well. Results other than
      // RESULT_OK are ignored, and the earlier selection stands.
      switch (requestCode) {

        // The picture is read from the temporary file UtilStorage provides, not from the returned
        // intent.
        case RequestCodes.TAKE_PICTURE:
          Log.i(TAG, "Picture saved in the path specified.");
          retrieveTemporaryImageStoreItInternallyAndDeleteTemporaryImage();
          break;

        case RequestCodes.SELECT_IMAGE:
        case RequestCodes.SELECT_VIDEO:

          // Gallery results carry the chosen item's URI in the intent data.
          selectedMediaURI = data.getData();
          getMediaFromGallery(selectedMediaURI, requestCode);
          
          break;
          
        case RequestCodes.TAKE_VIDEO:
          Log.i(TAG, "Video saved in the path specified.");
          retrieveTemporaryVideoStoreItInternallyAndDeleteTemporaryVideo();
          break;
          
      }

    }

  }
  
  /**
   * On Done, clearing focus fires focusChangeListener, which saves the details when remember is
   * checked; returning false leaves the default action handling in place.
   */
  private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

      if (actionId == EditorInfo.IME_ACTION_DONE) {

        v.clearFocus();

      }

      return false;
    }

  };

  /**
   * Saves all three fields whenever any of them loses focus, but only while remember is checked,
   * so the stored details follow each edit.
   */
  private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

      if (!hasFocus) {

        if (rememberCheckBox.isChecked()) {
          storeData(false);
        }

      }

    }

  };

  /**
   * Returning true stops the terms WebView from navigating itself; every link instead opens in
   * WebViewActivity with the URL passed as an extra.
   */
  private WebViewClient webClient = new WebViewClient() {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      Intent intent = new Intent(ShoutOutActivity.this, WebViewActivity.class);
      intent.putExtra(WebViewActivity.URL_KEY, url);
      startActivity(intent);

      return true;
    }

  };
  
  /**
   * Restores the upload choices and the recording view after a post, and drops the selected
   * recording, picture and video.
   */
  private void resetView () {

    layoutButtonUploadPic.setVisibility(View.VISIBLE);
    layoutButtonUploadVid.setVisibility(View.VISIBLE);
    layoutButtonUploadPic.setEnabled(true);
    layoutButtonUploadVid.setEnabled(true);
    
    textViewUploadPic.setText("UPLOAD YOUR PIC");
    textViewUploadVideo.setText("UPLOAD YOUR VIDEO");

    // With both files null and the flag false, all three attachment checks report false, so the
    // listed stations need a new selection before the next send.
    fileWithPicture = null;
    fileWithVideo   = null;
    hasRecording    = false;
    
    recordingView.setVisibility(View.VISIBLE);
    recordingView.setEnabled(true);
    recordingView.resetView();
    
  }
  
}
