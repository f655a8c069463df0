/*
 * Plays the quick game that the top strip starts, and checks which modes it runs. The free test
 * scores two hits per mode until GAME_OVER, records sequence[currentGame] for each round, and then
 * checks the per-mode play counts stored under mode<i>. The pro test checks useGame for one player
 * and that the order is not the identity.
 */
package sylalio.games.reactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sylalio.games.reactor.modes.GameOver;

/** The quick game plays the modes that the version allows, counting each start. */
@RunWith(RobolectricTestRunner.class)
public class QuickGameTest {

	@Test
	public void theFirstFreeQuickGamePlaysTheFreeModesInOrderTwoHitsEachThenGameOver() {
		Play p = Play.launch(false);
		p.touchPlayer(2);
		assertTrue(p.game.playerIsPlayingQuickGame);
		List<Integer> played = new ArrayList<Integer>();
		while (p.game.currentGame != GameActivity.GAME_OVER) {
			int current = p.game.currentGame;
			int mode = p.game.sequence[current];
			played.add(mode);
			for (int hit = 1; hit <= 2; hit++) {
				// The first hit goes to player 1 and the second to player 2, ending each mode 1:1.
				assertTrue("mode " + mode, p.until(GameMode.STATE_SHARP, 300000));
				p.touchPlayer(hit);
				p.step(Play.FRAME);
			}
			// The test waits for the round to move on, so the next loop does not record this mode
			// twice.
			p.until(() -> p.game.currentGame != current, 5000);
		}
		// These are the modes outside SetupTest's PRO_ONLY, in index order.
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 8, 10, 13, 16, 17), played);
		assertTrue(p.mode() instanceof GameOver);
		for (int mode = 0; mode < GameActivity.GAMECOUNT; mode++) {
			// A missing counter reads -1 and fails, and each played mode must count exactly 1.
			assertEquals("mode" + mode, played.contains(mode) ? 1 : 0, Play.prefs().getInt("mode" + mode, -1));
		}
	}

	@Test
	public void aOnePlayerProQuickGameLeavesOutFindCircleAndIsShuffled() {
		Play.prefs().edit().putInt("players", 1).commit();
		Play p = Play.returning(true);
		p.touchPlayer(2);
		for (int mode = 0; mode < GameActivity.GAMECOUNT; mode++) {
			// Mode 9 is left out with one player, and every other mode is used.
			assertEquals("mode " + mode, mode != 9, p.game.useGame[mode]);
		}
		int inPlace = 0;
		for (int i = 0; i < p.game.sequence.length; i++) {
			inPlace += p.game.sequence[i] == i ? 1 : 0;
		}
		// Any order other than the identity keeps fewer than all modes in place.
		assertTrue(inPlace < p.game.sequence.length);
	}
}
