/*
 * Runs a counting round: red triangles, green squares and blue circles drift over a 180-pixel
 * square board, and an equation compares one shape count with a number or with another shape
 * count. timerFinished drives the rounds. On a new start, setItems(true) builds the shapes and
 * their counts; each later roundDelay tick calls setItems(false), which keeps the shapes but picks
 * a new equation, and whether it holds selects STATE_SHARP or STATE_TIMING. draw reads the objs,
 * objOrder and equation fields that setItems fills. It paints into the two offscreen bitmaps that
 * init creates and also advances each shape's motion once per frame.
 */
package sylalio.games.reactor.modes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

public class CountShapes extends GameMode {

	/**
	 * Draw order for objs, kept as a shuffled permutation of indices so that shapes of different
	 * types overlap in mixed layers.
	 */
	private int[] objOrder;
	/**
	 * init replaces these per difficulty. setItems draws each count from max/2 to max/2 + max/2 -
	 * 1, so a maximum of 15 gives 7 to 13.
	 */
	private int maxSquares = 10;
	private int maxTriangles = 10;
	private int maxCircles = 10;
	/**
	 * The true counts on the current board; setItems builds the equation from them.
	 */
	private int squares, triangles, circles;
	
	//Size of objects
	private int minObjSize = 20;
	/**
	 * setItems draws each size from minObjSize to maxObjSize - 1, that is 20 to 29 pixels.
	 */
	private int maxObjSize = 30;
	
	//Canvas dimensions
	private int areaMaxX = 180, areaMaxY = 180;
	
	/**
	 * Lowest value of the one colour channel a shape uses; shades run from here to 254, so EASY's
	 * 254 gives every shape of a type the same shade.
	 */
	private int minColorBrightness = 100;
	
	private int iteration = 0;
	
	/**
	 * Empty until the first setItems(true); while it is empty, draw paints neither the board nor
	 * the equation.
	 */
	private GeometryObj[] objs = new GeometryObj[0];

	//Bitmap to draw canvas on
	Bitmap canBitmap;
	/**
	 * Offscreen canvas for the board; draw clears it and repaints it each frame before copying it
	 * to the screen.
	 */
	Canvas myCan;
	
	/**
	 * Equation strip, 100 by 45 pixels (a quarter of the board side), drawn twice on screen.
	 */
	Bitmap canBitmap2;
	Canvas myCan2;
	/**
	 * Codes for equationTypeRight (number or shape) and for equationOperator. equationLeft, and
	 * equationRight when it is a shape, use the shape codes further down.
	 */
	private int typeNumber = 0;
	private int typeObject = 1;
	private int eq = 0;
	private int greater = 1;
	private int less = 2;
	private int equationLeft = 0;
	private int equationTypeRight = typeNumber;
	/**
	 * Holds either a count to show as text or a shape code, depending on equationTypeRight.
	 */
	private int equationRight = 0;
	private int equationOperator = eq;
	private int[] colorAssociation = {Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.WHITE, Color.rgb(160, 32, 240)};
	
	private static final int typeTriangle = 0,  typeSquare = 1, typeCircle = 2;
	private class GeometryObj {
		float x, y, tx, ty, ax = 0, ay = 0;
		/**
		 * x/y is the position, tx/ty the current target, ax/ay the step that draw steers toward
		 * the target, and c the fill colour.
		 */
		int size, c, type = typeTriangle;
	}
	
	int roundDelay = 1000;
	
	@Override
	public void touched(boolean p1touched, boolean p2touched, boolean p3touched, boolean p4touched) {
		super.touched(p1touched, p2touched, p3touched, p4touched);
	}

	
	
