/*
 * Reaction mode with a dark wait and a white flash. The game state drives the round, and the white
 * flag mirrors whether the middle is white. goDark is the shared way back to a dark, random-length
 * wait. draw reads white on a state change to pick the centre colour.
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

/**
 * The middle stays dark for a random time and then turns white for a short moment. Players touch
 * while it is white; state 11 holds exactly while the middle is white.
 */
public class White extends GameMode {
	// the dark wait is waitMin plus up to waitRandom ms, then it stays white for whiteTime ms
	int waitMin = 2000;
	int waitRandom = 2000;
	int whiteTime = 1500;
	/**
	 * Kept in step with the state: true only during the flash.
	 */
	private boolean white = false;

	@Override
	public void init(boolean showExplanation) {
		super.init(showExplanation);
		white = false;

		// Higher difficulties give a shorter minimum wait, a wider random range and a shorter
		// white flash. Other values keep the previous settings.
		switch (getDifficulty()) {
		case EASY:
			waitMin = 2000;
			waitRandom = 2000;
			whiteTime = 1500;
			break;
		case MEDIUM:
			waitMin = 1500;
			waitRandom = 3000;
			whiteTime = 1000;
			break;
		case HARD:
			waitMin = 1000;
			waitRandom = 4000;
			whiteTime = 700;
			break;
		case INSANE:
			waitMin = 500;
			waitRandom = 5000;
			whiteTime = 450;
			break;
		}
	}

	@Override
	public void timerFinished() {
		switch (gameState) {
		case STATE_START:
			// a new round always starts dark
			goDark();
			break;
		case STATE_TIMING:
			// The demo also calls this in state 1 while the middle is white, so it toggles.
			if (!white) {
				white = true;
				setState(STATE_SHARP);
				timer(whiteTime, false);
			} else {
				goDark();
			}
			break;
		case STATE_SHARP:
			// nobody touched in time: go dark again and wait anew
			goDark();
			break;
		case STATE_EVENT_COOLDOWN:
			setState(STATE_START);
			timer((int) (2000 * getSpeedFactor()));
			break;
		default:
			// Cleared so the cooldown and the next start are drawn dark.
			white = false;
			setState(STATE_EVENT_COOLDOWN);
			timer((int) (100 * getSpeedFactor()));
			break;
		}
	}

	// the middle turns dark for a new random wait
	private void goDark() {
		white = false;
		setState(STATE_TIMING);
		// On MEDIUM, 1500 plus 0..2999 gives a wait of 1500 to 4499 ms.
		timer(waitMin + r.nextInt(waitRandom), false);
	}

	@Override
	public void draw(Canvas canvas, int width, int height, boolean stateChanged) {
		if (stateChanged) {
			currentTaskUpper = currentTaskLower = "" + res.getText(R.string.desc_game_white);
			p1c = p2c = p3c = p4c = darkish;
			// The colour is picked only on a state change, so white must be updated before
			// setState, as every path here does.
			centerColor = white ? Color.WHITE : darkdarkish;

			currentTaskTextSize = 20;
			middleTextString = "";
		}
		super.draw(canvas, width, height, stateChanged);

		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);
		renderScore(gameState, canvas);
		renderProgressBar(canvas);
		renderPlayerText(canvas);
	}
}
