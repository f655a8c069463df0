package sylalio.games.reactor;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Base for every game mode. It holds the render colors and texts and tracks the game state.
 * Scores, timers and stats go to the GameActivity. With no activity set (demo), score, difficulty
 * and player count come from the clock instead.
 */
public abstract class GameMode {

	// MAKE SURE TO CALL SUPER.INIT() IN INHERITED CLASSES AT THE END OF THE METHOD
	public static final int EASY = 0, MEDIUM = 1, HARD = 2, INSANE = 3; // The common difficulties

	/**
	 * LOST states are 2..5 and WON states are 6..9, so player n maps to n+1 and n+5. hasPlayerWon
	 * and hasPlayerLost list them by name, so new states need adding there too.
	 */
	public static final int STATE_START = 0,
					STATE_TIMING = 1,
					STATE_P1_LOST = 2,
					STATE_P2_LOST = 3,
					STATE_P3_LOST = 4,
					STATE_P4_LOST = 5,
					STATE_P1_WON = 6,
					STATE_P2_WON = 7,
					STATE_P3_WON = 8,
					STATE_P4_WON = 9,
					STATE_EVENT_COOLDOWN = 10,
					STATE_DEMO = -1, // special state for when the game is in demo mode.
					STATE_SHARP = 11; // like timing, but for single player. After you touch the screen you are finished and the reaction time is logged.

	/**
	 * Penalties in milliseconds, added to the summed reaction time in sendHighScore.
	 */
	public static final int missedCorrectPenalty = 500;
	public static final int wrongHitsPenalty = 1000;


	// Render colors
	public int p1c, p2c, p3c, p4c; // Holds the currently rendered player colors.
	public int centerColor; // the current color of the center button
	public int middleTextColor; // color of the big text in the middle.
	public int orange = Color.rgb(255, 165, 0);
	public int lightdarkish = Color.rgb(90, 90, 90);
	public int darkish = Color.rgb(70, 70, 70);
	public int mediumdarkish = Color.rgb(50, 50, 50);
	public int darkdarkish = Color.rgb(40, 40, 40);

	// button sizes for different players. In adaptive mode the button of the leading player shrinks to compensate for the other player's drawback.
	public float p1size = 1f;
	public float p2size = 1f;

	// Render text
	public String currentTaskUpper = "";
	public String currentTaskLower = "";

	// text size in pixels
	public float middleTextSize;
	public int currentTaskTextSize = 25;
	
	public int currentDifficulty = 10;

	public String middleTextString = "";

	private GameActivity ga;
	private GameView gv;
	/**
	 * Set in sharpBegin; player 1's reaction time is measured from it.
	 */
	private long startSharpTime = 0;
	/**
	 * If still true when sharp mode ends, sharpEnd counts a missed correct hit.
	 */
	private boolean currentlySharp = false; // state when player should press the player 1 button.
	public int gameState = STATE_START;
	private int drawTick = 0;
	
	/**
	 * Button position and targets as fractions 0..1. Position starts equal to target, so the first
	 * call to getAdaptiveButtonPosition picks a new target at once.
	 */
	private float buttonPosition =  0f;
	private float buttonTarget =  0f;
	private float buttonPreviousTarget = 1f;
	private float buttonSpeed = 0f;

	/**
	 * Times in ms of the last adaptive miss per player, 0 until one happens; handed to
	 * GameView.renderBoxes.
	 */
	public long lastP1adaptiveMiss = 0;
	public long lastP2adaptiveMiss = 0;

	protected Resources res;
	protected Random r = new Random();

	public boolean gameOverCanSubmitScores = false;

	// Call this to be able to access game elements.
	public void setGameReference(GameActivity ga, GameView gv) {
		this.ga = ga;
		this.gv = gv;
		if(ga != null) { // ga is null in demo mode.
			this.res = ga.getResources();
		}
	}
	
	// this method inits the game.
	public void init(boolean firstTimeShowExplanation) {
		if(!firstTimeShowExplanation) {
			setState(GameMode.STATE_START);
		}
		middleTextString = ""; // empty the middle text
		this.r.setSeed(System.currentTimeMillis()); // Init random number generator with the current time as seed
		// forceSet jumps both sizes to their targets instead of easing 0.01 per frame.
		setAdaptiveButtonSize(true); // Set the initial button size for both players if they are adaptive.
	}

