/*
 * Runs a round in which two columns of rotating icons scroll in opposite directions. The round
 * turns sharp whenever any icon value appears twice, whether across the columns or within one.
 * timerFinished drives the states: on start it fills both columns with pair-free values, and on
 * each 100 ms tick setItems(false) shifts a column by one slot once that column has scrolled a
 * full slot. draw advances the column offsets by speed/10 per frame, paints both lanes and uses
 * countPairs to flip between STATE_TIMING and STATE_SHARP. Item values index into bitmaps, so init
 * must run before any item is created.
 */
package sylalio.games.reactor.modes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;
import sylalio.games.reactor.Tools;

public class Pairs extends GameMode {
	/**
	 * Icon images decoded in init; item values are indexes into this array, so they range over
	 * 0..17.
	 */
	private Bitmap[] bitmaps;
	/**
	 * Item values of the lane drawn right of centre; it starts empty, so draw skips both lanes
	 * until setItems(true) fills them.
	 */
	private int[] upperSequence = new int[0];
	private int[] lowerSequence = new int[0];
	/**
	 * Current rotation in degrees of each item, parallel to the sequences and advanced by drawLane
	 * each frame.
	 */
	private float[] upperSequenceAngle = new float[0];
	private float[] lowerSequenceAngle = new float[0];
	/**
	 * Per-frame rotation step in tenths of a degree, from -5 to 5.
	 */
	private int[] upperSequenceRotation = new int[0];
	private int[] lowerSequenceRotation = new int[0];
	/**
	 * Scroll offset of the first item in each lane, index 0 for the upper lane and 1 for the
	 * lower; setItems keeps each within about one slot of iconSize+iconOffset = 84 pixels.
	 */
	private float[] y = new float[2];
	/**
	 * Added as speed/10 per frame; the upper lane's value is positive and the lower's negative, so
	 * the lanes move in opposite directions.
	 */
	private float[] speed = new float[2];
	private int laneOffset = 50;
	private int maxLaneSpeed = 10;
	private int iconSize = 64;
	private int iconOffset = 20;
	/**
	 * Time in milliseconds of the last insertion made while a pair was allowed; setItems raises
	 * the pair chance while this is between 7 and 20 seconds old.
	 */
	private long timeWithoutHit = 0;
	
	int roundDelay = 1000;

	
	@Override
	public void touched(boolean p1, boolean p2, boolean p3,
			boolean p4) {
		super.touched(p1, p2, p3, p4);
	}

	@Override
	public void init(boolean showExplanation) {
		super.init(showExplanation);

		// Upper bound for lane speeds: setItems draws them from 10 to maxLaneSpeed+4, e.g. 10..14
		// on EASY and 10..74 on INSANE.
		switch(getDifficulty()) {
		case EASY : maxLaneSpeed = 10; break;
		case MEDIUM : maxLaneSpeed = 20; break;
		case HARD : maxLaneSpeed = 40; break;
		case INSANE : maxLaneSpeed = 70; break;
		}
		
		bitmaps = new Bitmap[18];

		bitmaps[0] = BitmapFactory.decodeResource(res, R.drawable.b0);
		bitmaps[1] = BitmapFactory.decodeResource(res, R.drawable.b1);
		bitmaps[2] = BitmapFactory.decodeResource(res, R.drawable.b2);
		bitmaps[3] = BitmapFactory.decodeResource(res, R.drawable.b3);
		bitmaps[4] = BitmapFactory.decodeResource(res, R.drawable.b4);
		bitmaps[5] = BitmapFactory.decodeResource(res, R.drawable.b5);
		bitmaps[6] = BitmapFactory.decodeResource(res, R.drawable.b6);
		bitmaps[7] = BitmapFactory.decodeResource(res, R.drawable.b7);
		bitmaps[8] = BitmapFactory.decodeResource(res, R.drawable.b8);
		bitmaps[9] = BitmapFactory.decodeResource(res, R.drawable.b9);
		bitmaps[10] = BitmapFactory.decodeResource(res, R.drawable.b10);
		bitmaps[11] = BitmapFactory.decodeResource(res, R.drawable.b11);
		bitmaps[12] = BitmapFactory.decodeResource(res, R.drawable.b12);
		bitmaps[13] = BitmapFactory.decodeResource(res, R.drawable.b13);
		bitmaps[14] = BitmapFactory.decodeResource(res, R.drawable.b14);
		bitmaps[15] = BitmapFactory.decodeResource(res, R.drawable.b15);
		bitmaps[16] = BitmapFactory.decodeResource(res, R.drawable.b16);
		bitmaps[17] = BitmapFactory.decodeResource(res, R.drawable.b17);

		// Starts the hit clock, so the raised pair chance cannot begin before 7 seconds of play.
		timeWithoutHit = System.currentTimeMillis();
	}
	
