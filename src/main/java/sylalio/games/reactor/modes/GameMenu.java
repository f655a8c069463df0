/*
 * Draws the main menu and re-arms a 5000 timer each time it fires. In winter mode, draw also moves
 * twenty faded snowflakes by the device acceleration and wraps them round the screen edges. It
 * sizes square buttons to fit between the outer panels. For pro users it then draws the
 * player-count buttons and a difficulty button, and otherwise a rotating advert. Last, it rotates
 * the canvas a quarter turn to write vertical labels and any update message.
 */
package sylalio.games.reactor.modes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

public class GameMenu extends GameMode {
	Bitmap snowflake;
	
	int flakes = 20;
	float sx[] = new float[flakes];
	float sy[] = new float[flakes];
	/**
	 * Flake size as a percent of the bitmap width, from 20 to 60, which also scales its drift
	 * speed.
	 */
	int ssize[] = new int[flakes];
	
	public void init(boolean showExplanation) {
		for (int i = 0; i < flakes; i++) {
			// Start positions lie in a 480 by 320 area, inside the wrap limits of 500 and 350 used
			// in draw.
			sx[i] = r.nextInt(480);
			sy[i] = r.nextInt(320);
			ssize[i] = 20 + r.nextInt(41);
		}
		
		snowflake = BitmapFactory.decodeResource(res, R.drawable.flake);
	}
	
	public void touched(boolean p1touched, boolean p2touched, boolean p3touched,
			boolean p4touched) {
	}

	public void timerFinished() {
		timer(5000, true);
	}

