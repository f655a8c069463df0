package com.andoop.highscore.api;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the online leaderboard service, which can't be had here. It keeps the scores sent
 * to it in memory, one board per name, higher scores first, and showBoard lists them in a plain
 * dialog.
 */
public class HighScoreManager {
	private final Context context;
	private final Map<String, List<Entry>> boards = new TreeMap<String, List<Entry>>();

	public HighScoreManager(Context context) {
		this.context = context;
	}

	public void submitScore(int score, String display, String board) {
		List<Entry> entries = boards.get(board);
		if (entries == null) {
			entries = new ArrayList<Entry>();
			boards.put(board, entries);
		}
		entries.add(new Entry(score, display));
		Collections.sort(entries);
	}

	public void showBoard() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, List<Entry>> board : boards.entrySet()) {
			text.append(board.getKey()).append('\n');
			int place = 1;
			for (Entry e : board.getValue()) {
				text.append(place++).append(". ").append(e.display).append('\n');
			}
		}
		new AlertDialog.Builder(context)
			.setTitle("Highscores")
			.setMessage(text.length() > 0 ? text.toString().trim() : "No scores yet")
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	private static class Entry implements Comparable<Entry> {
		final int score;
		final String display;

		Entry(int score, String display) {
			this.score = score;
			this.display = display;
		}

		public int compareTo(Entry other) {
			return Integer.compare(other.score, score);
		}
	}
}