	@Override
	public void timerFinished() {
		switch(gameState) {
		case STATE_START: // Waiting for start
			// The first round gets fresh, pair-free lanes; every later tick only scrolls them.
			setItems(true);
			timer(100,true);
			setState(STATE_TIMING);
			break;
		case STATE_TIMING: // Playing
		case STATE_P1_LOST: case STATE_P2_LOST: case STATE_P3_LOST: case STATE_P4_LOST:
		case STATE_SHARP:
			timer(100,true);
			setItems(false);
			// Re-checks right after new items arrive, so the state is correct even before the next
			// frame.
			if (countPairs(true)>0) setState(STATE_SHARP); else setState(STATE_TIMING);
			break;
		case STATE_EVENT_COOLDOWN:
			setState(STATE_START);
			timer((int) (500*this.getSpeedFactor()));
			break;
		default: // showing evaluation
			setState(STATE_EVENT_COOLDOWN);
			timer(10);
			break;
		}
	}

	@Override
	public void draw(Canvas canvas, int width, int height, boolean changedState) {
		if(changedState) { // initialize this draw
			currentTaskUpper = res.getText(R.string.desc_game_pairs)+"";
			currentTaskLower = currentTaskUpper;
			p1c = p2c = p3c = p4c = darkish;
			centerColor = darkdarkish;
			currentTaskTextSize = 20;
			middleTextString = "";
		}
		super.draw(canvas, width, height, changedState);
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);
		if (gameState == STATE_SHARP || gameState == STATE_TIMING) renderScore(gameState, canvas);
		if (gameState != STATE_EVENT_COOLDOWN && gameState != STATE_START) {
			renderMiddleText(canvas); // MAIN TEXT MESSAGE
		}


		if (upperSequence.length>0) {
			for (int p=0; p<2; p++) { // Both sequences!
				// Offsets only advance while a round is live, so the lanes freeze during
				// evaluation.
				if (gameState == STATE_TIMING || gameState == STATE_SHARP) y[p] += speed[p]/10;
			}

			drawLane(width/2+laneOffset, y[0], iconSize, upperSequence, upperSequenceAngle, upperSequenceRotation, canvas);
			drawLane(width/2-laneOffset, y[1], iconSize, lowerSequence, lowerSequenceAngle, lowerSequenceRotation, canvas);
			
			// A pair switches the round to sharp, and the pair scrolling away switches it back;
			// sharpBegin and sharpEnd mark each change.
			boolean isPair = countPairs(true) > 0;
			if (isPair && gameState == STATE_TIMING) {
				setState(STATE_SHARP);
				sharpBegin(); Tools.log("Setting sharp!");
			} else if (!isPair && gameState == STATE_SHARP) {
				setState(STATE_TIMING);
				sharpEnd();
			}
		}
		