	// this method is called when a player touches a button.
	public void touched(boolean p1touched, boolean p2touched, boolean p3touched, boolean p4touched) {
		switch(gameState) {
		case GameMode.STATE_TIMING: // game is requesting a touch event.
			if(p1touched) { // touched by player 1
				alterScore(1, -1); // decrement the score for player 1
				setState(GameMode.STATE_P1_LOST);
			} else if(p2touched) { // touched by player 2
				alterScore(2, -1);
				setState(GameMode.STATE_P2_LOST);
				
			} else if(p3touched) { // touched by player 3
				alterScore(3, -1);
				setState(GameMode.STATE_P3_LOST);
			} else if(p4touched) { // touched by player 4
				alterScore(4, -1);
				setState(GameMode.STATE_P4_LOST);
			}
			timer((int) (2000f*getSpeedFactor()));
			break;
		case GameMode.STATE_SHARP:
			if(p1touched) { // touched by player 1
				alterScore(1, 1); // increment the score for player 1
				setState(GameMode.STATE_P1_WON);
				// Only player 1's hits are timed, measured from sharpBegin.
				ga.reaction_times.add((int) (System.currentTimeMillis()-startSharpTime));
				// Cleared before sharpEnd so this hit is not also counted in correct_missed.
				currentlySharp = false;
				sharpEnd(); // Notify sharpEnd that the sharp mode has ended, so correct missed add will not be triggered. 
			} else if(p2touched) { // touched by player 2
				alterScore(2, 1);
				setState(GameMode.STATE_P2_WON);
			} else if(p3touched) { // touched by player 3
				alterScore(3, 1);
				setState(GameMode.STATE_P3_WON);
			} else if(p4touched) { // touched by player 4
				alterScore(4, 1);
				setState(GameMode.STATE_P4_WON);
			}
			timer((int) (2000f*getSpeedFactor()));
			break;
		}
	}
	
	/**
	 * Stores miss times for the two adaptive-mode players; renderBoxes passes them on.
	 */
	public void adaptiveMisses(boolean p1adaptiveMiss, boolean p2adaptiveMiss) {
		Tools.log("adaptive miss: " + p1adaptiveMiss + " "+ p2adaptiveMiss);
		if(p1adaptiveMiss) {
			lastP1adaptiveMiss = System.currentTimeMillis();
		}
		if(p2adaptiveMiss) {
			lastP2adaptiveMiss = System.currentTimeMillis();
		}
	}


	public void timerFinished() {

	}

	/**
	 * Runs every frame; colors and texts change only on the frame where stateChanged is true.
	 */
	public void draw(Canvas c, int width, int height, boolean stateChanged) {
		// initialize gamemode basics.
		drawTick++;

		if(stateChanged) { // if just entered this state only for 1 frame.

			// correct sharp mode set checkers
			if(getPlayerCount() == 1) { // only in singleplayer
				if(currentlySharp && gameState != GameMode.STATE_SHARP){ // if in sharp mode but that mode has ended this frame.
					sharpEnd();
				} else if(!currentlySharp && gameState == GameMode.STATE_SHARP) { // if you just entered sharp mode.
					sharpBegin();
				}
			}

			switch (gameState) {
			case STATE_P1_LOST:
				p1c = Color.RED;
				// Only player 1 losses add to the single-player mistake count.
				ga.mistakes++;
				currentTaskLower = getLost();
				
				break;
			case STATE_P2_LOST:
				p2c = Color.RED;
				currentTaskUpper = getLost();
				break;
			case STATE_P3_LOST:
				p3c = Color.RED;
				currentTaskUpper = getLost();
				break;
			case STATE_P4_LOST:
				p4c = Color.RED;
				currentTaskLower = getLost();
				break;
			case STATE_P1_WON:
				p1c = Color.GREEN;
				currentTaskLower = getVictory();
				currentTaskUpper = getLost();
				p2c = p3c = p4c = darkish;
				
				break;
			case STATE_P2_WON:
				p2c = Color.GREEN;
				currentTaskUpper = getVictory();
				currentTaskLower = getLost();
				p1c = p3c = p4c = darkish;
				
				break;
			case STATE_P3_WON:
				p3c = Color.GREEN;
				currentTaskUpper = getVictory();
				currentTaskLower = getLost();
				p1c = p2c = p4c = darkish;
				
				
				break;
			case STATE_P4_WON:
				p4c = Color.GREEN;
				currentTaskLower = getVictory();
				currentTaskUpper = getLost();
				p1c = p2c = p3c = darkish;
				
				
				break;

			}
		}
	}
	