	@Override
	public void init(boolean showExplanation) {
		super.init(showExplanation);
		// The speed-factor value survives only if getDifficulty() matches none of the four cases,
		// because each case sets roundDelay itself.
		roundDelay = (int)(1000 * getSpeedFactor());
		switch (getDifficulty()) {
			case EASY: maxSquares = 5; maxTriangles = 5; maxCircles = 5; roundDelay = 5000; minColorBrightness = 254; break;
			case MEDIUM: maxSquares = 7; maxTriangles = 7; maxCircles = 7; roundDelay = 3000; minColorBrightness = 200; break;
			case HARD: maxSquares = 12; maxTriangles = 12; maxCircles = 12; roundDelay = 3000; minColorBrightness = 150; break;
			case INSANE: maxSquares = 15; maxTriangles = 15; maxCircles = 15; roundDelay = 3000; minColorBrightness = 100; break;
		}
		canBitmap = Bitmap.createBitmap(areaMaxX, areaMaxY, Bitmap.Config.RGB_565);
		myCan = new Canvas(canBitmap);
		canBitmap2 = Bitmap.createBitmap(100, areaMaxX / 4, Bitmap.Config.RGB_565);
		myCan2 = new Canvas(canBitmap2);
	}

	
	@Override
	public void timerFinished() {
		// State 0 builds a new board, whose first equation may hold from difficulty 2. The listed
		// states keep the same shapes and pick a new equation every roundDelay.
		switch (gameState) {
			case STATE_START:
				// setItems returns whether the new equation holds, so STATE_SHARP marks a true
				// equation and STATE_TIMING a false one.
				if (setItems(true))
					setState(STATE_SHARP);
				else
					setState(STATE_TIMING);
				timer(roundDelay, true);
			break;
				
			case STATE_TIMING:
			case STATE_P1_LOST:
			case STATE_P2_LOST:
			case STATE_P3_LOST:
			case STATE_P4_LOST:
			case STATE_SHARP:
				if (setItems(false))
					setState(STATE_SHARP);
				else
					setState(STATE_TIMING);
				timer(roundDelay, true);
				break;
			
			// After the cooldown a fresh board is built once the scaled 1.5 s have passed.
			case STATE_EVENT_COOLDOWN:
				setState(STATE_START);
				timer((int)(1500 * getSpeedFactor()));
			break;
			
			// Any other state leads to the cooldown after a scaled 100 ms.
			default:
				setState(STATE_EVENT_COOLDOWN);
				timer((int)(100 * getSpeedFactor()));
			break;
		}
	}

	@Override
	public void draw(Canvas canvas, int width, int height, boolean stateChanged) {
		if (stateChanged) {
			this.currentTaskUpper = res.getText(R.string.desc_game_countshapes) + "";
			this.currentTaskLower = this.currentTaskUpper;
	    	this.p4c = this.p3c = this.p2c = this.p1c = darkish;
	    	this.centerColor = darkdarkish;
	    	currentTaskTextSize = 20;
	    	middleTextString = "";
		}
		
		super.draw(canvas, width, height, stateChanged);
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);
		if (gameState == STATE_SHARP || gameState == STATE_TIMING)
			renderScore(gameState, canvas);
		if (gameState != STATE_EVENT_COOLDOWN && gameState != STATE_START)
			renderMiddleText(canvas);
		
