/*
 * Places a mask image relative to a face: x and y give the mask centre's offset from the face
 * centre, and w and h give its size, all in multiples of the face size; resId is the image.
 */
package com.evrivio.look.like.puppy;

public class FrameSpec
{
	float x, y, w, h;
	public int resId;

	public FrameSpec(float x, float y, float w, float h, int resId)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.resId = resId;
	}
}