	protected void allowHighScore() { // allow the scoreManager to submit a new score.
		gameOverCanSubmitScores = true;
	}
	
	/**
	 * Score is total reaction time plus penalties, lower is better. Example: times 300 and 400, 1
	 * mistake, 2 missed gives 700+1000+1000 = 2700 ms. The flag is cleared first, so it submits at
	 * most once per allowHighScore.
	 */
	protected void sendHighScore() {
		if(gameOverCanSubmitScores) { // can submit scores
			gameOverCanSubmitScores = false;
			ArrayList<Integer> times = getReactionTime(); // calculate the final score for the highscoreserver.
			int finalScore = 0;

			for(Integer i: times) {
				finalScore+=i;
			}
			finalScore += getMistakes()*wrongHitsPenalty;
			finalScore += getCorrectMissed()*missedCorrectPenalty;
			if(finalScore > 0) { // can only submit positive scores. 
				String strDisplay = finalScore+"ms";
				String subboard = "Easy";
				
				if(getDifficulty() == GameMode.MEDIUM) {
					subboard = "Medium";
				}
				if(getDifficulty() == GameMode.HARD) {
					subboard = "Hard";
				}
				if(getDifficulty() == GameMode.INSANE) {
					subboard = "Insane";
				}
				// The leaderboard ranks higher as better, so the score is inverted: 2700 ms is
				// sent as 997300.
				ga.scoreManager.submitScore(1000000-finalScore, strDisplay, subboard); // has to return an increasing number as it's score, so 1000000-score
			}
		}
	}

	/**
	 * Needs res, which setGameReference sets only when a GameActivity is given.
	 */
	protected String getVictory() {
		String[] answers = res.getStringArray(R.array.shout_victory);
		int index = r.nextInt(answers.length);
		return answers[index]; // get a random answer, and return that.
	}
	protected String getLost() {
		String[] answers = res.getStringArray(R.array.shout_loss);
		int index = r.nextInt(answers.length);
		return answers[index];
	}

	protected void timer(int period) {
		if(ga != null) {
			ga.timer(period);
		}
	}
	
	protected void timer(int period, boolean showBar) {
		if(ga != null) {
			ga.timer(period, showBar);
		}
	}

	/**
	 * The view is told so that the next draw gets stateChanged true.
	 */
	protected void setState(int state) {
		gameState = state;
		if(gv != null) { // the drawer has to know whether state changed this frame.
			gv.stateChanged();
		}
	}

	protected void sharpBegin() {
		Tools.log("Sharp begin!");
		startSharpTime = System.currentTimeMillis();
		currentlySharp = true;
	}

	/**
	 * Counts a missed correct hit only if sharp mode was still active and this is a real game.
	 */
	protected void sharpEnd() {
		Tools.log("Sharp end.");
		if(currentlySharp && ga != null) { // if currentlySharp is still true, and ga != null (so in actual game), then this is a correctMissed. (ga is null in demo)
			ga.correct_missed++;
		}
		currentlySharp = false;
	}

	protected void alterScore(int player, int value) {
		if(ga != null) { // ga is null in demo mode
			switch(player) {
			case 1: ga.score_player1 += value; break;
			case 2: ga.score_player2 += value; break;
			case 3: ga.score_player3 += value; break;
			case 4: ga.score_player4 += value; break;
			}
			if(value > 0) { // a correct hit
				ga.correctHits++;
			}
		}
	}
	
	/**
	 * Gives 1 while the scores differ by less than 3, else 1 - 0.1*diff. For example, diff 5 gives
	 * 0.5 and diff 10 gives 0; callers clamp this to 0.3.
	 */
	private float buttonSizeRatios(int s1, int s2) {
		float diff = Math.abs(s1-s2);
		float correction = 1f;
		if(diff < 3) {
			correction = 1f;
		} else { // the higher the diff, the smaller the size
			correction -= 0.10f*diff;
		}
		
		return correction;
	}

