/*
 * Drives the setup strip's GamePreferences screen and its SelectModesActivity list as separate
 * Robolectric activities, built from the intents their parents start. Results are carried back by
 * hand: a test hands the finished activity's result intent to the parent's onActivityResult with
 * request code 2. The helpers check each start intent's target, request code and pro flag before
 * building the next activity, so a wrong start fails at the step that made it. PRO_ONLY lists the
 * modes a free player may not keep on. The pro test follows hits, toggles and a two-mode choice
 * into a real game that moves from White to Countdown.
 */
package sylalio.games.reactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import sylalio.games.reactor.modes.Countdown;
import sylalio.games.reactor.modes.White;

/** The setup strip's custom game screen and its mode list. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	/**
	 * Kept sorted so that Arrays.binarySearch works on it.
	 */
	private static final int[] PRO_ONLY = {7, 9, 11, 12, 14, 15, 18};

	@Test
	public void setupStripOpensPreferencesWhoseStartPlaysTheChosenModes() {
		Play p = Play.launch(true);
		GamePreferences first = setup(p);
		// In pro, this first opening finishes at once with 2 hits stored.
		assertTrue(first.isFinishing());
		assertEquals("2", Play.prefs().getString("pref_gamenumber", null));
		// Handing its result back makes GameActivity start the screen again, and that one is
		// opened as s.
		p.game.onActivityResult(2, Activity.RESULT_OK, shadowOf(first).getResultIntent());
		GamePreferences s = open(p.game);
		assertEquals("Hits per mode: 2", summary(s, "pref_gamenumber"));
		// All 19 modes are on, and the summary shows the first five names followed by an ellipsis.
		assertEquals("19/19: White, Colour Names, Three Items, Equations, Five Different, ...", summary(s, "pref_games"));

		click(s, "pref_gamenumber");
		// Item 0 of the hits list is 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hits per mode: 1", summary(s, "pref_gamenumber"));
		click(s, "pref_randomise");
		click(s, "pref_fast_mode");
		// Adaptive mode starts on for pro, so this click turns it off.
		click(s, "pref_adaptive");
		SelectModesActivity modes = modes(s);
		ListView lv = modes.getListView();
		assertEquals(19, lv.getCount());
		// Menu item 1 clears every check, so the next two clicks leave only modes 8 and 0.
		shadowOf(modes).clickMenuItem(1);
		lv.performItemClick(null, 8, 8);
		lv.performItemClick(null, 0, 0);
		modes.findViewById(R.id.button_quick).performClick();
		// The list's result goes back to the preferences screen by hand, as the system would hand
		// it.
		s.onActivityResult(2, Activity.RESULT_OK, shadowOf(modes).getResultIntent());
		// Names appear in mode order, so mode 8 is Countdown.
		assertEquals("2/19: White, Countdown", summary(s, "pref_games"));

		click(s, "pref_start");
		assertTrue(s.isFinishing());
		p.game.onActivityResult(2, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		// The start carries 1 hit, the 0.4 speed factor turned on by fast mode, and adaptive off.
		assertEquals(1, p.game.pointsPerGame);
		assertEquals(0.4f, p.game.speedModeFactor, 0);
		assertFalse(p.game.adaptiveMode);
		assertTrue(p.mode() instanceof White);
		assertTrue(p.until(GameMode.STATE_SHARP, 10000));
		p.touchPlayer(1);
		// One touch wins White's single hit, and within 2 s the game moves on to Countdown.
		p.step(2000);
		assertTrue(p.mode() instanceof Countdown);
	}

	@Test
	public void freeSummaryCountsOnlyFreeModesOrSaysNoneIsSelected() {
		Play.prefs().edit().putString("pref_gamenumber", "5").commit();
		Play p = Play.launch(false);
		GamePreferences s = setup(p);
		// This time the screen stays open with the stored 5.
		assertFalse(s.isFinishing());
		assertEquals("Hits per mode: 5", summary(s, "pref_gamenumber"));
		// Adaptive mode cannot be changed in the free version.
		assertFalse(s.findPreference("pref_adaptive").isEnabled());
		for (int i = 0; i < 19; i++) {
			Play.prefs().edit().putBoolean("Game" + i, false).commit();
		}
		// A null result still makes the screen reread preferences, giving the none summary and
		// start title.
		s.onActivityResult(2, Activity.RESULT_OK, null);
		assertEquals(s.getString(R.string.cust_modes_none), summary(s, "pref_games"));
		assertEquals(s.getString(R.string.startmenu_nomodeselected), s.findPreference("pref_start").getTitle());

		Play.prefs().edit().clear().commit();
		// With preferences cleared, the screen falls back to the 12 free modes and writes every
		// PRO_ONLY key as false.
		s.onActivityResult(2, Activity.RESULT_OK, null);
		assertEquals(s.getString(R.string.menu_start), s.findPreference("pref_start").getTitle());
		// SelectModesActivity keeps Area (18) from free players too, so it is neither counted nor kept on.
		assertEquals("12/12: White, Colour Names, Three Items, Equations, Five Different, ...", summary(s, "pref_games"));
		for (int i : PRO_ONLY) {
			assertFalse("Game" + i, Play.prefs().getBoolean("Game" + i, true));
		}
	}

	@Test
	public void freeModeListKeepsProModesUncheckedAndShowsThemOnTheAboutScreen() {
		// Game9 is a pro mode stored as on for a free player.
		Play.prefs().edit().putString("pref_gamenumber", "2").putBoolean("Game9", true).commit();
		Play p = Play.launch(false);
		SelectModesActivity modes = modes(setup(p));
		ListView lv = modes.getListView();
		// Pro modes are listed in brackets.
		assertEquals("(Flags)", lv.getItemAtPosition(7));
		// Clicking a pro mode leaves it unchecked and opens AboutActivity with the mode as a long
		// extra.
		lv.performItemClick(null, 9, 9);
		assertFalse(lv.isItemChecked(9));
		Intent about = shadowOf(modes).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		assertEquals(9L, about.getLongExtra("game", 0));

		// Menu item 0 checks only the free modes; a negative binarySearch means a mode is not in
		// PRO_ONLY.
		shadowOf(modes).clickMenuItem(0);
		for (int i = 0; i < 19; i++) {
			assertEquals("mode " + i, Arrays.binarySearch(PRO_ONLY, i) < 0, lv.isItemChecked(i));
		}
		shadowOf(modes).clickMenuItem(1);
		lv.performItemClick(null, 3, 3);
		// The quick button writes Game3 true and every other key false, Game9 included, and
		// finishes the list.
		modes.findViewById(R.id.button_quick).performClick();
		assertTrue(modes.isFinishing());
		for (int i = 0; i < 19; i++) {
			assertEquals("Game" + i, i == 3, Play.prefs().getBoolean("Game" + i, true));
		}
	}

	/** Touches the setup strip and opens the screen it starts. */
	private static GamePreferences setup(Play p) {
		p.touchPlayer(1);
		return open(p.game);
	}

	private static GamePreferences open(GameActivity game) {
		IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(2, next.requestCode);
		assertEquals(GamePreferences.class.getName(), next.intent.getComponent().getClassName());
		// The default is the opposite of the expected value, so a missing extra fails.
		assertEquals(game.proVersion, next.intent.getBooleanExtra("pro", !game.proVersion));
		return Robolectric.buildActivity(GamePreferences.class, next.intent).setup().get();
	}

	/** Clicks "select modes" and opens the list it starts. */
	private static SelectModesActivity modes(GamePreferences s) {
		click(s, "pref_games");
		Intent list = shadowOf(s).getNextStartedActivity();
		// The list gets the same pro flag the preferences screen was started with.
		assertEquals(s.getIntent().getBooleanExtra("pro", false), list.getBooleanExtra("pro", false));
		return Robolectric.buildActivity(SelectModesActivity.class, list).setup().get();
	}

	private static void click(GamePreferences s, String key) {
		s.findPreference(key).performClick(s.getPreferenceScreen());
		// A click may post work, such as the hits dialog, which idle() runs before the test reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String summary(GamePreferences s, String key) {
		// String.valueOf turns a null summary into "null" instead of throwing.
		return String.valueOf(s.findPreference(key).getSummary());
	}
}
