/*
 * Robolectric tests that drive the about screen's DemoView frame by frame. open builds the
 * activity and a canvas that records every drawText string and baseline. step advances the main
 * looper in Play.FRAME slices and draws each one. touch sends a press to the view, and field reads
 * its private scene state by reflection. open must come before any step, texts or touch.
 */
package sylalio.games.reactor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import sylalio.games.reactor.modes.CountShapes;
import sylalio.games.reactor.modes.FindCircle;
import sylalio.games.reactor.modes.Flags;
import sylalio.games.reactor.modes.GameMenu;
import sylalio.games.reactor.modes.IllusionArrows;
import sylalio.games.reactor.modes.IllusionT;
import sylalio.games.reactor.modes.IllusionTracks;

/** The about screen's demo scenes, its store and free-offer buttons, and pro-mode entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {
	private static final String STORE = "market://details?id=sylalio.games.reactor4";
	private AboutActivity about;
	private DemoView demo;
	private Canvas canvas;
	/**
	 * Filled by the recording canvas. texts() clears it together with ys, so both lists stay
	 * aligned by index.
	 */
	private final List<String> texts = new ArrayList<String>();
	private final List<Float> ys = new ArrayList<Float>();

	@Test
	public void demoCyclesNineScenesAndItsButtonsOpenTheStoreAndTheOffer() throws Exception {
		// Set before open so the screen reads it when it is created.
		Play.prefs().edit().putInt("pref_show_rpn", 1).putString("pref_rpn_tag", "(EU only)").commit();
		open(new Intent());
		assertTrue(texts().containsAll(List.of("Reactor", "Get the pro version", "Get it from the store", "Get it free", "(EU only)")));
		assertEquals(0, field("currentScene"));
		for (int next = 1; next <= 9; next++) {
			long start = SystemClock.uptimeMillis();
			// The 7000 ms cap ends the loop if a scene never switches; the assertions below then
			// fail.
			while (field("currentScene").equals(next - 1) && SystemClock.uptimeMillis() - start < 7000) {
				step(Play.FRAME);
			}
			long ms = SystemClock.uptimeMillis() - start;
			// next % 9 expects the ninth switch to wrap back to scene 0.
			assertEquals(next % 9, field("currentScene"));
			// The window allows for frame granularity around a six-second scene length.
			assertTrue(next + " switched after " + ms, ms > 5900 && ms < 6200);
		}

		step(300);
		// The first touch moves the wrapped demo from scene 0 to 1. A second touch 300 ms later
		// leaves it there.
		touch(100);
		assertEquals(1, field("currentScene"));
		step(300);
		touch(100);
		assertEquals(1, field("currentScene"));
		step(300);
		touch(demo.marketButtonY + 20);
		Intent store = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(STORE, store.getDataString());
		step(600);
		touch(demo.getHeight() - 2);
		// The touch near the bottom edge is checked through the log line that the offer screen
		// writes.
		assertEquals("offer screen: com.android.revnetpkg.ADVT_SCREEN", ShadowLog.getLogsForTag("RevnetActivity").get(0).msg);
	}

	@Test
	public void freeOfferLabelIsDrawnInsideTheScreen() {
		Play.prefs().edit().putInt("pref_show_rpn", 1).commit();
		open(new Intent());
		float y = ys.get(texts().indexOf("Get it free"));
		assertTrue("label at y " + y + " in a view " + demo.getHeight() + " high", y <= demo.getHeight());
	}

	@Test
	public void openedForAProModeShowsItsSceneAfterASecondAndOnlyTheStoreButton() throws Exception {
		// Game ids, paired by index with the scene class each should show.
		long[] games = {7, 9, 11, 12, 14, 15};
		Class<?>[] scenes = {Flags.class, FindCircle.class, CountShapes.class, IllusionArrows.class, IllusionT.class, IllusionTracks.class};
		for (int i = 0; i < games.length; i++) {
			open(new Intent().putExtra("game", games[i]));
			assertTrue(texts().contains("This mode is in the pro version"));
			assertFalse(texts.contains("Get it free"));
			// Just past the second that the scene takes to appear.
			step(1100);
			assertEquals("game " + games[i], scenes[i], field("cGame").getClass());
		}
		step(600);
		touch(demo.getHeight() - 5);
		assertEquals(STORE, shadowOf(about).getNextStartedActivity().getDataString());
		// An empty offer log shows that the bottom button went to the store, not to the free
		// offer.
		assertTrue(ShadowLog.getLogsForTag("RevnetActivity").isEmpty());
	}

	@Test
	public void demoMenuSceneLiesStillWithoutAGame() {
		GameMenu menu = new GameMenu();
		// A null first argument leaves the menu without a game; init must still work.
		menu.setGameReference(null, new GameView(RuntimeEnvironment.getApplication()));
		menu.res = RuntimeEnvironment.getApplication().getResources();
		menu.init(false);
		// All-zero acceleration shows that the scene lies still.
		assertArrayEquals(new float[3], menu.getAcceleration(), 0);
	}

	/** Opens the about screen a second on (the app's clock starts at 100 ms under Robolectric). */
	private void open(Intent intent) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		demo = (DemoView) about.findViewById(R.id.demoview);
		// The bitmap takes the view's laid-out size. Only drawText is overridden, so it records
		// text while all other drawing still reaches the bitmap.
		canvas = new Canvas(Bitmap.createBitmap(demo.getWidth(), demo.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				ys.add(y);
			}
		};
	}

	/** Lets ms pass, drawing a frame every 33 ms. */
	private void step(int ms) {
		// Rounds up to whole frames: step(100) runs four 33 ms frames.
		for (int t = 0; t < ms; t += Play.FRAME) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Play.FRAME));
			demo.draw(canvas);
		}
	}

	/** Draws one frame and gives the texts that it drew. */
	private List<String> texts() {
		texts.clear();
		ys.clear();
		demo.draw(canvas);
		return texts;
	}

	private void touch(int y) {
		// Presses at x 160 and the given y, with down time and event time both 0.
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, y, 0);
		demo.dispatchTouchEvent(e);
		e.recycle();
	}

	private Object field(String name) throws ReflectiveOperationException {
		// getDeclaredField sees only DemoView's own fields, not inherited ones.
		Field f = DemoView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(demo);
	}
}
