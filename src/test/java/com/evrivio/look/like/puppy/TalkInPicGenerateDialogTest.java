/*
 * Drives TalkInPicGenerateDialog under Robolectric through its buttons, menus, touches and
 * dialogs. It checks the resulting clouds, frame, pixels, toasts and started intents. open writes
 * a plain blue 800x600 JPEG, stores preference pairs and launches the screen on it, so every test
 * starts from a generated talk. The helpers act on the open screen: pick goes through the More
 * menu, touch turns photo coordinates into screen ones, and corner samples a drawn pixel. The
 * expected phrases come from the English greetings for mask type D.
 */
package com.evrivio.look.like.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TalkInPicGenerateDialogTest
{
	/**
	 * Kept so tests can pause, destroy or recreate the same activity.
	 */
	ActivityController<TalkInPicGenerateDialog> controller;
	TalkInPicGenerateDialog activity;

	void open(String language, String... prefs) throws Exception
	{
		// DialogHelper.dialog is static and outlives activities, so it is reset before each
		// launch.
		DialogHelper.dialog = null;
		// prefs alternates keys and values, e.g. APP_PREFERENCES_FONT_SIZE then 1; commit writes
		// them before the activity reads them.
		for (int i = 0; i < prefs.length; i += 2) PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(prefs[i], prefs[i + 1]).commit();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		// A uniform blue picture, so any red or white seen later comes from the frame, not the
		// photo.
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		controller = Robolectric.buildActivity(TalkInPicGenerateDialog.class, new Intent().setData(Uri.fromFile(file)).putExtra("language", language).putExtra("choice1", "D").putExtra("choice2", "1")).setup();
		activity = controller.get();
	}

	ArrayList clouds()
	{
		return activity.cloudController.clouds;
	}

	CloudItem cloud(boolean mask)
	{
		// true returns the first mask, kind 100 or more, and false the first text cloud; null when
		// there is none.
		for (Object c : clouds()) if (((CloudItem)c).getKind() >= 100 == mask) return (CloudItem)c;
		return null;
	}

	void touch(int action, float x, float y)
	{
		float scale = (float)activity.getScale();
		// Photo coordinates are multiplied by the display scale because the view divides it back
		// out; idling runs anything the event posted.
		activity.cloudCanvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * scale, y * scale, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	ArrayList titles(ListView menu)
	{
		ArrayList titles = new ArrayList();
		for (int i = 0; i < menu.getCount(); i++) titles.add(String.valueOf(menu.getItemAtPosition(i)));
		return titles;
	}

	AlertDialog pick(int title)
	{
		// Clicks the menu item whose text equals the title string. It returns the dialog that
		// click opened, or the menu itself if none opened.
		activity.findViewById(R.id.btnMore).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(titles(menu.getListView()).indexOf(activity.getString(title)));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	int corner()
	{
		// Draws the canvas view offscreen and reads the pixel two in from the top-left, which lies
		// on the border when a frame is drawn.
		Bitmap screen = Bitmap.createBitmap(activity.cloudCanvas.getWidth(), activity.cloudCanvas.getHeight(), Bitmap.Config.ARGB_8888);
		activity.cloudCanvas.draw(new Canvas(screen));
		return screen.getPixel(2, 2);
	}

	@Test
	public void opensOnPhotoWithFramePreferencesAndTalk() throws Exception
	{
		// Frame colour 4, font size 1 and colour combination 3 show up below as a red frame, font
		// size 10 and a pink cloud colour.
		open("en", "APP_PREFERENCES_COLOR_FRAME", "4", "APP_PREFERENCES_FONT_SIZE", "1", "APP_PREFERENCES_COLOR_COMBINATION", "3");
		// The 800 px side is scaled up so the longest side becomes 1024.
		assertEquals(1024, activity.photo.getWidth());
		assertEquals(2, clouds().size());
		CloudItem mask = cloud(true);
		// The mask's centre must lie within 30 px of the photo's centre, 512.
		assertTrue(Math.abs(mask.x + mask.width / 2 - 512) < 30);
		assertTrue(Arrays.asList("Woof! Feed me!", "Who's a good boy?", "Walk time!", "Throw the ball!").contains(cloud(false).getText()));
		assertEquals(10, cloud(false).fontSize);
		assertEquals(activity.getColor(R.color.colorc_pink), cloud(false).color);
		assertEquals(Color.RED, corner());
		FrameLayout ad = activity.findViewById(R.id.adFrame);
		// One child while open and none after destroy shows load and release are paired with the
		// lifecycle.
		assertEquals(1, ad.getChildCount());
		assertTrue(GoogleAnalytics.getInstance(activity).hits.contains("start TalkInPicGenerateDialog"));
		controller.pause().stop().destroy();
		assertEquals(0, ad.getChildCount());
		// A missing file makes the screen toast the not-found message and finish.
		activity = Robolectric.buildActivity(TalkInPicGenerateDialog.class, new Intent().setData(Uri.fromFile(new File("missing.jpg"))).putExtra("choice1", "D").putExtra("choice2", "1")).setup().destroy().get();
		assertEquals(activity.getString(R.string.file_containing_photo_not_found), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anotherTalkReplacesTheTalkWithOtherPhrases() throws Exception
	{
		open("en");
		// Copied because the next talk clears and refills the same list in place.
		ArrayList old = new ArrayList(clouds());
		String phrase = cloud(false).getText();
		activity.findViewById(R.id.btnAnotherTalk).performClick();
		assertEquals(2, clouds().size());
		assertFalse(clouds().contains(old.get(0)) || clouds().contains(old.get(1)));
		assertNotEquals(phrase, cloud(false).getText());
		// oldPhrases then holds only the latest talk's phrase, with its trailing newline.
		assertEquals(cloud(false).getText() + "\n", activity.oldPhrases);
	}

	@Test
	public void talkPrefersPhrasesNotUsedLastTime() throws Exception
	{
		open("en");
		// Three of the four English phrases are marked used, so only the fourth is fresh.
		activity.oldPhrases = "Woof! Feed me!\nWho's a good boy?\nWalk time!\n";
		activity.findViewById(R.id.btnAnotherTalk).performClick();
		assertEquals("Throw the ball!", cloud(false).getText());
		// Once all four are used, any phrase may be picked again and the talk is still a mask plus
		// a cloud.
		activity.oldPhrases += "Throw the ball!\n";
		activity.findViewById(R.id.btnAnotherTalk).performClick();
		assertEquals(2, clouds().size());
	}

	@Test
	public void shareWritesThePictureAndStartsTheChooser() throws Exception
	{
		open("en");
		activity.findViewById(R.id.btnShare).performClick();
		// The shared picture goes to a hidden temp folder on external storage, with a .nomedia
		// marker beside it.
		File dir = new File(Environment.getExternalStorageDirectory(), "Look like/.temp");
		Bitmap sent = BitmapFactory.decodeStream(new FileInputStream(new File(dir, "LL_PuppySend.jpg")));
		assertEquals(1024, sent.getWidth());
		// A strong red at (5,5) shows the frame was drawn into the saved picture, not just the
		// photo.
		assertTrue(Color.red(sent.getPixel(5, 5)) > 200);
		assertTrue(new File(dir, ".nomedia").exists());
		// The started activity is a chooser whose EXTRA_INTENT is the actual send intent checked
		// below.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpg", send.getType());
		assertEquals(Uri.fromFile(new File(dir, "LL_PuppySend.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(activity.getString(R.string.preferences_subject_default_value), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.preferences_signature_default_value), send.getStringExtra(Intent.EXTRA_TEXT));
		// Sharing clears the clouds and closes the screen.
		assertTrue(clouds().isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreButtonAndMenuKeyOpenTheCloudMenu() throws Exception
	{
		open("en");
		activity.findViewById(R.id.btnMore).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		assertTrue(titles(menu.getListView()).contains(activity.getString(R.string.add_cloud)));
		assertTrue(GoogleAnalytics.getInstance(activity).hits.toString().contains("more_click"));
		menu.dismiss();
		// After dismissal the menu key must open a new menu dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != menu && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void touchSelectsDragsAndLongPressOpensMenu() throws Exception
	{
		open("en");
		CloudItem text = cloud(false);
		float x = text.x;
		touch(MotionEvent.ACTION_DOWN, text.x + 5, text.y + 5);
		assertSame(text, activity.selectedCloud);
		assertEquals(text.x + 5, activity.cloudX, 0.01);
		// MOVE from x+5 to x-45 drags the cloud 50 left. UP is sent at the moved cloud's matching
		// point, so the net change is -50.
		touch(MotionEvent.ACTION_MOVE, text.x - 45, text.y + 5);
		touch(MotionEvent.ACTION_UP, text.x + 5, text.y + 5);
		assertEquals(x - 50, text.x, 0.5);
		touch(MotionEvent.ACTION_DOWN, text.x + 5, text.y + 5);
		// Holding past the long-press timeout must open the popup context menu that offers Edit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		assertTrue(titles(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView()).contains(activity.getString(R.string.edit)));
	}

	@Test
	public void addCloudPlacesFirstPhraseAtThePressAndEditsIt() throws Exception
	{
		open("en");
		// The press at (20, 30) marks where Add cloud places the new cloud.
		touch(MotionEvent.ACTION_DOWN, 20, 30);
		touch(MotionEvent.ACTION_UP, 20, 30);
		AlertDialog dialog = pick(R.string.add_cloud);
		CloudItem added = (CloudItem)clouds().get(2);
		// The first phrase by _id is used, not a random one.
		assertEquals("Woof! Feed me!", added.getText());
		assertEquals(20, added.x, 1);
		assertEquals(30, added.y, 1);
		// A shorter text shrinks the box, because setText refits it after OK.
		float width = added.width;
		((EditText)shadowOf(dialog).getView()).setText("Hi");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hi", added.getText());
		assertTrue(added.width < width);

		// A language without greetings falls back to the say_merry_christmas string.
		open("xx");
		pick(R.string.add_cloud);
		assertEquals(activity.getString(R.string.say_merry_christmas), ((CloudItem)clouds().get(clouds().size() - 1)).getText());
	}

	@Test
	public void addMaskListsFramesAndAddsThePick() throws Exception
	{
		open("en");
		AlertDialog list = pick(R.string.add_mask);
		// Fourteen thumbnails, one per frame; picking index 3 gives kind 103.
		assertEquals(14, shadowOf(list).getItems().length);
		shadowOf(list).clickOnItem(3);
		assertEquals(103, ((CloudItem)clouds().get(2)).getKind());
	}

	@Test
	public void editOpensTheDialogOfTheSelectedCloud() throws Exception
	{
		open("en");
		// With nothing selected, Edit only toasts.
		activity.onContextItemSelected(new RoboMenuItem().setTitle(new String(activity.getString(R.string.edit))));
		assertEquals(activity.getString(R.string.select_a_cloud_to_edit_first), ShadowToast.getTextOfLatestToast());
		CloudItem text = cloud(false);
		touch(MotionEvent.ACTION_DOWN, text.x + 5, text.y + 5);
		assertEquals(text.getText(), ((EditText)shadowOf(pick(R.string.edit)).getView()).getText().toString());
		CloudItem mask = cloud(true);
		// Pressing the mask's centre selects it. Edit then shows the mask list, where item 5 sets
		// kind 105.
		touch(MotionEvent.ACTION_DOWN, mask.x + mask.width / 2, mask.y + mask.height / 2);
		shadowOf(pick(R.string.edit)).clickOnItem(5);
		assertEquals(105, mask.getKind());
	}

	@Test
	public void deleteRemovesTheSelectedCloud() throws Exception
	{
		open("en");
		activity.onContextItemSelected(new RoboMenuItem().setTitle(new String(activity.getString(R.string.delete))));
		assertEquals(activity.getString(R.string.select_a_cloud_to_delete_first), ShadowToast.getTextOfLatestToast());
		CloudItem text = cloud(false);
		touch(MotionEvent.ACTION_DOWN, text.x + 5, text.y + 5);
		pick(R.string.delete);
		assertFalse(clouds().contains(text));
	}

	@Test
	public void setFrameSwitchesTheFrameEffect() throws Exception
	{
		open("en");
		// A white corner comes from the default frame. Effect 0 removes the frame, so the blue
		// photo shows through.
		assertEquals(Color.WHITE, corner());
		shadowOf(pick(R.string.contextmenu_setframe)).clickOnItem(0);
		assertEquals(0, activity.frameDrawer.effect);
		assertTrue(Color.blue(corner()) > 200 && Color.red(corner()) < 50);
	}

	@Test
	public void reorderMovesTheBottomCloudToTheTop() throws Exception
	{
		open("en");
		Object bottom = clouds().get(0);
		pick(R.string.reorder);
		// With two clouds, moving the bottom one to the top leaves it at index 1.
		assertSame(bottom, clouds().get(1));
	}

	@Test
	public void chosenGreetingBecomesTheBanner() throws Exception
	{
		open("en");
		activity.findViewById(R.id.btnGreetings).performClick();
		// Greetings starts the list for a result and passes mask type D as typeOfMask.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("D", request.getStringExtra("typeOfMask"));
		// Taps row 1 of the list and feeds its result back to the screen, whose banner becomes
		// that text.
		TalkListOfGreetings list = Robolectric.buildActivity(TalkListOfGreetings.class, request).setup().get();
		((ListView)((ViewGroup)list.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("Happy New Year!", activity.cloudController.banner);
	}

	@Test
	public void backWarnsFirstAndClosesOnTheSecondPress() throws Exception
	{
		open("en");
		activity.onBackPressed();
		// The first Back only warns; the second finishes.
		assertEquals(activity.getString(R.string.press_back_again_to_exit_all_changes_lost), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreationKeepsCloudsFramePhrasesAndTitleBanner() throws Exception
	{
		// With the show-title preference on, the screen starts with a banner already set.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("APP_PREFERENCES_SHOW_TITLE", true).commit();
		open("en");
		assertEquals("Happy Birthday!", activity.cloudController.banner);
		CloudController clouds = activity.cloudController;
		FrameDrawer frame = activity.frameDrawer;
		String phrases = activity.oldPhrases;
		// recreate must hand the same controller and drawer objects to the new instance, along
		// with the used phrases and banner text.
		controller.recreate();
		activity = controller.get();
		assertSame(clouds, activity.cloudController);
		assertSame(frame, activity.frameDrawer);
		assertEquals(2, clouds().size());
		assertEquals(phrases, activity.oldPhrases);
		assertEquals("Happy Birthday!", activity.bannerText);
	}
}