	@Override
	public void draw(Canvas canvas, int width, int height, boolean stateChanged) {
		p2c = p1c = darkish;
		centerColor = darkdarkish;
		
		super.draw(canvas, width, height, stateChanged);
		renderBoxes(p1c, p2c, -1, -1, centerColor, canvas);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		if (isWinterMode()) {
			// draw / animate snowflakes in background
			
			paint.setAlpha(30);
			float accel[] = getAcceleration();
			for (int i = 0; i < flakes; i++) {
				// Each flake is a square of ssize percent of the bitmap width; for a 100 px bitmap
				// and ssize 40 it covers 40 by 40 px.
				canvas.drawBitmap(snowflake, null,
						new Rect((int) sx[i], (int) sy[i], (int) sx[i] + (snowflake.getWidth() * ssize[i]) / 100, (int) sy[i] + (snowflake.getWidth() * ssize[i]) / 100),
						paint);
				// Speed scales with size: ssize 40 with accel[0] = 6 moves the flake 40 / 20 * 6 /
				// 6 = 2 px along y per frame.
				sx[i] += (ssize[i] / 20f * (accel[1] + accel[2] )/ 7f);
				sy[i] += (ssize[i] / 20f * accel[0] / 6f);
				// A flake leaving one side re-enters past the opposite edge, placed one flake
				// width off screen on the left or top.
				if (sx[i] > 500) {
					sx[i] = -(snowflake.getWidth() * ssize[i]) / 100;
				}
				if (sx[i] < -(snowflake.getWidth() * ssize[i]) / 100) {
					sx[i] = 500;
				}
				if (sy[i] > 350) {
					sy[i] = -(snowflake.getWidth() * ssize[i]) / 100;
				}
				if (sy[i] < -(snowflake.getWidth() * ssize[i]) / 100) {
					sy[i] = 350;
				}
			}
		}
		
		paint.setAlpha(255);
		
		TextPaint tp = new TextPaint();
		tp.setTextSize(40);
		Rect bounds = new Rect();
		// Height of a capital G at 40 px, used to centre the label baselines.
		tp.getTextBounds("G", 0, 1, bounds);
				
		float x1 = width * 2 / 7; // left edge
		float x2 = width * 5 / 7; // right edge
		
		paint.setAntiAlias(true);
		
		int squares = 4;
		int screen_padding_top = 20;
		int screen_padding_bottom = 20;
		int square_padding = 6;
		
		// The button side is the smaller of two fits: half the centre gap less three paddings, or
		// a quarter of the padded height less five paddings. At 480 by 320, x1 = 137 and x2 = 342,
		// so w = 93 and h = 62, giving 62.
		int w = (int) (((x2 - x1) - square_padding * 3) / 2);
		int h = ((height - (screen_padding_top + screen_padding_bottom)) - square_padding * (squares + 1)) / squares;
		w = h = Math.min(w, h);
		
		// This is the horizontal centre of the screen; the buttons start five sixths of a side to
		// its left, for example 240 - 51 = 189.
		int midY = width / 2;
		int xplayer_buttons = midY - ((w * 5) / 6);
		// Centres the column of four buttons and their gaps vertically inside the padding, for
		// example 160 - 133 = 27 at a height of 320.
		int yplayer_buttons = (height + screen_padding_top - screen_padding_bottom) / 2 - (((w + square_padding) * (squares) - square_padding) / 2);
		
		int o = 0;
		for (int i = 0; i < squares; i++) {
			if (isPro()) {
				// Buttons are labelled from squares down to 1, so 4 is at the top.
				drawPlayerButtons(squares - i, xplayer_buttons, yplayer_buttons + o, canvas, paint, w); 
			}
			o += w + square_padding;
		}
		
		// The difficulty button or advert sits to the right of the player column, at the same top.
		int diffX = xplayer_buttons + (w * 5) / 4;
		int diffY = yplayer_buttons;
		if (isPro()) {
			drawDifficultyButton(diffX, diffY, canvas, paint, w); 
		}
		else {
			if (!isFirstStart()) {
				drawAd(diffX, diffY, canvas, paint, (w * 2)); 
			}
		}
		
		// check for server messages and other alerts
		canvas.rotate(270);
		// After rotate(270), a point (px, py) lands on screen at (py, -px), so x = -height / 2
		// centres text vertically and the y argument picks the screen column; the text reads
		// bottom to top.
		String server_message = getUpdateMessage();
		if (server_message.length() > 0 && !isFirstStart()) {
			// millis / 20 mod 100, folded at 50, gives a 0..50..0 brightness swing over two
			// seconds.
			int gr = Math.abs((int) (System.currentTimeMillis() / 20)) % 100;
			if (gr > 50) {
				gr = 100 - gr;
			}
			int orange = Color.rgb(255 - gr, 165 - gr, 0);
			paint.setColor(orange); // dark orange color
			paint.setTextSize(15);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setFakeBoldText(true);
			canvas.drawText(server_message, -height / 2, x1 + 25, paint);
		}
		paint.setColor(Color.WHITE);
		
		paint.setTextSize(40);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(darkdarkish);
		
		paint.setFakeBoldText(true);
		paint.setColor(Color.WHITE);
		// The quick label is centred in the left panel at x1 / 2 and the setup label in the right
		// panel at width - x1 / 2, each shifted by half the glyph height.
		canvas.drawText("" + res.getText(R.string.menu_quick), -height / 2, (x1 / 2.0f) + bounds.height() / 2, paint);
		canvas.drawText("" + res.getText(R.string.menu_setup), -height / 2, width - (x1 / 2.0f) + bounds.height() / 2, paint);
		
		// With one player a small hint line is added, worded by whether internet high scores are
		// available.
		if (getPlayerCount() == 1) {
			paint.setTextSize(12);
			paint.setFakeBoldText(false);
			if (hasInternetHighscores()) {
				canvas.drawText("" + res.getText(R.string.menu_quick_singleplayer), -height / 2, 4 * x1 /5.0f, paint);
			}
			else {
				canvas.drawText("" + res.getText(R.string.menu_quick_singleplayer_nohs), -height / 2, 4 * x1 /5.0f, paint);
			}
		}
	}

	/**
	 * Draws one square button labelled number, highlighted when number equals the current player
	 * count; a black round rect one pixel larger on each side forms the outline.
	 */
	private void drawPlayerButtons(int number, int x, int y, Canvas canvas,
			Paint paint, int w) {
		paint.setColor(0xFF000000);
		canvas.drawRoundRect(new RectF(x - 1, y - 1, x + w + 1, y + w + 1), 5, 5, paint);
		
		if (getPlayerCount() == number) {
			paint.setColor(darkish);
		}
		else {
			paint.setColor(mediumdarkish);
		}
		canvas.drawRoundRect(new RectF(x, y, x + w, y + w), 5, 5, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		
		// Rotating -90 about the corner maps local (x - w / 2, y + d) to screen (x + d, y + w /
		// 2), so the number is centred on the square's vertical middle. The selected button adds
		// the player caption and shifts the number by f = 5.
		canvas.rotate(-90, x, y);
		int f = 0;
		if (getPlayerCount() == number) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(15);
			f = 5;
			canvas.drawText(res.getString(R.string.menu_player), x - w / 2, y + w - 7, paint);
		}
		else {
			paint.setColor(Color.GRAY);
		}
		paint.setTextSize(40);
		TextPaint tp = new TextPaint();
		tp.setTextSize(40);
		Rect bounds = new Rect();
		tp.getTextBounds("3", 0, 1, bounds);
		canvas.drawText("" + number, x - w / 2, w / 2 + y + bounds.height() / 2 - f, paint);
		// Undoes the rotation, so the caller's canvas is left as it was.
		canvas.rotate(90, x, y);
	}
	
