/*
 * Wraps a greetings cursor so callers read the text column by name; it throws if the query did not
 * select a column called text.
 */
package com.evrivio.look.like.puppy;

import android.database.Cursor;
import android.database.CursorWrapper;

public class GreetingCursor extends CursorWrapper
{
	public GreetingCursor(Cursor cursor)
	{
		super(cursor);
	}

	public String getText()
	{
		return getString(getColumnIndexOrThrow("text"));
	}
}
