package com.tormenia.puzzle.drag.princess.story;

/**
 * One finished game: its id, when it ended, the time played in ms, the steps and the score.
 */
public class HistoryData {
	final long gameId;
	final long finishedAt;
	private final long time;
	private final int steps;
	private final int score;

	public HistoryData(long gameId, long finishedAt, long time, int steps, int score) {
		this.gameId = gameId;
		this.finishedAt = finishedAt;
		this.time = time;
		this.steps = steps;
		this.score = score;
	}

	public int getScore() {
		return score;
	}

	public long getTime() {
		return time;
	}

	public int getSteps() {
		return steps;
	}
}
