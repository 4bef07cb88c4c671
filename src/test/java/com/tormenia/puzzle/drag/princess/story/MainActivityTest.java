/*
 * Robolectric test that taps the second puzzle in MainActivity's list, checks the intent it
 * starts, then opens GameActivity with that same intent and starts the game.
 */
package com.tormenia.puzzle.drag.princess.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

// The start: opens a puzzle from the list as a launcher would and starts it.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tapOpensPuzzleThatStarts() {
		// Every media source reports 100000 ms, so the game's music player can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main.getListView()).performItemClick(1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Position 1 becomes game id 1 and, through the puzzles array, the image castle; the level
		// extra is 1 as well.
		assertEquals(1L, intent.getLongExtra("extra_game_id", -1));
		assertEquals("castle", intent.getStringExtra("extra_game_image"));

		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		// Level 1 gives grid 1 + 3 = 4, so 16 tiles with two panel children each.
		assertEquals(16 * 2, game.gamePanel.getChildCount());
		TextView start = game.findViewById(R.id.start);
		start.performClick();
		// Once the game has started the button offers Pause, the time and moves row shows and the
		// music plays.
		assertEquals("Pause", start.getText().toString());
		assertEquals(View.VISIBLE, game.findViewById(R.id.linearLayoutTimeMoves).getVisibility());
		assertTrue(GameActivity.musicPlayer.isPlaying());
	}
}
