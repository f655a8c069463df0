/*
 * Runs a timing round: a countdown from totalTime is shown, its digits turn to "?" once less than
 * blindTime remains, and players touch when they judge it has reached zero. timerFinished starts
 * the countdown through setTimer and switches to STATE_SHARP when totalTime has elapsed. touched
 * records endTime, and draw compares it with startTime to show how early or late the touch was.
 * revealTime is set by a touch and cleared by init and setTimer; it switches draw from the live
 * countdown to that result.
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

public class Countdown extends GameMode {
	int blindTime = 1000;
	int totalTime = 5000;
	/**
	 * setTimer sets startTime; touched sets endTime.
	 */
	long startTime = 0;
	long endTime = 0;
	private int[] colorAssociation = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE, Color.rgb(160, 32, 240)};
	private boolean revealTime = false;
	
	@Override
	public void init(boolean showExplanation) {
		super.init(showExplanation);
		revealTime = false;
	}

	@Override
	public void touched(boolean p1touched, boolean p2touched, boolean p3touched, boolean p4touched) {
		// endTime changes only while neither hasPlayerLost() nor hasPlayerWon() holds.
		if (!hasPlayerLost() && !hasPlayerWon())
			endTime = System.currentTimeMillis();
		
		// A touch at or after zero moves to STATE_SHARP, but only the first one, because
		// revealTime is set right after.
		if (endTime - startTime >= totalTime && !revealTime) {
			setState(STATE_SHARP);
		}
		revealTime = true;
		super.touched(p1touched, p2touched, p3touched, p4touched);
	}
	
	@Override
	public void timerFinished() {
		switch (gameState) {
			case STATE_START:
				setTimer();
				timer(totalTime, true);
				setState(STATE_TIMING);
			break;
				
			case STATE_TIMING:
				setState(STATE_SHARP);
				timer(100);
				break;
				
			
			case STATE_EVENT_COOLDOWN:
				setState(STATE_START);
				timer((int)(500 * getSpeedFactor()));
			break;

			// Stays in STATE_SHARP and checks again every 100 ms.
			case STATE_SHARP:
				timer(100);
			break;
				
			default:
				setState(STATE_EVENT_COOLDOWN);
				timer(100);
			break;
		}
	}

	@Override
	public void draw(Canvas canvas, int width, int height, boolean stateChanged) {
		if (stateChanged) {
			this.currentTaskUpper = res.getText(R.string.desc_game_countdown) + "";
			this.currentTaskLower = this.currentTaskUpper;
	    	this.p4c = this.p3c = this.p2c = this.p1c = darkish;
	    	this.centerColor = darkdarkish;
	    	currentTaskTextSize = 20;
	    	middleTextSize = 50;
		}
		
		super.draw(canvas, width, height, stateChanged);
		
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);
		
		renderScore(gameState, canvas);
		
		int timeLeft = (int)(totalTime - System.currentTimeMillis() + startTime);
		//Color cycles once per second
		int t = timeLeft / 50;
		t %= 20;
		middleTextSize = 75;
		middleTextColor = Color.rgb(255, 165 + t * 4, t * 4 );
		
		if (revealTime)
			timeLeft = (int)(totalTime - endTime + startTime);
		
		// Holds hundredths: timeLeft = 4567 gives 456 % 100 = 56.
		int tenths = (int)Math.abs(Math.floor( (timeLeft / 10) % 100) );

		// Rounds up to whole seconds, so 4300 ms shows 5.
		String text = (int)Math.abs(Math.ceil(timeLeft / 1000f) )+"";
		//Overwrite timer with "?"?
		if (timeLeft < blindTime && !revealTime) {
			middleTextSize = 75;
			middleTextColor = orange;
			text = "?";
		}
		this.middleTextString = text;
		
		if (revealTime) {
			//Show timer digits
			this.middleTextString = "" + (int)Math.abs(Math.floor(timeLeft / 1000)) + "." + (tenths < 10 ? "0" : "") + tenths + " " + res.getText(R.string.game_countdown_sec);
			//Show positive/negative feedback
			if (timeLeft > 0) {
				// A positive timeLeft means the touch came before zero. A timeLeft of -1234 ms shows
				// +1.23 instead.
				this.middleTextString += "\n" + res.getText(R.string.game_countdown_early);
				middleTextColor = Color.RED;
				middleTextSize = 35;
			} else {
				this.middleTextString = "+" + this.middleTextString;
				middleTextColor = Color.GREEN;
				middleTextSize = 35;
			}
		}
		
		
		if (gameState != STATE_EVENT_COOLDOWN && gameState != STATE_START)
			renderMiddleText(canvas);
		renderPlayerText(canvas);
	}
	
	private void setTimer() {
		startTime = System.currentTimeMillis();
		revealTime = false;
		switch (getDifficulty()) {
		// EASY: 5 to 8 s in all, with only the last second hidden.
		case EASY: totalTime = (r.nextInt(4) + 5) * 1000;
				blindTime = 1000; break;
		case MEDIUM: 
				blindTime = 2000 + r.nextInt(4) * 1000;
				// blindTime / 1000 is integer division; 3000 gives 3, so totalTime is 6 to 8 s and
				// the digits stay visible for at least 3 s.
				totalTime = (int)(Math.ceil(blindTime / 1000)  + 3 + r.nextInt(3)) * 1000;
				break;
		case HARD: 
				blindTime = 5000 + r.nextInt(5000);
				// For example, blindTime 7500 gives 7, so totalTime is 10 to 13 s.
				totalTime = (int)(Math.ceil(blindTime / 1000)  + 3 + r.nextInt(4)) * 1000;
			break;
			
		case INSANE: 
			
            blindTime = 8000 + r.nextInt(5000);
            // Only 3 or 4 s are added: blindTime 9400 gives a totalTime of 12 or 13 s.
            totalTime = (int)(Math.ceil(blindTime / 1000)  + 3 + r.nextInt(2)) * 1000;
        break;
		}
	}

}
