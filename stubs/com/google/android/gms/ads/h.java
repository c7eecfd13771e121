// Stand-in for the ad service's view: a plain grey view that shows where the ad sits; it loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class h extends View
{
	public h(Context context)
	{
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}
}
