/*
 * Runs a quiz round that shows two countries as "A > B" and makes the round sharp only when the
 * first has the larger population. timerFinished advances the states, and on each roundDelay tick
 * setCountries picks a new pair, writes the statement and returns whether it is true. draw renders
 * the statement and, once the game is won or lost, both population figures beside each side's
 * title. Difficulty sets how many leading entries of the population and countries arrays are used
 * and how long each statement stays up.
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

/**
 * Shows "A > B" for two countries. setCountries returns true when the statement is correct, which
 * puts the game in state 11.
 */
public class Population extends GameMode {
	int roundDelay = 1000;
	/**
	 * Exclusive bound for random country indexes, so play is limited to the first entries of the
	 * population and countries arrays.
	 */
	int maxDifficultyIndex = 29; // Maximum index for randomizing funtion
	/**
	 * Populations of the last shown pair, kept so draw can reveal them after the game ends.
	 */
	int country1size = 0; // size of the compared countries -> for drawing
	int country2size = 0;
	
	/**
	 * Text colours picked at random for each statement, unrelated to whether it is true.
	 */
	private int[] colorAssociation = new int[] {Color.RED,Color.GREEN,Color.CYAN,Color.YELLOW,Color.WHITE,Color.rgb(160, 32, 240),Color.rgb(255, 165, 0)};
	
	@Override
	public void init(boolean showExplanation) {
		super.init(showExplanation);

		// This speed-scaled delay is replaced by the switch below for each of the four listed
		// difficulties.
		roundDelay = (int) (1000*this.getSpeedFactor());
		
		switch(getDifficulty()) {
		case EASY: roundDelay = 3000; maxDifficultyIndex = 29; break;
		case MEDIUM: roundDelay = 3000; maxDifficultyIndex = 66; break;
		case HARD: roundDelay = 2000; maxDifficultyIndex = 133; break;
		case INSANE: roundDelay = 1500; maxDifficultyIndex = 182; break;
		}
	}
	
	@Override
	public void touched(boolean p1, boolean p2, boolean p3,
			boolean p4) {
		super.touched(p1, p2, p3, p4);
	}
	
	@Override
	public void timerFinished() {
		switch(gameState) {
		case STATE_START: // Waiting for start
			// true forces a false first statement, so each game opens in the non-sharp state.
			setCountries(true);
			timer(roundDelay,true);
			setState(STATE_TIMING);
			break;
		case STATE_TIMING: // Playing
		case STATE_SHARP:
			// A true statement makes this round the one to react to.
			if (setCountries(false)) setState(STATE_SHARP); else setState(STATE_TIMING);
			timer(roundDelay,true);
			break;
		case STATE_EVENT_COOLDOWN:
			setState(STATE_START);
			timer((int) (2000*this.getSpeedFactor()));
			break;
		default: // showing evaluation
			setState(STATE_EVENT_COOLDOWN);
			timer((int) (100*this.getSpeedFactor()));
			break;
		}
	}
	
	/**
	 * Above one million, shows millions with two decimals: 1234567 gives 1 and 234567/10000 = 23,
	 * so "1.23 M", and 1050000 gives "1.05 M". Above 100000 it shows whole thousands, e.g. 250000
	 * gives "250 k". Anything else is returned unchanged.
	 */
	private String convertNumber(int n) {
		String s = n+"";
		if (n>1000000) {
			int millpart = n/1000000;
			int undermill = (n % (1000000*millpart))/10000;
			s = millpart + "." + (undermill < 10 ? "0" : "") + undermill + " M";
		} else if (n>100000) {
			int millpart = n/1000;
			s = millpart + " k";
		}
		return s;
	}

	@Override
	public void draw(Canvas canvas, int width, int height, boolean changedState) {
		if (changedState) {
			currentTaskUpper = res.getText(R.string.desc_game_population)+"";
			currentTaskLower = currentTaskUpper;
			p1c = p2c = p3c = p4c = darkish;
			centerColor = darkdarkish;
			currentTaskTextSize = 18;
		}
		super.draw(canvas, width, height, changedState);
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);
		renderScore(gameState, canvas);
		
