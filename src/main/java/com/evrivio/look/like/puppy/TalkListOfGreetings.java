/*
 * Lists the greetings for the language and mask type in the intent, always from category 0. The
 * tapped row's text is returned as the SelectedGreetings extra with RESULT_OK; leaving without a
 * tap keeps the default cancelled result.
 */
package com.evrivio.look.like.puppy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class TalkListOfGreetings extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GreetingsDatabase db = new GreetingsDatabase(this, 0, getIntent().getStringExtra("language"), getIntent().getStringExtra("typeOfMask"));
		final ArrayList titles = new ArrayList();
		GreetingCursor cursor = db.query();
		// query leaves the cursor on the first row, so the loop reads from there; no match gives
		// an empty list.
		for (; !cursor.isAfterLast(); cursor.moveToNext()) titles.add(cursor.getText());
		cursor.close();
		db.close();
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				// position indexes titles directly because the adapter shows that list in order.
				setResult(RESULT_OK, new Intent().putExtra("SelectedGreetings", (String)titles.get(position)));
				finish();
			}
		});
		setContentView(list);
	}
}
