/*
 * Robolectric tests that launch the game through Play, start a one-mode custom game and check
 * frame by frame that the mode is in its target state (STATE_SHARP) exactly when a condition on
 * its private fields holds. Those fields are read by reflection through get. The play helper first
 * touches too early to lose a point, then watches up to 1500 frames, then waits for a target that
 * player 2 wins. The demo test instead drives an about screen's DemoView by idling the main looper
 * one frame at a time and reading what its scene canvas drew.
 */
package sylalio.games.reactor.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import sylalio.games.reactor.AboutActivity;
import sylalio.games.reactor.DemoView;
import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.Play;
import sylalio.games.reactor.R;

/**
 * The modes White, FiveDifferent, MouseCheese and Flags, Flags as the about screen's demo scene,
 * with its name; the targets of CountShapes and Equations, and AlignedLines and WaterLevel, which
 * no list plays.
 */
@RunWith(RobolectricTestRunner.class)
public class NewModesTest {

	/** Flags' target: the name shown is the country of the flag shown. */
	private static final Predicate<GameMode> FLAG_NAMED = m -> m.middleTextString.equals(
			((String[]) get(m, "countryNames"))[((int[]) get(m, "playCountries"))[(int) get(m, "shownFlag")]]);

	@Test
	public void whiteTargetsTheWhiteScreen() {
		play(Play.launch(false), 0, White.class, m -> (boolean) get(m, "white"));
	}

	@Test
	public void fiveDifferentTargetsFiveDifferentItems() {
		// Negative entries are left out, so {3, 1, 4, -1, 0, 2} gives five distinct items and
		// holds, while {3, 3, 4, -1, 0, 2} gives four and does not.
		play(Play.launch(false), 4, FiveDifferent.class,
				m -> Arrays.stream((int[]) get(m, "items")).filter(i -> i >= 0).distinct().count() == 5);
	}

	@Test
	public void mouseCheeseTargetsTheMouseOnTheCheese() {
		play(Play.launch(false), 5, MouseCheese.class, m -> get(m, "mouse").equals(get(m, "cheese")));
	}

	@Test
	public void flagsTargetsTheFlagsOwnCountryAtInsane() {
		// commit stores the difficulty synchronously, so it is in the preferences before the game
		// is launched.
		Play.prefs().edit().putInt("difficulty", 3).commit();
		play(Play.launch(true), 7, Flags.class, FLAG_NAMED);
	}

