/*
 * Builds the launch intent from system properties, with defaults for everything except the photo.
 * It runs the activity through setup and draws its decor view into an ARGB bitmap.
 */
package com.evrivio.look.like.puppy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

// Plays the calling screen: opens the screen on -Dphoto=<image file> and saves it as target/start.png.
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// photo has no default; without it the File constructor receives null and throws.
		Intent intent = new Intent().setData(Uri.fromFile(new File(System.getProperty("photo"))))
				.putExtra("language", System.getProperty("language", "en"))
				.putExtra("choice1", System.getProperty("choice1", "D"))
				.putExtra("choice2", System.getProperty("choice2", "1"))
				.putExtra("typeTalk", Integer.parseInt(System.getProperty("typeTalk", "0")))
				.putExtra("picOrientation", Float.parseFloat(System.getProperty("picOrientation", "0")));
		// setup drives create, start and resume, so the window is laid out and sized before it is
		// drawn.
		View window = Robolectric.buildActivity(TalkInPicGenerateDialog.class, intent).setup().get().getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// The path is relative to the working directory, and the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/start.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
