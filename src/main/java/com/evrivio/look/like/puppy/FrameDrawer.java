/*
 * Draws a rectangular border around the photo. Effect 0 draws nothing, 2 adds a black glow, and
 * any other value draws a plain border.
 */
package com.evrivio.look.like.puppy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FrameDrawer
{
	int width, height, color, thickness, transparency, effect;

	public FrameDrawer(int width, int height, int color, int thickness, int transparency, int effect)
	{
		this.width = width;
		this.height = height;
		this.color = color;
		this.thickness = thickness;
		this.transparency = transparency;
		this.effect = effect;
	}

	public void draw(Canvas canvas)
	{
		if (effect == 0) return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(thickness);
		paint.setColor(color);
		// setAlpha after setColor replaces the colour's own alpha with transparency.
		paint.setAlpha(transparency);
		if (effect == 2) paint.setShadowLayer(thickness / 2f, 0, 0, Color.BLACK);
		// Insetting by half the stroke keeps the whole border inside the area, e.g. thickness 10
		// draws the rectangle from 5 to width - 5.
		float half = thickness / 2f;
		canvas.drawRect(half, half, width - half, height - half, paint);
	}
}