	/**
	 * The leading player's button shrinks while the other stays at 1, never below 0.3. Unless
	 * forced, size moves 0.01 per call and stops within 0.02 of the target so it does not flicker
	 * around it.
	 */
	private void setAdaptiveButtonSize(boolean forceSet) {
		float minButtonSize = 0.3f;
		float p1targetSize = 1;
		float p2targetSize = 1;
		if(getScore(1) > getScore(2) && getScore(1) > 0) { // player 1 winning
			p2targetSize = 1f;
			p1targetSize = buttonSizeRatios(getScore(1), getScore(2));
			if(p1targetSize < minButtonSize)
				p1targetSize = minButtonSize;
		}
		if(getScore(2) > getScore(1) && getScore(2) > 0) { // player 2 winning
			p1targetSize = 1f;
			p2targetSize = buttonSizeRatios(getScore(1), getScore(2));
			if(p2targetSize < minButtonSize)
				p2targetSize = minButtonSize;
		}
		
		
		
		if(forceSet) {
			p1size = p1targetSize;
			p2size = p2targetSize;
		}
		
		if(Math.abs(p1targetSize-p1size) > 0.02f) { // if the difference is big enough
			p1size += Math.signum(p1targetSize-p1size)*0.01f;
		}
		if(Math.abs(p2targetSize-p2size) > 0.02f) { // if the difference is big enough
			p2size += Math.signum(p2targetSize-p2size)*0.01f;
		}
		
	}
	
	/**
	 * The button moves between ends 0 and 1. When the scores differ by more than 8, each new
	 * target is random in 0..1; otherwise targets snap back to the ends.
	 */
	private float getAdaptiveButtonPosition() {
		if(Math.abs(buttonPosition-buttonTarget) < 0.03f) { // you've reached the target position. 
			buttonPreviousTarget = buttonTarget;
			buttonTarget = 1-buttonTarget;
			if(Math.abs(getScore(1)-getScore(2)) > 8) {
				buttonTarget = r.nextFloat();
			} else if(buttonTarget != 1 && buttonTarget != 0){
				buttonTarget = 1;
			}

		}
		
		// slow down near both the previous and the next target
		float slowdown = (float) (Math.pow(Math.min(    Math.abs(buttonPreviousTarget-buttonPosition), Math.abs(buttonTarget-buttonPosition)    ), 2)+0.1f);
		// Step is 0.15*(d²+0.1), where d is the distance to the nearer of previous and next
		// target. That is 0.015 at a target and 0.0525 at d=0.5. The 0.03 arrival window exceeds
		// the smallest step, so the target is not overshot.
		buttonSpeed = Math.signum(buttonTarget-buttonPosition)*slowdown*0.15f;
		
		buttonPosition += buttonSpeed;
		
		return buttonPosition;
	}

	protected void renderBoxes(int color_p1, int color_p2, int color_p3, int color_p4, int centerColor, Canvas canvas) {
		// The menu and game over render with default sizes and no adaptive data.
		if(ga != null && (ga.currentGame == GameActivity.GAME_MENU || ga.currentGame == GameActivity.GAME_OVER)) { // special screens
			gv.renderBoxes(color_p1, color_p2, color_p3, color_p4, centerColor, canvas, 1, 1, 0, 0, 0, 0); // render with default sizes

		} else { // game or demo
			float p1pos;
			// With no activity (demo) this always takes the adaptive branch.
			if(ga != null && (!ga.adaptiveMode || getPlayerCount() != 2)) { // in a game without adaptive mode, or not with two players,
				// the button sizes will always be default.
				p1pos = 0;
				p1size = 1;
				p2size = 1;
			} else { // in demo mode or a two player game with adaptive mode, adjust the button sizes and position.
				setAdaptiveButtonSize(false);
				p1pos = getAdaptiveButtonPosition();
			}
			
			gv.renderBoxes(color_p1, color_p2, color_p3, color_p4, centerColor, canvas, p1size, p2size, p1pos, p1pos, lastP1adaptiveMiss, lastP2adaptiveMiss);
		}
	}

