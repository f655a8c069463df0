/*
 * Runs a quiz that shows a country above a capital and makes the round the sharp one exactly when
 * the capital belongs to that country. timerFinished calls setCapital every roundDelay, and its
 * result picks STATE_SHARP or STATE_TIMING; the first pair of a game is always wrong. Countries
 * and capitals are two resource arrays matched by index, and maxDifficultyIndex limits how many
 * entries each difficulty lets in.
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

public class Capitals extends GameMode {
	// capitals of countries
	int roundDelay = 1000;
	/**
	 * Exclusive bound on the shared index; it must be at least 2 for the search for a different
	 * capital to end.
	 */
	int maxDifficultyIndex = 29;
	
	private int[] colorAssociation = {Color.RED, Color.GREEN, Color.CYAN, Color.YELLOW, Color.WHITE, Color.rgb(160, 32, 240), Color.rgb(255,165,0)};
	
	public Capitals()
	{
		super();
	}
	public void init(boolean showExplanation)
	{
		super.init(showExplanation);
		roundDelay = (int) (1000*getSpeedFactor());
		
		if(getDifficulty() == EASY)
		{
			roundDelay = 2000;
			maxDifficultyIndex = 29;
		}
		if(getDifficulty() == MEDIUM)
		{
			roundDelay = 2000;
			maxDifficultyIndex = 66;
		}
		if(getDifficulty() == HARD)
		{
			roundDelay = 1500;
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
		case STATE_START:
			setCapital(true);
			timer(roundDelay, true);
			setState(STATE_TIMING);
			break;
		case STATE_TIMING:
		case STATE_SHARP:
			if(setCapital(false))
				setState(STATE_SHARP);	
			else
				setState(STATE_TIMING);
			timer(roundDelay, true);
			break;
		case STATE_EVENT_COOLDOWN:
			setState(STATE_START);				
			timer((int) (2000*getSpeedFactor()));
			break;
		default:
			setState(STATE_EVENT_COOLDOWN);				
			timer((int) (100*getSpeedFactor()));
			break;
		}

	}
	public void draw(Canvas canvas, int width, int height, boolean stateChanged)
	{
		if(stateChanged) // full reload, start of game, disable all textboxes etc.
		{
			currentTaskUpper = "" + res.getText(R.string.desc_game_capitals);
			currentTaskLower = currentTaskUpper;
			p4c = darkish;
			p3c = darkish;
			p2c = darkish;
			p1c = darkish;

			centerColor = darkdarkish;
			currentTaskTextSize = 20;
			middleTextSize = 25;
		}
		super.draw(canvas, width, height, stateChanged);
		
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);
		
		renderScore(gameState, canvas);
		if(gameState != STATE_EVENT_COOLDOWN && gameState != STATE_START)
			renderMiddleText(canvas);

		renderProgressBar(canvas);
		
		renderPlayerText(canvas);
	}
	
	// set capital to boxes
	private boolean setCapital(boolean first)
	{
		// true on init, false = setup
		int country = r.nextInt(maxDifficultyIndex);
		
		// generate random different capitals
		int capital = country;
		// A pair is wrong with a chance of 2 in 3, and always on the first call; INSANE adds a
		// further 1 in 2, for 5 in 6 overall.
		boolean wrong = first || r.nextInt(3) > 0;
		
		if(getDifficulty() == INSANE)
			wrong = wrong || r.nextInt(2) > 0;
			
		
		// Redraws until the capital index differs; when the pair should be right, capital keeps
		// the country's index.
		while(wrong && capital == country)
			capital = r.nextInt(maxDifficultyIndex);
		
		// The newline puts the country and the capital on separate lines of the middle text.
		middleTextString = res.getStringArray(R.array.countries)[country] + "\n" + res.getStringArray(R.array.capitals)[capital];
		
		middleTextColor = colorAssociation[r.nextInt(colorAssociation.length)];
		middleTextSize = 25;
		
		// Right exactly when both indices match, which relies on the two arrays listing their
		// entries in the same order.
		return (capital == country);
	}
}
