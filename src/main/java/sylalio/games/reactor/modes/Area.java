/*
 * Runs a quiz that shows a statement "country A > country B" and makes the round the sharp one
 * exactly when A's area is larger. timerFinished picks a new pair every roundDelay through
 * setCountries. That method sets the middle text, its size and its colour, and reports whether the
 * statement holds, which becomes STATE_SHARP or STATE_TIMING. draw shows the title to players on
 * two opposite sides of the screen. Once a player has won or lost, or in demo mode, it also shows
 * both areas formatted by convertNumber. Country names and areas come from two resource arrays
 * read with the same index, limited by maxDifficultyIndex.
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;
import sylalio.games.reactor.Tools;

public class Area extends GameMode {
	// areas of countries
	int roundDelay = 1000;
	/**
	 * Exclusive bound on the country index. init raises it with difficulty so more countries can
	 * appear, and both resource arrays must hold at least this many entries.
	 */
	int maxDifficultyIndex = 29;
	
	/**
	 * Areas of the current pair, kept so draw can show them after the round.
	 */
	int country1size = 0;
	int country2size = 0;
	
	private int[] colorAssociation = {Color.RED, Color.GREEN, Color.CYAN, Color.YELLOW, Color.WHITE, Color.rgb(160, 32, 240), Color.rgb(255,165,0)};
	
	public Area()
	{
		super();
	}
	public void init(boolean showExplanation)
	{
		super.init(showExplanation);
		// Base delay scaled by the speed factor; each of the four levels checked below replaces it
		// with a fixed value.
		roundDelay = (int) (1000*getSpeedFactor());
		
		if(getDifficulty() == EASY)
		{
			roundDelay = 3000;
			maxDifficultyIndex = 29;
		}
		if(getDifficulty() == MEDIUM)
		{
			roundDelay = 3000;
			maxDifficultyIndex = 66;
		}
		if(getDifficulty() == HARD)
		{
			roundDelay = 2000;
			maxDifficultyIndex = 133;
		}
		if(getDifficulty() == INSANE)
		{
			roundDelay = 1500;
			maxDifficultyIndex = 182;
		
		}
	}
	public void touched(boolean p1, boolean p2, boolean p3, boolean p4)
	{
		super.touched(p1, p2, p3, p4);
	}
	public void timerFinished()
	{
		switch (gameState) {
		// The first pair is built with first set, which forces a false statement, so the round
		// opens in STATE_TIMING.
		case STATE_START:
			setCountries(true);
			timer(roundDelay, true);
			setState(STATE_TIMING);
			break;
		case STATE_TIMING:
		case STATE_SHARP:
			// setCountries returns whether the shown "A > B" holds; a true round goes to state 11
			if(setCountries(false))
				setState(STATE_SHARP);	
			else
				setState(STATE_TIMING);
			timer(roundDelay, true);
			break;
		case STATE_EVENT_COOLDOWN:
			setState(STATE_START);				
			timer((int) (2000*getSpeedFactor()));
			break;
		// Any other state, such as a finished round, leads to a cooldown and then a new start.
		default:
			setState(STATE_EVENT_COOLDOWN);				
			timer((int) (100*getSpeedFactor()));
			break;
		}

	}
	/// number converter
	private String convertNumber(int n)
	{
		// Builds the number in groups of three separated by dots: the leading group has no padding
		// and later groups are zero-padded. Example: 1234567 gives "1.", then "1.234.", then
		// "1.234.567 km²"; 1005 gives "1.005 km²" and 45 gives "45 km²".
		String result = "";
		int rest = n;
		int tHund = 0;
		if(n >= 1000000000) {
			tHund = rest/1000000000;
			rest -= (tHund*1000000000);
			result += tHund+".";
		}
		if(n >= 1000000) {
			tHund = rest/1000000;
			rest -= (tHund*1000000);
			if(result.length() > 0)
			result += String.format("%03d", tHund)+".";
			else
			result += tHund+".";
		}
		if(n >= 1000)  {
			tHund = rest/1000;
			rest -= (tHund*1000);
			if(result.length() > 0)
			result += String.format("%03d", tHund)+".";
			else
			result += tHund+".";
		}

		result += (result.length() > 0 ? String.format("%03d", rest) : rest)+" km\u00B2";
		return result;
	}

	public void draw(Canvas canvas, int width, int height, boolean stateChanged)
	{
		if(stateChanged) // full reload, start of game, disable all textboxes etc.
		{
			currentTaskUpper = "" + res.getText(R.string.desc_game_size);
			currentTaskLower = currentTaskUpper;
			p4c = darkish;
			p3c = darkish;
			p2c = darkish;
			p1c = darkish;

			centerColor = darkdarkish;
			currentTaskTextSize = 20;
		}
		super.draw(canvas, width, height, stateChanged);
		
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);
		
		renderScore(gameState, canvas);
		if(gameState != STATE_EVENT_COOLDOWN && gameState != STATE_START)
		{
			renderMiddleText(canvas);
			float borderLeft = width*2/7;
			float borderRight = width*5/7;
			Paint tempPaint = new Paint();
			tempPaint.setAntiAlias(true);
			tempPaint.setTextSize(20);
			tempPaint.setColor(Color.WHITE);
			tempPaint.setFakeBoldText(true);
			tempPaint.setTextAlign(Paint.Align.CENTER);
			
			// render bottom and top of the screen
			int offsetX = -70;
			// Rotating 90 degrees clockwise maps a point (u, v) to screen (-v, u), so this text
			// lands centred on height/2 at x = borderLeft+70, reading along the left side.
			canvas.rotate(90, 0, 0);
			// The left-side copy appears only with more than one player or in demo mode; the
			// right-side copy is always drawn.
			if(getPlayerCount() > 1 || isDemo())
			{
				if(isDemo())
				{
					tempPaint.setTextSize(middleTextSize);
					tempPaint.setColor(middleTextColor);
					canvas.drawText(middleTextString, height/2, -borderLeft+offsetX+25, tempPaint);
					
					tempPaint.setTextSize(20);
					tempPaint.setColor(Color.WHITE);
				}
				canvas.drawText(res.getString(R.string.game_area_title), height/2, -borderLeft+offsetX, tempPaint);
				
				if(hasPlayerWon() || hasPlayerLost() || isDemo())
				{
					tempPaint.setTextSize(15);
					// The two areas sit 70 pixels either side of the centre, in the same reading
					// order as the names in the statement.
					canvas.drawText(convertNumber(country1size), height/2+offsetX, -borderLeft-15, tempPaint);
					canvas.drawText(convertNumber(country2size), height/2-offsetX, -borderLeft-15, tempPaint);
				}
			}
			// A further 180 degrees, 270 in all, maps (u, v) to (v, -u), which puts the second
			// copy at x = borderRight-70, facing the opposite side. The final 90 degrees completes
			// the turn, so the progress bar and player text draw unrotated.
			canvas.rotate(180, 0, 0);
			if(isDemo())
			{
				tempPaint.setTextSize(middleTextSize);
				tempPaint.setColor(middleTextColor);
				canvas.drawText(middleTextString, -height/2, offsetX+borderRight+25, tempPaint);
				
				tempPaint.setTextSize(20);
				tempPaint.setColor(Color.WHITE);
			}
			canvas.drawText(res.getString(R.string.game_area_title), -height/2, offsetX+borderRight, tempPaint);

			if(hasPlayerWon() || hasPlayerLost() || isDemo())
			{
				tempPaint.setTextSize(15);
				canvas.drawText(convertNumber(country1size), -height/2+offsetX, borderRight-15, tempPaint);
				canvas.drawText(convertNumber(country2size), -height/2-offsetX, borderRight-15, tempPaint);
			}
			canvas.rotate(90, 0, 0);
			
		}

		renderProgressBar(canvas);
		renderPlayerText(canvas);
	}
	
	// pick two countries to compare
	private boolean setCountries(boolean first)
	{
		// true on init, false = setup
		int country = r.nextInt(maxDifficultyIndex);
		
		// generate two different countries
		int country2 = country;
		// Outside INSANE a statement is false with a chance of 2 in 5, and it is always false on
		// the first call.
		boolean wrong = first || r.nextInt(5) > 2;
		boolean largeDistance = true;
		
		if(getDifficulty() == INSANE)
		{
			// INSANE adds another 1 in 5 chance, which raises false statements to 13 in 25, and
			// asks for a pair of close sizes with a chance of 2 in 3.
			wrong = wrong || r.nextInt(5) > 3;
			largeDistance = r.nextInt(3) > 1;
		}
			
		country1size = res.getIntArray(R.array.area)[country];
		country2size = res.getIntArray(R.array.area)[country2];
		
		// country2 starts equal to country, so the loop always draws at least one fresh pair. A
		// pair is close when the sizes differ by less than half the second: 300/200 gives 1.5, on
		// the border, while 500/200 gives 2.5 and counts as far.
		int c = 0;
		// give up after 100 tries so it doesn't freeze
		while(		(country2 == country  		// if country is same as original or
				|| 	(wrong && country1size > country2size)
				||  (!wrong && country1size <= country2size)
				||  (largeDistance && Math.abs(1-(float)country1size/country2size) < 0.5)
				||  (!largeDistance && Math.abs(1-(float)country1size/country2size) > 0.5))
				&& c < 100
				)
		{
			// If the limit is hit, the last pair is kept even when it breaks a condition; the
			// return value still compares the actual sizes, so the state matches the pair shown.
			c++;
			country = r.nextInt(maxDifficultyIndex);
			country2 = r.nextInt(maxDifficultyIndex);
			
			country1size = res.getIntArray(R.array.area)[country];
			country2size = res.getIntArray(R.array.area)[country2];
		}
	
		Tools.log("country 1 : " + country + " c2: " + country2);
		
		// The names come from the countries array at the same indices as the areas, so both arrays
		// must list countries in the same order.
		middleTextString = res.getStringArray(R.array.countries)[country] + " > " + res.getStringArray(R.array.countries)[country2];
		middleTextSize = 25;
		
		
		
		// get size of text
		Rect bounds = new Rect();
		// Starts at size 25 and shrinks one step at a time until the measured text is at most 290
		// pixels wide.
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(middleTextSize);
		textPaint.getTextBounds(middleTextString, 0, middleTextString.length(), bounds);
		
		Tools.log("width: " + bounds.width());
		// the size drops before each new measurement, so it ends at the first size that fits
		while(bounds.width() > 290)
		{
			Tools.log("width: " + bounds.width());
			middleTextSize -= 1;
			// render again..
			textPaint.setTextSize(middleTextSize);
			textPaint.getTextBounds(middleTextString, 0, middleTextString.length(), bounds);
		}
		
		
		middleTextColor = colorAssociation[r.nextInt(colorAssociation.length)];
		// True exactly when the shown statement holds; timerFinished turns that into STATE_SHARP.
		if(country1size > country2size) return true;
		else return false;
	}
}
