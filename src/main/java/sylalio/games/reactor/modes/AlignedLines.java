/*
 * Runs a reaction game in which several vertical lanes of white bars scroll down at different
 * speeds across a green target band in the middle of the screen. timerFinished moves through the
 * states. From STATE_START it has setItems(true) build the lanes with random distinct speeds and
 * bar spacings, then it re-arms the round timer every roundDelay. draw advances the shared frame
 * counter time and places every bar from it, and touched recomputes the same positions, so a touch
 * is judged against the frame last drawn. A touch in STATE_TIMING while every lane has a bar in
 * the band switches the state to STATE_SHARP.
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

public class AlignedLines extends GameMode {
	/**
	 * Number of lanes. init sets it per difficulty and setItems(true) sizes the lane arrays from
	 * it, so draw, which loops up to lanes, needs the arrays rebuilt whenever it changes.
	 */
	private int lanes = 3;
	/**
	 * Height in pixels of the green target band, centred on the middle of the lane.
	 */
	private int zoneWidth = 40;
	/**
	 * Exclusive upper bound for lane speeds: setItems draws from 4 to maxLaneSpeed-1, so 10 gives
	 * six values and 20 gives sixteen.
	 */
	private int maxLaneSpeed = 10;
	private int barWidth = 15;
	private int minColorBrightness = 100;
	/**
	 * Frame counter, raised by one on each draw that shows lanes; bar positions scale with it, so
	 * scroll speed follows the frame rate.
	 */
	private int time = 0;
	
	/**
	 * Lane height used by touched; draw overwrites it with the canvas height so the hit test
	 * matches the drawn band.
	 */
	private int laneLength = 320;
	
	private int iteration = 0;
	private int durationUntilCorrect = 10000000;

	/**
	 * Per-lane arrays, empty until setItems(true) fills them; lanePosition stays all zero as
	 * created.
	 */
	private int[] lanePosition = {};
	private int[] laneSpeed = {};
	private int[] laneDensity = {};
	
	private int[] colorAssociation = {Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.WHITE, Color.rgb(160, 32, 240)};
	
	int roundDelay = 1000;
	
	public AlignedLines()
	{
		super();
	}
	
	public void touched(boolean p1, boolean p2, boolean p3, boolean p4)
	{
		float whereY;
		int touchedLanes=0;
		int offsetCenter = 20;
		// the lanes exist once setItems(true) has filled the arrays; a touch before that meets none
		for(int i = 0; i < lanePosition.length; i++)
		{
			// Bars repeat every 20*density pixels, so the remainder gives the topmost bar's y.
			// Example: speed 5, time 30 and density 3 give 30 % 60 = 30, then bars at 30, 90, 150,
			// 210 and 270, and 150 falls in the zone.
			whereY = (laneSpeed[i]*time/5.0f + lanePosition[i])%(offsetCenter*laneDensity[i]);
		
			// whereY is a bar's top edge, as drawLine draws it; with laneLength 320, zoneWidth 40
			// and barWidth 15, a bar counts when whereY lies in 140..165
			while(whereY < laneLength)
			{
				// a lane counts once one of its bars lies inside the target zone
				if((whereY) >= (laneLength/2-zoneWidth/2) && (whereY) <= (laneLength/2+zoneWidth/2-barWidth))
				{
					touchedLanes++;
					break;
				}
				whereY += offsetCenter*laneDensity[i];
			}
		}
		// Comparing with lanes means one unaligned lane blocks the switch; the state changes
		// before super.touched, so that call runs with the new state.
		if(touchedLanes == lanes && gameState == STATE_TIMING) {
			gameState = STATE_SHARP;
		}
		super.touched(p1, p2, p3, p4);
	}
	/**
	 * Lane count and speed bound take effect when the next STATE_START builds the lanes; zoneWidth
	 * is read by draw right away.
	 */
	public void init(boolean showExplanation)
	{
		super.init(showExplanation);
		
		if(getDifficulty() == EASY) {
			lanes = 2;
			zoneWidth = 50;
			maxLaneSpeed = 10;
		}
		if(getDifficulty() == MEDIUM) {
			lanes = 3;
			zoneWidth = 40;
			maxLaneSpeed = 15;
		}
		if(getDifficulty() == HARD) {
			lanes = 4;
			zoneWidth = 40;
			maxLaneSpeed = 15;
		}
		if(getDifficulty() == INSANE) {
			lanes = 5;
			zoneWidth = 40;
			maxLaneSpeed = 20;
		}
	}
	
	public void timerFinished()
	{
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
		// Playing states, including the player-lost ones, keep the existing lanes: setItems(false)
		// changes nothing and returns false, so these go back to STATE_TIMING each roundDelay.
		case STATE_SHARP:
			if(setItems(false))
				setState(STATE_SHARP);	
			else
				setState(STATE_TIMING);
			timer(roundDelay, true);
			break;
		// After a cooldown a new round starts after timer(1500); any other state enters the
		// cooldown after timer(100).
		case STATE_EVENT_COOLDOWN:
			setState(STATE_START);				
			timer(1500);
			break;
		default:
			setState(STATE_EVENT_COOLDOWN);				
			timer(100);
			break;
		}

	}
	public void draw(Canvas canvas, int width, int height, boolean stateChanged)
	{
		if(stateChanged) // full reload, start of game, disable all textboxes etc.
		{
			currentTaskUpper = "" + res.getText(R.string.desc_game_alignedlines);
			currentTaskLower = currentTaskUpper;
			p4c 		= darkish;
			p3c 		= darkish;
			p2c 		= darkish;
			p1c 		= darkish;
			centerColor 		= darkdarkish;
			currentTaskTextSize = 15;
			middleTextString = "";
		}
		super.draw(canvas, width, height, stateChanged);
		
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);		
		if(gameState == STATE_SHARP || gameState == STATE_TIMING)
			renderScore(gameState, canvas);
		if(gameState != STATE_EVENT_COOLDOWN && gameState != STATE_START)
			renderMiddleText(canvas);
		
		if(lanePosition.length > 0)
		{
			laneLength = height;
			// Lanes span from 2/7 to 5/7 of the width, computed in integer arithmetic. Example:
			// width 700 gives 200 to 500 and, with 3 lanes, laneSpacing (300-10)/3 ≈ 96.7.
			float startXPoint = width*2/7;
			float laneXPoint2 = width*5/7;
			Paint tempPaint = new Paint();
			
			tempPaint.setAntiAlias(true);
			float laneSpacing = (laneXPoint2-startXPoint-10)/lanes;
			time++;
			
			tempPaint.setColor(Color.GREEN);
			
			
			canvas.drawRect(startXPoint+3, height/2-zoneWidth/2, laneXPoint2-3, height/2+zoneWidth/2, tempPaint);
			float whereY;
			int p;
			int offsetCenter = 20;
			float startLaneX;
			
			for(int i = 0; i < lanes; i++)
			{
				whereY = (laneSpeed[i]*time/5.0f + lanePosition[i])%(offsetCenter*laneDensity[i]);
				
				// Each bar is laneSpacing wide from startLaneX, so the lanes tile from
				// startXPoint+5 to laneXPoint2-5 with no gap.
				startLaneX = startXPoint + laneSpacing*i + 5;
				while(whereY < height)
				{
					// bars fade out towards the top and bottom edges
					p = (int) Math.min(whereY, height-whereY);
					// Example: a bar at y 40 gets alpha 80, while one at least 128 pixels from
					// both edges is opaque.
					p *= 2;
						
					if(p > 255)
						p = 255;
					
					drawLine(startLaneX, whereY, laneSpacing, barWidth, p, canvas);	
					whereY += offsetCenter*laneDensity[i];
				}
			}
		}

		if(gameState != STATE_SHARP && gameState != STATE_TIMING)
			renderScore(gameState, canvas);
		renderPlayerText(canvas);
	}
	/**
	 * Draws one bar as a white rectangle whose top edge is y and whose height is the bar width,
	 * with alpha in 0..255.
	 */
	private void drawLine(float x, float y, float width, float height, int alpha, Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAlpha(alpha);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}
	private boolean areLinesAligned()
	{
		return false;
	}
	private boolean setItems(boolean init)
	{
		// true on init
		// false = setup
		
		if(init)
		{
			lanePosition = new int[lanes];
			laneSpeed = new int[lanes];
			laneDensity = new int[lanes];
			boolean uniqueSpeed;
			for(int i=0; i < lanes; i++)
			{
				// pick a speed that differs from all previous lanes
				uniqueSpeed = false;
				while(!uniqueSpeed)
				{
					// The difficulty settings leave at least as many speeds as lanes, e.g. 5 lanes
					// among 16 speeds on INSANE, so a distinct value is always reachable.
					laneSpeed[i] = r.nextInt(maxLaneSpeed-4)+4;
					uniqueSpeed = true;
					for(int j=0; j < i; j++)
					{
						// Once a clash sets the flag false it stays false for the remaining j,
						// since the true branch needs the flag already set.
						if(uniqueSpeed && laneSpeed[i] != laneSpeed[j])
						{
							uniqueSpeed = true;
						}
						else
						{
							uniqueSpeed = false;
						}
					}
				}
				
				// Spacing factor 2..6, so bars sit 40 to 120 pixels apart.
				laneDensity[i] = r.nextInt(5)+2;
			}
		}
		
		return false;
	}
}
