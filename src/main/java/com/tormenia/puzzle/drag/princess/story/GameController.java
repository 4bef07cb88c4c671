/*
 * Runs one drag puzzle's rules behind a Listener that draws it. Callers set the panel size, grid
 * size and image; init then cuts the scaled image into row-major tiles, and prepare deals them
 * into a shuffled, unsolved order and resets steps and time. The start, pause and resume calls,
 * with their quiet forms, move the state and the clock. onBoardTouched ends the game once every
 * node's position equals its home. Elapsed time is the finished runs plus the running span.
 */
package com.tormenia.puzzle.drag.princess.story;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules of one puzzle: cuts the image into tiles, shuffles them, counts steps and time and
 * tells the listener when every tile is home.
 */
public class GameController {

	public enum State {
		READY, PLAYING, PAUSE, ENDED
	}

	public interface Listener {
		void setPreview(Bitmap preview);

		void buildBoard(Node[] nodes, int gridSize, int tileSize);

		void updateSteps(int steps);

		void refreshBoard();

		void onGameEnded();

		void onGameStarted();

		void onGamePaused();

		void stopTimer();

		void onGameResumed();

		void tickTimer();

		void onGameWon();
	}

	private final Listener listener;
	private State state = State.READY;
	private int panelWidth;
	private int panelHeight;
	private int gridSize;
	private Bitmap image;
	private Node[] nodes;
	private int steps;
	// Time played before the current run, and when the current run began.
	private long playedTime;
	private long runStart;

	public GameController(Listener listener) {
		this.listener = listener;
	}

	public void setPanelSize(int width, int height) {
		panelWidth = width;
		panelHeight = height;
	}

	public void setGridSize(int gridSize) {
		this.gridSize = gridSize;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	/**
	 * Needs setPanelSize, setGridSize and setImage first; a grid size of 0 throws on the division.
	 * Tile sizes drop the remainder: a 1000 px wide panel with grid 3 gives 333 px tiles and
	 * leaves the last pixel column uncut.
	 */
	public void init() {
		Bitmap scaled = Bitmap.createScaledBitmap(image, panelWidth, panelHeight, true);
		int tileWidth = panelWidth / gridSize;
		int tileHeight = panelHeight / gridSize;
		nodes = new Node[gridSize * gridSize];
		for (int y = 0; y < gridSize; y++) {
			for (int x = 0; x < gridSize; x++) {
				Bitmap tile = Bitmap.createBitmap(scaled, x * tileWidth, y * tileHeight, tileWidth, tileHeight);
				// Home is the row-major index, so the tile at x 1, y 2 of grid 3 has home 7; its
				// position starts equal to it.
				nodes[y * gridSize + x] = new Node(tile, y * gridSize + x);
			}
		}
		listener.setPreview(scaled);
	}

	public void prepare() {
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < nodes.length; i++) {
			positions.add(i);
		}
		// Reshuffles until at least one node is off its home, so a new game never starts solved.
		do {
			Collections.shuffle(positions, GameActivity.random);
			for (int i = 0; i < nodes.length; i++) {
				nodes[i].position = positions.get(i);
			}
		} while (isSolved());
		steps = 0;
		playedTime = 0;
		state = State.READY;
		// Reindexes the nodes by cell so the listener gets them in board order.
		Node[] board = new Node[nodes.length];
		for (Node node : nodes) {
			board[node.position] = node;
		}
		listener.buildBoard(board, gridSize, panelWidth / gridSize);
		listener.updateSteps(0);
		listener.onGameEnded();
	}

	public void start() {
		runClock();
		listener.onGameStarted();
	}

	public void pause() {
		stopClock();
		listener.onGamePaused();
	}

	public void resume() {
		runClock();
		listener.onGameResumed();
	}

	public void pauseQuietly() {
		stopClock();
		listener.stopTimer();
	}

	public void resumeQuietly() {
		runClock();
		listener.tickTimer();
	}

	private void runClock() {
		runStart = SystemClock.elapsedRealtime();
		state = State.PLAYING;
	}

	private void stopClock() {
		// Reads the elapsed time before leaving PLAYING; in the other order the running span would
		// be lost.
		playedTime = getElapsedTime();
		state = State.PAUSE;
	}

	public void restart() {
		prepare();
		start();
	}

	public void onPieceGrabbed() {
		// Grabs while ready, paused or ended are not counted.
		if (state == State.PLAYING) {
			steps++;
			listener.updateSteps(steps);
		}
	}

	public void onBoardTouched() {
		listener.refreshBoard();
		if (isSolved()) {
			playedTime = getElapsedTime();
			state = State.ENDED;
			listener.onGameWon();
		}
	}

	private boolean isSolved() {
		for (Node node : nodes) {
			if (node.position != node.home) {
				return false;
			}
		}
		return true;
	}

	public State getState() {
		return state;
	}

	public int getSteps() {
		return steps;
	}

	/**
	 * While playing, adds the running span: 2000 ms played before and a run begun at 10000 ms give
	 * 2500 ms at 10500 ms.
	 */
	public long getElapsedTime() {
		if (state == State.PLAYING) {
			return playedTime + SystemClock.elapsedRealtime() - runStart;
		}
		return playedTime;
	}

	public String getTimeText() {
		return LevelUtils.formatTime(getElapsedTime());
	}
}
