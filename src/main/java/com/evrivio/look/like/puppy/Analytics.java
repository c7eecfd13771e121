/*
 * Sends one hit through a tracker named after the application's package. Category, action and
 * label are always set, and a value is added only when one is given.
 */
package com.evrivio.look.like.puppy;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.HashMap;

public class Analytics
{
	public static void track(String category, String action, String label, Long value, Application application)
	{
		HashMap hit = new HashMap();
		hit.put("&ec", category);
		hit.put("&ea", action);
		hit.put("&el", label);
		if (value != null) hit.put("&ev", value.toString());
		GoogleAnalytics.getInstance(application).newTracker(application.getPackageName()).send(hit);
	}
}
