package com.tormenia.puzzle.drag.princess.story;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the puzzles and opens the one tapped.
 */
public class MainActivity extends ListActivity {
	// Package name of the other game that the success dialog promotes.
	static String promoGame = "com.tormenia.puzzle.drag.zoo.story";
	private String[] puzzles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		puzzles = getResources().getStringArray(R.array.puzzles);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, puzzles));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("extra_game_id", (long) position);
		intent.putExtra("extra_game_level", position);
		intent.putExtra("extra_game_image", puzzles[position]);
		startActivity(intent);
	}
}
