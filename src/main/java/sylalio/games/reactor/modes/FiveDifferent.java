/*
 * Game mode in which five slots in a column cycle through seven item pictures. timerFinished runs
 * the round cycle: start, then repeated ticks, then a cooldown after any other state. Each tick
 * calls setItems, which changes one slot and reports whether all slots now differ, and that result
 * picks the sharp or timing state. draw lays the shared items array out down the middle strip.
 * init loads the pictures, clears the slots and sets the tick length from the difficulty.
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

/**
 * Five items are shown in a column and one of them changes every tick. Players touch when all five
 * are of different types; state 11 holds exactly while they are.
 */
public class FiveDifferent extends GameMode {

	/**
	 * Indexed by item type 0..itemTypes-1. Winter mode replaces the same indices, so the types
	 * stay comparable.
	 */
	private Bitmap[] bitmaps;
	private int itemTypes = 7;
	/**
	 * One item type per slot, -1 meaning empty. Slot 0 is drawn at the top.
	 */
	private int[] items = new int[5];
	int roundDelay = 1000;

	@Override
	public void init(boolean showExplanation) {
		super.init(showExplanation);

		bitmaps = new Bitmap[itemTypes];
		bitmaps[0] = BitmapFactory.decodeResource(res, R.drawable.a0);
		bitmaps[1] = BitmapFactory.decodeResource(res, R.drawable.a1);
		bitmaps[2] = BitmapFactory.decodeResource(res, R.drawable.a2);
		bitmaps[3] = BitmapFactory.decodeResource(res, R.drawable.a3);
		bitmaps[4] = BitmapFactory.decodeResource(res, R.drawable.a4);
		bitmaps[5] = BitmapFactory.decodeResource(res, R.drawable.a5);
		bitmaps[6] = BitmapFactory.decodeResource(res, R.drawable.a6);

		if (isWinterMode()) {
			bitmaps[0] = BitmapFactory.decodeResource(res, R.drawable.g01);
			bitmaps[1] = BitmapFactory.decodeResource(res, R.drawable.g02);
			bitmaps[2] = BitmapFactory.decodeResource(res, R.drawable.g03);
			bitmaps[3] = BitmapFactory.decodeResource(res, R.drawable.g04);
			bitmaps[4] = BitmapFactory.decodeResource(res, R.drawable.g05);
			bitmaps[5] = BitmapFactory.decodeResource(res, R.drawable.g06);
			bitmaps[6] = BitmapFactory.decodeResource(res, R.drawable.g07);
		}

		// empty slots until the first round
		for (int i = 0; i < items.length; i++) {
			items[i] = -1;
		}

		// A difficulty outside 0..3 keeps roundDelay unchanged.
		switch (getDifficulty()) {
		case EASY:
			roundDelay = 1500;
			break;
		case MEDIUM:
			roundDelay = 1000;
			break;
		case HARD:
			roundDelay = 700;
			break;
		case INSANE:
			roundDelay = 400;
			break;
		}
	}

	@Override
	public void timerFinished() {
		switch (gameState) {
		case STATE_START:
			// The first fill always holds a duplicate, so every round opens in the timing state.
			setItems(true);
			timer(roundDelay, true);
			setState(STATE_TIMING);
			break;
		case STATE_TIMING:
		case STATE_SHARP:
			// state 11 while all five items differ
			if (setItems(false)) {
				setState(STATE_SHARP);
			} else {
				setState(STATE_TIMING);
			}
			timer(roundDelay, true);
			break;
		case STATE_EVENT_COOLDOWN:
			setState(STATE_START);
			timer((int) (2000 * getSpeedFactor()));
			break;
		default:
			// Any other state goes to a short cooldown first. The cooldown then restarts the round
			// 2000 ms later. Both waits are scaled by getSpeedFactor.
			setState(STATE_EVENT_COOLDOWN);
			timer((int) (100 * getSpeedFactor()));
			break;
		}
	}

