// Stand-in for the analytics service's tracker: it hands each hit to GoogleAnalytics' record.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker
{
	GoogleAnalytics analytics;

	Tracker(GoogleAnalytics analytics)
	{
		this.analytics = analytics;
	}

	public void send(Map hit)
	{
		analytics.hits.add(hit);
	}
}
