/*
 * Runs a reaction game: an Activity that builds a table of game modes and keeps the shared match
 * state (scores, enabled modes, their order, hit counts). A timer loop and touch input drive play.
 * Touches are mapped to player screen regions and passed to the current GameMode. Once the mode
 * has counted enough correct hits, a short cooldown runs and then the next enabled mode in the
 * sequence starts, until none remain and the game-over mode runs. Stored preferences and an
 * asynchronous server reply decide free/pro limits, internet highscores, update alerts and menu
 * items, while Flurry logs events.
 */
package sylalio.games.reactor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.andoop.highscore.api.HighScoreManager;
import com.android.revnetpkg.UnlockStatus;
import com.flurry.android.FlurryAgent;

import sylalio.games.reactor.modes.Area;
import sylalio.games.reactor.modes.Capitals;
import sylalio.games.reactor.modes.CollidingShapes;
import sylalio.games.reactor.modes.ColorNames;
import sylalio.games.reactor.modes.CountShapes;
import sylalio.games.reactor.modes.Countdown;
import sylalio.games.reactor.modes.Equations;
import sylalio.games.reactor.modes.FindCircle;
import sylalio.games.reactor.modes.FiveDifferent;
import sylalio.games.reactor.modes.Flags;
import sylalio.games.reactor.modes.FrownySmiley;
import sylalio.games.reactor.modes.GameMenu;
import sylalio.games.reactor.modes.GameOver;
import sylalio.games.reactor.modes.IllusionArrows;
import sylalio.games.reactor.modes.IllusionT;
import sylalio.games.reactor.modes.IllusionTracks;
import sylalio.games.reactor.modes.MouseCheese;
import sylalio.games.reactor.modes.Pairs;
import sylalio.games.reactor.modes.Population;
import sylalio.games.reactor.modes.ThreeItems;
import sylalio.games.reactor.modes.White;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GameActivity extends Activity implements OnTouchListener,SensorEventListener{
	/**
	 * Screen wake lock; it is acquired in onResume and released in onPause, so those two calls
	 * must stay paired.
	 */
	private WakeLock				wl;
	
	/**
	 * Every playable mode plus the game-over and menu modes, each with its identifier; getGame
	 * searches it by identifier.
	 */
	private ArrayList<Mode>			modeList;
	
	
	public boolean proVersion = false;
	public boolean twoPlayerVersion = true;
	public boolean enableInternetHighscore = false;
	private int versionCode = 0;
	
	private int time = 0;
	private long timeStart= 0;
	private boolean showProgressBar = false;
	
	
	public static final boolean EMULATOR = false;
	
	
	public static final int FPS = 30;
	
	public static final int GAMECOUNT = 19;
	public static final int GAMECOUNTFREE = 12;
	
	public static final int GAME_MENU = -1;
	public static final int GAME_OVER = -2;
	
	
	/**
	 * Indexed by mode identifier (0 to 18), not by play position; quickGame and custom games fill
	 * it before resetGame.
	 */
	public boolean[] useGame = new boolean[GAMECOUNT];
	public int pointsPerGame = 2;
	/**
	 * Correct-hit total at which the current mode ends; it rises by pointsPerGame after each
	 * cooldown. With pointsPerGame 2 it is 2, then 4, then 6, while correctHits keeps counting
	 * across modes.
	 */
	public int nextGameSwitch = pointsPerGame;
	public int correctHits = 0;
	/**
	 * Holds a position in sequence for playable modes, or GAME_MENU/GAME_OVER directly; setGame
	 * maps positions to identifiers.
	 */
	public int currentGame;
	public int score_player1 = 0;
	public int score_player2 = 0;
	public int score_player3 = 0;
	public int score_player4 = 0;
	
	/**
	 * Maps play position to mode identifier; it starts as the identity order and is shuffled for
	 * quick and custom games.
	 */
	public int[] sequence;
	
	public int customizeCode = 0;
	/**
	 * Request code for the play-again screens; it must differ from 2, which onActivityResult uses
	 * for the preferences screen.
	 */
	public int againCode = 1;
	
	public ArrayList<Integer> reaction_times = new ArrayList<Integer>();
	public int correct_missed = 0;
	public int mistakes = 0;
	
	public boolean playerIsPlayingQuickGame = false;
	
	public String server_message= "";
	public boolean firstLaunch = false;
	public boolean hasInternethighscores = false;
	
	public Highscores highscores;
	
	
	private GameMode gameOver;
	private GameMode gameMenu;
	private GameMode cGame;
	
	private GameView gameView;
	
	private Handler mHandler = new Handler();
	
	public int players = 1;
	public int difficulty = GameMode.MEDIUM;
	public boolean adaptiveMode = true;
	public float speedModeFactor = 1.f;
	
	public int typeQuick = 0;
	public int typeCustom = 1;
	
	public int previousGameType = typeQuick;
	
	public int screenX1 = 91;
	public int screenX2 = 228;
	
	public float [] acceleration = new float[3];
	
	/**
	 * True during the pause after a mode is won; the timer task then advances to the next mode
	 * instead of asking the mode for timerFinished.
	 */
	private boolean coolingDownAfterMode = false;
	
	public HighScoreManager scoreManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The unlock result decides the ads, the player and difficulty limits, the enabled modes
		// and the Flurry session key.
		proVersion = UnlockStatus.checkUnlockStatus(this, true);
		
		Tools.log("P Check: "+proVersion);
		
		setContentView(R.layout.main);
		
		gameView = (GameView)findViewById(R.id.gameview);
		gameView.setOnTouchListener(this);
		
		
        PowerManager pm = (PowerManager ) getSystemService(Context.POWER_SERVICE);
        // Full wake lock keeps the screen on during play; it is only created here, and acquired
        // later in onResume.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		
		

		modeList = new ArrayList<Mode>();
		gameOver = new GameOver();
		gameMenu = new GameMenu();

		// The two menu modes use negative identifiers so they never collide with playable
		// identifiers 0 to 18.
		modeList.add(new Mode(GameOver.class,GAME_OVER));
		modeList.add(new Mode(GameMenu.class,GAME_MENU));
		
		modeList.add(new Mode(White.class,0)); // 0 white screen
		
		modeList.add(new Mode(ColorNames.class,1)); // 1 colors
		modeList.add(new Mode(ThreeItems.class,2)); // 2 three things
		modeList.add(new Mode(Equations.class,3)); // 3 equations
		modeList.add(new Mode(FiveDifferent.class,4)); // 4 five diff. items
		modeList.add(new Mode(MouseCheese.class,5)); // 5 mouse and cheese
		modeList.add(new Mode(Capitals.class,6)); // 6 capitals
		modeList.add(new Mode(Flags.class,7));
		modeList.add(new Mode(Countdown.class,8));
		modeList.add(new Mode(FindCircle.class,9)); // 9 find circle
		modeList.add(new Mode(FrownySmiley.class,10));
		modeList.add(new Mode(CountShapes.class,11));
		modeList.add(new Mode(IllusionArrows.class,12));
		modeList.add(new Mode(CollidingShapes.class,13));
		modeList.add(new Mode(IllusionT.class,14));
		modeList.add(new Mode(IllusionTracks.class,15));
		modeList.add(new Mode(Pairs.class,16));
		modeList.add(new Mode(Population.class,17));
		modeList.add(new Mode(Area.class,18));
		
		
		
		

		// Excludes the two negative menu modes, giving 19 positions that match the length of
		// useGame.
		sequence = new int[modeList.size() -2];
		
		for(int i = 0; i < sequence.length; i++){
			sequence[i] = i;
		}
		
		
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		players = (sp.getInt("players", 2));
		difficulty = (sp.getInt("difficulty", GameMode.MEDIUM));
		
		if(sp.getBoolean("pref_fast_mode", false)){
			speedModeFactor = 0.4f;
		}else{
			speedModeFactor = 1.f;
		}
		
		// A missing "id" marks a first launch. The id written is the current time in milliseconds,
		// later sent with server requests, and every mode's play counter starts at zero.
		if(!sp.contains("id")){
			
			firstLaunch = true;
			
			Editor e = sp.edit();
			e.putString("id", ""+System.currentTimeMillis());

			for(int i = 0; i < modeList.size(); i++){
				e.putInt("mode"+modeList.get(i).sequenceNumber, 0);
			}
			e.putBoolean("pref_adaptive", proVersion);
			e.putBoolean("pref_randomise", true);	
			e.putBoolean("pref_fast_mode", false);	
			e.commit();
			
			

		}
			
		
		
		adaptiveMode = (sp.getBoolean("pref_adaptive", false));		
		hasInternethighscores = (sp.getInt("pref_internethighscore", 0) > 0);
		
		// The free version ignores stored settings: two players, medium difficulty and no adaptive
		// touch regions.
		if(!proVersion){
			players = 2;
			difficulty = GameMode.MEDIUM;
			adaptiveMode = false;
		}else{
			// hide ad
			View adview = findViewById(R.id.banner_adview);
			
			adview.setVisibility(View.INVISIBLE);
			
			
		}
		
		// The alert cooldown drops by one per launch; checkMessage sets it to 10 when it shows an
		// alert, so a repeat of the same alert needs at least ten launches.
		int alertCooldown = sp.getInt("alertcooldown",0);
		if(alertCooldown > 0){
			Editor e = sp.edit();
			e.putInt("alertcooldown",alertCooldown-1);
			e.commit();
		}
		
		PackageManager pam = this.getPackageManager();
        PackageInfo pi = null;
		// The package name follows twoPlayerVersion; if the lookup fails, versionCode stays 0 and
		// no migration below runs.
		try {
			
			if(!twoPlayerVersion){
				pi = pam.getPackageInfo("sylalio.games.reactor4", 0);
			}else{
				pi = pam.getPackageInfo("sylalio.games.reactor", 0);
			}
			
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
		}
		
		// Runs once per upgrade; defaults are rewritten only for that one version code, while the
		// stored version is always updated so this never repeats.
		if( sp.getInt("pref_version", 0) < versionCode){
			Editor e = sp.edit();
			if(versionCode == 15 )
			{
				e.putBoolean("pref_adaptive", proVersion);	
				
				e.putBoolean("pref_randomise", true);	
				e.putBoolean("pref_fast_mode", false);	
				e.putInt("pref_show_rpn", 1);
				e.putString("pref_rpn_tag", "(US only)");
				e.putInt("pref_internethighscore", 1);
				
			}
			e.putInt("pref_version", versionCode);
			e.commit();
		}
		
		// Both are created before resetGame, so modes set up by it can reach them through the
		// activity.
		highscores = new Highscores(this);
		scoreManager =  new HighScoreManager(this);
		
		resetGame(GAME_MENU);
		
		// Starts the background server request last; its reply arrives later on the main thread
		// and may change menu items and highscore settings.
		checkMessage();

	}
	
	@Override
	public void onStart()
	{
	   super.onStart();
	   // The Flurry session key depends on the unlock state found in onCreate.
	   if(proVersion)
		   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY_PRO");
	   else
		   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY_FREE");

	}
	@Override
	public void onStop(){
		super.onStop();
		SensorManager sm = (SensorManager)(getSystemService(SENSOR_SERVICE));
		// Also unregistered in onPause; registration happens again only in onResume.
		sm.unregisterListener(this);
		Tools.log("Stopping!");
		  FlurryAgent.onEndSession(this);
	}
	
	protected void onActivityResult(
		    int requestCode, int resultCode, Intent data){
		Tools.log("Activity result!");
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result from GamePreferences. restart=1 reopens it at once; start=1 reads the stored
		// choices and begins a custom game. The default of 2 for both extras means "do nothing".
		if(requestCode == 2){
			if(data != null){
	    		int restart = data.getIntExtra("restart", 2);
	    		if(restart == 1){
		    		Intent in = new Intent(GameActivity.this, GamePreferences.class);
		    		in.putExtra("pro", proVersion);
		    		startActivityForResult(in,2);
	    		}
	    		int start = data.getIntExtra("start", 2);
	    		if(start == 1){  // start custom game
	    			// read preferences
	    			
	    			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GameActivity.this);
	    			for(int i = 0; i < GAMECOUNT; i++){
	    				
	    				useGame[i] = preferences.getBoolean("Game"+i, true);
	    			}
	    			
	    			// The preference is stored as a string, so it is parsed; the "2" default
	    			// matches the quick-game value.
	    			pointsPerGame = Integer.parseInt(preferences.getString("pref_gamenumber", "2"));
	    			// Restores the identity order before an optional shuffle, so an unshuffled
	    			// custom game plays modes in identifier order.
	    			for(int i = 0; i < sequence.length; i++){
	    				sequence[i] = i;
	    			}
	    			
	    			if(preferences.getBoolean("pref_randomise", true))
	    				shuffleSequence();
	    			
	    			adaptiveMode = preferences.getBoolean("pref_adaptive", false);
	    			
	    			previousGameType = typeCustom;
	    			
	    			// resetGame forces speedModeFactor to 1, so fast mode has to be applied after
	    			// this call or it would be lost.
	    			resetGame();
	    			
					if(preferences.getBoolean("pref_fast_mode", false)){
						speedModeFactor = 0.4f;
						Tools.log("Speed mode active!");
					}else{
						speedModeFactor = 1.f;
					}
					
					playerIsPlayingQuickGame = false;
	    			
	    			
	    		}
	    		
	    		
	    	}
		}
		
		
		// Result from the play-again screens: the "ACTION" extra chooses menu, replaying the same
		// kind of game, highscore submission or a logged purchase event.
		if(requestCode == againCode){
			if(data != null){
	    		String action = data.getStringExtra("ACTION");
	    		
	    		if(action.equals("MENU")){
	    			resetGame(GAME_MENU);
	    		}else if(action.equals("AGAIN")){
	    			// Replays depend on previousGameType: quick games shuffle again and re-enable
	    			// their fixed set, while custom games keep their order and selection.
	    			if(previousGameType == typeQuick){
	    				quickGame();
	    			}else{
	    				resetGame();
	    			}
	    		}else if(action.equals("HIGHSCORE")){
	    			cGame.sendHighScore();
	    		}else if(action.equals("BUY")){
	    			FlurryAgent.onEvent("Game Over Check Full Version");
	    		}
	    		Tools.log(data.getStringExtra("ACTION"));
			}
		}
	}
	
	/**
	 * Creates a new instance of the mode with this identifier by reflection, links it to this
	 * activity and view, and adds one to its "mode<id>" play counter, which the server request
	 * reports. An unknown identifier gets the shared gameOver instance instead.
	 */
	private GameMode getGame(int identifier){
		GameMode g = null;
		
		for(Mode m : modeList){
			if(m.sequenceNumber == identifier){
	
				try {
					g = (GameMode)m.modeClass.newInstance();
					
					g.setGameReference(this,gameView);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
				
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

				
				Editor e = sp.edit();
				e.putInt("mode"+identifier, sp.getInt("mode"+identifier, 0)+1);
				e.commit();

				
				return g;
			}
		}

		return gameOver;
	}
	
	
	/**
	 * Swaps each position with a random one, seeded from the clock, which changes the play order
	 * but keeps every identifier exactly once.
	 */
	private void shuffleSequence(){
		
		Random r = new Random(System.currentTimeMillis());
		int tmp, target;
		for(int i = 0; i < sequence.length; i++){
			target = (r.nextInt(sequence.length));
			tmp=sequence[target];
			sequence[target] = sequence[i];
			sequence[i] = tmp;
		}
	}
	
	
	/**
	 * Sets up a quick game: two hits per mode, normal speed, every mode enabled except the
	 * exclusions below, then a reshuffle.
	 */
	private void quickGame(){
			pointsPerGame = 2;
			speedModeFactor = 1.f;
			previousGameType = typeQuick;
			
			playerIsPlayingQuickGame = true;
			
			FlurryAgent.onEvent("Quick Game");
			
    		for(int i = 0; i < useGame.length; i++){
    			useGame[i] = true;
    			
    		}
    		
    		
    		// Mode 9 is left out for single players, and the free version leaves out a fixed set
    		// of modes as well.
    		if(players == 1){
    			useGame[9] = false; // no find circle in 1 player
    		}
    		if(!proVersion){
    			
    			// free version -> disable these games
    			useGame[7] = false;
    			useGame[9] = false; // no find circle in free
    			useGame[11] = false;
    			useGame[12] = false;
    			useGame[14] = false;
    			useGame[15] = false;
    			useGame[18] = false;
    			
    		}
    		// On first launch the order stays unshuffled, so a new player meets the modes in
    		// identifier order.
    		if(!firstLaunch)
    			shuffleSequence();
    		resetGame();
	}
	
	
	
	
	/**
	 * Clears all match state and starts the given mode. nextGame is a position or a negative mode
	 * identifier. speedModeFactor is reset after setGame, and a 200 ms timer starts the update
	 * loop.
	 */
	private void resetGame(int nextGame){
		
		score_player1 = 0;
		score_player2 = 0;
		score_player3 = 0;
		score_player4 = 0;
		
		gameView.init();
		
		setGame(nextGame);
		speedModeFactor = 1.f;
		nextGameSwitch = pointsPerGame;
		showProgressBar = false;
		correctHits = 0;
		
		
		reaction_times.clear();
		correct_missed = 0;
		mistakes = 0;
		timer(200);
	}
	
	private void resetGame(){
		resetGame(firstGame());
	}
	/**
	 * Finds the next position after the current one whose mode is enabled. If none is left, game
	 * over follows; this includes the case where currentGame is the last position.
	 */
	private void nextGame(){
		Tools.log("Nextgame called.");
		for(int i = currentGame+1; i < useGame.length; i++){
			if(useGame[sequence[i]]){
				Tools.log("Nextgame will be "+sequence[i]);
				setGame(i);
				
				return;
			}
		}
		setGame(GAME_OVER);
	}
	/**
	 * Returns the first enabled position, or GAME_OVER when every mode is disabled, so an empty
	 * selection goes straight to game over.
	 */
	private int firstGame(){
		for(int i = 0; i < useGame.length; i++){
			if(useGame[sequence[i]]){
				return i;
			}
		}
		return GAME_OVER;
	}
	

	/**
	 * Polls every 1000/FPS ≈ 33 ms until the timer set by timer() runs out. It then either
	 * finishes a cooldown and advances, starts a cooldown once correctHits reaches nextGameSwitch,
	 * or calls timerFinished. In that last case it does not repost, so the loop stays idle until
	 * timer() is called again.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
	    public void run() {
	        
	        
	    	if(System.currentTimeMillis() - timeStart >= time){
	    		showProgressBar = false;
	    		if(coolingDownAfterMode){
	    			coolingDownAfterMode = false;
	    			nextGameSwitch += pointsPerGame;
	    			nextGame();
	    			mHandler.postDelayed(mUpdateTimeTask, 10);
	    		}else{
		    		if(correctHits >= nextGameSwitch){
		    			coolingDownAfterMode = true;
		    			
		    			// Cooldown lasts 1500 ms, or 600 ms with the fast-mode factor 0.4.
		    			timer((int)(1500*speedModeFactor));
		    		}else{
		    			cGame.timerFinished();
		    		}
	    		}
	    	}else{
	
	    		if(showProgressBar)
	    			gameView.setPercent(100-(int)( ((float)(System.currentTimeMillis() - timeStart)) / (time) * 100));
	    		else 
	    			gameView.setPercent(0);
	    		
		        mHandler.postDelayed(mUpdateTimeTask, 1000/FPS);
	    	
	        }
	    }
	};
	
	
	/**
	 * Restarts the countdown. Removing pending callbacks first keeps only one update loop running,
	 * however often the modes call this.
	 */
	public void timer(int ms){
		Tools.log("Timing: "+ms);
		time = ms;
		timeStart = System.currentTimeMillis();
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 10);
	}

	public void timer(int ms, boolean showProgressBar){
		this.showProgressBar = showProgressBar;
		timer(ms);
	}
	
	
	/**
	 * A negative i is used directly as a mode identifier, while a non-negative i is a position
	 * mapped through sequence. Ads are visible only on the menu in the free version, and the new
	 * mode is initialised last.
	 */
	private void setGame(int i){
		currentGame = i;
		
		boolean showAds = false;
		
		String[] gamenames = getResources().getStringArray(R.array.game_names);
		

		if(i < 0){ // GAME OVER / GAME MENU
			cGame = getGame(i);
			if(i == GAME_OVER){
				FlurryAgent.onEvent("Game Over");
			}else if(i == GAME_MENU){
				FlurryAgent.onEvent("Game Menu");
				if(!proVersion){
					showAds = true;
				}
			}
		}else{
			
			cGame = getGame(sequence[i]);
			FlurryAgent.onEvent(gamenames[sequence[i]]);
		}
		gameView.setGame(cGame, players);
		
		if(showAds){
			View adview = findViewById(R.id.banner_adview);
			adview.setVisibility(View.VISIBLE);
			
		}else{
			View adview = findViewById(R.id.banner_adview);
			adview.setVisibility(View.INVISIBLE);
		}
		
		cGame.init(false);
	
	}
	
	
	
	/**
	 * Releases the wake lock acquired in onResume and stops accelerometer updates while the
	 * activity is hidden.
	 */
	protected void onPause() {
        super.onPause();
		SensorManager sm = (SensorManager)(getSystemService(SENSOR_SERVICE));
		sm.unregisterListener(this);
        wl.release();
        
    }
	
	@Override
	protected void onResume() {
        super.onResume();
        
		SensorManager sm = (SensorManager)(getSystemService(SENSOR_SERVICE));
		// Registers the first accelerometer found, if there is one; onSensorChanged then keeps
		// acceleration current for the modes to read.
		List<Sensor> sensorlist = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if(sensorlist.size() > 0)
			sm.registerListener(this, sensorlist.get(0), SensorManager.SENSOR_DELAY_GAME);

		
        wl.acquire();
        
    }
	
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Only finger-down events count. Coordinates are scaled from a 320×480 reference layout;
		// player 1 owns the lower part of the screen and player 2 the upper part.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			
			boolean p1touched,p2touched,p3touched,p4touched,p1adaptiveMiss,p2adaptiveMiss;
			p1touched = p2touched = p3touched = p4touched = p1adaptiveMiss = p2adaptiveMiss = false;

			float originalHeight = 480;
			float originalWidth = 320;
			
			// The dead band around the middle is ±100 reference pixels on the menu and ±5 in play.
			// On a 640×960 view in play, player 1 needs y > 2·245−1 = 489 and player 2 needs y <
			// 2·235+1 = 471.
			int middleOffset = 100;
			
			if(currentGame != GAME_MENU){
				middleOffset = 5;
			}
			
			float scaleY = ((float)v.getHeight()/originalHeight);
			float scaleX = ((float)v.getWidth()/originalWidth);
			
			Tools.log("touch event. "+v.getHeight()+" "+v.getWidth()+" hit at: "+event.getX()+" "+event.getY()+" raw: "+event.getRawX()+" "+event.getRawY()+" scale: "+scaleY);
			
			
			p1touched = (event.getY() > scaleY*(240+middleOffset)-1);
			
			Tools.log("Touch. actualPs: "+gameView.actualP1XBegin+" "+gameView.actualP1XEnd+" "
					+gameView.actualP2XBegin+" "+gameView.actualP2XEnd+" ");
			
			
			// In adaptive mode with one or two players, a hit must also fall in the mirrored
			// horizontal band reported by the view. For example, with begin 100, end 200 and
			// scaleX 2, x must lie between 440 and 240 screen pixels from the left edge, that is
			// (320−200)·2 = 240 to (320−100)·2 = 440. A touch in the right half but outside the
			// band is reported as an adaptive miss.
			if(currentGame != GAME_MENU && adaptiveMode && p1touched){
				if(players < 3){// when one /2 players
					p1touched = (event.getX() > (originalWidth-gameView.actualP1XEnd)*scaleX && 
							event.getX() < (originalWidth-gameView.actualP1XBegin)*scaleX);
					if(p1touched)
						p1adaptiveMiss = false;
					else
						p1adaptiveMiss = true;
								
					
				}
			
			}
			// With four players the lower half is split: the left side goes to player 4 and the
			// right side stays with player 1, leaving a 2-pixel gap at the centre.
			if(players > 3){
				p4touched = p1touched && event.getX() < (originalWidth/2)*scaleX-1;
				p1touched = p1touched && event.getX() > (originalWidth/2)*scaleX+1;
			}


			if(players > 1 || currentGame == GAME_MENU){
				p2touched  = (event.getY() < scaleY*(240-middleOffset)+1);
				if(currentGame != GAME_MENU && adaptiveMode && p2touched && players < 3){
					
					p2touched = (event.getX() > (originalWidth-gameView.actualP2XEnd)*scaleX && 
							event.getX() < (originalWidth-gameView.actualP2XBegin)*scaleX);
					if(p2touched)
						p2adaptiveMiss = false;
					else
						p2adaptiveMiss = true;				
					
				}
			}
			// With three or more players the upper half is split the same way, with the left side
			// going to player 3.
			if(players > 2){
				p3touched = p2touched && event.getX() < (originalWidth/2)*scaleX-1;
				p2touched = p2touched && event.getX() > (originalWidth/2)*scaleX+1;
			}
			
		
			// Miss flags are sent on every touch, including the menu, where they are always false.
			cGame.adaptiveMisses(p1adaptiveMiss, p2adaptiveMiss);
			
			
			// Touches outside every player region are ignored during play, but still reach the
			// menu and game-over handling below.
			if(!p1touched && !p2touched && !p3touched && !p4touched && currentGame != GAME_MENU && currentGame != GAME_OVER)
		    	return true;
			else{
				
				if(currentGame != GAME_MENU){
					showProgressBar = false;
					cGame.touched(p1touched,p2touched,p3touched,p4touched);

				}
				
				switch(currentGame){
				case GAME_MENU:

					// On the menu, the upper half starts a quick game and the lower half opens the
					// preferences screen.
					if(p2touched || p3touched){
						gameView.performHapticFeedback(2);
						quickGame();
				
					}if(p1touched || p4touched){
						Intent in = new Intent(GameActivity.this, GamePreferences.class);
			    		in.putExtra("pro", proVersion);
			    		startActivityForResult(in,2);
					}
					if(proVersion){
						// The pro menu has a player-count strip from x 20 to 300 in reference
						// pixels: below 90 gives 1 player, below 160 gives 2, below 230 gives 3,
						// and the rest gives 4. A 10 ms timer makes the loop run again soon
						// afterwards.
						if(event.getY() > 170*scaleY && event.getY() < 250*scaleY && event.getX() > 20*scaleX && event.getX() < 300*scaleX)
						{				
							if(event.getX() < 90*scaleX){
								players = 1;
							}else if(event.getX() < 160*scaleX){
								players = 2;
							}else if(event.getX() < 230*scaleX){
								players = 3;
							}else {
								players = 4;
							}
							Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
							e.putInt("players", players);		
							e.commit();
							timer(10);
						}
						
						
						if(event.getY() > 270*scaleY && event.getY() < 310*scaleY && event.getX() > 120*scaleX && event.getX() < 290*scaleX){
							{	
								// Difficulty cycles upward and wraps from INSANE back to EASY, and
								// the choice is saved.
								difficulty++;
								if(difficulty > GameMode.INSANE){
									difficulty = GameMode.EASY;
								}
								Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
								e.putInt("difficulty", difficulty);		
								e.commit();
								timer(10);
							}
						}
					}else{
						// not pro version
						
						if(event.getY() > 260*scaleY && event.getY() < 340*scaleY && event.getX() > 36*scaleX && event.getX() < 280*scaleX){
							
							// The ad area opens AboutActivity, except during the first launch.
							if(!firstLaunch){
						        
								startActivity(new Intent(GameActivity.this, AboutActivity.class));
								FlurryAgent.onEvent("Click Main Menu Ad");
							}
							
						}
						
						
					}
					
			        
					break;
				// Any touch on game over opens a play-again screen whose result returns with
				// againCode. Pro players get the highscore variant only when the mode allows
				// submission and internet highscores are enabled.
				case GAME_OVER:
					showProgressBar = true;
					if(proVersion){
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
						if(cGame.gameOverCanSubmitScores && sp.getInt("pref_internethighscore", 0) > 0){
							startActivityForResult(new Intent(this, ProHighscoreAgainActivity.class),againCode);
						}else{
							startActivityForResult(new Intent(this, ProAgainActivity.class),againCode);
						}
					}else{
							startActivityForResult(new Intent(this, AgainActivity.class),againCode);
					}
				break;
				}
			}
			return true;

		}
	    return false;
  }
	
	public boolean onKeyDown(
		 int keyCode, KeyEvent event){
		// Back returns to the menu from any other mode and consumes the key; on the menu it gets
		// the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK &&currentGame != GAME_MENU){
			resetGame(GAME_MENU);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    	super.onCreateOptionsMenu(menu);
	    	
	    	
	    	
	    	// Add the menu items
	    	menu.add(0,0, 0,R.string.menu_new_game);
			
			// Item ids 0 to 2 are matched in onMenuItemSelected. Icons use the same conditions as
			// the items, so findItem only looks up items that were added.
			if(hasInternethighscores)
				menu.add(0,1, 1,R.string.menu_highscore);
			if(server_message.length() > 0)
				menu.add(0,2, 2,R.string.menu_checkupdates);
			
			menu.getItem(0).setIcon(android.R.drawable.ic_menu_revert);
			if(hasInternethighscores)
				menu.findItem(1).setIcon(android.R.drawable.ic_menu_view);
			if(server_message.length() > 0)
				menu.findItem(2).setIcon(android.R.drawable.ic_menu_upload);
			
	    	return true;
		
	}
		
	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item){
			
	    	switch(item.getItemId()){
	    	case 0: // new game
	    		
	    		resetGame(GAME_MENU);
	    		
	    		return true;
	    	case 1: // HIGHSCORE LIST
	    		
	    		// Only reachable when hasInternethighscores added item 1.
	    		scoreManager.showBoard();
	    		
	    		return true;
	    	case 2: // UPGRADE
		    	// Item 2 appears only after a server message arrives, and opens a market search
		    	// through a VIEW intent.
		    	Intent intent2 = new Intent("android.intent.action.VIEW");
		    	
		    	FlurryAgent.onEvent("Upgrade through menu");
		    	
		    	
		    	intent2.setData(Uri.parse("market://search?q=game pub:\"Example Publisher\""));
		    	
		    	
				startActivity(intent2);
		    	
				return true;
	    	}
	    	
	    	
			return super.onMenuItemSelected(featureId, item);
	}

	  /**
	   * Fetches a pipe-separated status string on a background thread and handles it on the thread
	   * that called this method (the main thread from onCreate) through the Handler.
	   */
	  public void checkMessage(){
			
			// Create handler for posting
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					String results = (String)message.obj;
					Tools.log("Task complete! Received: "+results);

					// A null reply means the request failed and is ignored; fewer than six fields
					// are ignored as well.
					if(results != null){
						String[] parts = results.split("\\|");
						
						if(parts.length >= 6){ // 0 - 5
							int newestVersion = 0;
							try{
								// A version field that is not a number leaves newestVersion at 0,
								// which keeps the update message and alert hidden.
								newestVersion = Integer.parseInt(parts[0]);
							}catch(Exception e){
								
							}
							
							Tools.log("serverversion: "+newestVersion+" internal: "+versionCode+" message: "+parts[2]+" part0: "+parts[0]);
							
							// The server version is compared against versionCode times ten: a
							// versionCode of 12 accepts any server version of 120 or more.
							if(parts[1].equals("1") && versionCode*10 <= newestVersion) // part 1: update (real) message
							{								
								server_message = parts[2];
							}
							
							Tools.log("part 3: "+parts[3]);
							
							// check for alert
							if( parts[3].equals("1") && versionCode*10 <= newestVersion){
			
								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GameActivity.this);
								
								
								
								int alertCooldown = sp.getInt("alertcooldown" ,0);
								int lastAlertDisplayed = sp.getInt("lastAlertDisplayed", 0);
								
								boolean displayForEveryTenthversion = (newestVersion % 10 == 0);
								
								Tools.log("acooldown: "+alertCooldown+" lastDisplayed: "+lastAlertDisplayed);
								
								// An alert shows for any newer server version. The same version is
								// shown again only when the cooldown has reached 0 and that
								// version is a multiple of ten.
								if((alertCooldown == 0 && lastAlertDisplayed == newestVersion && displayForEveryTenthversion) || lastAlertDisplayed < newestVersion)
								{
									Tools.log("Displaying alert!");
									
									// The displayed version and the cooldown are saved before the
									// dialog shows, so a later launch can compare against them.
									Editor e = sp.edit();
									e.putInt("lastAlertDisplayed", newestVersion);
									e.putInt("alertcooldown" ,10);
									e.commit();
									
									new AlertDialog.Builder(GameActivity.this)
							    	.setTitle(parts[4])
									.setMessage(parts[5])
							     	.setPositiveButton(R.string.update_dialog_ok, 
						     	    new DialogInterface.OnClickListener() {
							     	    public void onClick(DialogInterface dialog, int whichButton) {
								
							    			FlurryAgent.onEvent("Upgrade through dialog");
								
								        	Intent intent = new Intent("android.intent.action.VIEW");
								        	
							        		intent.setData(Uri.parse("market://search?q=game pub:\"Example Publisher\""));
							        			
							        		startActivity(intent);
							        		
							     	    }
							     	    })
							    	.setNegativeButton(R.string.update_dialog_cancel, null)
									.show();
								}
							}
							
							// Fields 6 to 9 carry the RPN flag, its tag, the highscore switch and
							// the highscore version. With exactly nine fields, reading field 9
							// throws inside its try, so the highscore version stays 0.
							if(parts.length > 8){
								int rpn = 0;
								
								
								try{
									rpn = Integer.parseInt(parts[6]);
								}catch(Exception e){
									
								}
								
								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GameActivity.this);
								
								Tools.log("RPN mode: "+rpn);
								
								Editor e = sp.edit();
								if(rpn != sp.getInt("pref_show_rpn", -1))
									e.putInt("pref_show_rpn" ,rpn);
								
								String rpn_string = parts[7];
								e.putString("pref_rpn_tag" ,rpn_string);
								
								
								int inthigh = 0;
								
								try{
									inthigh = Integer.parseInt(parts[8]);
								}catch(Exception e2){
									
								}
								int inthighversion = 0;
								
								try{
									inthighversion = Integer.parseInt(parts[9]);
								}catch(Exception e2){
									
								}
								
								// The two-player build lowers the highscore switch by one: a
								// server value of 2 enables it and 1 disables it. It also needs
								// the server version to equal versionCode.
								if(twoPlayerVersion){
									inthigh--;
								}
								
									hasInternethighscores = (inthigh > 0 && inthighversion == versionCode);
								Tools.log("int high: "+inthigh+" version: "+inthighversion+" "+versionCode);
								
								// The adjusted value is stored; onCreate and the game-over touch
								// path read it.
								e.putInt("pref_internethighscore" ,inthigh);
								e.commit();

							}
						}	
					}
				}		
			};
			
			// Create an instance of our thread class
			Thread thread = new Thread() {
				public void run() {
					// Store results of time consuming task
					String results = getServerMessages();
					
					// Get message
					Message message = handler.obtainMessage(1, results);
					
					// Update handler
					handler.sendMessage(message);
				}
				
				// Builds a GET request from the stored install id, the pro flag as t/f,
				// versionCode and each mode's play counter as "&game<id>=<count>", with −1 for
				// missing counters. The endpoint is chosen by the language resource. Returns the
				// response body, or null after an IOException.
				String getServerMessages(){
	
		    		
		    		boolean english = getResources().getString(R.string.language).equals("en");
		    		
					HttpClient httpclient = null;
		    		HttpGet httpGet = null;
		    		
		    		String myUrl = null;
		    		if(english)
		    			myUrl = "http://reactor-game.example/m/servermessage.php?id=";
		    		else 
		    			myUrl = "http://reactor-game.example/m/servermessage_de.php?id=";
		    		
		    		
		    		
		    		try {
		    			
		    			

		    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GameActivity.this);

		    			String gameStats = "";

		    			for(int i = 0; i < modeList.size(); i+=1){

		    				Tools.log("trying to read mode"+modeList.get(i).sequenceNumber +": "+prefs.getInt("mode"+modeList.get(i).sequenceNumber, -1));
		    				    				
		    				gameStats += "&game"+modeList.get(i).sequenceNumber+"="+prefs.getInt("mode"+modeList.get(i).sequenceNumber, -1);
		    			}

		    			
		    	
		    			httpGet = new HttpGet(myUrl+prefs.getString("id","-1")+"&pro="+(proVersion ? "t" : "f" )+"&version="+versionCode+gameStats+"&path=na");
		    			
						httpclient = new DefaultHttpClient();
						
						HttpResponse response = httpclient.execute(httpGet);
												
						
						InputStream instream = response.getEntity().getContent();

						String result= Tools.convertStreamToString(instream);

						return result;

		    		}catch(IOException e){
				
		    		}
		    		
		    		return null;
					
		    	}
				};

				thread.start();
	  }
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Copies the three axis values into the shared array instead of keeping the event, which
		// the system can reuse.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			acceleration[0] = event.values[0];
			acceleration[1] = event.values[1];
			acceleration[2] = event.values[2];
		}		
	}
	
	/**
	 * Pairs a GameMode class with its identifier; the identifier is used as the index into
	 * useGame, the value stored in sequence and the suffix of the "mode" preference key.
	 */
	private class Mode{
		public Class modeClass;
		public int sequenceNumber;
		
		public Mode(Class modeClass, int sequenceNumber){
			this.modeClass = modeClass;
			this.sequenceNumber = sequenceNumber;

		}
		
	}
}
