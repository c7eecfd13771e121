/*
 * Attaches a new h to a frame and later detaches it; release needs the same object that load
 * returned.
 */
package com.evrivio.look.like.puppy;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.h;

public class AdLoader
{
	public static h load(Activity activity, FrameLayout frame)
	{
		h adView = new h(activity);
		frame.addView(adView);
		return adView;
	}

	public static void release(h adView, FrameLayout frame)
	{
		frame.removeView(adView);
	}
}