		// Nothing of the board or the equation is drawn until setItems(true) has created shapes.
		if (objs.length > 0) {
		// The integer division happens before the float conversion: width = 700 gives 200 and 500.
		float lbound = width * 2 / 7;
		float rbound = width * 5 / 7;

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// Each shape is first painted 1 pixel larger in black so that its edge shows, then painted
		// in its own colour on top.
		myCan.drawColor(mediumdarkish);
		int b = 10;
		for (int i = 0; i < objs.length; i++) {
			GeometryObj o = objs[objOrder[i]];
			paint.setColor(Color.BLACK);
			
			if (o.type == typeSquare) {
				myCan.drawRect(new Rect((int)o.x - o.size / 2 - 1, (int)o.y - o.size / 2 - 1, (int)o.x + o.size / 2 + 1, (int)o.y + o.size / 2 + 1), paint);
				paint.setColor(o.c);
				myCan.drawRect(new Rect((int)o.x - o.size / 2, (int)o.y - o.size / 2, (int)o.x + o.size / 2, (int)o.y + o.size / 2), paint);
			}

			if (o.type == typeCircle) {
				myCan.drawCircle(o.x, o.y, o.size / 2 + 1, paint);
				paint.setColor(o.c);
				myCan.drawCircle(o.x, o.y, o.size / 2, paint);
			}
			
			if (o.type == typeTriangle) {
				Path p = new Path();

				// Bottom-left corner, up to the apex, down to bottom-right, then back along the
				// base.
				p.moveTo( (int)o.x - o.size / 2 - 1, (int)o.y + o.size / 2 + 1);
				p.rLineTo(o.size / 2 + 1, -o.size - 2);
				p.rLineTo(o.size / 2 + 1, o.size + 2);
				p.rLineTo(-o.size - 2, 0);
				
				p.close();
				myCan.drawPath(p, paint);
				paint.setColor(o.c);
				
				p = new Path();

				p.moveTo( (int)o.x - o.size / 2, (int)o.y + o.size / 2);
				p.rLineTo(o.size / 2, -o.size);
				p.rLineTo(o.size / 2, o.size);
				p.rLineTo(-o.size, 0);
				
				p.close();
				myCan.drawPath(p, paint);
			}
			
			//Move objects, keeping them away from boundaries (inertia)
			if (gameState != STATE_EVENT_COOLDOWN) {
				// Once a shape is within 10 pixels of its target on both axes, it gets a new
				// target at least b = 10 pixels from every edge.
				if (Math.abs(o.x - o.tx) < 10 && Math.abs(o.y - o.ty) < 10) {
					o.tx = r.nextInt(areaMaxX - b * 2) + b; o.ty = r.nextInt(areaMaxY - b * 2) + b;
				}
				
				// This reduces to ax = 0.9*ax + 0.3*sign, so while the direction stays the same
				// the step settles at 3. After the 0.2 factor below, that is about 0.6 pixels per
				// frame.
				o.ax = (o.ax * 0.6f + 0.6f * (o.ax + Math.signum(o.tx - o.x)) / 2);
				o.ay = (o.ay * 0.6f + 0.6f * (o.ay + Math.signum(o.ty - o.y)) / 2);
				int pad = 25;
				for( GeometryObj other : objs) {
					// Push apart neighbours closer than 25 pixels on both axes: with dx = 10,
					// aDiff = -25 - 10 = -35, so ax rises by 1.05 and o moves away.
					if (o != other && Math.abs(o.x - other.x) < pad && Math.abs(o.y - other.y) < pad) {
						float aDiff = (-Math.signum(o.x - other.x) * pad - (o.x - other.x));
						o.ax -= 0.03f * aDiff;
						aDiff = (-Math.signum(o.y - other.y) * pad - (o.y - other.y));
						o.ay -= 0.03f * aDiff;
					}
				}

				// Near an edge the step is turned to point inward rather than the position being
				// clamped, so a shape can briefly sit inside the margin.
				if (o.x < b) o.ax = Math.abs(o.ax);
				if (o.x > areaMaxX - b) o.ax = -Math.abs(o.ax);
				if (o.y < b) o.ay = Math.abs(o.ay);
				if (o.y > areaMaxY - b) o.ay = -Math.abs(o.ay);
				o.x += o.ax * 0.2f; o.y += o.ay * 0.2f;
			}

		}

		// Centred horizontally, with its bottom edge 20 pixels above the bottom of the screen.
		canvas.drawBitmap(canBitmap, (width - areaMaxX)/2, height - 20 - areaMaxY, paint);
		
		paint.setColor(darkish);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect((width - areaMaxX)/2, height - 20 - (areaMaxY), (areaMaxX + width) / 2, height - 20, paint);

		paint = new Paint();
		paint.setAntiAlias(true);
		
		myCan2.drawColor(darkdarkish);
		// The left shape is always drawn; a number on the right ends the loop, and that number is
		// drawn later as text.
		for (int i = 0; i < 2; i++) {
			GeometryObj o = new GeometryObj();
			o.size = 30;
			
			if (i == 0) {
				o.type = equationLeft;
				o.x = 20; o.y = canBitmap2.getHeight() / 2;
			}
			
			if (i == 1) {
				if (equationTypeRight == typeNumber)
					break;
				o.type = equationRight;
				o.x = canBitmap2.getWidth() - 20; o.y = canBitmap2.getHeight() / 2;
			}
			paint.setColor(Color.BLACK);
			// Pure red, green or blue by type, matching the channel that board shapes of that type
			// use.
			o.c = Color.rgb(o.type == typeTriangle ? 255 : 0, o.type == typeSquare ? 255 : 0, o.type == typeCircle ? 255 : 0);
			
			if (o.type == typeSquare) {
				myCan2.drawRect(new Rect((int)o.x - o.size / 2 - 1, (int)o.y - o.size / 2 - 1, (int)o.x + o.size / 2 + 1, (int)o.y + o.size / 2 + 1), paint);
				paint.setColor(o.c);
				myCan2.drawRect(new Rect((int)o.x - o.size / 2, (int)o.y - o.size / 2, (int)o.x + o.size / 2, (int)o.y + o.size / 2), paint);
			}

			if (o.type == typeCircle) {
				myCan2.drawCircle(o.x, o.y, o.size / 2 + 1, paint);
				paint.setColor(o.c);
				myCan2.drawCircle(o.x, o.y, o.size / 2, paint);
			}
			
			if (o.type == typeTriangle) {
				Path p = new Path();

				p.moveTo( (int)o.x - o.size / 2 - 1, (int)o.y + o.size / 2 + 1);
				p.rLineTo(o.size / 2 + 1, -o.size - 2);
				p.rLineTo(o.size / 2 + 1, o.size + 2);
				p.rLineTo(-o.size - 2, 0);
				
				p.close();
				myCan2.drawPath(p, paint);
				paint.setColor(o.c);
				
				p = new Path();

				p.moveTo( (int)o.x - o.size / 2, (int)o.y + o.size / 2);
				p.rLineTo(o.size / 2, -o.size);
				p.rLineTo(o.size / 2, o.size);
				p.rLineTo(-o.size, 0);
				
				p.close();
				myCan2.drawPath(p, paint);
			}
		}
		
		

		//Draw operator in middle of equation
		paint.setColor(Color.WHITE);
		paint.setTextSize(40);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text baseline is 45 / 2 + 15 = 37 pixels down the strip.
		if (equationOperator == eq)
			myCan2.drawText("=", canBitmap2.getWidth() / 2, canBitmap2.getHeight() / 2 + 15, paint);
		else if (equationOperator == greater)
			myCan2.drawText(">", canBitmap2.getWidth() / 2, canBitmap2.getHeight() / 2 + 15, paint);
		else if (equationOperator == less)
			myCan2.drawText("<", canBitmap2.getWidth() / 2, canBitmap2.getHeight() / 2 + 15, paint);
		
		//Draw number on right side of equation
		if (equationTypeRight == typeNumber)
			myCan2.drawText(equationRight+"", canBitmap2.getWidth() * 3 / 4, canBitmap2.getHeight() / 2 + 15, paint);

		// The rotations add up to -360 degrees, so the canvas is upright again for the rendering
		// below. The strip is drawn once turned -90 degrees and placed from rbound, and once
		// turned +90 degrees and placed from lbound.
		if (gameState != STATE_START) {
		canvas.rotate(-90, 0, 0);
		canvas.drawBitmap(canBitmap2, -canBitmap2.getWidth() - 10, rbound - canBitmap2.getHeight() - 40, paint);
		canvas.rotate(-180, 0, 0);
		canvas.drawBitmap(canBitmap2, 10, -lbound - canBitmap2.getHeight() - 40, paint);
		canvas.rotate(-90, 0, 0); }
		}
		
