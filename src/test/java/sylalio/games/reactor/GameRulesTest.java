/*
 * Drives GameActivity through Play to check the scoring rules that every mode shares. A touch in
 * STATE_TIMING, before the target shows, costs the toucher a point and paints their strip red with
 * a loss word. A touch in STATE_SHARP wins a point with green and a victory word. Each test
 * commits its player count to preferences before launching, since a launch reads them, then starts
 * a custom game and steps simulated time until the state it needs. The one-player tests read
 * mistakes, reaction times and missed targets from the activity, and the adaptive test reads the
 * leader's button edges from the view.
 */
package sylalio.games.reactor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The play rules that every mode shares, for one to four players. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	/**
	 * Any one of these words may follow a winning touch, so the tests check membership rather than
	 * a single value.
	 */
	private static final List<String> VICTORY = Arrays.asList("Yes!", "Got it!", "Too fast!", "Winner!", "Well done!");
	private static final List<String> LOSS = Arrays.asList("Oops!", "Too early!", "Missed!", "Not now!", "Wrong!");

	@Test
	public void aTouchBeforeTheTargetCostsAPointAndOnTheTargetWinsOne() {
		// A returning free user plays with two players, so player 2 is the top-right strip.
		Play p = Play.returning(false);
		// Five hits of mode 0 keep the game running across both touches checked here.
		p.customGame(5, 0);
		assertTrue(p.until(GameMode.STATE_TIMING, 5000));
		// Touching while the state is still STATE_TIMING counts as too early.
		p.touchPlayer(2);
		p.step(Play.FRAME);
		assertEquals(-1, p.game.score_player2);
		assertEquals(Color.RED, p.mode().p2c);
		// Player 2's result word is read from the upper text, and player 1's from the lower one
		// below.
		assertTrue(LOSS.contains(p.mode().currentTaskUpper));

		assertTrue(p.until(GameMode.STATE_SHARP, 20000));
		p.touchPlayer(1);
		p.step(Play.FRAME);
		assertEquals(1, p.game.score_player1);
		assertEquals(Color.GREEN, p.mode().p1c);
		assertTrue(VICTORY.contains(p.mode().currentTaskLower));
	}

	@Test
	public void onePlayerLogsReactionTimesMistakesAndMissedTargets() {
		// The count must be committed before the launch that reads it.
		Play.prefs().edit().putInt("players", 1).commit();
		Play p = Play.returning(true);
		p.customGame(5, 0);
		assertTrue(p.until(GameMode.STATE_TIMING, 5000));
		p.touchPlayer(1);
		p.step(Play.FRAME);
		// With one player, a too-early touch is logged as a mistake.
		assertEquals(1, p.game.mistakes);

		assertTrue(p.until(GameMode.STATE_SHARP, 20000));
		// Waiting 200 ms before the touch sets the lower bound on the logged reaction time that is
		// checked below.
		p.step(200);
		p.touchPlayer(1);
		p.step(Play.FRAME);
		assertEquals(1, p.game.reaction_times.size());
		assertTrue(p.game.reaction_times.get(0) >= 200);

		// Letting a whole STATE_SHARP pass untouched, up to the next STATE_TIMING, logs one missed
		// target.
		assertTrue(p.until(GameMode.STATE_SHARP, 20000));
		assertTrue(p.until(GameMode.STATE_TIMING, 5000));
		assertEquals(1, p.game.correct_missed);
		// The stats lines drawn by one frame hold the mode name, the last reaction time and both
		// counters.
		List<String> texts = p.texts();
		assertTrue(texts.contains("White"));
		assertTrue(texts.contains("Last: " + p.game.reaction_times.get(0) + "ms"));
		assertTrue(texts.contains("Missed: 1"));
		assertTrue(texts.contains("  Wrong: 1"));
	}

	@Test
	public void onePlayerStatsNameTheModePlayedFirst() {
		Play.prefs().edit().putInt("players", 1).commit();
		Play p = Play.returning(true);
		String[] names = p.game.getResources().getStringArray(R.array.game_names);
		p.touchPlayer(2);
		// A shuffled quick game may open with mode 0, whose name would make the negative check
		// below prove nothing. The test backs out and restarts until the game is on its first
		// round and that round plays another mode.
		while (p.game.currentGame != 0 || p.game.sequence[0] == 0) {
			p.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			p.touchPlayer(2);
		}
		List<String> texts = p.texts();
		assertTrue(texts.contains(names[p.game.sequence[0]]));
		assertTrue(!texts.contains(names[0]));
	}

	@Test
	public void theLeadingPlayersAdaptiveButtonShrinksAndMovesAndATouchBesideItFlashes() {
		// A returning pro user starts with adaptive mode on.
		Play p = Play.returning(true);
		assertTrue(p.game.adaptiveMode);
		p.customGame(10, 0);
		for (int hit = 0; hit < 4; hit++) {
			assertTrue(p.until(GameMode.STATE_SHARP, 20000));
			// The x coordinate is 320 minus the midpoint of player 1's button. For example, edges
			// 100 and 180 give x 180, and y 470 lies in the bottom strip.
			p.touch(320 - (p.view.actualP1XBegin + p.view.actualP1XEnd) / 2, 470);
			p.step(Play.FRAME);
		}
		p.step(1000);
		// After four wins and a second, player 1's button is below 0.8 of its size, while player
		// 2, who has no wins, stays at 1.
		assertTrue(p.mode().p1size < 0.8f);
		assertEquals(1f, p.mode().p2size, 0.01f);
		float begin = p.view.actualP1XBegin;
		// Half a second later the button's start edge has moved.
		p.step(500);
		assertTrue(begin != p.view.actualP1XBegin);

		// The point is taken by the same mirroring as above. It is 318 when 320 minus the end edge
		// is under 20 (for example, end 310 gives 10), and 2 otherwise.
		float outside = 320 - p.view.actualP1XEnd < 20 ? 318 : 2;
		int state = p.mode().gameState;
		// A touch beside the button neither scores nor changes the state. It only sets
		// lastP1adaptiveMiss.
		p.touch(outside, 470);
		assertEquals(4, p.game.score_player1);
		assertEquals(state, p.mode().gameState);
		assertTrue(p.mode().lastP1adaptiveMiss > 0);
	}

	@Test
	public void threeAndFourPlayersSplitTheHalves() {
		Play.prefs().edit().putInt("players", 4).commit();
		Play p = Play.returning(true);
		p.customGame(10, 0);
		// Touching players 4 down to 1 shows that each quarter strip scores only for its own
		// player.
		for (int player : new int[] {4, 3, 2, 1}) {
			assertTrue(p.until(GameMode.STATE_SHARP, 20000));
			p.touchPlayer(player);
			p.step(Play.FRAME);
		}
		assertArrayEquals(new int[] {1, 1, 1, 1}, new int[] {p.game.score_player1, p.game.score_player2, p.game.score_player3, p.game.score_player4});
	}
}
