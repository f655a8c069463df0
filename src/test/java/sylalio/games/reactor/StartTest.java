/*
 * Checks the menu GameActivity opens from the launcher in its free and pro forms, reading mode(),
 * the activity's fields and the texts one frame draws. The free test stores four players and
 * Insane before relaunching, to show that the free version ignores them. The winter test tilts the
 * accelerometer and reads GameMenu's private sx array by reflection.
 */
package sylalio.games.reactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.View;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import sylalio.games.reactor.modes.GameMenu;

/** The launcher opens the menu, free or pro as the purchase check answers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freeMenuFixesTwoPlayersAndShowsTheAdvertBoxAfterTheFirstLaunch() {
		Play first = Play.launch(false);
		assertTrue(first.mode() instanceof GameMenu);
		assertFalse(first.game.proVersion);
		assertEquals(2, first.game.players);
		assertEquals(1, first.game.difficulty);
		List<String> texts = first.texts();
		assertTrue(texts.contains("Quick Game"));
		assertTrue(texts.contains("Custom Game"));
		// No pro button or advert line is drawn on the first free launch.
		assertFalse(texts.contains("Get Pro") || texts.contains("4 Players") || texts.contains("19 Modes"));

		// Difficulty 3 is Insane, the last of the four levels.
		Play.prefs().edit().putInt("players", 4).putInt("difficulty", 3).commit();
		Play again = Play.launch(false);
		assertEquals(2, again.game.players);
		assertEquals(1, again.game.difficulty);
		// The banner is visible only in the free version, as the pro test checks.
		assertEquals(View.VISIBLE, again.game.findViewById(R.id.banner_adview).getVisibility());
		texts = again.texts();
		assertFalse(texts.contains("Medium"));
		// The advert box shows one of several lines, so any one of them passes.
		assertTrue(texts.contains("All modes") || texts.contains("on one phone") || texts.contains("7 more to play")
				|| texts.contains("Easy to Insane") || texts.contains("fair for everyone") || texts.contains("for single players"));
	}

	@Test
	public void proMenuShowsFourPlayerButtonsAndTheDifficulty() {
		Play p = Play.launch(true);
		assertTrue(p.game.proVersion);
		assertEquals(View.INVISIBLE, p.game.findViewById(R.id.banner_adview).getVisibility());
		List<String> texts = p.texts();
		for (String n : new String[] {"1", "2", "3", "4", "Medium", "Players"}) {
			assertTrue(n, texts.contains(n));
		}
	}

	@Test
	public void snowflakesDriftWithTheAccelerometerInWinter() throws Exception {
		Play p = Play.returning(false);
		GameMenu menu = (GameMenu) p.mode();
		java.lang.reflect.Field sx = GameMenu.class.getDeclaredField("sx");
		sx.setAccessible(true);
		// The first snowflake's x before the tilt.
		float before = ((float[]) sx.get(menu))[0];
		SensorEvent tilt = SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {0, 7, 0}).build();
		p.game.onSensorChanged(tilt);
		p.step(Play.FRAME);
		// The expectation follows the clock the test runs on. Outside December and January the
		// tilt must leave sx unchanged.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		boolean winter = month == Calendar.DECEMBER || month == Calendar.JANUARY;
		assertEquals(winter, ((float[]) sx.get(menu))[0] != before);
	}
}
