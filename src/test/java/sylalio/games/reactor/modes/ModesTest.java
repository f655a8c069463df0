/*
 * Sweeps every player count from 1 to 4 and every difficulty from 0 to 3. It launches pro once per
 * pair and plays a one-hit custom game of each mode in turn. Each round waits for STATE_SHARP,
 * touches the player picked by mode % players, and checks that only that player scored and that
 * GAME_OVER follows. The mode's canvases are swapped for blank legacy canvases before play, and
 * failures carry the mode, count and difficulty.
 */
package sylalio.games.reactor.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import sylalio.games.reactor.GameActivity;
import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.Play;

/** Each of the 19 modes reaches its target at every player count and difficulty (the free version's 2 players, Medium, among them). */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {

	@Test
	public void everyModeShowsItsTargetAndPaysTheToucherAtEveryPlayerCountAndDifficulty() throws Exception {
		for (int players = 1; players <= 4; players++) {
			for (int difficulty = 0; difficulty <= 3; difficulty++) {
				Play.prefs().edit().putInt("players", players).putInt("difficulty", difficulty).commit();
				Play p = Play.launch(true);
				assertEquals(players, p.game.players);
				assertEquals(difficulty, p.game.difficulty);
				p.step(Play.FRAME); // the menu is seen (and lays out the touch strips) before a game
				for (int mode = 0; mode < GameActivity.GAMECOUNT; mode++) {
					String at = "mode " + mode + ", " + players + " players, difficulty " + difficulty;
					// For example, mode 6 with 4 players picks player 3.
					int player = 1 + mode % players;
					try {
						p.customGame(1, mode);
						assertEquals(at, mode, p.game.sequence[p.game.currentGame]);
						blankOffscreen(p.mode());
						assertTrue(at, p.until(GameMode.STATE_SHARP, 300000));
						p.touchPlayer(player);
						// The won states run on from STATE_P1_WON per player, so player 3 expects
						// STATE_P1_WON + 2.
						assertEquals(at, GameMode.STATE_P1_WON + player - 1, p.mode().gameState);
						int[] scores = {p.game.score_player1, p.game.score_player2, p.game.score_player3, p.game.score_player4};
						for (int n = 1; n <= 4; n++) {
							assertEquals(at + ", player " + n, n == player ? 1 : 0, scores[n - 1]);
						}
						// One hit per mode means the single win ends the game.
						assertTrue(at, p.until(() -> p.game.currentGame == GameActivity.GAME_OVER, 5000));
					} catch (RuntimeException e) {
						throw new AssertionError(at, e);
					}
				}
				// The activity is torn down before the next pair's preferences are committed and
				// launched.
				p.controller.pause().stop().destroy();
			}
		}
	}

	/** Gives the mode's offscreen canvases no pixels, see blank(). */
	static void blankOffscreen(GameMode m) throws IllegalAccessException {
		// getDeclaredFields covers only the mode's own class, not inherited Canvas fields.
		for (Field f : m.getClass().getDeclaredFields()) {
			if (f.getType() == Canvas.class) {
				f.setAccessible(true);
				f.set(m, blank());
			}
		}
	}

	/**
	 * A canvas with no pixels: Robolectric's legacy canvas fails to copy shapes and bitmaps lying
	 * beyond a bitmap's edge (CountShapes' equation strip, FindCircle's drifting boxes).
	 */
	static Canvas blank() {
		Canvas c = new Canvas();
		// The cast holds only under the legacy graphics mode, which this test class does not
		// change.
		ShadowLegacyCanvas s = (ShadowLegacyCanvas) Shadow.extract(c);
		s.setWidth(320);
		s.setHeight(470);
		return c;
	}
}
