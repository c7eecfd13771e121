/*
 * Decodes a drawable resource at reduced resolution. A bounds-only pass reads the image size, a
 * power-of-two sample size is chosen from it, and a second pass decodes the pixels.
 */
package com.evrivio.look.like.puppy;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader
{
	public static Bitmap load(int memoryClass, Resources res, int resId, int w, int h, Bitmap.Config config, boolean exact)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		// The sample doubles while halving once more would still leave both sides at least w and
		// h; e.g. a 2000x1000 image asked for at 400x300 stops at 2, because 500x250 would be too
		// short.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) sample *= 2;
		// A memory class of 16 or less halves the resolution once more, so the result can fall
		// below w by h.
		if (memoryClass <= 16) sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
		// Only an exact request stretches the result to w by h; otherwise the caller gets the
		// sampled size.
		if (exact) bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		return bitmap;
	}
}
