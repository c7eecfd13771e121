/*
 * Fills the controller with a fresh talk for the current photo. It finds faces, then adds a random
 * mask and a text cloud holding a greetings phrase for each face. Phrases listed in oldPhrases,
 * newline-separated, are avoided while others remain. Each chosen phrase is appended to text so
 * the caller can remember it. Style values given at construction are copied into every cloud.
 */
package com.evrivio.look.like.puppy;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class TalkGenerator
{
	CloudController controller;
	float sensitivityScale;
	int fontSize;
	String language;
	int talkChoice;
	String oldPhrases;
	String maskType;
	float lineThickness;
	int transparency, color, outlineColor, effect;
	String text = "";

	public TalkGenerator(CloudController controller, float sensitivityScale, int fontSize, String language, int talkChoice, String oldPhrases,
			String maskType, float lineThickness, int transparency, int color, int outlineColor, int effect)
	{
		this.controller = controller;
		this.sensitivityScale = sensitivityScale;
		this.fontSize = fontSize;
		this.language = language;
		this.talkChoice = talkChoice;
		this.oldPhrases = oldPhrases;
		this.maskType = maskType;
		this.lineThickness = lineThickness;
		this.transparency = transparency;
		this.color = color;
		this.outlineColor = outlineColor;
		this.effect = effect;
	}

	public String getText()
	{
		return text;
	}

	// Each face gets a random mask placed by its FrameSpec and a phrase cloud beside it. The face
	// size is taken as twice the distance between the eyes.
	public void run(TalkInPicGenerateDialog activity, String language, ArrayList frames)
	{
		// Previous clouds go first, so a photo with no detected face ends up empty.
		controller.clear();
		Bitmap photo = activity.photo;
		// Detection runs on a copy whose longest side is 640 times sensitivityScale, e.g. 1024x768
		// at 1.0 becomes 640x480; results are divided by detectScale to map back.
		float detectScale = 640 * sensitivityScale / Math.max(photo.getWidth(), photo.getHeight());
		// Width is forced even, as FaceDetector requires.
		int w = (int)(photo.getWidth() * detectScale) / 2 * 2;
		int h = (int)(photo.getHeight() * detectScale);
		// FaceDetector reads RGB_565 bitmaps, hence the converted copy.
		Bitmap small = Bitmap.createScaledBitmap(photo, w, h, true).copy(Bitmap.Config.RGB_565, false);
		// At most eight faces are reported.
		FaceDetector.Face[] faces = new FaceDetector.Face[8];
		int found = new FaceDetector(w, h, faces.length).findFaces(small, faces);

		GreetingsDatabase db = new GreetingsDatabase(activity, talkChoice, language, maskType);
		ArrayList phrases = db.getGreetings();
		db.close();
		// The fallback takes the same id-text shape so the stripping below treats it like a
		// database row.
		if (phrases.isEmpty()) phrases.add("-" + activity.getString(R.string.say_merry_christmas));
		List used = Arrays.asList(oldPhrases.split("\n"));
		ArrayList fresh = new ArrayList();
		for (int i = 0; i < phrases.size(); i++)
		{
			String phrase = (String)phrases.get(i);
			// Only the first hyphen is cut, so hyphens inside the phrase are kept.
			phrase = phrase.substring(phrase.indexOf("-") + 1);
			if (!used.contains(phrase)) fresh.add(phrase);
			phrases.set(i, phrase);
		}
		// When every phrase was used last time, all of them are allowed again.
		if (fresh.isEmpty()) fresh = phrases;

		Random random = new Random();
		float scale = activity.scaleOf(activity.pictureSize);
		PointF mid = new PointF();
		for (int i = 0; i < found; i++)
		{
			faces[i].getMidPoint(mid);
			// Face size is twice the eye distance mapped back to photo pixels, e.g. eyes 40 px
			// apart at detectScale 0.5 give 160.
			float cx = mid.x / detectScale, cy = mid.y / detectScale, size = 2 * faces[i].eyesDistance() / detectScale;
			// k picks both the FrameSpec and the kind 100 + k, keeping the two in step.
			int k = random.nextInt(frames.size());
			FrameSpec f = (FrameSpec)frames.get(k);
			CloudItem mask = new CloudItem(100 + k, scale, fontSize, lineThickness, transparency, color, outlineColor, effect);
			// e.g. f.x 0, f.w 1.5 and size 160 put the mask's left edge 120 px left of the face
			// centre.
			mask.setPosition(cx + (f.x - f.w / 2) * size, cy + (f.y - f.h / 2) * size);
			mask.setSize(f.w * size, f.h * size, 0);
			controller.add(mask);

			String phrase = (String)fresh.get(random.nextInt(fresh.size()));
			CloudItem cloud = new CloudItem(1, scale, fontSize, lineThickness, transparency, color, outlineColor, effect);
			cloud.setText(phrase);
			cloud.setTypeface(TalkInPicGenerateDialog.cloudTypeface, activity);
			// The cloud sits up and right of the face, pulled back inside the right and top edges;
			// it is placed after setTypeface because that call refits the width used here.
			cloud.setPosition(Math.min(cx + size / 2, photo.getWidth() - cloud.width), Math.max(0, cy - size / 2 - cloud.height));
			controller.add(cloud);
			// Every phrase is followed by a newline, matching the split used on oldPhrases.
			text += phrase + "\n";
		}
	}
}
