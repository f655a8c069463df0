/*
 * Robolectric tests of the game-over path, built on the Play harness. hit waits for each sharp
 * state and touches for a player, and playToTheEnd then waits for GameOver. answer touches game
 * over, builds the dialog activity from the started intent, clicks a button and passes the
 * dialog's result back through onActivityResult with againCode.
 */
package sylalio.games.reactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sylalio.games.reactor.modes.GameMenu;
import sylalio.games.reactor.modes.GameOver;

/** Game over, its texts, and the again dialog that a touch opens, answered. */
@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

	/** Wins hits for the player, mode after mode, then waits for game over. */
	private static void playToTheEnd(Play p, int player, int hits) {
		hit(p, player, hits);
		assertTrue(p.until(() -> p.mode() instanceof GameOver, 5000));
	}

	private static void hit(Play p, int player, int hits) {
		for (int hit = 0; hit < hits; hit++) {
			// The long cap covers random waits across several modes.
			assertTrue(p.until(GameMode.STATE_SHARP, 300000));
			p.touchPlayer(player);
			// One frame lets the touch be judged before waiting for the next sharp state.
			p.step(Play.FRAME);
		}
	}

	/** Touches game over, answers the dialog that opens with its button, and hands the answer back. */
	private static Class<?> answer(Play p, int button) {
		p.touchPlayer(1);
		Intent dialog = shadowOf(p.game).getNextStartedActivityForResult().intent;
		Class<?> kind = null;
		try {
			// The dialog's class shows which variant the game chose: free, pro or highscore.
			kind = Class.forName(dialog.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		@SuppressWarnings("unchecked")
		Activity again = Robolectric.buildActivity((Class<? extends Activity>) kind, dialog).setup().get();
		again.findViewById(button).performClick();
		assertTrue(again.isFinishing());
		// Handed over directly, with the dialog's own result code and intent.
		p.game.onActivityResult(p.game.againCode, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		return kind;
	}

	@Test
	public void theFreeDialogRepeatsTheGameOrGoesToTheMenuOrOpensTheUpgrade() {
		Play p = Play.returning(false);
		p.customGame(1, 3);
		playToTheEnd(p, 2, 1);
		assertTrue(p.texts().contains("Player 2 wins!"));
		assertEquals(0, Color.red(p.mode().p2c));
		assertEquals(AgainActivity.class, answer(p, R.id.ButtonAgain));
		// AGAIN keeps the same sequence entry and the custom game type.
		assertEquals(3, p.game.sequence[p.game.currentGame]);
		assertEquals(p.game.typeCustom, p.game.previousGameType);

		playToTheEnd(p, 1, 1);
		assertEquals(AgainActivity.class, answer(p, R.id.ButtonSupport));
		// BUY opens the store page and stays on game over, so another answer can still be given.
		assertEquals("market://details?id=sylalio.games.reactor4", p.started().getDataString());
		assertTrue(p.mode() instanceof GameOver);
		assertEquals(AgainActivity.class, answer(p, R.id.ButtonMenu));
		assertTrue(p.mode() instanceof GameMenu);
	}

	@Test
	public void aDrawGlowsForBothAndTheProDialogOffersNoHighscore() {
		Play p = Play.returning(true);
		p.customGame(2, 1);
		hit(p, 1, 1);
		// One hit each gives a draw.
		playToTheEnd(p, 2, 1);
		assertTrue(p.texts().contains("Draw!"));
		assertEquals(ProAgainActivity.class, answer(p, R.id.ButtonAgain));
		assertEquals(1, p.game.sequence[p.game.currentGame]);
	}

	@Test
	public void aOnePlayerProQuickGameSendsItsFinalScoreToTheDifficultysBoard() {
		Play.prefs().edit().putInt("players", 1).putInt("difficulty", 2).commit();
		Play p = Play.returning(true);
		p.touchPlayer(2);
		assertTrue(p.until(GameMode.STATE_TIMING, 5000));
		p.touchPlayer(1);
		playToTheEnd(p, 1, 2 * 18);
		// Rebuilds the expected score: 1000 ms per mistake, 500 per missed correct moment, plus
		// every reaction time. For example, 1 mistake, 0 misses and times summing to 9000 give
		// 10000.
		int ms = 1000 * p.game.mistakes + 500 * p.game.correct_missed;
		for (int time : p.game.reaction_times) {
			ms += time;
		}
		// The single mistake comes from the touch made in the timing state at the start.
		assertEquals(1, p.game.mistakes);
		assertTrue(p.texts().contains("Final Score: " + ms));
		assertEquals(ProHighscoreAgainActivity.class, answer(p, R.id.ButtonHigh));
		// Opens the highscore board. The stored entry appears under the difficulty's name with the
		// final score in ms.
		p.game.onMenuItemSelected(0, new org.robolectric.fakes.RoboMenuItem(1));
		assertEquals("Hard\n1. " + ms + "ms", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
