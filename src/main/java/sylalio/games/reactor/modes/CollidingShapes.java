/*
 * Runs a round in which two random regular polygons slide vertically toward each other, one from
 * the top and one from the bottom, and the state is STATE_SHARP whenever their edges cross.
 * timerFinished drives the round: STATE_START builds the shapes with setItems, then a 100 ms timer
 * keeps calling setItems, which only respawns the pair once the top shape passes y 340. draw moves
 * the shapes each frame, paints them with drawPoly, covers a middle band, and calls colliding.
 * colliding rebuilds drawPoly's vertices and tests every edge pair with intersectingLineSegments.
 * Shape data lives in parallel two-element arrays.
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;
import sylalio.games.reactor.Tools;

public class CollidingShapes extends GameMode{
	/**
	 * Stays empty until the first setItems call; while it is empty, draw skips the shapes and
	 * colliding returns false.
	 */
	private int[] vertices = new int[0]; //Size of this one important
	/**
	 * Index 0 is the shape that starts at the top and moves down; index 1 starts at 320 and moves
	 * up.
	 */
	private float[] y = new float[2];
	private float[] angle=new float[2];
	private int[] offset = new int[2];
	private int[] speed = new int[2];
	private int[] color = new int[2];
	/**
	 * These defaults are replaced by init for each listed difficulty.
	 */
	private int maxOffset=20;
	private int maxSpeed=10;
	private int hiddenZoneSize=100;
	
	private int zoomInto=0;
	
	private int[] colorAssociation = new int[] { 
	         Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED,
	                Color.WHITE, Color.rgb(160, 32, 240)
	                };
	int roundDelay = 1000;
	
	@Override
	public void touched(boolean p1touched, boolean p2touched,
			boolean p3touched, boolean p4touched) {
		super.touched(p1touched, p2touched, p3touched, p4touched);
		
	}

	@Override
	public void init(boolean showExplanation) {
		roundDelay = (int)(1000*getSpeedFactor());
		super.init(showExplanation);
		
		// Harder levels widen the sideways offset range, raise the speed range and enlarge the
		// covered band.
		switch (getDifficulty()) {
			case EASY:
				maxOffset=30;
				maxSpeed=10;
				hiddenZoneSize=50;
			break;
			case MEDIUM:
				maxOffset=40;
				maxSpeed=20;
				hiddenZoneSize=70;
				break;
			case HARD:
				maxOffset=50;
				maxSpeed=40;
				hiddenZoneSize=100;
				break;
			case INSANE:
				maxOffset=60;
				maxSpeed=40;
				hiddenZoneSize=150;
				break;
			default:
		}
		
	}
	
	@Override
	public void timerFinished() {
		switch (gameState) {
			// setItems(true) always builds a fresh pair before timing starts.
			case STATE_START: //Set up
				setItems(true);
				timer(100, true);
				setState(STATE_TIMING);
				break;
			case STATE_TIMING: //Waiting to touch
			case STATE_SHARP:
				// On each 100 ms tick, setItems(false) respawns the pair only after the top shape
				// has left the area.
				timer(100, true);
				setItems(false);
				break;
			case STATE_EVENT_COOLDOWN: //Correctly passed
				setState(STATE_START);
				timer((int)(500*getSpeedFactor()));
				break;
			default:
				// Any other state goes to cooldown after 10 ms; cooldown then returns to start
				// after 500 ms scaled by the speed factor.
				setState(STATE_EVENT_COOLDOWN);
				timer(10);
		
		}

	}

	@Override
	public void draw(Canvas c, int width, int height, boolean state_change) {
		if(state_change){
			currentTaskUpper = res.getText(R.string.desc_game_collidingshapes)+"";
			currentTaskLower = currentTaskUpper;
			
			p4c = p3c = p2c = p1c = darkish;
			centerColor = darkdarkish;
			
	
			currentTaskTextSize = 20;
			middleTextString = "";
		}
		
		
		super.draw(c, width, height, state_change);
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, c);
		if(gameState ==STATE_SHARP || gameState == STATE_TIMING)
			renderScore(gameState, c);
		if(gameState!=STATE_EVENT_COOLDOWN && gameState!=STATE_START)
			renderMiddleText(c);

		if(vertices.length>0){
			float x1 = width*2/7;
			float x2 = width*5/7;
			Paint p = new Paint();
			p.setAntiAlias(true);
			for(int i = 0; i<2; i++){
				if(gameState==STATE_TIMING || gameState==STATE_SHARP){
					// Movement is per draw call: speed 25 adds 2.5 to y each frame, so the pace
					// follows the frame rate.
					y[i]+=speed[i]/10f;
				}
				drawPoly(width/2+offset[i], y[i], 50, vertices[i], angle[i], color[i], c);
			}
			if(gameState==STATE_TIMING || gameState==STATE_SHARP){
				p.setColor(mediumdarkish);
				// The band is painted after the shapes, so it hides them while they pass through
				// it.
				c.drawRect(x1, height/2-hiddenZoneSize/2, x2, height/2+hiddenZoneSize/2, p);
				p.setColor(Color.BLACK);
				p.setStyle(Paint.Style.STROKE);
				c.drawRect(x1, height/2-hiddenZoneSize/2, x2, height/2+hiddenZoneSize/2, p);
			}
			
			// The state changes only when the result differs from the current state, so sharpBegin
			// and sharpEnd each run once per entry or exit.
			boolean nowsharp = colliding();
			if(nowsharp && gameState ==STATE_TIMING){
				setState(STATE_SHARP);
				sharpBegin();
				Tools.log("Setting sharp!");
			}else if(!nowsharp && gameState ==STATE_SHARP){
				setState(STATE_TIMING);
				sharpEnd();
			}
		}
		if(gameState!=STATE_SHARP && gameState!=STATE_TIMING)
			renderScore(gameState, c);
		
		renderPlayerText(c);
	}
	
	private void drawPoly(float x, float y, float size, float n, float rot, int color, Canvas c){
		Path p = new Path();
		// The step π/(n/2) equals 2π/n; for example, n=4 gives π/2, which makes a square.
		double a = (Math.PI/(n/2f))*0+rot;

		p.moveTo((int)Math.round(x+Math.sin(a)*size), (int)Math.round(y+Math.cos(a)*size));
		for(int i = 0; i<n; i++){
			a = (Math.PI/(n/2f))*i+rot;
			
			p.lineTo((int)Math.round(x+Math.sin(a)*size), (int)Math.round(y+Math.cos(a)*size));
		}
		p.close();
		//Fade out near the top and bottom edges
		int alpha = (int)Math.max(0, Math.min(y, 320f-y)*4);
		// Alpha is min(y, 320−y)·4. For example, y=30 gives 120, and anything 64 or more from both
		// ends is clamped to 255.
		if(alpha>255)
			alpha=255;
		
		Paint paint = new Paint();
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setAlpha(alpha);
        c.drawPath(p, paint);
        
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(alpha);
        c.drawPath(p, paint);
        
        
	}
	
	private boolean colliding(){
		//Checks whether any edge of the first shape crosses an edge of the second
		if(vertices.length<2 ||angle.length<2 ||offset.length<2)
			return false;
		float size = 50;
		// The centre uses offset without width/2. Both shapes lose the same shift, so whether they
		// cross is unchanged.
		double a = (Math.PI/((float)vertices[0]/2f))*0+angle[0];
		float x1 = (float)Math.round(offset[0]+Math.sin(a)*size);
		float y1 = (float)Math.round(y[0]+Math.cos(a)*size);
		// The loop takes vertices+4 steps. Angles past 2π land on the same vertices, so the extra
		// edges repeat ones already tested.
		for(int i1 = 1; i1<=vertices[0]+4; i1++){
			a = (Math.PI/((float)vertices[0]/2f))*i1+angle[0];
			float x2 = (float)Math.round(offset[0]+Math.sin(a)*size);
			float y2 = (float)Math.round(y[0]+Math.cos(a)*size);
			
			a = (Math.PI/((float)vertices[1]/2f))*0+angle[1];
			float x3 = (float)Math.round(offset[1]+Math.sin(a)*size);
			float y3 = (float)Math.round(y[1]+Math.cos(a)*size);
			for(int i2 = 1; i2<=vertices[1]+4; i2++){
				a = (Math.PI/((float)vertices[1]/2f))*i2+angle[1];
				float x4 = (float)Math.round(offset[1]+Math.sin(a)*size);
				float y4 = (float)Math.round(y[1]+Math.cos(a)*size);
				
				if(intersectingLineSegments(x1,y1,x2,y2,x3,y3,x4,y4)){
					return true;
				}
				
				x3 = x4;
				y3 = y4;
			}
			x1 = x2;
			y1 = y2;
		}
		return false;
	}
	
	private boolean intersectingLineSegments(float x1, float y1, float x2, float y2,
			float x3, float y3, float x4, float y4){
		//Segment intersection test; parallel collinear segments are checked for overlap
		float den = ((y4-y3)*(x2-x1))-((x4-x3)*(y2-y1));
		// A den of zero means the segments are parallel. Otherwise nom1/den and nom2/den are the
		// crossing's positions along each segment.
		float nom1 = ((x4-x3)*(y1-y3))-((y4-y3)*(x1-x3));
		float nom2 = ((x2-x1)*(y1-y3))-((y2-y1)*(x1-x3));
		if(den==0){
			if(!(nom1==0 && nom2==0)){
				return false;
			}
			// If all the x values are equal, the segments are vertical, so their y values are
			// compared instead.
			if(x1==x2 && x2==x3 && x3==x4){
				x1 = y1;
				x2 = y2;
				x3 = y3;
				x4 = y4;
			}
			if(x1>x2){
				float p = x1;
				x1 = x2;
				x2 = p;
			}
			if(x3>x4){
				float p = x3;
				x3 = x4;
				x4 = p;
			}
			// After each pair is sorted, the segments overlap if any endpoint lies inside the
			// other interval.
			return (x1<=x3&&x3<=x2)||(x1<=x4&&x4<=x2)||(x3<=x1&&x1<=x4)||(x3<=x2&&x2<=x4);
		}else{
			// Making den positive lets the range checks stand in for 0≤t≤1 without dividing. For
			// example, den=−4 and nom1=−2 become 4 and 2, which is t=0.5.
			if(den<0){
				den = -den;
				nom1 = -nom1;
				nom2 = -nom2;
			}
			if(0<=nom1 && nom1<=den && 0<=nom2 && nom2<=den)
				return true;
		}
		return false;
	}
	
	private boolean setItems(boolean initialise){

		// The pair is rebuilt on request or once the top shape has passed y 340.
		if(initialise || y[0] >340f ){
			vertices = new int[2];
			for(int i = 0; i<2; i++){
				int r1 = r.nextInt(0xff);
				int r2 = r.nextInt(0xff);
				// r1 and r2 fall in 0–254, and the blue part is 255 minus the larger of the two.
				color[i]=Color.rgb(r1, r2, 255-Math.max(r1, r2));
				// This gives 3 to 6 sides.
				vertices[i] = r.nextInt(4)+3;
				angle[i] =(float)((r.nextFloat()*Math.PI));
				// The range is −(maxOffset−1) to maxOffset−1; the multiplier picks left, centre or
				// right.
				offset[i] = r.nextInt(maxOffset)*(r.nextInt(3)-1)*1;
			}
			y[0] = 0;
			y[1] = 320f;

			int turbo=r.nextInt(20);
			// On EASY (maxSpeed 10), the range is 10–14 plus a shared 0–19 turbo, or 10–33. The
			// second shape gets the same magnitude, negated.
			speed[0] = r.nextInt(maxSpeed-5)+10+turbo;
			speed[1] = -(r.nextInt(maxSpeed-5)+10+turbo);
			return false;
		}
		return false;
	}
	
}
