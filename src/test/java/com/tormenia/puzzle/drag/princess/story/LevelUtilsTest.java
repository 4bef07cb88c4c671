/*
 * Unit tests of LevelUtils' time text, score floor and star thresholds.
 */
package com.tormenia.puzzle.drag.princess.story;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelUtilsTest {

	@Test
	public void formatTime() {
		// Milliseconds truncate to whole seconds, and minutes are not capped, so 3661 s shows as
		// 61:01.
		assertEquals("00:59", LevelUtils.formatTime(59999));
		assertEquals("61:01", LevelUtils.formatTime(3661000));
	}

	@Test
	public void scoreNeverFallsBelowZero() {
		// Level 1 starts at 2000, minus 10 per step, minus whole seconds, where 5999 ms counts as
		// 5.
		assertEquals(2000 - 30 - 5, LevelUtils.calculateScore(1, 5999, 3));
		assertEquals(0, LevelUtils.calculateScore(0, 990000, 2));
	}

	@Test
	public void starLevels() {
		assertEquals(3, LevelUtils.getStarLevel(800));
		assertEquals(2, LevelUtils.getStarLevel(799));
		assertEquals(2, LevelUtils.getStarLevel(400));
		assertEquals(1, LevelUtils.getStarLevel(399));
	}
}