	@Override
	public void draw(Canvas canvas, int width, int height, boolean stateChanged) {
		if (stateChanged) {
			currentTaskUpper = currentTaskLower = "" + res.getText(R.string.desc_game_fivedifferent);
			p1c = p2c = p3c = p4c = darkish;
			centerColor = darkdarkish;

			currentTaskTextSize = 20;
			middleTextString = "";
		}
		super.draw(canvas, width, height, stateChanged);

		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);
		renderScore(gameState, canvas);

		// one column of squares down the middle strip, 40 px free at top and bottom
		int margin = 6;
		int border = 40;
		// The strip runs from 2/7 to 5/7 of the width; for example, width 700 gives 500 - 200 =
		// 300 px.
		int stripWidth = 5 * width / 7 - 2 * width / 7;
		// The square side is the smaller of the strip width less its margins and one slot's share
		// of the height. At 700x800 that is min(288, (800 - 80 - 24) / 5 = 139) = 139.
		int squareSize = Math.min(stripWidth - 2 * margin, (height - 2 * border - (items.length - 1) * margin) / items.length);
		int x = width / 2 - squareSize / 2;
		// Centres the column vertically. Its height is five squares plus four margins.
		int y = height / 2 - (items.length * squareSize + (items.length - 1) * margin) / 2;

		Paint p = new Paint();
		p.setAntiAlias(true);
		for (int i = 0; i < items.length; i++) {
			p.setColor(darkish);
			paintIcon(items[i], x, y, canvas, p, squareSize);
			y += squareSize + margin;
		}

		renderProgressBar(canvas);
		renderPlayerText(canvas);
	}

	/**
	 * On init (or while the slots are still empty), fills the slots so that at least two match, so
	 * the first round never shows the target. Otherwise one random slot gets a type other than its
	 * current one. Returns true when all slots hold different types.
	 */
	private boolean setItems(boolean init) {
		// Also refills when a tick arrives while the slots are still empty from init.
		if (init || items[0] == -1) {
			for (int i = 0; i < items.length; i++) {
				items[i] = r.nextInt(itemTypes);
			}
			int first = r.nextInt(items.length);
			// Adding an offset of 1..n-1 always picks a different slot, and copying first's type
			// there guarantees a duplicate. For example, first 4 and nextInt 2 give (4 + 1 + 2) %
			// 5 = 2.
			items[(first + 1 + r.nextInt(items.length - 1)) % items.length] = items[first];
			return false;
		}

		// Only one slot changes per tick, so the answer flips gradually. A slot of type 6 with
		// nextInt 3 becomes (6 + 1 + 3) % 7 = 3.
		int slot = r.nextInt(items.length);
		// adding 1..itemTypes-1 makes sure the slot visibly changes
		items[slot] = (items[slot] + 1 + r.nextInt(itemTypes - 1)) % itemTypes;

		// A type seen twice means a duplicate. Five slots over seven types can all differ.
		boolean[] seen = new boolean[itemTypes];
		for (int i = 0; i < items.length; i++) {
			if (seen[items[i]]) {
				return false;
			}
			seen[items[i]] = true;
		}
		return true;
	}

	// Draws one slot: a rounded square with the item turned to face player 1. Empty slots (-1)
	// show only the square.
	private void paintIcon(int type, int x, int y, Canvas canvas, Paint p, int size) {
		// Bitmaps are drawn centred at their own size when the square is at least sb px, and
		// scaled into the square when it is smaller.
		int sb = 64;

		canvas.save();
		// save and restore keep this rotation from reaching the later slots and the overlays drawn
		// after the column.
		canvas.rotate(-90, x + size / 2, y + size / 2);
		canvas.drawRoundRect(new RectF(x, y, x + size, y + size), 5, 5, p);
		if (type != -1) {
			if (size >= sb) {
				canvas.drawBitmap(bitmaps[type], x + (size - sb) / 2, y + (size - sb) / 2, p);
			} else {
				canvas.drawBitmap(bitmaps[type], null, new Rect(x, y, x + size, y + size), p);
			}
		}
		canvas.restore();
	}
}
