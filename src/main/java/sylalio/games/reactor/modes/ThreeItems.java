/*
 * Runs a reaction round on six tile slots: each timer expiry puts a random symbol into the next
 * slot, and the round turns sharp while any symbol sits in three slots at once. timerFinished
 * drives the cycle, calling setItems and choosing STATE_SHARP or STATE_TIMING from its result.
 * draw only reads the items array, showing the first half in a left column and the second half,
 * turned around, in a right one. init must come first, since it loads the bitmaps and clears the
 * slots.
 */
package sylalio.games.reactor.modes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

public class ThreeItems extends GameMode {

    private Bitmap[] bitmaps;
	public final static int similarItemsForWin = 3;
	private int maxItemPositions = 6;
	private int itemTypes = 5;
	private int cursorPos = 0;
	/**
	 * The slots form a ring: cursorPos is the next one setItems overwrites, and -1 marks an empty
	 * slot that paintIcon draws as a bare tile.
	 */
	private int[] items = new int[maxItemPositions];
	/**
	 * init replaces this timer delay by difficulty, from 1500 on EASY down to 200 on INSANE.
	 */
	int roundDelay = 1000;

	public void touched(boolean p1touched, boolean p2touched,
			boolean p3touched, boolean p4touched) {
		super.touched(p1touched, p2touched, p3touched, p4touched);
	}

	public void init(boolean showExplanation) {
        super.init(showExplanation);

        bitmaps = new Bitmap[maxItemPositions];
        bitmaps[0] = BitmapFactory.decodeResource(this.res, R.drawable.c0);
        bitmaps[1] = BitmapFactory.decodeResource(this.res, R.drawable.c1);
        bitmaps[2] = BitmapFactory.decodeResource(this.res, R.drawable.c2);
        bitmaps[3] = BitmapFactory.decodeResource(this.res, R.drawable.c3);
        bitmaps[4] = BitmapFactory.decodeResource(this.res, R.drawable.c4);
        bitmaps[5] = BitmapFactory.decodeResource(this.res, R.drawable.c5);

        if(isWinterMode()){
            bitmaps[0] = BitmapFactory.decodeResource(this.res, R.drawable.x01);
            bitmaps[1] = BitmapFactory.decodeResource(this.res, R.drawable.x02);
            bitmaps[2] = BitmapFactory.decodeResource(this.res, R.drawable.x03);
            bitmaps[3] = BitmapFactory.decodeResource(this.res, R.drawable.x04);
            bitmaps[4] = BitmapFactory.decodeResource(this.res, R.drawable.x05);
            bitmaps[5] = BitmapFactory.decodeResource(this.res, R.drawable.x06);
        }

		// Without this the slots would keep Java's default 0 and show type 0 before the first
		// round.
		for (int i = 0; i < items.length; i++) {
			items[i] = -1;
		}

		// init difficulty variables
		switch (this.getDifficulty()) {
		case EASY:
			roundDelay = 1500;
			break;
		case MEDIUM:
			roundDelay = 900;
			break;
		case HARD:
			roundDelay = 500;
			break;
		case INSANE:
			roundDelay = 200;
			break;
		}
	}
	

	public void timerFinished() {
		// The lost states share the continue branch, so symbols keep coming after a loss; cooldown
		// hands over to start, which waits 2000 times the speed factor before seeding.
		switch (gameState) {
		case STATE_START:
			// init
			setItems(true);
			timer(roundDelay, true);
			this.setState(STATE_TIMING);
			break;
		case STATE_TIMING:
		case STATE_P1_LOST:
		case STATE_P2_LOST:
		case STATE_P3_LOST:
		case STATE_P4_LOST:
		case STATE_SHARP:
			// continue
			if (this.setItems(false)) {
				this.setState(STATE_SHARP);
			} else {
				this.setState(STATE_TIMING);
			}
			timer(roundDelay, true);
			break;
		case STATE_EVENT_COOLDOWN:
			// countdown, move to init state
			this.setState(STATE_START);
			timer((int) (2000 * this.getSpeedFactor()));
			break;
		default:
			// go to countdown state
			setState(STATE_EVENT_COOLDOWN);
			timer((int) (100 * this.getSpeedFactor()));
		}
	}

	// draws using bitmaps!
	public void draw(Canvas canvas, int width, int height, boolean stateChanged) {
		if (stateChanged) {
			// init GUI, since we have all sizes needed
			currentTaskUpper = "3 "+res.getText(R.string.desc_game_threeitems);
			currentTaskLower = currentTaskUpper;
			p1c = darkish;
			p2c = darkish;
			p3c = darkish;
			p4c = darkish;

			centerColor = darkdarkish;

			currentTaskTextSize = 20;
			middleTextString = "";
		}
		super.draw(canvas, width, height, stateChanged);
		this.renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);