	protected void renderScore(int state, Canvas canvas) {
		if(ga != null)
			gv.renderScore(state, ga.score_player1, ga.score_player2, ga.score_player3, ga.score_player4, canvas);
	}

	protected void renderMiddleText(Canvas canvas) {
		gv.renderMiddleText(middleTextString, middleTextColor, middleTextSize, canvas);
	}

	protected void renderProgressBar(Canvas canvas) {
		gv.renderProgressBar(canvas);
	}

	protected void renderPlayerText(Canvas canvas) {
		if(gv.players==1 && ga != null) {
			int whatgame = ga.currentGame;
			if(ga.currentGame >= 0) {
				whatgame = ga.sequence[ga.currentGame];
			}
			gv.renderSinglePlayerStats(whatgame, ga.reaction_times, ga.correct_missed, ga.mistakes, canvas);
		}
		gv.renderPlayerText(currentTaskUpper, currentTaskLower, currentTaskTextSize, canvas);
	}

	/**
	 * In the demo, player 1's score cycles 4..11 every 700 ms and the others get 0, so the
	 * adaptive lead varies. A player beyond the player count gets -1000.
	 */
	protected int getScore(int player) {
		if(ga == null) { // demo
			if(player != 1) { // if you want player 0 or player 2 score.
				return 0;
			} else {
				return (int) (4 +(System.currentTimeMillis()/700)%8);
			}
		}
		if(player > getPlayerCount()) {
			return -1000;
		}
		switch(player) {
		case 1: return ga.score_player1;
		case 2: return ga.score_player2; 
		case 3: return ga.score_player3; 
		case 4: return ga.score_player4;
		}
		return -1000;
	}

	protected int getDifficulty() {
		// Demo difficulty cycles 0..3 every 1.3 s.
		if(ga == null) return Math.abs((int)(System.currentTimeMillis()/1300))%4;
 		return ga.difficulty; // 0-3
	}

	protected boolean isPro() {
		if(ga == null) return true; // demo mode counts as pro.
		return ga.proVersion;
	}

	protected boolean isDemo() {
		if(ga == null) return true;
		return false;
	}

	protected int getPlayerCount() {
		// Demo player count cycles 1..4 every second.
		if(ga == null) return Math.abs((int)(System.currentTimeMillis()/1000))%4+1;		
		return ga.players;
	}

	/**
	 * These read ga directly, so they need a real game, not the demo.
	 */
	protected ArrayList<Integer> getReactionTime() {
		return ga.reaction_times;
	}

	protected int getCorrectMissed() {
		return ga.correct_missed;
	}

	protected int getMistakes() {
		return ga.mistakes;
	}

	protected boolean isQuickgame() {
		return ga.playerIsPlayingQuickGame;
	}
	
	protected boolean hasPlayerWon() {
		return gameState == STATE_P1_WON || gameState == STATE_P2_WON || gameState == STATE_P3_WON || gameState == STATE_P4_WON;
	}

	protected boolean hasPlayerLost() {
		return gameState == STATE_P1_LOST || gameState == STATE_P2_LOST || gameState == STATE_P3_LOST || gameState == STATE_P4_LOST;
	}
	
	protected boolean isFirstStart() {
		if(ga == null) return false;
		return ga.firstLaunch;
	}

	protected String getUpdateMessage() {
		if(ga == null) return "";
		return ga.server_message;
	}

	protected float[] getAcceleration() {
		if(ga == null) return new float[3]; // the demo lies still
		return ga.acceleration;
	}

	/**
	 * Uses the device's current calendar month.
	 */
	protected boolean isWinterMode() {
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH);
		if(month == Calendar.DECEMBER || month == Calendar.JANUARY) return true;
		return false;
	}

	protected boolean hasInternetHighscores() {
		if(ga == null) return false;
		return ga.hasInternethighscores;
	}
	
	/**
	 * Scales timer periods. Sequence entry 8 runs at 0.6 when the speed mode factor is at its
	 * default of 1.
	 */
	protected float getSpeedFactor() {
		if(ga == null) return 1;
		if(ga.sequence[ga.currentGame] == 8 && ga.speedModeFactor == 1f) return 0.6f;
		return ga.speedModeFactor;
	}
}