		// Score drawing
		if(gameState != STATE_SHARP && gameState != STATE_TIMING) {
			renderScore(gameState, canvas);
		}
		renderPlayerText(canvas);
	}


	/**
	 * Draws one lane from top to bottom, each item rotated about its own centre and faded near the
	 * edges of a 320-pixel band.
	 */
	private void drawLane(float x, float y, float size, int[] sequence, float[] sequenceAngle, int[] sequenceRotation,Canvas canvas) {
		float currentY = y;
		Paint paint = new Paint();

		int cwidth = 320;
		int border = 30;
		for (int i=0; i<sequence.length; i++) {
			canvas.save();
			float ymiddle = currentY+bitmaps[sequence[i]].getWidth()/2;
			canvas.rotate(sequenceAngle[i], x, ymiddle);
			// The angle is advanced after the canvas is rotated, so the new value shows on the
			// next frame; a step of 5 adds 0.5 degrees per frame.
			sequenceAngle[i] = (sequenceAngle[i]+((float)sequenceRotation[i]/10))%360;
			int a = 255; // Alpha!
			// Alpha is 0 outside -10..330 and ramps over the 40 pixels from -10 to 30 and from 290
			// to 330; e.g. a centre at 10 gives (10+10)*255/40 = 127.
			if (ymiddle <= -10 || ymiddle >= cwidth+10) a =0;
			else if (ymiddle < border) a = (int) ((10+ymiddle)*255/(border+10));
			else if (ymiddle > cwidth-border) a = (int) ((cwidth+10-ymiddle)*255/(border+10));
			if (a > 255) a = 255;
			paint.setAlpha(a);
			
			canvas.drawBitmap(bitmaps[sequence[i]], x-(bitmaps[sequence[i]].getHeight()/2), currentY, paint);

			// Restoring here keeps one item's rotation from applying to the next.
			canvas.restore();
			
			// Each following item sits one 84-pixel slot further down.
			currentY += iconOffset+size;
		}
	}

	/**
	 * Counts matches between the lanes and repeats within each lane. With earlyfinish it returns 1
	 * at the first match, and callers use that as a yes/no test. Without it, callers only compare
	 * counts from before and after a change.
	 */
	private int countPairs(boolean earlyfinish) {
		int p = 0;
		for (int t : upperSequence)  {
			// matches with the other lane
			for (int t2 : lowerSequence) {
				if (t == t2) {
					p++;
					if (earlyfinish) return p; // earlyfinish only asks whether there is a pair at all
				}
			}
			// duplicates within the upper lane
			int h = 0;
			for (int t2 : upperSequence) {
				if (t == t2) h++;
				// h reaches 2 only at the second equal entry, since the item also matches itself;
				// a value that occurs once never counts.
				if (h>1) {
					p++;
					if (earlyfinish) return p;
				}
			}
		}

		// duplicates within the lower lane
		for (int t : lowerSequence)  {
			int h = 0;
			for (int t2 : lowerSequence) {
				if (t == t2) h++;
				if (h>1) {
					p++;
					if (earlyfinish) return p;
				}
			}
		}

		return p;
	}

	private boolean setItems(boolean init) {
		// 320 / (64+20) + 1 = 4, so each lane holds one more item than fits in the 320-pixel band,
		// letting a new slot enter before the last one leaves.
		int shownOnScreen = (320 / (iconSize+iconOffset))+1;

		if (init) {
			upperSequence = new int[shownOnScreen];
			lowerSequence = new int[shownOnScreen];
			upperSequenceAngle = new float[shownOnScreen];
			lowerSequenceAngle = new float[shownOnScreen];
			upperSequenceRotation = new int[shownOnScreen];
			lowerSequenceRotation = new int[shownOnScreen];

			for (int i=0; i<shownOnScreen; i++) {
				upperSequence[i] = r.nextInt(bitmaps.length);
				lowerSequence[i] = r.nextInt(bitmaps.length);
				upperSequenceAngle[i] = r.nextInt(360);
				lowerSequenceAngle[i] = r.nextInt(360);
				upperSequenceRotation[i] = r.nextInt(11)-5;
				lowerSequenceRotation[i] = r.nextInt(11)-5;
			}

			// remove any existing hits
			while (countPairs(true)>0) {
				for (int i=0; i<shownOnScreen; i++) {
					upperSequence[i] = r.nextInt(bitmaps.length);
					lowerSequence[i] = r.nextInt(bitmaps.length);
				}
			}

			// The upper lane starts one slot above the band and moves down; the lower lane starts
			// at 0 and moves up.
			y[0] = -iconSize-iconOffset;
			y[1] = 0;
			speed[0] = r.nextInt(maxLaneSpeed-5)+10;
			speed[1] = -(r.nextInt(maxLaneSpeed-5)+10);

		} else { // Normal item-falling mode!
			// The base chance of allowing a pair on this tick is 1 in 6.
			boolean createHit = (r.nextInt(6) == 1);

			if (System.currentTimeMillis()-timeWithoutHit>7000 && System.currentTimeMillis()-timeWithoutHit < 20000) { // Raise the chance of a hit after 7 seconds without one
				createHit = (r.nextInt(2) == 1);
			}

			// Once the upper lane has moved below 0, every item moves one slot down, the last is
			// dropped, and a new item enters at index 0.
			if (y[0]>0) { // Needs new item?-------------------
				for (int i=shownOnScreen-1; i>0; i--) {
					upperSequence[i] = upperSequence[i-1];
					upperSequenceAngle[i] = upperSequenceAngle[i-1];
					upperSequenceRotation[i] = upperSequenceRotation[i-1];
				}

				// find a good 0-item that does not interfere with the other items!
				upperSequence[0] = -1;
				int p = countPairs(false);
				upperSequence[0] = r.nextInt(bitmaps.length);
				upperSequenceRotation[0] = r.nextInt(11)-5;
				// Unless a pair is allowed, picks are rerolled until the new item adds no match
				// beyond the baseline; when a pair is allowed, the first pick stands whether or
				// not it makes one.
				while (!createHit && countPairs(false)>p) {
					upperSequence[0] = r.nextInt(bitmaps.length);
				}
				upperSequenceAngle[0] = r.nextInt(360);

				// Moving the offset back by one slot keeps the items visually in place while their
				// indexes shift.
				y[0] -= iconSize+iconOffset;

				if (createHit) timeWithoutHit = System.currentTimeMillis();
			}

			// Mirrors the upper lane: once the lower lane has moved past -84, items move toward
			// index 0 and the new one enters at the end.
			if (y[1]<-iconSize-iconOffset) { // Needs new item?--------------------
				for (int i=0; i<shownOnScreen-1; i++) {
					lowerSequence[i] = lowerSequence[i+1];
					lowerSequenceAngle[i] = lowerSequenceAngle[i+1];
					lowerSequenceRotation[i] = lowerSequenceRotation[i+1];
				}
				
				lowerSequence[shownOnScreen-1] = -1;
				int p = countPairs(false);
				lowerSequence[shownOnScreen-1] = r.nextInt(bitmaps.length);
				while (!createHit && countPairs(false)>p) {
					lowerSequence[shownOnScreen-1] = r.nextInt(bitmaps.length);
				}
				lowerSequenceAngle[shownOnScreen-1] = r.nextInt(360);
				lowerSequenceRotation[shownOnScreen-1] = r.nextInt(11)-5;

				y[1] += iconSize+iconOffset;

				if (createHit) timeWithoutHit = System.currentTimeMillis();
			}
			Tools.log("Time without hit: "+(System.currentTimeMillis()-timeWithoutHit));
		}

		return false;
	}
}
