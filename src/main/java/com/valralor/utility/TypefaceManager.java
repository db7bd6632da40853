/*
 * Loads app-wide typefaces from assets into static fields that other code reads after initialize
 * runs; until then every field is null. The five Helvetica faces always load, and three of their
 * files are copied to the app's private files directory. When App.isRadioLive() is true, the
 * Oxygen and Bitter faces also load, title, bold and regular are replaced with Bitter faces, and
 * both Bitter files are copied as well.
 */
package com.valralor.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.valralor.application.App;

import java.io.FileOutputStream;
import java.io.InputStream;

public class TypefaceManager {
	
	public static Typeface title;
	
	public static Typeface bold;
	
	public static Typeface medium;
	
	public static Typeface regular;
	
	public static Typeface itallic;

	public static Typeface oxygen;
	
	public static Typeface oxygenBold;
	
	public static Typeface bitterBold;

	public static Typeface bitterRegular;
	
	public static void initialize(Context context) {
		AssetManager assetManager = context.getAssets();
		
		title = Typeface.createFromAsset(assetManager, "fonts/HelveticaNeue-CondensedBlackMR.ttf");
		bold = Typeface.createFromAsset(assetManager, "fonts/HelveticaNeue-BoldMR.ttf");
		medium = Typeface.createFromAsset(assetManager, "fonts/HelveticaNeue-MediumMR.ttf");
		regular = Typeface.createFromAsset(assetManager, "fonts/HelveticaNeueMR.ttf");
		itallic = Typeface.createFromAsset(assetManager, "fonts/HelveticaNeue-ItalicMR.ttf");
		
		// copy a few fonts from the assets to the application's files directory
		copyFont(context, "HelveticaNeueMR.ttf");
		copyFont(context, "HelveticaNeue-BoldMR.ttf");
		copyFont(context, "HelveticaNeue-ItalicMR.ttf");
		
		if (App.isRadioLive()) {
			oxygenBold = Typeface.createFromAsset(assetManager, "fonts/Oxygen-Bold.otf");
			oxygen = Typeface.createFromAsset(assetManager, "fonts/Oxygen.otf");
			
			bitterBold = Typeface.createFromAsset(assetManager, "fonts/Bitter-Bold.otf");
			bitterRegular = Typeface.createFromAsset(assetManager, "fonts/Bitter-Regular.otf");
			
			// Overrides the Helvetica faces loaded above, while medium and itallic keep Helvetica.
			title = bitterBold;
			bold = bitterBold;
			regular = bitterRegular;
			
			copyFont(context, "Bitter-Bold.otf");
			copyFont(context, "Bitter-Regular.otf");
		}
	}
	
	/**
	 * Copies assets/fonts/<name> to a private file of the same name, rewriting it on each call, 1
	 * KB at a time. Returns true on success and false on any exception, which is swallowed.
	 */
	private static boolean copyFont(Context context, String name) {
		try {
            //Open the private output file and the font asset as the input stream
            FileOutputStream os = context.openFileOutput(name, Context.MODE_PRIVATE);
            InputStream is = context.getAssets().open("fonts/" + name);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = is.read(buffer))>0){
                os.write(buffer, 0, length);
            }

            //Close the streams
            os.close();
            is.close();
            return true;
        } catch (Exception e) {
        }
		return false;
	}
}
