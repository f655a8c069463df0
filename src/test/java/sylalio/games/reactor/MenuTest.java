/*
 * Tests GameMenu's own touch areas, the options menu and the back key on a launched GameActivity
 * driven through Play. Buttons are touched at fixed points of the 320x480 frame. Their effects are
 * read from the activity's fields, from the text a frame draws, and from the next activity
 * started. A relaunch shows that the player count and difficulty survive to the next start.
 */
package sylalio.games.reactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import sylalio.games.reactor.modes.GameMenu;

/** The menu's own buttons, the options menu and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void proPlayerAndDifficultyButtonsAreKeptForTheNextStart() {
		Play p = Play.launch(true);
		// The x centres of the one-to-four player buttons, all at y 210.
		int[] buttonX = {50, 120, 200, 270};
		for (int players = 1; players <= 4; players++) {
			p.touch(buttonX[players - 1], 210);
			assertEquals(players, p.game.players);
		}
		// Each touch at (200, 290) moves the difficulty on by one, starting from Medium and
		// wrapping from Insane to Easy. Five touches end on Hard.
		String[] cycle = {"Hard", "Insane", "Easy", "Medium", "Hard"};
		for (String difficulty : cycle) {
			p.touch(200, 290);
			assertTrue(difficulty, p.texts().contains(difficulty));
		}
		// None of these buttons starts another activity.
		assertNull(p.started());

		Play next = Play.launch(true);
		assertEquals(4, next.game.players);
		// Hard is stored as 2, the third step of Easy, Medium, Hard, Insane.
		assertEquals(2, next.game.difficulty);
	}

	@Test
	public void theFreeAdvertBoxOpensTheAboutScreenButNotOnTheFirstLaunch() {
		Play first = Play.launch(false);
		// On the first free launch this box starts nothing, and the player count stays at the
		// fixed 2.
		first.touch(150, 300);
		assertNull(first.started());
		assertEquals(2, first.game.players);

		Play p = Play.launch(false);
		p.touch(150, 300);
		assertEquals(AboutActivity.class.getName(), p.started().getComponent().getClassName());
	}

	@Test
	public void theOptionsMenuOffersANewGameTheHighscoresAndTheUpdate() {
		Play p = Play.returning(true);
		// Setting the message directly makes the update item appear without a server.
		p.game.server_message = "Version 1.6 is out";
		Menu menu = new RoboMenu(p.game);
		p.game.onCreateOptionsMenu(menu);
		// Pro with a message gives three items: id 0 for a new game, 1 for the highscores and 2
		// for the update.
		assertEquals(3, menu.size());

		// A game is started first so that item 0 can be seen to bring back the menu.
		p.customGame(2, 1);
		p.game.onMenuItemSelected(0, menu.findItem(0));
		assertTrue(p.mode() instanceof GameMenu);

		p.game.onMenuItemSelected(0, menu.findItem(1));
		// The highscores open as an alert dialog.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		p.game.onMenuItemSelected(0, menu.findItem(2));
		assertEquals("market://search?q=game pub:\"Example Publisher\"", p.started().getDataString());
	}

	@Test
	public void theUpdateItemGetsItsIconWithoutTheHighscoreItem() {
		Play p = Play.launch(false);
		p.game.server_message = "Version 1.6 is out";
		Menu menu = new RoboMenu(p.game);
		p.game.onCreateOptionsMenu(menu);
		// A first free launch has no highscore item, yet the update item still gets its icon.
		assertEquals(2, menu.size());
		assertNull(menu.findItem(1));
		assertNotNull(shadowOf(menu.findItem(2).getIcon()));
	}

	@Test
	public void theBackKeyLeavesAGameForTheMenu() {
		Play p = Play.returning(false);
		p.touchPlayer(2);
		// The top strip starts a quick game, so currentGame is no longer negative.
		assertTrue(p.game.currentGame >= 0);
		// The key is consumed, returning true, and sends the activity back to GAME_MENU.
		assertTrue(p.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(GameActivity.GAME_MENU, p.game.currentGame);
		assertTrue(p.mode() instanceof GameMenu);
	}
}
