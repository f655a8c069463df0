package sylalio.games.reactor.modes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

/**
 * <p>This class has some fluid-looking boxes that move (in some smooth and random way).
 *
 * The player has to react when a circle appears among the boxes. 
 */
public class FindCircle extends GameMode {

	/** Number of boxes. Increasing with difficulty */
	private int maxBoxes = 40;

	/** size of box */
	private int minBoxSize = 20;
	private int maxBoxSize = 60;

	/**
	 * One moving square: x, y is its center, tx, ty the point it drifts toward, and ax, ay its
	 * smoothed velocity per frame.
	 */
	private class Box {
		float x;
		float y;
		float tx; // target coordinates
		float ty;
	    float ax = 0f;
	    float ay = 0f;
		int size;
		int color;
	}
	
	/** the boxes */
	private Box[] boxes;
	
	/** the circle looking like one of the boxes*/
	private Box circle;
	
	/** Helper bitmap to draw into */
	Bitmap canBitmap;
	/** Helper canvas to draw into */
	Canvas myCan;
	
	/** Area which is used to draw the boxes; Change here changes size of arena on screen (bounding box) */
	private int areaMaxX = 200;
	private int areaMaxY = 300;

	private int iteration = 0;
	private boolean circleVisible;
	
	private int[] colorAssociation = {Color.BLUE ,Color.GREEN, Color.YELLOW,
			Color.RED, Color.WHITE ,Color.rgb(160, 32, 240)};
	
	int roundDelay = 1000;

	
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
		
		roundDelay = (int)(900 * getSpeedFactor());

		/** number of colors in the game */
		int maxColor = 1;
		switch (getDifficulty()) {
		case EASY:
			maxBoxes = 30;
			break;
		case MEDIUM:
			maxBoxes = 40;
			maxColor = 3;
			break;
		case HARD:
			maxBoxes = 50;
			maxColor = colorAssociation.length;
			break;
		case INSANE:
			maxBoxes = 60;
			maxColor = colorAssociation.length;
			break;
		}
		
		/** create the boxes*/
		boxes = new Box[maxBoxes];
		
		for(int i = 0; i < maxBoxes; i++ ) {
			boxes[i] = new Box();
			boxes[i].x = r.nextInt(areaMaxX);
			boxes[i].y = r.nextInt(areaMaxY);
			boxes[i].tx = r.nextInt(areaMaxX);
			boxes[i].ty = r.nextInt(areaMaxY);
			// Sizes fall in [minBoxSize, maxBoxSize), i.e. 20..59 pixels.
			boxes[i].size = minBoxSize + r.nextInt(maxBoxSize - minBoxSize);
			// At difficulty 0 maxColor is 1, so every box is blue.
			boxes[i].color = colorAssociation[r.nextInt(maxColor)];
		}
		
