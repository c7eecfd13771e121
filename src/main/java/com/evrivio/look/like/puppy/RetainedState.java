/*
 * Carries the cloud controller and frame drawer across activity recreation, so an edit in progress
 * survives.
 */
package com.evrivio.look.like.puppy;

import android.app.Activity;

public class RetainedState
{
	public CloudController controller;
	public FrameDrawer drawer;

	public RetainedState(Activity activity)
	{
	}
}