	/**
	 * Draws a tall button, w / 2 wide and 2w + 5 high, holding the current difficulty's name from
	 * the difficulties string array; save and restore undo the rotation.
	 */
	private void drawDifficultyButton(int x, int y, Canvas canvas, Paint paint, int w) {
		paint.setColor(0xFF000000);
		canvas.save();
		canvas.drawRoundRect(new RectF(x - 1, y - 1, x + (w / 2) + 1, y + (w * 2) + 5 + 1), 5, 5, paint);
		
		if (isPro()) {
			paint.setColor(darkish);
		}
		else {
			paint.setColor(mediumdarkish);
		}
		canvas.drawRoundRect(new RectF(x, y, x + (w / 2), y + (w * 2) + 5), 5, 5, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		
		canvas.rotate(-90, x, y);
		int f = 0;
		if (isPro()) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(15);
		}
		else {
			paint.setColor(Color.GRAY);
		}
		paint.setTextSize(22);
		TextPaint tp = new TextPaint();
		tp.setTextSize(22);
		Rect bounds = new Rect();
		tp.getTextBounds("3", 0, 1, bounds);
		canvas.drawText(res.getStringArray(R.array.difficulties)[getDifficulty()], x - w - 2.5f, w / 4 + y + bounds.height() / 2 - f, paint);
		
		canvas.restore();
	}
	
	/**
	 * Uses the same tall button shape as the difficulty button; the caller passes twice the button
	 * side, so the advert is one side wide and four sides plus 5 high.
	 */
	private void drawAd(int x, int y, Canvas canvas, Paint paint, int w) {
		paint.setColor(0xFF000000);
		canvas.save();
		canvas.drawRoundRect(new RectF(x - 1, y - 1, x + (w / 2) + 1, y + (w * 2) + 5 + 1), 5, 5, paint);
		
		paint.setColor(mediumdarkish);
		canvas.drawRoundRect(new RectF(x, y, x + (w / 2), y + (w * 2) + 5), 5, 5, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		
		canvas.rotate(-90, x, y);
		int f = 8;
		int gr = Math.abs((int) (System.currentTimeMillis() / 20)) % 100;
		if (gr > 50) {
			gr = 100 - gr;
		}
		// Pulses between white and green with the same two-second swing as the update message.
		paint.setColor(Color.rgb(255 - gr, 255, 255 - gr));
		paint.setTextSize(20);
		TextPaint tp = new TextPaint();
		tp.setTextSize(20);
		Rect bounds = new Rect();
		tp.getTextBounds("3", 0, 1, bounds);
		String text;
		String ptext;
		
		text = res.getString(R.string.menu_proonly_button);
		ptext = res.getString(R.string.menu_proonly);
		int advertlength = 5;
		// rotate through the adverts every 10 seconds
		int which_one = Math.abs((int) (System.currentTimeMillis() / (10000))) % advertlength;
		// Each index from 0 to 4 picks a button text and its grey description, replacing the
		// defaults set above.
		switch (which_one) {
		case 0:
			text = res.getString(R.string.menu_proonly_button1);
			ptext = res.getString(R.string.menu_proonly1);
			break;
		case 1:
			text = res.getString(R.string.menu_proonly_button2);
			ptext = res.getString(R.string.menu_proonly2);
			break;
		case 2:
			text = res.getString(R.string.menu_proonly_button3);
			ptext = res.getString(R.string.menu_proonly3);
			break;
		case 3:
			text = res.getString(R.string.menu_proonly_button4);
			ptext = res.getString(R.string.menu_proonly4);
			break;
		case 4:
			text = res.getString(R.string.menu_proonly_button5);
			ptext = res.getString(R.string.menu_proonly5);
			break;
		}
		
		canvas.drawText(text, x - w - 2.5f, w / 4 + y + bounds.height() / 2 - f, paint);
		paint.setColor(Color.GRAY);
		paint.setTextSize(14);
		// The grey description line sits 10 px past the centre used for the button text.
		canvas.drawText(ptext, x - w - 2.5f, w / 4 + y + bounds.height() / 2 + 10, paint);
		
		canvas.restore();
	}
	
}
