/*
 * Runs a GameServer that answers with the line held in a temp file and records each message
 * request, and the app launches against it. The first test covers three launches: what the app
 * sends at start, and what it shows and stores from each answer. The second adds scores through
 * Highscores and reads them back, each time waiting for the background answer to reach the main
 * looper.
 */
package sylalio.games.reactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

/** The server message at start, and internet highscores sent and read. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	private File message;
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		// The answer lives in a file, so answer() can change it between launches.
		message = File.createTempFile("servermessage", ".txt");
		answer("160|1|Version 1.6 is out|1|Update|New modes inside|1|Free today|3|15");
		server = new GameServer(message, 80);
		server.start();
	}

	@After
	public void stopServer() {
		// Each test gets its own server and answer file.
		server.stop();
		message.delete();
	}

	@Test
	public void startSendsPlayCountsAndShowsTheServersMessageAlertOfferAndHighscores() throws Exception {
		Play first = Play.launch(false);
		// launch returns before the answer, and await runs the looper until it has been handled.
		await(() -> first.game.hasInternethighscores);
		String id = Play.prefs().getString("id", null);
		// A first launch sends the stored id and the free flag, with a zero count for mode 0.
		assertTrue(sent("id=" + id + "&pro=f&version=15&game", "&game0=0&"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Update", shadowOf(alert).getTitle());
		assertEquals("New modes inside", shadowOf(alert).getMessage());
		// The answer's alert is shown, and its bookkeeping values are stored in preferences.
		assertEquals(10, Play.prefs().getInt("alertcooldown", 0));
		assertEquals(160, Play.prefs().getInt("lastAlertDisplayed", 0));
		assertEquals(1, Play.prefs().getInt("pref_show_rpn", 0));
		assertEquals("Free today", Play.prefs().getString("pref_rpn_tag", null));
		assertEquals(2, Play.prefs().getInt("pref_internethighscore", 0));
		assertEquals("Version 1.6 is out", first.game.server_message);
		// The message is kept on the first launch but not drawn on the menu.
		assertFalse(first.texts().contains("Version 1.6 is out"));

		// A one-hit game of mode 3 raises its count, which the next start sends as game3=1.
		first.customGame(1, 3);
		Play second = Play.launch(false);
		await(() -> second.game.server_message.length() > 0);
		assertTrue(sent("id=" + id + "&pro=f&version=15&game", "&game3=1&"));
		assertTrue(second.texts().contains("Version 1.6 is out"));
		// The same alert is not shown again: there is still only one dialog in the whole test.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// The tag is the one field whose new value proves that this answer has arrived.
		answer("160|0|Not shown|0|||0|Gone|3|14");
		Play third = Play.launch(false);
		await(() -> "Gone".equals(Play.prefs().getString("pref_rpn_tag", null)));
		assertFalse(third.game.hasInternethighscores);
		assertEquals("", third.game.server_message);
	}

	@Test
	public void addedScoresAreReadBackBestFirstByModeAndPlace() {
		Highscores h = new Highscores(RuntimeEnvironment.getApplication());
		// Names with non-ASCII letters and an ampersand must come back intact.
		h.addScore("Anna Lüdke", 120, 3);
		// Each add is a background request whose answer is posted to the main looper.
		handled();
		h.addScore("Bo", 300, 3);
		handled();
		h.addScore("Cy & Co", 200, 3);
		handled();
		h.addScore("Other", 999, 4);
		handled();

		// Only mode 3 is read, so Other is absent. The two names come after Bo's best score of
		// 300, in descending order.
		h.readScore(0, 2, 3, 3);
		handled();
		assertEquals(Arrays.asList("Cy & Co", "Anna Lüdke"), h.names);
		assertEquals(Arrays.asList(200, 120), h.scores);
	}

	/** Whether a message request began with start and held part; other test runs may ask too. */
	private boolean sent(String start, String part) {
		// Server threads add to this list, so it is read under its lock.
		synchronized (server.messageRequests) {
			return server.messageRequests.stream().anyMatch(r -> r.startsWith(start) && r.contains(part));
		}
	}

	private void answer(String line) throws Exception {
		Files.writeString(message.toPath(), line + "\n");
	}

	/** Runs the main looper until done, for at most 10 s of real time. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// This allows up to 500 rounds of 20 ms. The sleep lets the network thread work, and
		// idle() runs what it posted.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("no answer from the server", i < 500);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until a background thread hands its answer to the main looper, and runs it. */
	private static void handled() {
		// The loop sleeps only while nothing is queued, up to 10 s, and then runs whatever
		// arrived.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
