/*
 * Shared driver for the activity tests. Each instance wraps one ActivityController and its
 * GameActivity and GameView, and converts touches from the 320x480 game frame to view pixels. It
 * advances the main looper frame by frame while drawing the view, so the game's timers and drawing
 * run as on a device. launch and returning build the activity from the launcher intent after
 * setting the unlock answer, so preferences must be committed before calling them. mode() reads
 * the private current mode by reflection, and until() loops step() against the looper clock, so
 * every wait is in simulated time.
 */
package sylalio.games.reactor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.android.revnetpkg.UnlockStatus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays GameActivity as a person does: started from the launcher, touched on its GameView in the
 * game's own 320x480 frame, with time passing at 30 frames a second.
 */
public class Play {
	/**
	 * This uses integer division, so at 30 FPS it is 33, not 33.3. A step(1000) therefore runs 31
	 * frames (t = 0, 33, ..., 990) and idles 1023 ms.
	 */
	public static final int FRAME = 1000 / GameActivity.FPS;
	public final ActivityController<GameActivity> controller;
	public final GameActivity game;
	public final GameView view;
	/**
	 * Created by the first step() and reused, with its recorded history cleared after every frame.
	 */
	private Canvas canvas;

	private Play(ActivityController<GameActivity> controller) {
		this.controller = controller;
		game = controller.get();
		view = (GameView) game.findViewById(R.id.gameview);
	}

	/** A 320x470 canvas, the size of Robolectric's screen; the legacy one records what is drawn. */
	private static Canvas screen() {
		Canvas c = new Canvas();
		shadowOf(c).setWidth(320);
		shadowOf(c).setHeight(470);
		return c;
	}

	/** Starts the app as its launcher does; the purchase stand-in answers pro only if asked here. */
	public static Play launch(boolean pro) {
		// Set before the activity is built, so its setup sees the chosen answer.
		UnlockStatus.setUnlockedForTest(pro);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("sylalio.games.reactor");
		// setup() takes the activity through create, start, resume and visible, so the menu is
		// live on return.
		return new Play(Robolectric.buildActivity(GameActivity.class, launcher).setup());
	}

	/** Starts the app a second time, as a user who has played before. */
	public static Play returning(boolean pro) {
		// The first launch is torn down completely, so the second start finds only what the first
		// one left in preferences.
		launch(pro).controller.pause().stop().destroy();
		return launch(pro);
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A touch at (x, y) of the 320x480 frame that GameActivity scales touches from. */
	public void touch(float x, float y) {
		// x is scaled by width/320 and y by height/480. On a 470-pixel-high view, y 470 becomes
		// about 460.
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				x * view.getWidth() / 320f, y * view.getHeight() / 480f, 0);
		view.dispatchTouchEvent(e);
		// The event goes back to the pool once it has been dispatched.
		e.recycle();
	}

	/** Touches player n's strip: 1 and 4 below, 2 and 3 above, 3 and 4 on the left half. */
	public void touchPlayer(int n) {
		// For example, player 3 is touched at (80, 10) and player 1 at (240, 470).
		touch(n >= 3 ? 80 : 240, n == 1 || n == 4 ? 470 : 10);
	}

	/** Lets ms of time pass, drawing a frame every 33 ms. */
	public void step(int ms) {
		if (canvas == null) {
			canvas = screen();
		}
		// Each pass idles the looper one FRAME so that posted timers fire, then draws. A span that
		// is not a multiple of FRAME rounds up.
		for (int t = 0; t < ms; t += FRAME) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
			view.draw(canvas);
			// Clearing the recorded draws keeps long waits from piling up history.
			shadowOf(canvas).resetCanvasHistory();
		}
	}

	/** Steps until the mode is in the state; false if it isn't within ms. */
	public boolean until(int state, int ms) {
		return until(() -> mode().gameState == state, ms);
	}

	/** Steps until the condition holds; false if it doesn't within ms of the app's clock. */
	public boolean until(BooleanSupplier done, int ms) {
		// The deadline uses the uptime clock that step() advances, so ms counts simulated time.
		// The condition is tested once more after the loop so that a state reached on the last
		// frame still counts.
		long end = SystemClock.uptimeMillis() + ms;
		while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) {
			step(FRAME);
		}
		return done.getAsBoolean();
	}

	public GameMode mode() {
		try {
			// cGame is read on every call, so a change of mode is always seen.
			Field f = GameActivity.class.getDeclaredField("cGame");
			f.setAccessible(true);
			return (GameMode) f.get(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Plays a custom game of the given modes, as GamePreferences' start answer does. */
	public void customGame(int hits, int... modes) {
		SharedPreferences.Editor e = prefs().edit();
		// Every mode is switched off first so that only the listed ones play.
		for (int i = 0; i < GameActivity.GAMECOUNT; i++) {
			e.putBoolean("Game" + i, false);
		}
		for (int m : modes) {
			e.putBoolean("Game" + m, true);
		}
		// The hit count is stored as a string.
		e.putString("pref_gamenumber", "" + hits).commit();
		// Request code 2 with start=1 is the answer GamePreferences gives. Tests read the new
		// game's mode straight after this call.
		game.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("start", 1));
	}

	/** The activity GameActivity started last, or null. */
	public Intent started() {
		// Each call removes the intent it returns, so a second call gives the next one or null.
		return shadowOf(game).getNextStartedActivity();
	}

	/** Draws one frame and gives the texts that it drew. */
	public List<String> texts() {
		// A fresh canvas holds only this frame's texts.
		Canvas c = screen();
		view.draw(c);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++) {
			texts.add(shadowOf(c).getDrawnTextEvent(i).text);
		}
		return texts;
	}
}
