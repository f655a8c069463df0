/*
 * Mouse-and-cheese game mode on a track of cells. Each tick, step either moves the mouse toward
 * the cheese, with difficulty-weighted chances to pause or step back, or, if the mouse already sat
 * on the cheese, moves the cheese via placeCheese. timerFinished turns step's result into the
 * sharp or timing state. draw renders the cells from the shared mouse, cheese and mouseDir fields,
 * and init loads the pictures and sets speed and chances from the difficulty.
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
 * A mouse walks step by step along a track toward a piece of cheese, now and then pausing or
 * stepping back. Players touch when the mouse reaches the cheese; state 11 holds exactly while the
 * mouse is on the cheese's cell.
 */
public class MouseCheese extends GameMode {
	private Bitmap mouseBitmap, cheeseBitmap, nothingBitmap;

	/**
	 * placeCheese needs at least 4 cells, so that every mouse position has a cell two away.
	 */
	private int cells = 6;
	private int mouse = 0;
	private int cheese = 0;
	private int mouseDir = 1; // last step of the mouse, +1 down the track or -1 up, for drawing

	// chances in percent per step that the mouse steps back or stays where it is
	int backPercent = 0;
	int stopPercent = 10;
	int roundDelay = 900;

	@Override
	public void init(boolean showExplanation) {
		super.init(showExplanation);
		mouseBitmap = BitmapFactory.decodeResource(res, R.drawable.mmouse);
		cheeseBitmap = BitmapFactory.decodeResource(res, R.drawable.mcheese);
		nothingBitmap = BitmapFactory.decodeResource(res, R.drawable.mnothing);

		mouse = 0;
		// The cheese sits at the far end until the first round places it.
		cheese = cells - 1;

		// A difficulty outside 0..3 keeps the previous settings.
		switch (getDifficulty()) {
		case EASY:
			roundDelay = 900;
			stopPercent = 10;
			backPercent = 0;
			break;
		case MEDIUM:
			roundDelay = 700;
			stopPercent = 15;
			backPercent = 10;
			break;
		case HARD:
			roundDelay = 500;
			stopPercent = 20;
			backPercent = 15;
			break;
		case INSANE:
			roundDelay = 350;
			stopPercent = 25;
			backPercent = 20;
			break;
		}
	}

	@Override
	public void timerFinished() {
		switch (gameState) {
		case STATE_START:
			// new round: the mouse starts at one end, the cheese at least two cells away
			mouse = r.nextBoolean() ? 0 : cells - 1;
			mouseDir = (mouse == 0) ? 1 : -1;
			placeCheese();
			timer(roundDelay, false);
			setState(STATE_TIMING);
			break;
		case STATE_TIMING:
		case STATE_SHARP:
			// A landing makes this tick sharp, and the next tick moves the cheese away. So the
			// sharp state lasts one tick.
			if (step()) {
				setState(STATE_SHARP);
			} else {
				setState(STATE_TIMING);
			}
			timer(roundDelay, false);
			break;
		case STATE_EVENT_COOLDOWN:
			setState(STATE_START);
			timer((int) (2000 * getSpeedFactor()));
			break;
		default:
			setState(STATE_EVENT_COOLDOWN);
			timer((int) (100 * getSpeedFactor()));
			break;
		}
	}

	@Override
	public void draw(Canvas canvas, int width, int height, boolean stateChanged) {
		if (stateChanged) {
			currentTaskUpper = currentTaskLower = "" + res.getText(R.string.desc_game_mousecheese);
			p1c = p2c = p3c = p4c = darkish;
			centerColor = darkdarkish;

			currentTaskTextSize = 20;
			middleTextString = "";
		}
		super.draw(canvas, width, height, stateChanged);

		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);
		renderScore(gameState, canvas);

		// the track is one column of cells down the middle strip, 40 px free at top and bottom
		int margin = 6;
		int border = 40;
		int stripWidth = 5 * width / 7 - 2 * width / 7;
		// At 700x800: min(300 - 12 = 288, (800 - 80 - 30) / 6 = 115) = 115.
		int size = Math.min(stripWidth - 2 * margin, (height - 2 * border - (cells - 1) * margin) / cells);
		int x = width / 2 - size / 2;
		int y = height / 2 - (cells * size + (cells - 1) * margin) / 2;

		Paint p = new Paint();
		p.setAntiAlias(true);
		for (int i = 0; i < cells; i++) {
			p.setColor(darkish);
			canvas.drawRoundRect(new RectF(x, y, x + size, y + size), 5, 5, p);
			// The cheese is drawn before the mouse, so the mouse lies on top when they share a
			// cell. Cells holding neither get the nothing picture.
			if (i == cheese) {
				paintIcon(cheeseBitmap, -90, x, y, size, canvas, p);
			} else if (i != mouse) {
				paintIcon(nothingBitmap, -90, x, y, size, canvas, p);
			}
			// Rotation is 180 after a step down the track and 0 after a step up; the other icons
			// use -90.
			if (i == mouse) {
				// the mouse looks the way it last moved
				paintIcon(mouseBitmap, mouseDir > 0 ? 180 : 0, x, y, size, canvas, p);
			}
			y += size + margin;
		}

		renderProgressBar(canvas);
		renderPlayerText(canvas);
	}

	/**
	 * Moves the game on by one step and returns true when the mouse is then on the cheese. Once
	 * the mouse has been on the cheese for a step, the cheese moves away instead.
	 */
	private boolean step() {
		// A mouse already on the cheese means the sharp tick passed. The cheese jumps at least two
		// cells away and the mouse stays put.
		if (mouse == cheese) {
			placeCheese();
			return false;
		}
		// Never zero here, because mouse differs from cheese.
		int dir = (cheese > mouse) ? 1 : -1;
		// One roll in 0..99 is split into bands. On MEDIUM, 0..9 steps back, 10..24 stops and
		// 25..99 moves forward.
		int roll = r.nextInt(100);
		int move = dir;
		if (roll < backPercent) {
			move = -dir;
		} else if (roll < backPercent + stopPercent) {
			move = 0;
		}
		// a step back off the track becomes a pause
		if (mouse + move < 0 || mouse + move >= cells) {
			move = 0;
		}
		// On a pause, mouseDir keeps the previous facing.
		if (move != 0) {
			mouse += move;
			mouseDir = move;
		}
		return mouse == cheese;
	}

	// Puts the cheese on a random cell at least two cells away from the mouse.
	private void placeCheese() {
		// Only the first count entries are filled.
		int[] free = new int[cells];
		int count = 0;
		for (int i = 0; i < cells; i++) {
			// For example, with the mouse on 2 the cheese may go to 0, 4 or 5.
			if (Math.abs(i - mouse) >= 2) {
				free[count] = i;
				count++;
			}
		}
		// with 6 cells there are always at least 3 such cells
		cheese = free[r.nextInt(count)];
	}

	/**
	 * Rotates about the cell centre, and save and restore keep the turn out of later cells. The
	 * icon is drawn at its own size when the cell is at least sb px, and scaled into the cell
	 * otherwise.
	 */
	private void paintIcon(Bitmap bitmap, int rotation, int x, int y, int size, Canvas canvas, Paint p) {
		int sb = 64;
		canvas.save();
		canvas.rotate(rotation, x + size / 2, y + size / 2);
		if (size >= sb) {
			canvas.drawBitmap(bitmap, x + (size - sb) / 2, y + (size - sb) / 2, p);
		} else {
			canvas.drawBitmap(bitmap, null, new Rect(x, y, x + size, y + size), p);
		}
		canvas.restore();
	}
}