		if(gameState != STATE_EVENT_COOLDOWN && gameState != STATE_START) {
			renderMiddleText(canvas);
			
			float x1 = width*2/7;
			float x2 = width*5/7;

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			
			paint.setTextSize(20);
			paint.setFakeBoldText(true);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			int offset = -70;
			// The canvas is turned to write along each player's side; the later 180 and 90 degree
			// turns add up to 360, so any drawing after this sees the original orientation.
			canvas.rotate(90, 0, 0);
			// The second side's title and figures appear only with more than one player.
			if (getPlayerCount() > 1) {
				canvas.drawText(res.getString(R.string.game_population_title), height/2, -x1+offset, paint);
				if (hasPlayerWon() || hasPlayerLost()) { // Game is over! Additionally show the right answer
					paint.setTextSize(15);
					// The first country's figure is placed 70 pixels to one side of the middle and
					// the second's 70 pixels to the other.
					canvas.drawText(convertNumber(country1size), height/2+offset, -x1-15, paint);
					canvas.drawText(convertNumber(country2size), height/2-offset, -x1-15, paint);
				}
			}
			
			canvas.rotate(180, 0, 0);
			paint.setTextSize(20);
			canvas.drawText(res.getString(R.string.game_population_title), -height/2, offset+x2, paint);
			if (hasPlayerWon() || hasPlayerLost()) { // Game is over! Additionally show the right answer
				paint.setTextSize(15);
				canvas.drawText(convertNumber(country1size), -height/2+offset, x2-15, paint);
				canvas.drawText(convertNumber(country2size), -height/2-offset, x2-15, paint);
			}

			canvas.rotate(90, 0, 0);
		}
		renderProgressBar(canvas);
		renderPlayerText(canvas);
	}

	private boolean setCountries(boolean wrong) {
		int country = r.nextInt(maxDifficultyIndex);
		int country2 = country;
		int relation; // 0 => shown statement is true; 1 => shown statement is false
		// wrong forces a false statement; otherwise 2 of the 5 draws (3 and 4) make it false.
		if (wrong || r.nextInt(5)>2) {
			relation = 1;
		} else {
			relation = 0;
		}
		boolean bigDistance = true;
		// On INSANE a true statement survives only 4 times in 5, and only 1 draw in 3 keeps the
		// two populations far apart.
		if(getDifficulty() == INSANE) {
			if (relation == 0 && r.nextInt(5)<=3) {
				relation = 0;
			} else {
				relation = 1;
			}
			if (r.nextInt(3)>1) {
				bigDistance = true;
			} else {
				bigDistance = false;
			}
		}

		// Find pairs
		country1size = res.getIntArray(R.array.population)[country];
		country2size = res.getIntArray(R.array.population)[country2];
		// country2 starts equal to country, so the loop always runs at least once. It rerolls both
		// countries until they differ, their order matches relation, and their ratio fits the
		// distance rule. With bigDistance, |1 - a/b| must be at least 0.5, e.g. 30 vs 10 gives 2;
		// otherwise it must be at most 0.5, e.g. 12 vs 10 gives 0.2.
		while (country2 == country ||
					(relation==0?country1size<=country2size:country1size>country2size) ||
					(bigDistance?Math.abs(1-((float)country1size/country2size))<0.5:Math.abs(1-((float)country1size/country2size))>0.5)){
			country = r.nextInt(maxDifficultyIndex);
			country2 = r.nextInt(maxDifficultyIndex);
			country1size = res.getIntArray(R.array.population)[country];
			country2size = res.getIntArray(R.array.population)[country2];
		}
		middleTextString = res.getStringArray(R.array.countries)[country] + " > " + res.getStringArray(R.array.countries)[country2];

		middleTextSize = 25;
		
		Rect rect = new Rect();
		TextPaint tp = new TextPaint();
		tp.setTextSize(middleTextSize);
		tp.getTextBounds(middleTextString, 0, middleTextString.length(), rect);
		Tools.log("width: "+rect.width());
		// Shrinks the text until it measures at most 300 pixels wide. Because the size is lowered
		// after each measurement, any shrinking ends one point below the first size that fits,
		// e.g. 23 fits and 22 is kept.
		while (rect.width()>300) {
			Tools.log("width: "+rect.width());
			tp.setTextSize(middleTextSize);
			tp.getTextBounds(middleTextString, 0, middleTextString.length(), rect);

			middleTextSize--;
		}
		
		middleTextColor = colorAssociation[r.nextInt(colorAssociation.length)];
		
		// True exactly when the shown statement is correct.
		return (country1size>country2size);
	}
}
