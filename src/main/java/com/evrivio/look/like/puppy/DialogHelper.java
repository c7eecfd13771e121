/*
 * Opens the dialogs and toasts used to edit clouds, masks and the frame. Each show method stores
 * its targets in static fields before building an AlertDialog, and the click listeners act on
 * those fields rather than on the arguments. Whichever dialog was shown last therefore decides
 * what a click changes. dialog always holds the last dialog shown; dismissDialog and the clear
 * methods drop these references.
 */
package com.evrivio.look.like.puppy;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class DialogHelper
{
	/**
	 * Static, so it outlives any one activity; callers reset it through dismissDialog.
	 */
	static Dialog dialog;
	static FrameDrawer frameDrawer;
	static CloudItem cloudItem;
	static CloudController cloudController;

	public static void showTextDialog(CloudItem item, CloudController controller, TalkInPicGenerateDialog activity, final View view, String phrase, boolean bannerFlag)
	{
		cloudItem = item;
		cloudController = controller;
		final EditText edit = new EditText(activity);
		// An empty phrase means editing the item's current text; otherwise the given phrase is
		// offered for editing.
		edit.setText(phrase.length() == 0 ? item.getText() : phrase);
		dialog = new AlertDialog.Builder(activity).setView(edit).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface d, int which)
			{
				// setText refits the box, so the cloud's width follows the new text.
				cloudItem.setText(edit.getText().toString());
				view.invalidate();
			}
		}).show();
	}

	public static void showEditDialog(int memoryClass, TalkInPicGenerateDialog activity, CloudItem item, CloudController controller, final View view, ArrayList bitmaps, float scale, ArrayList frames)
	{
		cloudItem = item;
		cloudController = controller;
		// Each entry is a single space carrying an ImageSpan of the bitmap at that index, so the
		// list shows thumbnails only.
		CharSequence[] thumbnails = new CharSequence[bitmaps.size()];
		for (int i = 0; i < thumbnails.length; i++)
		{
			SpannableString thumbnail = new SpannableString(" ");
			thumbnail.setSpan(new ImageSpan(activity, (Bitmap)bitmaps.get(i)), 0, 1, 0);
			thumbnails[i] = thumbnail;
		}
		dialog = new AlertDialog.Builder(activity).setItems(thumbnails, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface d, int which)
			{
				// Choice i becomes kind 100 + i, pointing at frames index i; setKind also drops
				// the cached bitmap.
				cloudItem.setKind(100 + which);
				// Added only when not already present, so editing an existing mask never
				// duplicates it.
				if (!cloudController.clouds.contains(cloudItem)) cloudController.add(cloudItem);
				view.invalidate();
			}
		}).show();
	}

	public static void showFrameDialog(FrameDrawer drawer, TalkInPicGenerateDialog activity, final View view)
	{
		frameDrawer = drawer;
		// The current effect is preselected, and a choice applies at once and closes the dialog.
		dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(R.array.frame_effects, drawer.effect, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface d, int which)
			{
				frameDrawer.effect = which;
				view.invalidate();
				d.dismiss();
			}
		}).show();
	}

	public static void showMenu(TalkInPicGenerateDialog activity, Context context, Application application)
	{
		// menuOpen is set before the context menu opens on the canvas.
		Analytics.track("ui_action", "menu_open", activity.getLocalClassName(), null, application);
		activity.menuOpen = true;
		activity.openContextMenu(activity.cloudCanvas);
	}

	public static void showMessage(Context context, int resId, int duration)
	{
		Toast.makeText(context, resId, duration).show();
	}

	public static void showMessage(Context context, String text, int duration)
	{
		Toast.makeText(context, text, duration).show();
	}

	public static void dismissDialog()
	{
		// Safe to call with no dialog open; the field is cleared either way.
		if (dialog != null) dialog.dismiss();
		dialog = null;
	}

	public static void clearFrameState()
	{
		frameDrawer = null;
	}

	public static void clearCloudState()
	{
		cloudItem = null;
		cloudController = null;
	}
}
