/*
 * Runs a reaction round on a 4 by 6 grid of tinted, randomly rotated smiley images in which one
 * face now and then turns into a frowny. init loads the two bitmaps, seeds each cell and picks the
 * rotation-change rate from the difficulty. timerFinished then re-arms a roundDelay timer and
 * calls setItems once per round, entering STATE_SHARP while a frowny is visible and STATE_TIMING
 * otherwise. draw renders the grid from the smiling, orientation and color arrays, which share one
 * index per cell.
 */
package sylalio.games.reactor.modes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

public class FrownySmiley extends GameMode {
	private Bitmap smiley, frowny;
	
	private int smileysX = 4;
	private int smileysY = 6;
	
	/**
	 * The three per-cell arrays are sized once, from smileysX * smileysY, when the object is
	 * built, so they hold 24 cells; changing the grid size fields later would not resize them.
	 */
	private boolean smiling[] = new boolean[smileysX * smileysY];
	private int orientation[] = new int[smileysX * smileysY];
	private int color[] = new int[smileysX * smileysY];
	
	/**
	 * Each cell has a 1 in changeFrequency chance per round of getting a new orientation; 0 turns
	 * rotation changes off because setItems checks it before calling nextInt.
	 */
	int changeFrequency = 0;
	
	int maxFrownTicks = 10;
	/**
	 * Drives the frowny cycle: negative values count up through a pause, 0 means a frowny may
	 * appear, and positive values count the rounds a frowny has been shown.
	 */
	int currentFrownTicks = 0;
	
	int roundDelay = 1000;
	
	public void touched(boolean p1touched, boolean p2touched, boolean p3touched,
			boolean p4touched) {
		super.touched(p1touched, p2touched, p3touched, p4touched);
	}
	
	public void init(boolean showExplanation) {
		super.init(showExplanation);
		smiley = BitmapFactory.decodeResource(res, R.drawable.smiley);
		frowny = BitmapFactory.decodeResource(res, R.drawable.frowny);
		
		for (int i = 0; i < smiling.length; i++) {
			smiling[i] = true;
			orientation[i] = r.nextInt(4);
			int r1 = r.nextInt(255);
			int r2 = r.nextInt(255);
			// r1 and r2 fall in 0..254 and blue is 255 minus the larger of them, so for example r1
			// = 200 and r2 = 50 give rgb(200, 50, 55).
			color[i] = Color.rgb(r1, r2, 255 - Math.max(r1, r2));
		}
		
		switch (getDifficulty()) {
		case EASY:
			roundDelay = 200;
			changeFrequency = 150;
			break;
		case MEDIUM:
			roundDelay = 200;
			changeFrequency = 50;
			break;
		case HARD:
			roundDelay = 200;
			changeFrequency = 30;
			break;
		case INSANE:
			roundDelay = 200;
			changeFrequency = 5;
			break;
		}
	}
	
	public void timerFinished() {
		switch (gameState) {
		case STATE_START:
			setItems(true);
			timer(roundDelay, false);
			setState(STATE_TIMING);
			break;
		case STATE_TIMING:
		case STATE_P1_LOST:
		case STATE_P2_LOST:
		case STATE_P3_LOST:
		case STATE_P4_LOST:
		case STATE_SHARP:
			// state 11 while a frowny is shown, otherwise state 1
			if (setItems(false)) {
				setState(STATE_SHARP);
			}
			else {
				setState(STATE_TIMING);
			}
			timer(roundDelay, false);
			break;
		case STATE_EVENT_COOLDOWN:
			setState(STATE_START); // restart the game
			timer(20);
			break;
		default:
			// Any other state, such as a won state, passes through a cooldown scaled by the speed
			// factor before STATE_EVENT_COOLDOWN restarts the game.
			setState(STATE_EVENT_COOLDOWN);
			timer((int) (100 * getSpeedFactor()));
			break;
		}
	}
	@Override
	public void draw(Canvas canvas, int width, int height, boolean stateChanged) {
		if (stateChanged) {	
			currentTaskLower = currentTaskUpper = "" + res.getText(R.string.desc_game_frownysmiley);
			p1c = p2c = p3c = p4c = darkish;
			centerColor = darkdarkish;
			
			currentTaskTextSize = 20; // set text small for long text
			
			middleTextString = "";
		}
		
		super.draw(canvas, width, height, stateChanged);
		
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);
		// During play the score is drawn before the grid and in other states after it, so the grid
		// sits over or under the score accordingly.
		if (gameState == STATE_SHARP || gameState == STATE_TIMING) {
			renderScore(gameState, canvas);
		}
		