		canBitmap = Bitmap.createBitmap(areaMaxX, areaMaxY, Bitmap.Config.RGB_565);
		myCan = new Canvas(canBitmap);
		circle = new Box();
		// x = -100 marks a circle that has not yet been placed; draw places it later.
		circle.x = -100;
		circle.y = -100;
		circle.size = minBoxSize;
		
	}

	/* (non-Javadoc)
	 * @see sylalio.games.reactor.GameMode#timerFinished()
	 */
	@Override
	public void timerFinished() {

		switch (gameState) {
		case STATE_START: 
			setItems(true);
			timer(roundDelay, true);
			setState(STATE_TIMING);
			break;
			
		case STATE_TIMING:
		case STATE_P1_LOST:
		case STATE_P2_LOST:
		case STATE_P3_LOST:
		case STATE_P4_LOST:
			if (setItems(false))
				setState(STATE_SHARP);
			else
				setState(STATE_TIMING);
			
			timer(roundDelay, true);
			break;

		case STATE_EVENT_COOLDOWN: 
			setState(STATE_START);
			// Resetting here hides the circle again for the next round.
			setItems(true);
			timer((int) (2000 * getSpeedFactor()));
			break;
			
		// State 11 keeps the circle on screen and only restarts the timer until the state changes
		// elsewhere.
		case STATE_SHARP:
			timer(roundDelay, true);
			break;
			
		default:
			setState(STATE_EVENT_COOLDOWN);
			timer((int) (100 * getSpeedFactor()));
		}
	}



	/* (non-Javadoc)
	 * @see sylalio.games.reactor.GameMode#draw(android.graphics.Canvas, int, int, boolean)
	 */
	@Override
	public void draw(Canvas canvas, int viewSizeX, int viewSizeY, boolean stateChanged) {
		if (stateChanged) {
			currentTaskUpper = res.getText(R.string.desc_game_findcircle) + "";
			currentTaskLower = currentTaskUpper;
			p1c = darkish;
			p2c = darkish;
			p3c = darkish;
			p4c = darkish;
			centerColor = darkdarkish;
			currentTaskTextSize = 20;
			middleTextString = "";
		}
		super.draw(canvas, viewSizeX, viewSizeY, stateChanged);
		
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);

		if (gameState == STATE_SHARP || gameState == STATE_TIMING)
			renderScore(gameState, canvas);

		if (gameState != STATE_EVENT_COOLDOWN && gameState != STATE_START)
			renderMiddleText(canvas);

		if (boxes.length > 0) {
			
		Paint paint = new Paint();
		paint.setAntiAlias(false);

		myCan.drawColor(darkdarkish);
		
		if (circleVisible) {
		/** set the circle to the correct location when round starts */
		if (circle.x == -100) {
			for (Box b : boxes) {
				if (b.x > 10 && b.x < (areaMaxX-10) && b.y > 10 && b.y < (areaMaxY-10)) {
					circle.x = b.x;
					circle.y = b.y;
					circle.color = Color.RED;
					break;
				}
			}
		} else {
		paint.setAntiAlias(true);

		/** draw circle on canvas with black outline*/
		paint.setColor(Color.BLACK);
		// The circle is drawn before the boxes, so later boxes can cover it.
		myCan.drawCircle(circle.x, circle.y, circle.size/2+1, paint);
		
		paint.setColor(circle.color);
		myCan.drawCircle(circle.x, circle.y, circle.size/2, paint);
		paint.setAntiAlias(false);
		}
		}
		

		/** draw all the boxes with black outline (still into canvas off screen)*/
		for (Box b : boxes) {

			/** outlined rectangles in states 6 to 9 */
			if (	gameState == STATE_P1_WON || gameState == STATE_P2_WON ||
					gameState == STATE_P3_WON || gameState == STATE_P4_WON
					) 				
				paint.setStyle(Paint.Style.STROKE);			

			// A black rectangle 1 pixel larger goes first, so the colored one on top shows a thin
			// outline.
			paint.setColor(Color.BLACK);
			myCan.drawRect(new Rect(
					(int)b.x - b.size/2 - 1, 
					(int)b.y - b.size/2 - 1, 
					(int)b.x + b.size/2 + 1, 
					(int)b.y + b.size/2 + 1), 
					paint);
			
			paint.setColor(b.color);
			myCan.drawRect(new Rect((int)b.x - b.size/2, (int)b.y - b.size/2, (int)b.x + b.size/2, (int)b.y + b.size/2), paint);

			if (Math.abs(b.x- b.tx) <5  && Math.abs(b.y- b.ty ) < 5) {
				// New targets range from -20 to the area size plus 19, so boxes can drift partly
				// out of the bitmap.
				b.tx = r.nextInt(areaMaxX+40)-20;
				b.ty = r.nextInt(areaMaxY+40)-20;
			}
			// This reduces to ax = 0.9 * ax + 0.1 * sign, so speed approaches 1 pixel per frame:
			// 0.1, 0.19, 0.271 from rest. Movement is per draw call, so it scales with frame rate.
			b.ax = b.ax * 0.8f + 0.2f * (b.ax+Math.signum(b.tx - b.x))/2;
	        b.ay = b.ay * 0.8f + 0.2f * (b.ay+Math.signum(b.ty - b.y))/2;

	        b.x += b.ax;
	        b.y += b.ay;
		}

		/** paint bitmap off screen into the canvas on screen*/
		canvas.drawBitmap(canBitmap,(viewSizeX- areaMaxX)/2,(viewSizeY- areaMaxY)/2,paint);			

		}

		if (gameState != STATE_SHARP && gameState != STATE_TIMING)
			renderScore(gameState,canvas);

		renderPlayerText(canvas);
	}

	private boolean setItems(boolean init) {

		boolean correct = false;

		if (init) {
			circleVisible = false;
			circle.x = -100;
		} else {
			iteration++;
			// iteration only grows here; after the first two rounds each round shows the circle
			// with a chance of 1 in 6, and only such a round counts as correct.
			if ((iteration > 2) && r.nextInt(6) == 1) {
				circleVisible = true;
				correct = true;
			}
		}



		/** return true if solution is correct*/
		return correct;
	}





}