		renderProgressBar(canvas);
		if (gameState != STATE_SHARP && gameState != STATE_TIMING)
		renderScore(gameState, canvas);
		
		renderPlayerText(canvas);
	}
	
	//Initialises or resets instance variables and changes the equation presented
	private boolean setItems(boolean init) {
		//Chances of true state in equation
		boolean state = false;
		// One equation in three is made to hold.
		if (r.nextInt(3) == 1) {
			state = true;
		}
		
		if (init) {
			triangles = r.nextInt(maxTriangles / 2) + maxTriangles / 2;
			squares = r.nextInt(maxSquares / 2) + maxSquares / 2;
			circles = r.nextInt(maxCircles / 2) + maxCircles / 2;
			
			int t = (triangles + squares + circles);
			objs = new GeometryObj[t];
			objOrder = new int[t];
			for (int i = 0; i < t; i++)
				objOrder[i] = i;
			
			for (int i = 0; i < t; i++) {
				objs[i] = new GeometryObj();
				objs[i].x = r.nextInt(areaMaxX); objs[i].y = r.nextInt(areaMaxY);
				objs[i].tx = r.nextInt(areaMaxX); objs[i].ty = r.nextInt(areaMaxY);
				// Random start and target inside the board; the target is replaced in draw once
				// the shape reaches it.
				objs[i].size = minObjSize + r.nextInt(maxObjSize - minObjSize);
				if (i < triangles) {
					objs[i].type = typeTriangle;
					// Triangles take the first indices, squares the next ones, and circles the
					// rest.
					objs[i].c = Color.rgb(r.nextInt(255 - minColorBrightness) + minColorBrightness , 0,0);
				} else if (i < triangles + squares) {
					objs[i].type = typeSquare;
					objs[i].c = Color.rgb(0, r.nextInt(255 - minColorBrightness) + minColorBrightness ,0);
				} else {
					objs[i].type = typeCircle;
					objs[i].c = Color.rgb(0,0, r.nextInt(255 - minColorBrightness) + minColorBrightness);
				}
				
				// Each index is swapped with a random one; this shuffles only the draw order, not
				// objs.
				int tmp = objOrder[i];
				int swapIndex = r.nextInt(t);
				objOrder[i] = objOrder[swapIndex];
				objOrder[swapIndex] = tmp;
			}
			
			//First equation is always false on easier levels.
			if (getDifficulty() < HARD)
				state = false;
		}
		
		int leftValue = 1;
		equationLeft = r.nextInt(3);
		switch (equationLeft) {
		case typeTriangle: leftValue = triangles; break;
		case typeSquare:   leftValue = squares; break;
		case typeCircle:   leftValue = circles; break;
		}
		
		equationTypeRight = typeNumber;
		// A number side runs from 3 to maxCircles - 1, for example 3 to 11 on HARD.
		equationRight = r.nextInt(maxCircles - 3) + 3;
		int rightValue = equationRight;
		// In two cases out of five the right side becomes a different shape instead of a number.
		if (r.nextInt(5) < 2) {
			equationTypeRight = typeObject;
			equationRight = r.nextInt(3);
			while (equationRight == equationLeft)
				equationRight = r.nextInt(3);
			switch (equationRight) {
			case typeTriangle: rightValue = triangles; break;
			case typeSquare:   rightValue = squares; break;
			case typeCircle:   rightValue = circles; break;
			}
		}
		
		
		if (state) {
			// With a number side, one true equation in three becomes count = count. Otherwise the
			// operator follows the real comparison: 8 triangles against 5 squares gives >.
			if (r.nextInt(3) == 1 && equationTypeRight == typeNumber) {
				equationRight = leftValue;
				equationOperator = eq;
			} else if (leftValue == rightValue) {
				equationOperator = eq;
			} else if (leftValue > rightValue) {
				equationOperator = greater;
			} else {
				equationOperator = less;
			}
		} else {
			// With a number side, one false equation in four uses = with a number one above or
			// below the count. Otherwise the operator is one of the two that contradict the
			// comparison: 8 against 5 gives = or <.
			if (r.nextInt(4) == 1 && equationTypeRight == typeNumber) {
				equationRight = leftValue + r.nextInt(2) * 2 - 1;
				equationOperator = eq;
			} else if (leftValue == rightValue) {
				equationOperator = greater;
				if (r.nextInt(2) == 1)
					equationOperator = less;
			} else if (leftValue > rightValue) {
				equationOperator = eq;
				if (r.nextInt(2) == 1)
					equationOperator = less;
			} else {
				equationOperator = greater;
				if (r.nextInt(2) == 1)
					equationOperator = eq;
			}
		}
		
		return state;
	}
	
}
