package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;
import sylalio.games.reactor.Tools;

/**
 * <p> This is a fake adaptive button. The player must react when both sizes are equal.
 *
 */
public class FakeAdaptiveButton extends GameMode {

	/** size of button 1*/
	int l1 = 100;
	/** size of button 2*/
	int l2 = 100;
	/** min difference between buttons*/
	int minDiff = 10;
	/** maximum number of size steps*/
	int sizeSteps = 4;
	/** target color*/
	int color = Color.WHITE;
	/** angle of target color*/
	int angle = 10;
	/** angle of target color*/
	int angle2 = 0;
	/** delay in milliseconds, decreases with difficulty*/
	int roundDelay = 1000;

	boolean illusionActive = true;
	boolean comparing = false;
	
	/* (non-Javadoc)
	 * @see sylalio.games.reactor.GameMode#touched(boolean, boolean, boolean, boolean)
	 */
	@Override
	public void touched(boolean p1touched, boolean p2touched, boolean p3touched,
			boolean p4touched) {
		super.touched(p1touched, p2touched, p3touched, p4touched);

	}
	
	/* (non-Javadoc)
	 * @see sylalio.games.reactor.GameMode#init(boolean)
	 */
	@Override
	public void init(boolean showExplanation) {
		super.init(showExplanation);
		
		switch (getDifficulty()) {
		case EASY:
			roundDelay = 3000;
			sizeSteps = 3;
			minDiff = 30;
			break;
		case MEDIUM:
			roundDelay = 2000;
			minDiff = 20;
			sizeSteps = 4;
			break;
		case HARD:
			roundDelay = 1400;
			minDiff = 15;
			sizeSteps = 6;
			break;
		case INSANE:			
			roundDelay = 1000;
			minDiff = 10;
			sizeSteps = 8;
			break;
		}

	}
	
	/* (non-Javadoc)
	 * @see sylalio.games.reactor.GameMode#timerFinished()
	 */
	@Override
	public void timerFinished() {

		switch (gameState) {
		case STATE_START: 
		case STATE_SHARP:	
		case STATE_TIMING:
			// State 0 starts a new round with forced different sizes; state 11 means the sizes now
			// shown are equal.
			if (setItems(gameState == STATE_START))
				setState(STATE_SHARP);
			else
				setState(STATE_TIMING);
		
			timer(roundDelay, true);
			
			break;

		case STATE_EVENT_COOLDOWN: 
			setState(STATE_START);
			timer((int) (1000 * getSpeedFactor()), true);
			break;

		default:
			setState(STATE_EVENT_COOLDOWN);
			timer((int) (1000 * getSpeedFactor()), true);
		}
	}



	/* (non-Javadoc)
	 * @see sylalio.games.reactor.GameMode#draw(android.graphics.Canvas, int, int, boolean)
	 */
	@Override
	public void draw(Canvas canvas, int viewSizeX, int viewSizeY,  boolean stateChanged) {
		if (stateChanged) {
			currentTaskUpper = res.getText(R.string.desc_game_adaptive) + "";
			currentTaskLower = currentTaskUpper;
			currentTaskTextSize = 17;
			p1c = darkish;
			p2c = darkish;
			p3c = darkish;
			p4c = darkish;
			centerColor = darkdarkish;
			middleTextString = "";
		}
		super.draw(canvas, viewSizeX, viewSizeY, stateChanged);

		// toss steps every 500 ms through 0..6, so p1c turns green or red at two of the seven
		// steps; between them it is not reset here.
		int toss = (int)((System.currentTimeMillis() / 500) % 7);
		
		if (toss == 0)
			p1c = Color.GREEN;
		if (toss == 3)
			p1c = Color.RED;
		
		
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);

		// In states 1 and 11 score and progress bar are shown, otherwise only the score.
		if (gameState == STATE_SHARP || gameState == STATE_TIMING)
		renderScore(gameState, canvas);

		if (gameState == STATE_SHARP || gameState == STATE_TIMING)
			renderProgressBar(canvas);
		else
			renderScore(gameState,canvas);

		renderPlayerText(canvas);
	}

	private boolean setItems(boolean init) {
		// Sizes are 60 + k * minDiff with k in [0, sizeSteps), e.g. 60, 90 or 120 at difficulty 0.
		l1 = r.nextInt(sizeSteps) * minDiff + 60;
		l2 = r.nextInt(sizeSteps) * minDiff + 60;
		
		// On init the two sizes must differ, so the first round is never correct; this needs
		// sizeSteps of at least 2 or the loop never ends.
		while (init && l1 == l2)
			l2 = r.nextInt(sizeSteps) * minDiff + 60;
		
		/** in one of 4 rounds, for the non init, set them equal */
		if ((r.nextInt(4) == 1) && (!init))
			l2 = l1;

		/** first time, set the colors*/
		if (init) {
			comparing = false;
			angle2 = 0;
			cr = r.nextInt(255);
			cg = r.nextInt(255);
			// Blue is 255 minus the larger of red and green, so the mixed color never has all
			// three channels high.
			cb = 255 - (Math.max(cr,cg));
			color = Color.rgb(cr, cg, cb);
			tcr = r.nextInt(255);
			tcg = r.nextInt(255);
			tcb = 255 - (Math.max(tcr,tcg));
		}

		Tools.log("setting T: " + l1 + " " + l2 + " correct: " + (l1 == l2));
		/** return true if solution is correct*/
		return (l1 == l2);
	}
	
	int cr;
	int cg;
	int cb;
	int tcr;
	int tcg;
	int tcb;

}
