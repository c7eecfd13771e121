/*
 * Fills the greetings table from a raw text resource when the database is first created. Phrases
 * are read back filtered by the category, language and mask type fixed at construction. query
 * returns a cursor already on its first row, or past the last when nothing matches. getGreetings
 * turns those rows into id-text strings.
 */
package com.evrivio.look.like.puppy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Scanner;

public class GreetingsDatabase extends SQLiteOpenHelper
{
	Context context;
	int category;
	String language;
	String maskType;

	public GreetingsDatabase(Context context, int category, String language, String maskType)
	{
		super(context, "greetings.db", null, 1);
		this.context = context;
		this.category = category;
		this.language = language;
		this.maskType = maskType;
	}

	// Each line of res/raw/greetings.txt is category|language|mask type|text.
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE greetings (_id INTEGER PRIMARY KEY, category INTEGER, language TEXT, mask TEXT, text TEXT)");
		Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.greetings), "UTF-8");
		while (scanner.hasNextLine())
		{
			// Limit 4 keeps any bars after the third inside the text, e.g. 0|en|D|a|b stores the
			// text a|b.
			db.execSQL("INSERT INTO greetings (category, language, mask, text) VALUES (?, ?, ?, ?)", scanner.nextLine().split("\\|", 4));
		}
		scanner.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public GreetingCursor query()
	{
		// Ordered by _id, which follows insertion and so the line order of the file.
		GreetingCursor cursor = new GreetingCursor(getReadableDatabase().rawQuery("SELECT _id, text FROM greetings WHERE category = ? AND language = ? AND mask = ? ORDER BY _id",
				new String[] {String.valueOf(category), language, maskType}));
		// Callers loop until isAfterLast without moving first, which relies on this positioning.
		cursor.moveToFirst();
		return cursor;
	}

	public ArrayList getGreetings()
	{
		ArrayList greetings = new ArrayList();
		GreetingCursor cursor = query();
		// Rows become id-text, e.g. 3-Walk time!; TalkGenerator strips up to the first hyphen to
		// get the text back.
		for (; !cursor.isAfterLast(); cursor.moveToNext()) greetings.add(cursor.getInt(0) + "-" + cursor.getText());
		cursor.close();
		return greetings;
	}
}