		if (gameState == STATE_SHARP || gameState == STATE_TIMING) {
			this.renderScore(gameState, canvas);
		}
		if (!(gameState == STATE_EVENT_COOLDOWN || gameState == STATE_START)) {
			this.renderMiddleText(canvas);
		}

		if (items.length > 0) {
			// prepare painting vars
			int margin = 6;
			float leftBorder = 2 * width / 7;
			float rightBorder = 5 * width / 7;

			Paint p = new Paint();
			p.setAntiAlias(true);

			// get max square size
			int side = items.length / 2;
			int others = items.length - side;
			int maxPerSide = Math.max(side, others);
			int borderBot = 40;
			int borderTop = 40;

			// Example: width 700 and height 400 give maxWidth (300-18)/2 = 141 and maxHeight
			// (320-24)/3 = 98, so squareSize is 98 and the left column below starts at y 200 -
			// 306/2 = 47.
			int maxWidth = (int) ((rightBorder - leftBorder - 3 * margin) / 2);
			int maxHeight = (height - borderBot - borderTop - (maxPerSide + 1)
					* margin)
					/ maxPerSide;

			int squareSize = Math.min(maxWidth, maxHeight);

			// paint left bottom icons
			int x = (width / 2 - margin / 2) - squareSize;
			int y = (height + borderTop - borderBot) / 2 - (side * squareSize + (side - 1) * margin) / 2;
			int counter = 0;
            
			for (int i = 0; i < side; i++) {
                p.setColor(darkish);
                paintIcon(items[i], x, y + counter, canvas, p, squareSize);
                counter += margin + squareSize;
            }

			// paint right bottom icons
			x = (width / 2 + margin / 2);
			y = (height + borderTop - borderBot) / 2;
			counter = 0;
			y = y - (others * squareSize + (others - 1) * margin) / 2;
			for (int i = 0; i < others; i++) {
                p.setColor(darkish);

				canvas.save();
				// Turning each right tile 180 degrees about its own centre keeps its place but
				// makes it face the far side; restore undoes the turn before the next tile.
				canvas.rotate(180,x + squareSize/2, y + counter + squareSize / 2);
				paintIcon(items[i + side], x, y + counter, canvas, p, squareSize);
				canvas.restore();
				counter += margin + squareSize;
			}
		}
		renderProgressBar(canvas);
		if (!(gameState == STATE_SHARP || gameState == STATE_TIMING)) {
			// lower layer
			this.renderScore(gameState, canvas);
		}
		this.renderPlayerText(canvas);
	}

	/**
	 * With init, seeds slots 0 and 1, empties the rest and returns false. Otherwise writes one
	 * random type at cursorPos, wraps the cursor from 5 to 0 so the oldest symbol is replaced
	 * next, and returns true once any type's count reaches similarItemsForWin. Example:
	 * [1,3,1,-1,-1,-1] with cursor 3 drawing 1 holds three 1s and returns true.
	 */
	private boolean setItems(boolean init) {
		if (init) {
			items[0] = r.nextInt(itemTypes);
			items[1] = r.nextInt(itemTypes);
			for (int i = 2; i < maxItemPositions; i++) {
				items[i] = -1;
			}
			cursorPos = 2;
		} else {
			items[cursorPos] = r.nextInt(itemTypes);
			cursorPos++;
			if (cursorPos >= maxItemPositions) {
				cursorPos = 0;
			}
			int[] itemsCount = new int[itemTypes];
			int itemType;
			for (int i = 0; i < maxItemPositions; i++) {
				itemType = items[i];
				if (itemType != -1) {
					itemsCount[itemType]++;
					if (itemsCount[itemType] >= similarItemsForWin) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// draws using bitmaps!
	private void paintIcon(int type, int x, int y, Canvas canvas, Paint p,
			int size) {
		int sb = 64;

        // The rotation is undone at the end, so the caller's canvas is unchanged; combined with
        // the column turn, left tiles face 90 and right tiles 270 degrees.
        canvas.rotate(90, x + size/2, y + size/2);

		// From 64 pixels up the bitmap is drawn unscaled and centred; smaller squares get its
		// 64x64 top-left region scaled to fit.
		if (size >= sb) {
			// draw bitmap in rounded rectangle
			canvas.drawRoundRect(new RectF(x, y, x + size, y + size), 5, 5, p);
			if (type != -1)
				canvas.drawBitmap(bitmaps[type], x + (size - sb) / 2, y
						+ (size - sb) / 2, p);
		} else {
			// draw rounded rectangle
			canvas.drawRoundRect(new RectF(x, y, x + size, y + size), 5, 5, p);

			// scale bitmap
			if (type != -1)
				canvas.drawBitmap(bitmaps[type], new Rect(0, 0, sb, sb),
						new Rect(x, y, x + size, y + size), p);
		}
        canvas.rotate(-90, x + size/2, y + size/2);
	}
}