		float x1 = (width * 2) / 7; // left edge
		float x2 = (width * 5) / 7; // right edge
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		// fixed cell size of each smiley in pixels
		int squareSize = 48;
		
		int i = 0;
		// x is the outer loop, so a cell's index is x * smileysY + y.
		for (int x = 0;x < smileysX; x++) {
			for (int y = 0;y < smileysY; y++) {
				Bitmap image = frowny;
				if (smiling[i]) {
					image = smiley;
				}
				int rot = orientation[i];
				
				// Rotates the canvas a quarter turn per orientation step about the cell centre.
				// The grid is centred between x1 and x2 and at height / 2 with fixed 48 px cells,
				// and the inverse rotate below restores the canvas for the next cell.
				canvas.rotate(rot * 90, (x1 + x2) / 2.0f - (smileysX * squareSize / 2) + x * squareSize + squareSize / 2, height / 2 - (smileysY * squareSize / 2) + (y) * squareSize + squareSize / 2);
				if (gameState == STATE_P1_WON ||
						gameState == STATE_P2_WON ||
						gameState == STATE_P3_WON ||
						gameState == STATE_P4_WON
						) {
					// In a won state the smiling faces fade to alpha 50, so the frowny stands out.
					paint.setAlpha(smiling[i] ? 50:255);
				}
				// A multiply colour of 1 all but zeroes the bitmap's RGB, so the added color[i]
				// tints the whole face while its alpha shape is kept.
				LightingColorFilter cf = new LightingColorFilter(1, color[i]);
				paint.setColorFilter(cf);
				canvas.drawBitmap(image, (x1 + x2) / 2.0f - (smileysX * squareSize / 2) + x * squareSize, height / 2 - (smileysY * squareSize / 2) + (y) * squareSize, paint);
				canvas.rotate(-rot * 90, (x1 + x2) / 2.0f - (smileysX * squareSize / 2) + x * squareSize + squareSize / 2, height / 2 - (smileysY * squareSize / 2) + (y) * squareSize + squareSize / 2);
				
				i++;
			}
		}
		
		if (gameState != STATE_SHARP && gameState != STATE_TIMING) {
			renderScore(gameState, canvas);
		}
		renderPlayerText(canvas);
	}
	private boolean setItems(boolean initialise) {
		if (initialise) {
			for (int i = 0; i < smiling.length; i++) {
				smiling[i] = true;
				orientation[i] = r.nextInt(4);
				int r1 = r.nextInt(255);
				int r2 = r.nextInt(255);
				color[i] = Color.rgb(r1, r2, 255 - Math.max(r1, r2)); 
			}
			
			// Starting at -20 gives 20 rounds before the first frowny can appear.
			currentFrownTicks = -20;
			return false;
		}
		else {
			for (int i = 0; i < smiling.length; i++) {
				if (!smiling[i]) {
					// A frowny whose counter has reached maxFrownTicks turns back into a smiley
					// and starts a 10-round pause.
					if (currentFrownTicks >= maxFrownTicks) {
						smiling[i] = true;
						currentFrownTicks = -10;
					}
				}
				
				if (changeFrequency > 0 && r.nextInt(changeFrequency) == 1) {
					orientation[i] = r.nextInt(4);
				}
			}
			
			// At 0 each round has a 1 in 6 chance. Trace: a frowny is set while the counter is 0,
			// and the counter goes to 1. The next nine calls return true and count up to 10. The
			// call after that restores the face, sets -10 and counts to -9, returning false.
			if (currentFrownTicks == 0 && r.nextInt(6) == 0) {
				smiling[r.nextInt(smiling.length)] = false;
				currentFrownTicks++;
				return true;
			}
			else {
				if (currentFrownTicks > 0) {
					currentFrownTicks++;
					return true;
				}
				else if (currentFrownTicks < 0) {
					currentFrownTicks++;
				}
				return false;
			}
		}
	}
}
