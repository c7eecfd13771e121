// Stand-in for the analytics service: it records what it is given in hits and sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class GoogleAnalytics
{
	static GoogleAnalytics instance;
	public final ArrayList hits = new ArrayList();

	public static GoogleAnalytics getInstance(Context context)
	{
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId)
	{
		// The tracking ID is ignored here, unlike the real library, which binds each tracker to
		// the property it names.
		return new Tracker(this);
	}

	public void reportActivityStart(Activity activity)
	{
		hits.add("start " + activity.getLocalClassName());
	}

	public void reportActivityStop(Activity activity)
	{
		hits.add("stop " + activity.getLocalClassName());
	}
}
