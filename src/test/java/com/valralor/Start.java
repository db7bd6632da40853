/*
 * Launches the app against the station server, waits until the on-air show is known, then saves
 * the whole window as target/start.png and prints every visible text. This gives a look at the
 * home screen without a device. NATIVE graphics mode makes draw produce real pixels for the saved
 * image.
 */
package com.valralor;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valralor.radio.OnAirNow;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the station server with its feeds, then MainActivity as the launcher starts it; when the feeds have
 * loaded, the window is saved to target/start.png and the texts on screen are printed.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Activity activity = Station.launch().get();
		Station.await(() -> OnAirNow.show() != null);

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start.png"))
		{
			// PNG is lossless, so the quality value of 100 is ignored by the compressor.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.print(texts(root));
	}

	/** The texts on screen, a line each. */
	static String texts(View view)
	{
		StringBuilder all = new StringBuilder();
		// A view that is not visible gives no text, and neither do its children, so hidden or gone
		// subtrees are left out entirely.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			all.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}
}
