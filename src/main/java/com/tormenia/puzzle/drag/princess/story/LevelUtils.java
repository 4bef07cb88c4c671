package com.tormenia.puzzle.drag.princess.story;

/**
 * Grid size, score and stars of a level, and the time text.
 */
public class LevelUtils {

	public static int getGridSize(int level) {
		return level + 3;
	}

	public static String formatTime(long ms) {
		long seconds = ms / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	public static int calculateScore(int level, long timeMs, int steps) {
		return (int) Math.max(0, 1000 * (level + 1) - 10 * steps - timeMs / 1000);
	}

	public static int getStarLevel(int score) {
		if (score >= 800) {
			return 3;
		}
		return score >= 400 ? 2 : 1;
	}
}
