/*
 * Holds one cloud: a text bubble, or a mask image when kind is 100 or more, taken from frames at
 * index kind - 100. x and y are the top-left of an unrotated width by height box. angle rotates
 * the drawing about the box centre, but contains still tests the unrotated box. Text clouds size
 * their box from the text paint whenever text or typeface change. Masks take their size from
 * setSize or setEndPosition and load their bitmap on first draw.
 */
package com.evrivio.look.like.puppy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;

public class CloudItem
{
	/**
	 * setTypeface takes its index modulo this array, so any non-negative index picks one of these
	 * faces.
	 */
	static Typeface[] typefaces = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SERIF, Typeface.MONOSPACE, Typeface.SANS_SERIF};

	int kind;
	float scale;
	int fontSize;
	float lineThickness;
	int transparency, color, outlineColor, effect;
	String text = "";
	float x, y, angle;
	public float width, height;
	Bitmap bitmap;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CloudItem(int kind, float scale, int fontSize, float lineThickness, int transparency, int color, int outlineColor, int effect)
	{
		this.kind = kind;
		this.scale = scale;
		this.fontSize = fontSize;
		this.lineThickness = lineThickness;
		this.transparency = transparency;
		this.color = color;
		this.outlineColor = outlineColor;
		this.effect = effect;
		// Text size is fontSize times scale, e.g. 10 at scale 2.0 gives 20 px.
		paint.setTextSize(fontSize * scale);
	}

	public int getKind()
	{
		return kind;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
		// Dropping the bitmap makes the next draw load the image for the new kind.
		bitmap = null;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
		fitText();
	}

	public void setTypeface(int typeface, Context context)
	{
		paint.setTypeface(typefaces[typeface % typefaces.length]);
		fitText();
	}

	public void setPosition(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public void setEndPosition(float x, float y)
	{
		// Width and height become the offset from the start point; if the end lies left of or
		// above it they go negative, and contains then matches nothing.
		width = x - this.x;
		height = y - this.y;
	}

	public void setSize(float width, float height, float angle)
	{
		this.width = width;
		this.height = height;
		this.angle = angle;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	// A text cloud's box is the text plus a padding of half the text size on each side.
	public void fitText()
	{
		// Masks keep the size they were given.
		if (kind >= 100) return;
		// e.g. text measuring 100 px at text size 20 gives a 120 by 40 box.
		width = paint.measureText(text) + paint.getTextSize();
		height = paint.getTextSize() * 2;
	}

	public boolean contains(float px, float py)
	{
		// Uses the unrotated box, so a rotated cloud is hit where it would lie without rotation.
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}

	public void draw(Canvas canvas, int memoryClass, Resources res, ArrayList frames)
	{
		RectF box = new RectF(x, y, x + width, y + height);
		canvas.save();
		// save and restore bracket the rotation so it does not carry over to the next cloud drawn.
		canvas.rotate(angle, box.centerX(), box.centerY());
		if (kind >= 100)
		{
			// Loaded once at the box size without exact scaling; drawBitmap then stretches it into
			// the box.
			if (bitmap == null) bitmap = BitmapLoader.load(memoryClass, res, ((FrameSpec)frames.get(kind - 100)).resId, (int)width, (int)height, Bitmap.Config.ARGB_8888, false);
			canvas.drawBitmap(bitmap, null, box, null);
		}
		else
		{
			Paint shape = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Effect 0 draws no fill, and effect 2 adds a shadow sized from the box height. A
			// corner radius of half the height fully rounds the ends.
			if (effect > 0)
			{
				shape.setColor(color);
				shape.setAlpha(transparency);
				if (effect == 2) shape.setShadowLayer(height / 8, height / 16, height / 16, Color.argb(128, 0, 0, 0));
				canvas.drawRoundRect(box, height / 2, height / 2, shape);
			}
			// Outline width is lineThickness times scale, in the outline colour.
			if (lineThickness > 0)
			{
				shape = new Paint(Paint.ANTI_ALIAS_FLAG);
				shape.setStyle(Paint.Style.STROKE);
				shape.setStrokeWidth(lineThickness * scale);
				shape.setColor(outlineColor);
				canvas.drawRoundRect(box, height / 2, height / 2, shape);
			}
			paint.setColor(outlineColor);
			// Text starts half a text size in from the left, matching fitText's padding.
			// Subtracting the mean of ascent and descent centres the glyphs vertically on the box.
			canvas.drawText(text, x + paint.getTextSize() / 2, box.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
		}
		canvas.restore();
	}
}
