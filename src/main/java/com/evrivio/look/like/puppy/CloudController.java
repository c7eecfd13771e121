/*
 * Keeps the clouds in drawing order, bottom first, together with the current selection and an
 * optional banner. find walks the list from the end, so a hit matches the cloud drawn last at that
 * point. drawAll paints every cloud and then the banner on top of them.
 */
package com.evrivio.look.like.puppy;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class CloudController
{
	/**
	 * CloudItem objects; index 0 is drawn first and so lies at the bottom.
	 */
	ArrayList clouds = new ArrayList();
	/**
	 * Set by select and cleared by remove, clear and reset; the stored value is never checked
	 * against the list.
	 */
	CloudItem selected;
	String banner = "";
	float bannerScale = 1;

	public void add(CloudItem item)
	{
		clouds.add(item);
	}

	public void select(CloudItem item)
	{
		selected = item;
	}

	public void remove(CloudItem item)
	{
		clouds.remove(item);
		// Clearing the selection stops a removed cloud from staying selected.
		selected = null;
	}

	public void clear()
	{
		clouds.clear();
		selected = null;
	}

	public void reset()
	{
		selected = null;
	}

	public void reorder()
	{
		// Moves the bottom cloud to the top; with two clouds this swaps them.
		if (!clouds.isEmpty()) clouds.add(clouds.remove(0));
	}

	public void setBanner(String text, float scale)
	{
		banner = text;
		bannerScale = scale;
	}

	// The topmost cloud at the point, or null.
	public CloudItem find(float x, float y)
	{
		for (int i = clouds.size() - 1; i >= 0; i--)
		{
			if (((CloudItem)clouds.get(i)).contains(x, y)) return (CloudItem)clouds.get(i);
		}
		return null;
	}

	public void drawAll(Canvas canvas, int memoryClass, Resources res, ArrayList frames)
	{
		for (int i = 0; i < clouds.size(); i++) ((CloudItem)clouds.get(i)).draw(canvas, memoryClass, res, frames);
		if (banner.length() == 0) return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(40 * bannerScale);
		paint.setTextAlign(Paint.Align.CENTER);
		// A thick stroke in the paint's default black is drawn first and white fill over it,
		// giving outlined text. Size, stroke and baseline 40, 6 and 80 all grow with bannerScale.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6 * bannerScale);
		// Centred on the clip bounds, which CloudCanvasView sets to the photo.
		float x = canvas.getClipBounds().exactCenterX();
		canvas.drawText(banner, x, 80 * bannerScale, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawText(banner, x, 80 * bannerScale, paint);
	}
}
