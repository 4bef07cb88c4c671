/*
 * Robolectric tests that drive GameActivity through its views on a 3 x 3 board: dealing, dragging,
 * pausing, winning, restarting, sound, the banner and bad extras. Helpers open the activity with a
 * puzzle intent, find tiles by cell or by home by scanning the game panel, and drag by sending
 * down, move and up touch events. The main looper is idled or advanced to run posted work and move
 * the clock.
 */
package com.tormenia.puzzle.drag.princess.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private GameActivity game;

	@Before
	public void setUp() {
		// Robolectric media players need info for each source; here every source lasts 100000 ms
		// and prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
		// A fixed seed deals the same board on every run.
		GameActivity.random = new Random(7);
	}

	private GameActivity open(Intent intent) {
		game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		// Runs the work the activity posted to the main looper during setup.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	private Intent puzzle(String image) {
		// No level extra is given, so the board is 3 x 3, which the 9-cell helpers below rely on.
		return new Intent().putExtra("extra_game_id", 4L).putExtra("extra_game_image", image);
	}

	private void startGame() {
		open(puzzle("princess")).findViewById(R.id.start).performClick();
	}

	private String text(Window window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The panel holds more than tiles, so only NodeView children are checked; gives null when no
	 * tile sits in the cell.
	 */
	private NodeView tileAt(int cell) {
		for (int i = 0; i < game.gamePanel.getChildCount(); i++) {
			View child = game.gamePanel.getChildAt(i);
			if (child instanceof NodeView && ((NodeView) child).getNode().getPosition() == cell) {
				return (NodeView) child;
			}
		}
		return null;
	}

	private NodeView tileWithHome(int home) {
		for (int cell = 0; cell < 9; cell++) {
			if (tileAt(cell).getNode().home == home) {
				return tileAt(cell);
			}
		}
		return null;
	}

	// Drags a tile as a finger does and drops it on the centre of a cell of the 3 x 3 board.
	private void drag(NodeView tile, int cell) {
		int size = game.gamePanel.getLayoutParams().width / 3;
		// Centre of the cell: with 300 px cells, cell 5 gives x = 2 * 300 + 150 = 750 and y = 1 *
		// 300 + 150 = 450.
		float x = cell % 3 * size + size / 2, y = cell / 3 * size + size / 2;
		// The down event goes to the tile in its own coordinates to grab it; move and up go to the
		// panel in panel coordinates.
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		game.gamePanel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		game.gamePanel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void win() {
		// Homes are fixed in order: each drag swaps the wanted tile into its home, and the
		// displaced tile goes to the dragged tile's old cell, which is never a lower home that is
		// already fixed.
		for (int home = 0; home < 9; home++) {
			if (tileWithHome(home).getNode().getPosition() != home) {
				drag(tileWithHome(home), home);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dragSwapsTilesAndCountsStep() {
		startGame();
		// The panel holds two children per tile.
		assertEquals(9 * 2, game.gamePanel.getChildCount());
		NodeView first = tileAt(0), second = tileAt(4);
		Node firstNode = first.getNode(), secondNode = second.getNode();
		drag(first, 4);
		assertEquals(secondNode, first.getNode());
		assertEquals(firstNode, second.getNode());
		assertEquals(4, firstNode.getPosition());
		assertEquals("1", text(game.getWindow(), R.id.steps_value));
	}

	@Test
	public void shuffleIsNeverSolved() {
		// The first shuffle keeps every tile home; the board must be dealt again.
		GameActivity.random = new Random() {
			int calls;

			@Override
			public int nextInt(int bound) {
				// Collections.shuffle of nine items calls nextInt with bounds 9 down to 2, eight
				// calls in all; answering bound - 1 swaps each item with itself, so the first deal
				// is solved and must be shuffled again with real randomness.
				return calls++ < 8 ? bound - 1 : super.nextInt(bound);
			}
		};
		open(puzzle("princess"));
		boolean solved = true;
		for (int cell = 0; cell < 9; cell++) {
			solved &= tileAt(cell).getNode().home == cell;
		}
		assertFalse(solved);
	}

	@Test
	public void pauseStopsTheClock() {
		startGame();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		TextView start = game.findViewById(R.id.start);
		start.performClick();
		assertEquals("Resume", start.getText().toString());
		assertFalse(tileAt(0).isEnabled());
		// These 5000 ms pass while paused and must not count, so after 50 ms more of play the
		// label still reads 00:02.
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		start.performClick();
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertEquals("00:02", text(game.getWindow(), R.id.time_value));
	}

	@Test
	public void winSavesHistoryAndShowsSuccess() {
		startGame();
		win();
		// The win writes one history row carrying the intent's id 4.
		Cursor row = new HistoryStore(game).getReadableDatabase().rawQuery("SELECT game_id, steps, score FROM history", null);
		assertTrue(row.moveToFirst());
		int steps = Integer.parseInt(text(game.getWindow(), R.id.steps_value));
		assertEquals(4, row.getLong(0));
		assertEquals(steps, row.getInt(1));
		// Level 0 gives 1000 - 10 * steps; the clock was never advanced, so the seconds term is 0.
		assertEquals(1000 - 10 * steps, row.getInt(2));

		// A second after the win the game asks for the wait screen with request code 3; the wait
		// screen finishes after its own second, and its result is handed back by hand.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(3, shadowOf(game).getNextStartedActivityForResult().requestCode);
		Intent wait = shadowOf(game).getNextStartedActivity();
		assertEquals(WaitActivity.class.getName(), wait.getComponent().getClassName());
		Activity waiting = Robolectric.buildActivity(WaitActivity.class, wait).setup().get();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertTrue(waiting.isFinishing());
		shadowOf(game).receiveResult(wait, Activity.RESULT_OK, null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(String.valueOf(1000 - 10 * steps), text(dialog.getWindow(), R.id.score_value));
		assertEquals(String.valueOf(steps), text(dialog.getWindow(), R.id.steps_value));
		assertEquals("00:00", text(dialog.getWindow(), R.id.time_value));
		// The win takes at most nine drags, and each counts one step, so the score is at least 910
		// and earns three stars.
		assertEquals(3, ((ImageView) dialog.findViewById(R.id.success_dialog_star)).getDrawable().getLevel());
		// Neutral opens the store page of the promoted game and finishes the game.
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals("market://details?id=" + MainActivity.promoGame, store.getDataString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void successOkFinishes() {
		startGame();
		win();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		// The interstitial is gone by the time the wait screen returns; the success dialog still shows.
		AdManager.getInstance(game).showInterstitial(() -> { });
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_OK, null);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void restartAsksOnlyWithProgress() {
		open(puzzle("princess"));
		// Before the start there is no progress, so Restart is disabled.
		assertFalse(shadowOf(game).getOptionsMenu().findItem(BackAndActionActivity.ACTION_RESTART).isEnabled());
		game.findViewById(R.id.start).performClick();
		NodeView tile = tileAt(0);
		// A touch down on a tile alone counts as a step, as the later check for 1 shows.
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(game).clickMenuItem(BackAndActionActivity.ACTION_RESTART);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel resumes the clock, so 2000 ms of waiting shows as 00:02 and the step stays.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals("00:02", text(game.getWindow(), R.id.time_value));
		assertEquals("1", text(game.getWindow(), R.id.steps_value));
		shadowOf(game).clickMenuItem(BackAndActionActivity.ACTION_RESTART);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", text(game.getWindow(), R.id.steps_value));
		// A confirmed restart rebuilds the tile views and enables them again.
		assertNotEquals(tile, tileAt(0));
		assertTrue(tileAt(0).isEnabled());
	}

	@Test
	public void restartWithoutStepIsImmediate() {
		startGame();
		NodeView tile = tileAt(0);
		shadowOf(game).clickMenuItem(BackAndActionActivity.ACTION_RESTART);
		// With no step made, Restart acts at once and no dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotEquals(tile, tileAt(0));
	}

	@Test
	public void upAndBackFinish() {
		shadowOf(open(puzzle("princess"))).clickMenuItem(android.R.id.home);
		assertTrue(game.isFinishing());
		open(puzzle("princess")).onBackPressed();
		assertTrue(game.isFinishing());
	}

	@Test
	public void soundIconSwitchesSettingAndMusic() {
		startGame();
		ImageView icon = game.findViewById(R.id.image_view_sound);
		icon.performClick();
		assertFalse(SoundSettings.isSoundOn(game));
		assertFalse(GameActivity.musicPlayer.isPlaying());
		assertEquals(R.drawable.sound_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// A freshly opened activity reads the stored off setting.
		icon = open(puzzle("princess")).findViewById(R.id.image_view_sound);
		assertEquals(R.drawable.sound_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertTrue(SoundSettings.isSoundOn(game));
		assertEquals(R.drawable.sound_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void bannerHidesOnTouch() {
		View banner = open(puzzle("princess")).findViewById(R.id.my_banner_ads);
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void missingIdOrImageIsRefused() {
		// A missing game id and an image name with no asset both throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> open(new Intent().putExtra("extra_game_image", "princess")));
		assertThrows(IllegalArgumentException.class, () -> open(puzzle("nothing")));
	}
}
