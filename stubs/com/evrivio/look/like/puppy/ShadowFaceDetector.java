// Stand-in for the device's native face finder, which does not run under Robolectric: a shadow of
// android.media.FaceDetector that reports one face at the picture's centre, eyes a quarter of its
// width apart.
package com.evrivio.look.like.puppy;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@Implements(FaceDetector.class)
public class ShadowFaceDetector
{
	@Implementation
	protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) throws Exception
	{
		Constructor constructor = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
		constructor.setAccessible(true);
		faces[0] = (FaceDetector.Face)constructor.newInstance((Object)null);
		set(faces[0], "mConfidence", FaceDetector.Face.CONFIDENCE_THRESHOLD);
		set(faces[0], "mMidPointX", bitmap.getWidth() / 2f);
		set(faces[0], "mMidPointY", bitmap.getHeight() / 2f);
		set(faces[0], "mEyesDist", bitmap.getWidth() / 4f);
		// Always reports exactly one face, whatever the pixels, where Android's detector searches
		// the bitmap and may return none.
		return 1;
	}

	private static void set(FaceDetector.Face face, String name, float value) throws Exception
	{
		Field field = FaceDetector.Face.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setFloat(face, value);
	}
}