	@Test
	public void flagsRunsAsTheAboutScreensDemoScene() {
		// The long extra 7 is the same id that starts Flags in the custom game above.
		Intent about = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class).putExtra("game", 7L);
		DemoView demo = (DemoView) Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(R.id.demoview);
		Canvas c = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		// opened for mode 7 it starts a scene before Flags and moves on within about a second
		for (int f = 0; f < 60 && !(get(demo, "cGame") instanceof Flags); f++) {
			frame(demo, c);
		}
		assertTrue(get(demo, "cGame") instanceof Flags);
		boolean target = false;
		for (int visit = 0; visit < 6 && !target; visit++) {
			while (get(demo, "cGame") instanceof Flags) {
				// The mode is taken before the frame because that frame may already switch cGame
				// to the next scene; its state is then read on the same Flags object.
				GameMode m = (GameMode) get(demo, "cGame");
				frame(demo, c);
				if (m.gameState == GameMode.STATE_SHARP) {
					target = true;
					assertTrue(FLAG_NAMED.test(m));
					// The message is the country name, which must be drawn inside the scene's own
					// 480x320 canvas.
					assertTrue(m.middleTextString, drawnInScene(demo, m.middleTextString));
				}
			}
			// tap above the buttons through the eight other scenes back to Flags (undrawn: Robolectric's
			// legacy canvas trips on CountShapes' and FindCircle's drawing, see ModesTest)
			for (int k = 0; k < 8; k++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
				MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 100, 0);
				demo.dispatchTouchEvent(e);
				e.recycle();
			}
		}
		assertTrue(target);
	}

	@Test
	public void countShapesTargetsANewBoardWhoseFirstEquationHolds() throws Exception {
		Play.prefs().edit().putInt("difficulty", 2).commit();
		Play p = Play.launch(true);
		p.step(Play.FRAME);
		p.customGame(50, 11);
		ModesTest.blankOffscreen(p.mode());
		for (int board = 0; board < 20; board++) {
			assertTrue(p.until(() -> p.mode().gameState == GameMode.STATE_TIMING || p.mode().gameState == GameMode.STATE_SHARP, 10000));
			GameMode m = p.mode();
			// shape types 0..2 index the counts; a right side of type 0 is a number; operators =, >, <
			int[] counts = {(int) get(m, "triangles"), (int) get(m, "squares"), (int) get(m, "circles")};
			// Example: triangles 3, squares 2, circles 4 and equationLeft 2 give left 4. If
			// equationTypeRight is 0 and equationRight is 4, right stays 4 and operator 0 (=)
			// holds, so the board must be in STATE_SHARP. If equationTypeRight is 1 and
			// equationRight is 1, right becomes squares, 2, and operator 1 (>) holds.
			int left = counts[(int) get(m, "equationLeft")], right = (int) get(m, "equationRight"), op = (int) get(m, "equationOperator");
			right = (int) get(m, "equationTypeRight") == 0 ? right : counts[right];
			assertEquals("board " + board, m.gameState == GameMode.STATE_SHARP, op == 0 ? left == right : op == 1 ? left > right : left < right);
			// Player 1 touches every board, target or not, before the next pass waits again.
			p.touchPlayer(1);
		}
	}

	@Test
	public void easyEquationsAskSumsOfAllFourKindsAndNoPrimesAndShowTheTargetWhenOneHolds() {
		Play.prefs().edit().putInt("difficulty", 0).commit();
		Play p = Play.launch(true);
		p.step(Play.FRAME);
		p.customGame(2, 3);
		Set<String> kinds = new HashSet<String>();
		String last = "";
		// shown counts equations, not frames: a step runs on every pass, but the counter grows
		// only when a new text appears in a timing or target state.
		for (int shown = 0; shown < 80; p.step(Play.FRAME)) {
			String eq = p.mode().middleTextString;
			int s = p.mode().gameState;
			// Only consecutive repeats are skipped, so an equation that is shown again later
			// counts again.
			if ((s != GameMode.STATE_TIMING && s != GameMode.STATE_SHARP) || eq.equals(last)) {
				continue;
			}
			shown++;
			last = eq;
			assertFalse(eq, eq.contains("prime"));
			String[] t = eq.split(" ");
			// Only texts of the form "a op b = c" are checked and collected; any other text still
			// counts toward the 80 but is only checked for "prime".
			if (t.length == 5 && t[3].equals("=")) {
				int a = Integer.parseInt(t[0]), b = Integer.parseInt(t[2]), c = Integer.parseInt(t[4]);
				kinds.add(t[1]);
				// Division is checked as b * c == a, which avoids integer truncation: "7 / 2 = 3"
				// would pass as 7 / 2 == 3 but fails as 2 * 3 == 7.
				boolean holds = t[1].equals("+") ? a + b == c : t[1].equals("-") ? a - b == c : t[1].equals("*") ? a * b == c : b * c == a;
				assertEquals(eq, s == GameMode.STATE_SHARP, holds);
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("+", "-", "*", "/")), kinds);
	}

	@Test
	public void alignedLinesTakesATouchBeforeItsFirstRound() {
		Play p = Play.launch(true);
		AlignedLines m = new AlignedLines();
		m.setGameReference(p.game, p.view);
		m.init(false);
		m.touched(true, false, false, false);
		assertEquals(GameMode.STATE_START, m.gameState);
	}

	/** Each stack is poured from the bottom up to a level below the smaller stack's capacity; its canisters stand centred on each other. */
	@Test
	public void waterLevelPoursEachStackFromTheBottomAndCentresItsCanisters() {
		Play p = Play.launch(true);
		p.step(Play.FRAME);
		WaterLevel m = new WaterLevel();
		m.setGameReference(p.game, p.view);
		m.init(false);
		m.timerFinished(); // state 0 builds the first stacks
		for (int round = 0; round < 30; round++) {
			m.timerFinished(); // every round tick builds and fills new stacks
			List<?>[] stacks = {(List<?>) get(m, "leftCanisters"), (List<?>) get(m, "rightCanisters")};
			float[] capacity = new float[2], filled = new float[2];
			for (int k = 0; k < 2; k++) {
				boolean full = true;
				for (Object c : stacks[k]) {
					int height = (int) get(c, "height");
					float level = (float) get(c, "currentFillHeight"), volume = (float) get(c, "currentFilledVolume");
					// Capacity is the trapezoid area: height 40 with openings 20 and 30 gives 0.5
					// * 40 * 50 = 1000.
					float size = 0.5f * height * ((int) get(c, "bottomOpening") + (int) get(c, "topOpening"));
					// full holds for the first canister and after each one filled to capacity.
					// Such a canister's level may reach its height, with 0.01 of slack. After a
					// canister left short, every later one must be empty, so a first canister
					// holding 600 of 1000 fails the next unless its level is below 0.01.
					assertTrue("round " + round + ": " + level + " of " + height, full ? level < height + 0.01f : level < 0.01f);
					full = volume >= size;
					capacity[k] += size;
					filled[k] += volume;
				}
			}
			// Capacities of 1000 and 1500 with fills of 800 and 900 pass; a fill of 1000 in either
			// stack fails.
			assertTrue("round " + round, Math.max(filled[0], filled[1]) < Math.min(capacity[0], capacity[1]));

			Canvas c = ModesTest.blank();
			m.draw(c, 320, 470, true);
			ShadowCanvas drawn = shadowOf(c);
			for (int i = 0; i < drawn.getPathPaintHistoryCount(); i++) {
				if (drawn.getDrawnPathPaint(i).getColor() == m.mediumdarkish) { // a canister's outline
					RectF bounds = new RectF();
					drawn.getDrawnPath(i).computeBounds(bounds, true);
					float centre = bounds.centerX();
					// Every outline is centred on x = 125 or x = 225, so the canisters share one
					// of two vertical axes.
					assertTrue("round " + round + ": " + centre, Math.abs(centre - 125) < 0.01f || Math.abs(centre - 225) < 0.01f);
				}
			}
		}
	}

	/**
	 * A custom game of one mode: a touch before the target costs a point, over a stretch of play the
	 * target is shown (state 11) exactly when it holds, and a touch on it wins a point.
	 */
	private static void play(Play p, int id, Class<?> type, Predicate<GameMode> target) {
		p.step(Play.FRAME);
		p.customGame(2, id);
		assertTrue(type.isInstance(p.mode()));
		// The touch comes in STATE_TIMING, before the target, and must cost player 1 a point.
		assertTrue(p.until(GameMode.STATE_TIMING, 5000));
		p.touchPlayer(1);
		assertEquals(GameMode.STATE_P1_LOST, p.mode().gameState);
		assertEquals(-1, p.game.score_player1);
		int timing = 0, shown = 0, last = 0;
		for (int f = 0; f < 1500 && shown < 3; f++) {
			p.step(Play.FRAME);
			int s = p.mode().gameState;
			if (s == GameMode.STATE_TIMING || s == GameMode.STATE_SHARP) {
				assertEquals("frame " + f, s == GameMode.STATE_SHARP, target.test(p.mode()));
				timing += s == GameMode.STATE_TIMING ? 1 : 0;
				// last is updated on every frame, including frames outside the two states. So a
				// STATE_SHARP frame adds one only if the frame before it was not SHARP.
				shown += s == GameMode.STATE_SHARP && last != s ? 1 : 0;
			}
			last = s;
		}
		assertTrue(timing > 0 && shown > 0);
		assertTrue(p.until(GameMode.STATE_SHARP, 60000));
		p.touchPlayer(2);
		assertEquals(GameMode.STATE_P2_WON, p.mode().gameState);
		assertEquals(1, p.game.score_player2);
		assertEquals(-1, p.game.score_player1);
	}

	private static void frame(DemoView demo, Canvas c) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Play.FRAME));
		// The scene canvas is cleared before drawing, so drawnInScene reads only this frame's
		// text.
		shadowOf((Canvas) get(demo, "myCanvas")).resetCanvasHistory();
		demo.draw(c);
		shadowOf(c).resetCanvasHistory();
	}

	/** Whether the scene drew the text within its 480x320 (GameView, given no size in the demo, draws it outside). */
	private static boolean drawnInScene(DemoView demo, String text) {
		ShadowCanvas scene = shadowOf((Canvas) get(demo, "myCanvas"));
		for (int i = 0; i < scene.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent e = scene.getDrawnTextEvent(i);
			if (e.text.equals(text) && e.x >= 0 && e.x <= 480 && e.y >= 0 && e.y <= 320) {
				return true;
			}
		}
		return false;
	}

	private static Object get(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own runtime class, so a field declared
			// in a superclass such as GameMode is not found and the test fails.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
