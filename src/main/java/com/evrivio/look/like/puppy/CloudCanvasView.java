/*
 * Renders the edited picture and turns touches into cloud selection and dragging, keeping all of
 * its state on the owning TalkInPicGenerateDialog. The constructor decodes the chosen image into
 * the activity's photo and installs its cloud controller and frame drawer. The first onSizeChanged
 * triggers talk generation once. onDraw then paints photo, frame and clouds in that order under
 * the activity's display scale. Touch coordinates are divided by the same scale, so clouds are
 * always stored in photo pixels.
 */
package com.evrivio.look.like.puppy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CloudCanvasView extends View
{
	/**
	 * The screen whose fields this view reads and writes for photo, controller, drawer, selection
	 * and flags.
	 */
	TalkInPicGenerateDialog activity;
	/**
	 * Previous touch point in photo coordinates, used to turn moves into deltas.
	 */
	float lastX, lastY;

	/**
	 * Opens the image stream twice, once for bounds and once for pixels, because a stream read for
	 * bounds has been consumed.
	 */
	public CloudCanvasView(Context context, TalkInPicGenerateDialog activity) throws IOException
	{
		super(context);
		this.activity = activity;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(activity.imageUri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inJustDecodeBounds = false;
		// The integer ratio of the longest side to pictureSize becomes the sample size; e.g. a
		// longest side of 4000 with pictureSize 1024 gives 3, and images smaller than pictureSize
		// give 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / activity.pictureSize);
		in = context.getContentResolver().openInputStream(activity.imageUri);
		Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
		in.close();
		Matrix matrix = new Matrix();
		// After sampling, this scale brings the longest side to exactly pictureSize, so an 800x600
		// image ends up 1024 wide.
		float scale = (float)activity.pictureSize / Math.max(decoded.getWidth(), decoded.getHeight());
		matrix.postScale(scale, scale);
		// Rotation is applied after scaling, so pictureSize governs the longest side before
		// turning.
		matrix.postRotate(activity.picOrientation);
		activity.photo = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
		// On recreation the retained controller and drawer are reused, so clouds and frame
		// survive. Otherwise fresh ones are built from the new photo's size and the frame
		// settings.
		if (activity.restored)
		{
			activity.cloudController = activity.retainedState.controller;
			activity.frameDrawer = activity.retainedState.drawer;
		}
		else
		{
			activity.cloudController = new CloudController();
			activity.frameDrawer = new FrameDrawer(activity.photo.getWidth(), activity.photo.getHeight(), activity.frameColor, TalkInPicGenerateDialog.frameThickness, TalkInPicGenerateDialog.frameTransparency, activity.frameEffect);
		}
		// The banner is reapplied in both cases, scaled for pictureSize; null or empty text leaves
		// the controller's banner as it was.
		if (activity.bannerText != null && activity.bannerText.length() > 0) activity.cloudController.setBanner(activity.bannerText, activity.scaleOf(activity.pictureSize));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// firstShow is cleared before generating, so later size changes never regenerate; a
		// restored screen keeps its retained clouds instead.
		if (activity.firstShow)
		{
			activity.firstShow = false;
			if (!activity.restored) activity.generateTalk();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Everything is drawn in photo coordinates and scaled to the view.
		float scale = (float)activity.getScale();
		canvas.scale(scale, scale);
		// The clip stops frame and clouds spilling past the photo, and it also sets the centre
		// that the banner is drawn around.
		canvas.clipRect(0, 0, activity.photo.getWidth(), activity.photo.getHeight());
		canvas.drawBitmap(activity.photo, 0, 0, null);
		activity.frameDrawer.draw(canvas);
		activity.cloudController.drawAll(canvas, activity.memoryClass, getResources(), activity.frames);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float scale = (float)activity.getScale();
		// Dividing by the display scale turns screen pixels into the photo pixels clouds are
		// stored in.
		float x = event.getX() / scale, y = event.getY() / scale;
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// The press point is kept on the activity for actions that need a place, such as
			// adding a cloud there.
			activity.cloudX = x;
			activity.cloudY = y;
			// A press on empty space selects null, so the moves that follow drag nothing.
			activity.selectedCloud = activity.cloudController.find(x, y);
			activity.cloudController.select(activity.selectedCloud);
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE && activity.selectedCloud != null)
		{
			// Moves by the change since the previous event, so the cloud keeps its offset from the
			// finger; e.g. moving from 105 to 55 shifts x by -50.
			activity.selectedCloud.setPosition(activity.selectedCloud.x + x - lastX, activity.selectedCloud.y + y - lastY);
		}
		// Updated on every action, including DOWN, so the first MOVE measures from the press
		// point.
		lastX = x;
		lastY = y;
		invalidate();
		// The base View handler still sees every event; returning true claims the rest of the
		// gesture for this view.
		super.onTouchEvent(event);
		return true;
	}
}
