/*
 * SQLite helper for a history table with one row per finished game; save copies a HistoryData's
 * fields into a new row, opening and closing its own helper on each call.
 */
package com.tormenia.puzzle.drag.princess.story;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps one row per finished game.
 */
public class HistoryStore extends SQLiteOpenHelper {

	HistoryStore(Context context) {
		// File history.db at schema version 1; onUpgrade does nothing, so a higher version number
		// would leave the old table as it is.
		super(context, "history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER, "
				+ "finished_at INTEGER, time INTEGER, steps INTEGER, score INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void save(Context context, HistoryData history) {
		ContentValues values = new ContentValues();
		values.put("game_id", history.gameId);
		values.put("finished_at", history.finishedAt);
		values.put("time", history.getTime());
		values.put("steps", history.getSteps());
		values.put("score", history.getScore());
		HistoryStore store = new HistoryStore(context);
		// On first use getWritableDatabase creates the table through onCreate.
		store.getWritableDatabase().insert("history", null, values);
		store.close();
	}
}
