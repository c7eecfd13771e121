/*
 * An Android screen that lays speech clouds and mask overlays over a photo and shares the composed
 * picture as a JPEG. onCreate reads the intent extras and preferences into the style fields, loads
 * the overlay specs and their thumbnails, picks up any retained state, builds the CloudCanvasView
 * and wires the buttons and the long-press context menu. Context menu choices are matched by title
 * and dispatched to add, edit, delete, frame and reorder actions, which share selectedCloud,
 * menuOpen and cloudController. Sharing draws the frame and then the clouds onto a mutable copy of
 * the photo, writes it to a temporary file and opens a chooser.
 */
package com.evrivio.look.like.puppy;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class TalkInPicGenerateDialog extends Activity 
{
	
	Bitmap photo;
	
	/**
	 * Set in onCreate from preference "1".."4" to 400, 700, 1000 or 1200; generateTalk passes it
	 * through scaleOf, so 1000 becomes 1.5625.
	 */
	int faceSensitivity;
	String language;
	/**
	 * 427, 640 or 1024 from preferences; scaleOf turns it into a ratio to 640, so 1024 gives 1.6
	 * and 427 about 0.667.
	 */
	int pictureSize;
	int fontSize;
	/**
	 * The cloud style defaults below are overwritten in onCreate only when the stored preference
	 * matches one of the known values.
	 */
	float cloudLineThickness = 1;
	int cloudTransparency = 255;
	int cloudColor = Color.WHITE;
	int cloudOutlineColor = Color.BLACK;
	int cloudEffect = 2;
	int frameColor = Color.WHITE;
	/**
	 * Static, so the value is shared by every instance of this screen and persists after it is
	 * gone; onCreate reassigns it from preferences.
	 */
	static int frameTransparency = 255;
	static int frameThickness = 30;
	int frameEffect = 1;
	float picOrientation = 0;
	/**
	 * Arms the two-press back exit; the menu key and the More button disarm it.
	 */
	boolean exitPending = false;
	/**
	 * True only when onCreate received a RetainedState from the previous configuration.
	 */
	boolean restored = false;
	boolean enabled = true;
	
	
	CloudCanvasView cloudCanvas;
	RetainedState retainedState; 
	SharedPreferences prefs;
	MediaScannerConnection scanner;
	
	/**
	 * "K" loads the animal overlay set, any other value the puppy set; the intent extra "choice1"
	 * replaces this default in onCreate.
	 */
	String maskType = "D";
	static int cloudTypeface = 0;					

	
	/**
	 * Parsed from the string extra "choice2", so a non-numeric value throws in onCreate.
	 */
	int talkChoice;

	boolean menuOpen = false;

	/**
	 * Set when a context menu item is handled so that onContextMenuClosed keeps the current
	 * selection; reset to false on each close.
	 */
	private boolean contextMenuUsed = false;

	/**
	 * This class only reads or clears it; edit and delete act on it, and it decides which context
	 * menu items appear.
	 */
	CloudItem selectedCloud = null;
	boolean pending = false;
	/**
	 * Text from the last TalkGenerator run, fed into the next run and kept across recreation
	 * through the saved instance state.
	 */
	String oldPhrases = "";
	String bannerText = "";
	File tempFile = null;
	/**
	 * The temporary share file goes to external storage under folderName + "/.temp", named
	 * filePrefix + "Send.jpg", which gives "LL_PuppySend.jpg".
	 */
	static String folderName = "Look like";
	static String filePrefix = "LL_Puppy";
	String sendFileName;
	Uri sendUri;
	Uri imageUri;				

	/**
	 * Parallel lists: bitmaps.get(i) is the 80x80 thumbnail for the FrameSpec in frames.get(i), so
	 * both are rebuilt together and in the same order.
	 */
	ArrayList bitmaps = new ArrayList();
	ArrayList frames = new ArrayList();
	/**
	 * Replaced in onCreate by the device memory class in megabytes before any bitmap is loaded;
	 * passed to BitmapLoader and to drawing.
	 */
	int memoryClass = 16;
	
	// *** BEGIN: Google Analytics part ***
	// This part is specific to Google Analytics
	private final String tag = this.getClass().getSimpleName();					
	// *** END: Google Analytics part ***

	float cloudX = 300, cloudY = 300;                         
	
	/**
	 * The share subject and signature come from preferences with resource defaults and go into the
	 * share intent.
	 */
	private String subject;
	private String signature;
	boolean showTitle;
	/**
	 * Only assigned here, so every text dialog opened from this class receives false.
	 */
	private boolean bannerFlag = false;
	
	CloudController cloudController;
	FrameDrawer frameDrawer;
	/**
	 * From the intent extra "typeTalk": 0 selects the "ac_" overlay resources and frameMode 0, any
	 * other value the "ff_" resources and frameMode 1.
	 */
	private int talkType = 0; 
	private int frameMode = 0;
	boolean firstShow = true;
	
	/**
	 * Returns true if the directory already exists or mkdirs creates it, including any missing
	 * parent directories.
	 */
	private static boolean ensureDirectory(String createDirectory)
	{
	    File root = new File(Environment.getExternalStorageDirectory(), createDirectory);
	    return root.exists() || root.mkdirs();
	}
	
	// Returns the smaller of the width and height ratios between the view and the photo
	final double getScale()
	{
		// Fit-inside scale: a 720x960 view and a 1440x1080 photo give w = 0.5 and h about 0.889,
		// so 0.5 is returned. Needs photo set and the view laid out; an unmeasured view yields 0.
		double w, h;
		
		w = cloudCanvas.getWidth();
		w /= photo.getWidth();
		h = cloudCanvas.getHeight();
		h /= photo.getHeight();
		if (w>h) return h; else return w;
	}
	
	final void connectScanner()
	{
		// Any earlier connection is dropped before it is replaced, so one connection is open at
		// most; scannerClient disconnects and nulls it once a scan completes.
		if (scanner != null) scanner.disconnect();
		scanner = new MediaScannerConnection(this, scannerClient);
		scanner.connect();
	}

	public void addTextCloud()
	{
		// The resource phrase is the fallback used whenever the database gives no usable entry.
		String phrase = "";
		
		GreetingsDatabase db = new GreetingsDatabase(TalkInPicGenerateDialog.this, 1,language, maskType);
		ArrayList stringsGreetings = new ArrayList();
		phrase = getResources().getString(R.string.say_merry_christmas);
		try {
			// Any exception, such as an empty list making get(0) fail, lands in the catch and
			// keeps the fallback phrase.
			stringsGreetings = db.getGreetings();
			// Keeps the text after the first "-": "12-Hello" becomes "Hello". Without a "-",
			// indexOf returns -1, so substring(0) keeps the whole entry.
			phrase = ((String)stringsGreetings.get(0)).substring(((String)stringsGreetings.get(0)).indexOf("-")+1, ((String)stringsGreetings.get(0)).length());
		} catch (Exception e) {
			phrase = getResources().getString(R.string.say_merry_christmas);
		}
		if(db != null) db.close();

		// Kind 1 is below 100, so the Edit menu later reopens this cloud in the text dialog rather
		// than the mask editor.
		final CloudItem item = new CloudItem(1, scaleOf(pictureSize),fontSize, cloudLineThickness, cloudTransparency, cloudColor, cloudOutlineColor, cloudEffect);
		item.setText(phrase);
		item.setTypeface(cloudTypeface, TalkInPicGenerateDialog.this.getApplicationContext());
		item.setPosition((int)cloudX, (int)cloudY);
		// The end point is derived from the size the cloud takes after its text and typeface are
		// set, so these calls must come first.
		item.setEndPosition((int)(cloudX + item.width), (int)(cloudY + item.height));
		
		// The cloud is added and selected before the text dialog opens, so the dialog edits a
		// cloud that is already on the canvas.
		cloudController.add(item);
		cloudController.select(item);
		DialogHelper.showTextDialog(item, cloudController, this, cloudCanvas, phrase, bannerFlag);
	}
	
	float scaleOf(int size)
	{
		// 640 is the reference size: 640 gives 1.0, 1024 gives 1.6.
		return size / 640f;		
	}
	
	/**
	 * Fills frames with the animal overlay specs for the chosen mode and then decodes one
	 * thumbnail per spec; both lists are cleared first, so repeated calls replace the sets instead
	 * of appending.
	 */
	private void loadAnimalFrames(int talkMember)
	{
		if(talkMember == 0) 
		{
				frameMode = 0;
				frames.clear();
				frames.add(new FrameSpec(0, -0.5f, 1, 1.1f, R.raw.ac_echidna));	
				frames.add(new FrameSpec(0, 0.26f, 0.4f, 0.4f, R.raw.ac_emu));
				frames.add(new FrameSpec(0.01f, -0.02f, 1, 1.05f, R.raw.ac_kangaroo_no_eyes));
				frames.add(new FrameSpec(0, -0.5f, 0.8f, 0.75f, R.raw.ac_kangaroo_ears));	
				frames.add(new FrameSpec(0, 0, 0.81f, 0.9f, R.raw.ac_kangaroo_tree_snout_and_ears));	
				frames.add(new FrameSpec(0.05f, 0.05f, 0.8f, 1.1f, R.raw.ac_kangaroo_white_with_leaf));
				frames.add(new FrameSpec(0.01f, -0.4f, 0.8f, 0.48f, R.raw.ac_kangaroo_white_ears));	
				frames.add(new FrameSpec(0, -0.1f, 0.99f, 0.85f, R.raw.ac_koala_snout_ears_1));	
				frames.add(new FrameSpec(0.05f, 0, 1.05f, 0.8f, R.raw.ac_koala_snout_ears_2));	
				frames.add(new FrameSpec(0, -0.2f, 0.85f, 0.6f, R.raw.ac_koala_ears_2));	
				frames.add(new FrameSpec(0.05f, 0.25f, 0.384f, 0.4f, R.raw.ac_koala_snout));	
				frames.add(new FrameSpec(0, -0.3f, 0.8f, 0.45f, R.raw.ac_koala_ears_1));
				frames.add(new FrameSpec(0.05f, 0.15f, 0.85f, 1f, R.raw.ac_koala_no_eyes));
				frames.add(new FrameSpec(0.02f, 0, 0.59f, 0.9f, R.raw.ac_wombat_no_eyes));
		} else
			{
				frameMode = 1;
				frames.clear();
				frames.add(new FrameSpec(0.05f, -0.2f, 1, 1, R.raw.ff_echidna_1));	
				frames.add(new FrameSpec(0.05f, 0.1f, 0.8f, 0.95f, R.raw.ff_emu));
				frames.add(new FrameSpec(0.02f, 0, 1.3f, 1.2f, R.raw.ff_kangaroo_1));
				frames.add(new FrameSpec(-0.01f, -0.1f, 1.2f, 1.18f, R.raw.ff_kangaroo_2));	
				frames.add(new FrameSpec(0, -0.05f, 0.8f, 1.05f, R.raw.ff_kangaroo_tree));	
				frames.add(new FrameSpec(0, 0.3f, 0.9f, 1.5f, R.raw.ff_kangaroo_tree_with_vegetables));	
				frames.add(new FrameSpec(0.05f, -0.1f, 0.9f, 1.15f, R.raw.ff_kangaroo_white));
				frames.add(new FrameSpec(0, 0, 1.1f, 1f, R.raw.ff_koala_blinking));	
				frames.add(new FrameSpec(0, 0, 0.95f, 0.95f, R.raw.ff_koala_cute_1));	
				frames.add(new FrameSpec(0, 0, 1f, 1f, R.raw.ff_koala_cute_2));	
				frames.add(new FrameSpec(0, 0, 1.1f, 1f, R.raw.ff_koala_cute_3));
				frames.add(new FrameSpec(0, 0, 1.05f, 1f, R.raw.ff_koala_on_the_head));
				frames.add(new FrameSpec(0, -0.02f, 1.25f, 1f, R.raw.ff_koala_shows_tongue));
				frames.add(new FrameSpec(0, -0.06f, 0.7f, 1f, R.raw.ff_wombat));
			}
		
		
		// Thumbnails are decoded at 80x80 in RGB_565 in the same iteration order as frames,
		// keeping the two lists index-aligned.
		bitmaps.clear();
		Iterator iter = frames.iterator();
		FrameSpec f;
		while (iter.hasNext())
		{
			f = (FrameSpec)iter.next();
			
			bitmaps.add( BitmapLoader.load( memoryClass, getResources(), f.resId, 80,80, Bitmap.Config.RGB_565, false));
		}
		
		
	}
	
	/**
	 * Same structure as loadAnimalFrames with the puppy overlay resources: the frames list and
	 * frameMode depend on talkMember, and one thumbnail per spec is decoded into bitmaps.
	 */
	private void loadPuppyFrames(int talkMember)
	{
		if(talkMember == 0)
		{
			frameMode = 0;
			frames.clear();
			frames.add(new FrameSpec(0, 0, 1, 1.1f, R.raw.ac_cute_1));	
			frames.add(new FrameSpec(0.05f, 0.15f, 1, 1, R.raw.ac_cute_2));	
			frames.add(new FrameSpec(0.05f, 0.05f, 1.2f, 0.89f, R.raw.ac_cute_3));	
			frames.add(new FrameSpec(0, 0.1f, 0.8f, 0.75f, R.raw.ac_muzzle_and_ears));	
			frames.add(new FrameSpec(0.05f, -0.4f, 0.75f, 0.45f, R.raw.ac_ears_1));
			frames.add(new FrameSpec(0, 0.1f, 1, 1, R.raw.ac_ears_2));	
			frames.add(new FrameSpec(0.05f, -0.1f, 1, 0.48f, R.raw.ac_ears_3));	
			frames.add(new FrameSpec(0, -0.3f, 0.85f, 0.55f, R.raw.ac_ears_4));
			frames.add(new FrameSpec(0.05f, 0.25f, 0.4f, 0.45f, R.raw.ac_got_ball));
			frames.add(new FrameSpec(0, 0.44f, 0.5f, 0.5f, R.raw.ac_open_mouth_1));
			frames.add(new FrameSpec(0, 0.25f, 0.384f, 0.4f, R.raw.ac_open_mouth_2));
			frames.add(new FrameSpec(0, 0.25f, 0.5f, 0.5f, R.raw.ac_open_mouth_3));
			frames.add(new FrameSpec(0, 0.4f, 0.43f, 0.7f, R.raw.ac_open_mouth_4));
			frames.add(new FrameSpec(0, -0.15f, 0.9f, 0.675f, R.raw.ac_eyes_and_ears));
		}
		else
		{
			frameMode = 1;
			frames.clear();
			frames.add(new FrameSpec(0.05f, 0, 1, 1, R.raw.ff_cute_1));	
			frames.add(new FrameSpec(0, 0, 1.1f, 1.1f, R.raw.ff_cute_2));			
			frames.add(new FrameSpec(0, 0, 1.1f, 1.1f, R.raw.ff_cute_3));
			frames.add(new FrameSpec(0, 0, 1.1f, 1.1f, R.raw.ff_cute_4));
			frames.add(new FrameSpec(-0.02f, 0, 1.5f, 1.2f, R.raw.ff_cute_5));	
			frames.add(new FrameSpec(0, 0, 1.1f, 1.1f, R.raw.ff_cute_6));
			frames.add(new FrameSpec(0.05f, -0.1f, 1.3f, 1.3f, R.raw.ff_cute_7));
			frames.add(new FrameSpec(0, 0, 1.1f, 1.1f, R.raw.ff_little_dog_angry));
			frames.add(new FrameSpec(0, 0, 1, 1.2f, R.raw.ff_got_ball));
			frames.add(new FrameSpec(0, 0, 1.2f, 1.2f, R.raw.ff_open_mouth_1));
			frames.add(new FrameSpec(0, 0, 1.2f, 1.3f, R.raw.ff_open_mouth_2));
			frames.add(new FrameSpec(0, 0, 1, 1, R.raw.ff_open_mouth_3));	
			frames.add(new FrameSpec(-0.1f, -0.1f, 1.25f, 1.15f, R.raw.ff_sad));
			frames.add(new FrameSpec(-0.01f, -0.2f, 1f, 1.3f, R.raw.ff_cute_8));
		}

		// Rebuilt after frames is filled so that indexes still match between the two lists.
		bitmaps.clear();
		Iterator iter = frames.iterator();
		FrameSpec f;
		while (iter.hasNext())
		{
			f = (FrameSpec)iter.next();
			
			bitmaps.add( BitmapLoader.load( memoryClass, getResources(), f.resId, 80,80, Bitmap.Config.RGB_565, false));
		}
	}

	public void editCloud(CloudItem item)
	{
		// The thumbnails, specs and picture scale let the edit dialog offer every overlay at the
		// output size.
		DialogHelper.showEditDialog(memoryClass,this, item, cloudController, cloudCanvas, bitmaps, scaleOf(pictureSize), frames);
	}
	
	public void addMaskCloud()
	{
		// Kind 100 marks a mask; the Edit menu sends kinds of 100 and above to editCloud instead
		// of the text dialog.
		final CloudItem item = new CloudItem(100, scaleOf(pictureSize),fontSize, this.cloudLineThickness, cloudTransparency, cloudColor, cloudOutlineColor, cloudEffect);
		// A new mask starts at 300x300 with no rotation and its text fitted to that size. It is
		// not added to cloudController here but handed straight to the edit dialog.
		item.setSize(300, 300, 0);
		
		item.setAngle(0);
		item.fitText();

		DialogHelper.showEditDialog(memoryClass,this, item, cloudController, cloudCanvas, bitmaps, scaleOf(pictureSize), frames);
	}
	
	public void shareImage()
	{
		// A mutable copy is drawn on, so the displayed photo stays unchanged; the frame is drawn
		// first and the clouds last, so the clouds lie on top.
		Bitmap img = photo.copy(photo.getConfig(), true);
		Canvas cv = new Canvas(img);
		frameDrawer.draw(cv);
		cloudController.drawAll(cv, memoryClass, getResources(), frames);
	
		
		// The .nomedia file is there so media scanners skip the temporary folder.
		createNoMediaFolder(folderName + "/.temp");
		final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName + "/.temp" + "/";
		sendFileName = filePrefix + "Send.jpg";
		tempFile = new File(path, sendFileName);
		// Any earlier send file is removed before it is rewritten under the same name.
		tempFile.delete();
		
		// A failed write shows a message and nothing is shared.
		try (OutputStream fout = new FileOutputStream(tempFile)) {
			// compress returning false is turned into an IOException so that it takes the same
			// message-and-return path as a stream error.
			if (!img.compress(Bitmap.CompressFormat.JPEG, 100, fout)) throw new IOException();
			fout.flush();  
		} catch (Exception e) {
			// The copy is recycled on both the failure and the success path, since it is only
			// needed for encoding.
			img.recycle();
			DialogHelper.showMessage(this, R.string.could_not_write_the_picture, Toast.LENGTH_LONG);
			return;
		} 	
		img.recycle();
		
		// The chooser receives a file Uri pointing at the JPEG just written, plus the subject and
		// signature as text extras.
		sendUri = Uri.fromFile(tempFile);
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/jpg");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, sendUri);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, signature);				
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.share_talk_via)));                             
		
	}
	
	public void generateTalk()
	{
		// Gets the current cloud style, the scaled face sensitivity and the previous phrases; the
		// generator's text is stored so the next call can pass it back in.
		TalkGenerator generator = new TalkGenerator(cloudController, scaleOf(faceSensitivity), fontSize, language, talkChoice, oldPhrases, 
				maskType, this.cloudLineThickness, cloudTransparency, cloudColor, cloudOutlineColor,cloudEffect);
		generator.run(this, language, frames);	
		oldPhrases = generator.getText();
		cloudController.reset();
	}
	
	public View.OnClickListener anotherTalkListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
			Analytics.track("ui_action", "more_another_talk_click" , tag, null, getApplication());	
			// Resets the controller, generates a new talk, then invalidates the canvas so the new
			// clouds are redrawn.
			cloudController.reset();
			generateTalk();
			cloudCanvas.invalidate();	
		}
	};
	
	public View.OnClickListener shareListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
			Analytics.track("ui_action", "image_control_button_click" , tag + "image_share_click", null, getApplication());
			shareImage();
			// The screen closes right after the chooser starts; a failed write also ends here,
			// because shareImage returns normally after showing its message.
			cloudController.clear();
			finish();                             
		}
	};
	
	public View.OnClickListener moreListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
			// Disarms the back-press exit so a later back press shows the warning again.
			exitPending = false;
			Analytics.track("ui_action", "image_control_button_click" , tag + "more_click", null, getApplication());
			DialogHelper.showMenu(TalkInPicGenerateDialog.this, TalkInPicGenerateDialog.this, getApplication());
		}
	};

	private MediaScannerConnection.MediaScannerConnectionClient scannerClient = new MediaScannerConnection.MediaScannerConnectionClient()
	{
		
		public void onMediaScannerConnected(){
		}
		
		public void onScanCompleted(String path, Uri uri){

			// Each completed scan ends the connection, so connectScanner must be called again
			// before the next scan.
			scanner.disconnect();
			scanner = null;
		}
	};

	// Creates the directory if needed and puts a .nomedia file into it
	private static boolean createNoMediaFolder(String createDirectory)
	{
		boolean ok = true;
		
	    File root = new File(Environment.getExternalStorageDirectory(), createDirectory);
	    if (!(root.exists() || root.mkdirs())) ok = false;
	    
    	String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + createDirectory + "/";
    	File file = new File(filePath, ".nomedia");
    	if (!(file.exists()))
    	{
    		try
    		{
				file.createNewFile();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
    	}

		return ok;
	}
	
	@Override
	public void onContextMenuClosed(Menu menu)
	{
		// Closing the menu without handling an item drops the current selection and redraws the
		// canvas to show it as cleared.
		if (selectedCloud != null && !contextMenuUsed)
		{
			selectedCloud = null;
			menuOpen = false;
			cloudCanvas.invalidate();
		}
		contextMenuUsed = false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    // Only the phrase history and banner text survive recreation through the bundle; clouds
	    // and frame come back through onRetainNonConfigurationInstance.
	    outState.putString("oldPhrasesDialog", oldPhrases);
	    outState.putString("oldBannerText", bannerText);
	}

	@Override
	public void onBackPressed()
	{
		// First press shows the warning and arms exitPending; a second press in a row performs the
		// normal back action.
		if (exitPending) super.onBackPressed();
		else DialogHelper.showMessage(this, R.string.press_back_again_to_exit_all_changes_lost, Toast.LENGTH_SHORT);
		exitPending = true;
	}
	
	@Override
	public void onDestroy()
	{
		// cloudCanvas is null when onCreate finished early because the canvas failed to build, so
		// the ad and layout cleanup is skipped then.
		if (cloudCanvas != null)
		{
			AdLoader.release(adView, (FrameLayout)findViewById(R.id.adFrame));

			unregisterForContextMenu(cloudCanvas);
			LinearLayout ll = (LinearLayout)this.findViewById(R.id.llGenerateTalkAdInsertImage);
			ll.removeView(cloudCanvas);
		}
		if (photo != null)
		{
			// The photo bitmap is recycled and dropped here so its memory is freed before
			// destruction.
			photo.recycle();
			photo = null;
		}
		cloudCanvas = null;
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK)
		{
			switch(requestCode){
				// Request code 1 is the greetings list started by onGreetingsClick; its selected
				// text becomes the banner at the current picture scale.
				case 1:
						bannerText = data.getStringExtra("SelectedGreetings");
						cloudController.setBanner(bannerText, scaleOf(pictureSize));
					break;		
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Actions are chosen by comparing titles with the same localized strings used in
		// onCreateContextMenu, so the two must stay in sync.
		Analytics.track("ui_action", "context_menu_click" , tag + item.getTitle(), null, getApplication());	
		contextMenuUsed = true;
		if (item.getTitle().toString().equals(getResources().getString(R.string.add_cloud)))
		{
			if (selectedCloud != null)
			{
				selectedCloud = null;
			}
			menuOpen = false;

			addTextCloud();
			cloudCanvas.invalidate();
		}
		else
		{
			if (item.getTitle().toString().equals(getResources().getString(R.string.add_mask)))
			{
				if (selectedCloud != null)
				{
					selectedCloud = null;
				}
				menuOpen = false;

				addMaskCloud();
				cloudCanvas.invalidate();
				
			}
			else
			{

				if (item.getTitle().toString().equals(getResources().getString(R.string.edit)))
				{
					menuOpen = false;
					if (selectedCloud == null)
					{
						DialogHelper.showMessage(this, R.string.select_a_cloud_to_edit_first, Toast.LENGTH_LONG);
					}
					else
					{
						// Kinds below 100 are text clouds and use the text dialog; kinds of 100
						// and above are masks and use the mask editor.
						if(selectedCloud.getKind() < 100)
						{
							DialogHelper.showTextDialog(selectedCloud, cloudController, this, cloudCanvas, "", bannerFlag);
							selectedCloud = null;
							cloudCanvas.invalidate();
						} else
						{
							editCloud(selectedCloud);
							selectedCloud = null;
							cloudCanvas.invalidate();
						}
					}
				}
				else
				{

					if (item.getTitle().toString().equals(getResources().getString(R.string.delete)))
					{
						menuOpen = false;
						if (selectedCloud != null)
						{
							// Unlike the other actions, delete leaves selectedCloud set;
							// onContextMenuClosed keeps it because contextMenuUsed is true.
							cloudController.remove(selectedCloud);
							cloudCanvas.invalidate();
						}
						else
						{
							DialogHelper.showMessage(this, R.string.select_a_cloud_to_delete_first, Toast.LENGTH_LONG);
						}
					}
					else
					{

						if (item.getTitle().toString().equals(getResources().getString(R.string.contextmenu_setframe)))
						{
							if (selectedCloud != null)
							{
								selectedCloud = null;
							}
							menuOpen = false;

							DialogHelper.showFrameDialog(frameDrawer, this, cloudCanvas);
						}
						else
						{
							if (item.getTitle().toString().equals(getResources().getString(R.string.reorder)))
							{
								if (selectedCloud != null)
								{
									selectedCloud = null;
								}
								menuOpen = false;
								cloudController.reorder();
								cloudCanvas.invalidate();
							}
							else return false;
						}
					}
				}
			}
		}
		return true;
	}

	private com.google.android.gms.ads.h adView;

	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // The memory class is read before frames load, because BitmapLoader receives it.
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        memoryClass = am.getMemoryClass();
		
		Bundle bundleIntent = getIntent().getExtras();
		// Assumes the intent carries an extras bundle; a missing bundle fails here with a null
		// pointer.
		language = bundleIntent.getString("language");
		String string = "";
		talkChoice = Integer.valueOf(bundleIntent.getString("choice2"));
		talkType = bundleIntent.getInt("typeTalk");
		maskType = bundleIntent.getString("choice1");
		picOrientation = bundleIntent.getFloat("picOrientation");

		imageUri = getIntent().getData();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		subject = prefs.getString("APP_PREFERENCES_SUBJECT", getResources().getString(R.string.preferences_subject_default_value));
		signature = prefs.getString("APP_PREFERENCES_SIGNATURE", getResources().getString(R.string.preferences_signature_default_value));
		showTitle = prefs.getBoolean("APP_PREFERENCES_SHOW_TITLE", false);

		// A saved bundle takes precedence, so after recreation the stored banner is reused instead
		// of querying a new greeting.
		if (savedInstanceState != null) 
		{
			oldPhrases = savedInstanceState.getString("oldPhrasesDialog");
			bannerText = savedInstanceState.getString("oldBannerText");
		}
		else if (showTitle)
		{
			bannerText = getGreeting(this);
		}

									
		// Each preference block below maps known strings to values; an unmatched string leaves the
		// field at its previous value, which is 0 for fields without an initializer.
		string = prefs.getString("APP_PREFERENCES_FACE_DETECTING_SENSIBILITY", "3");	
		if (string.equals("1")){ faceSensitivity = 400;
		} else if (string.equals("2")){ faceSensitivity = 700;
		} else if (string.equals("3")){ faceSensitivity = 1000;
		} else if (string.equals("4")){ faceSensitivity = 1200;
		}	


		string = prefs.getString("APP_PREFERENCES_FONT_SIZE", "3");
		// With the default "3" the font size is 20.
		if (string.equals("1")) { fontSize = 10;}
		else if (string.equals("2")) { fontSize = 15;}
		else if (string.equals("3")) { fontSize = 20;}
		else if (string.equals("4")) { fontSize = 25;}	

		string = prefs.getString("APP_PREFERENCES_PICTURE_SIZE", "3");
		if ( string.equals("1")){ pictureSize = 427;}
		else if (string.equals("2")) { pictureSize = 640;	}
		else if (string.equals("3")) { pictureSize = 1024; }

		string = prefs.getString("APP_PREFERENCES_THICKNESS_CLOUD_LINE", "3");
		if (string.equals("0")) { cloudLineThickness = 0;} 
		else if (string.equals("1")) { cloudLineThickness = 0.5f;}	
		else if (string.equals("2")) { cloudLineThickness = 1f;} 
		else if (string.equals("3")) { cloudLineThickness = 4f;} 
		else if (string.equals("4")) { cloudLineThickness = 7f;}
	
		string = prefs.getString("APP_PREFERENCES_TRANSPARENCY_CLOUD", "1");
		if (string.equals("1")){cloudTransparency = 255;}
		else if (string.equals("2")){cloudTransparency = 200;}
		else if (string.equals("3")){cloudTransparency = 155;}
		else if (string.equals("4")){cloudTransparency = 80;}

		
		string = prefs.getString("APP_PREFERENCES_COLOR_COMBINATION", "1");
		if (string.equals("1")) {cloudColor = getResources().getColor(R.color.colorc_white); cloudOutlineColor = getResources().getColor(R.color.colorc_black);} 
		else if (string.equals("2")) { cloudColor = getResources().getColor(R.color.colorc_black); cloudOutlineColor = getResources().getColor(R.color.colorc_white);} 
		else if (string.equals("3")) { cloudColor = getResources().getColor(R.color.colorc_pink); cloudOutlineColor = getResources().getColor(R.color.colorc_white);} 
		else if (string.equals("4")) { cloudColor = getResources().getColor(R.color.colorc_blue); cloudOutlineColor = getResources().getColor(R.color.colorc_yellow);} 
		else if (string.equals("5")) { cloudColor = getResources().getColor(R.color.colorc_black); cloudOutlineColor = getResources().getColor(R.color.colorc_green);} 
		else if (string.equals("6")) { cloudColor = getResources().getColor(R.color.colorc_blue); cloudOutlineColor = getResources().getColor(R.color.colorc_cyan);} 
		else if (string.equals("7")) { cloudColor = getResources().getColor(R.color.colorc_red); cloudOutlineColor = getResources().getColor(R.color.colorc_yellow);} 
		else if (string.equals("8")) { cloudColor = getResources().getColor(R.color.colorc_green); cloudOutlineColor = getResources().getColor(R.color.colorc_blue);}
		else if (string.equals("9")) { cloudColor = getResources().getColor(R.color.colorc_cyan); cloudOutlineColor = getResources().getColor(R.color.colorc_pink);}
		else if (string.equals("10")) { cloudColor = getResources().getColor(R.color.colorc_yellow); cloudOutlineColor = getResources().getColor(R.color.colorc_black);}
		
		string = prefs.getString("APP_PREFERENCES_CLOUD_EFFECT", "2");		
		// Parsed directly, so a non-numeric stored value throws NumberFormatException.
		cloudEffect = Integer.parseInt(string); //2 bat mac dinh
		
		string = prefs.getString("APP_PREFERENCES_CLOUD_TYPEFACE", "0");		
		cloudTypeface = Integer.parseInt(string); //0 bat mac dinh

		string = prefs.getString("APP_PREFERENCES_THICKNESS_FRAME", "2");			
		if (string.equals("0")){frameThickness = 10;} 
		else if (string.equals("1")){frameThickness = 20;}	
		else if (string.equals("2")){frameThickness = 30;} 
		else if (string.equals("3")){frameThickness = 50;}	
		else if (string.equals("4")){frameThickness = 70;}	

		string = prefs.getString("APP_PREFERENCES_TRANSPARENCY_FRAME", "1");
		if (string.equals("1")){frameTransparency = 255;} 
		else if (string.equals("2")){frameTransparency = 200;}
		else if (string.equals("3")){frameTransparency = 155;}
		else if (string.equals("4")){frameTransparency = 80;}
	
		string = prefs.getString("APP_PREFERENCES_COLOR_FRAME", "2");
		if (string.equals("1")) { frameColor = getResources().getColor(R.color.colorc_black);} 
		else if (string.equals("2")) { frameColor = getResources().getColor(R.color.colorc_white);} 
		else if (string.equals("3")) { frameColor = Color.YELLOW;} 
		else if (string.equals("4")) { frameColor = Color.RED;} 
		else if (string.equals("5")) { frameColor = Color.MAGENTA;} 
		else if (string.equals("6")) { frameColor = Color.BLUE;} 
		else if (string.equals("7")) { frameColor = Color.CYAN;}
		else if (string.equals("8")) { frameColor = Color.GREEN;}
		else if (string.equals("9")) { frameColor = getResources().getColor(R.color.colorc_yellow);}
		else if (string.equals("10")) { frameColor = getResources().getColor(R.color.colorc_orange);}
		else if (string.equals("11")) { frameColor = getResources().getColor(R.color.colorc_red);}
		else if (string.equals("12")) { frameColor = getResources().getColor(R.color.colorc_pink);}
		else if (string.equals("13")) { frameColor = getResources().getColor(R.color.colorc_violet);}
		else if (string.equals("14")) { frameColor = getResources().getColor(R.color.colorc_blue);}
		else if (string.equals("15")) { frameColor = getResources().getColor(R.color.colorc_cyan);}
		else if (string.equals("16")) { frameColor = getResources().getColor(R.color.colorc_green);}

		string = prefs.getString("APP_PREFERENCES_EFFECT_FRAME", "1");	
		frameEffect = Integer.parseInt(string); //1 bat mac dinh

		restored = false;
		
		// Frames are loaded before the canvas is built, so the overlay lists are ready by then.
		if(maskType.equals("K")) loadAnimalFrames(talkType);
		else loadPuppyFrames(talkType);
		
		final  Object data = getLastNonConfigurationInstance();
		if (data == null)
		{
		}
		else
		{
			// Only a RetainedState is accepted; any other retained object is ignored and restored
			// stays false.
			if (data instanceof RetainedState)
			{
				retainedState = (RetainedState)data;
				restored = true;
			}
		}
		
		try
		{

			// Construction can fail with IOException, reported as a missing photo file, or with
			// OutOfMemoryError; both finish the screen before any layout is set.
			cloudCanvas = new CloudCanvasView(this, this);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			DialogHelper.showMessage(this, R.string.file_containing_photo_not_found, Toast.LENGTH_LONG);
			finish();
			return;
		}
		catch (OutOfMemoryError e)
		{
			DialogHelper.showMessage(this, "Low on memory!", Toast.LENGTH_LONG);
			finish();
			return;
		}
		
		// This id is also the item id of every context menu entry, via v.getId().
		cloudCanvas.setId(R.id.layoutViewTalk);

		setContentView(R.layout.generate_talk_adport);
		((Button)this.findViewById(R.id.btnAnotherTalk)).setOnClickListener(anotherTalkListener);
		((Button)this.findViewById(R.id.btnShare)).setOnClickListener(shareListener);
		((Button)this.findViewById(R.id.btnMore)).setOnClickListener(moreListener);
		
		adView = AdLoader.load(this, (FrameLayout)findViewById(R.id.adFrame));
		
		LinearLayout ll = (LinearLayout)this.findViewById(R.id.llGenerateTalkAdInsertImage);
		ll.addView(cloudCanvas);

		// A long press on the canvas opens the menu built in onCreateContextMenu.
		registerForContextMenu(cloudCanvas);

	}

	
	

	private String getGreeting(Context context)
	{
		// Opened with 0 here and with 1 in addTextCloud; the cursor and the database are both
		// closed before the greeting is returned.
		GreetingsDatabase db = new GreetingsDatabase(context, 0, language, maskType);
		GreetingCursor query = db.query();
		String greeting = query.getText();
		query.close();
		if (db != null) db.close();
		return greeting;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onStop()
	{
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		// Open dialogs and DialogHelper's frame and cloud state are cleared whenever the screen
		// stops.
		DialogHelper.dismissDialog();
		DialogHelper.clearFrameState();
		DialogHelper.clearCloudState();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key opens the same menu as the More button and also disarms the back-press
			// exit.
			exitPending = false;
			DialogHelper.showMenu(this, this, this.getApplication());
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onGreetingsClick(View v)
	{
		Intent myIntent = new Intent(TalkInPicGenerateDialog.this, TalkListOfGreetings.class);
		Bundle dataBundle = new Bundle();

		dataBundle.putString("language", language);
		dataBundle.putString("typeOfMask", maskType);
		myIntent.putExtras(dataBundle);
		// Request code 1 is matched in onActivityResult to set the banner.
		TalkInPicGenerateDialog.this.startActivityForResult(myIntent, 1);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		
		// State is retained only once a controller exists; otherwise null is returned and the next
		// onCreate keeps restored false.
		if (cloudController != null)
		{
			retainedState = new RetainedState(this);
			retainedState.controller = cloudController;
			retainedState.drawer = frameDrawer;
			return retainedState;
		}
		return null;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
        menu.setHeaderTitle(getResources().getString(R.string.contextmenu_cloud_action));
        menu.add(0, v.getId(), 1, getResources().getString(R.string.add_cloud));
        menu.add(0, v.getId(), 2, getResources().getString(R.string.add_mask));
        // Edit and Delete appear only with a selected cloud, Set frame only without one; Add
        // cloud, Add mask and Reorder always appear.
        if (selectedCloud != null)
        {
        	 menu.add(0, v.getId(), 2, getResources().getString(R.string.edit));
        	 menu.add(0, v.getId(), 3, getResources().getString(R.string.delete));
        }
        if (selectedCloud == null)
        {
            menu.add(0, v.getId(), 4, getResources().getString(R.string.contextmenu_setframe));
        }
        menu.add(0, v.getId(), 5, getResources().getString(R.string.reorder));

     }
}
