/*
 * Flag-naming game mode. init filters the parallel flag tables by a difficulty-dependent
 * country-index limit, producing compact bitmaps and playCountries arrays. Each tick, setFlag
 * draws from those arrays, keeps the chosen flag in shownFlag and puts the name in
 * middleTextString. timerFinished runs the same round cycle as the other modes and picks the sharp
 * state when setFlag reports a right name. draw shows the flag turned along the middle strip, with
 * the name.
 */
package sylalio.games.reactor.modes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

/**
 * A flag and a country name are shown each round. Players touch when the name belongs to the
 * flag; state 11 holds exactly while it does.
 */
public class Flags extends GameMode {

	/**
	 * Parallel arrays: flagIds[i] is the drawable of the flag whose country is at index
	 * flagCountries[i] in R.array.countries.
	 */
	private static final int[] flagIds = {
		R.drawable.aeflag, R.drawable.afflag, R.drawable.arflag, R.drawable.asflag, R.drawable.auflag, R.drawable.beflag, R.drawable.bkflag, R.drawable.boflag,
		R.drawable.buflag, R.drawable.caflag, R.drawable.chflag, R.drawable.ciflag, R.drawable.cuflag, R.drawable.daflag, R.drawable.egflag, R.drawable.eiflag,
		R.drawable.esflag, R.drawable.etflag, R.drawable.ezflag, R.drawable.fiflag, R.drawable.frflag, R.drawable.gmflag, R.drawable.grflag, R.drawable.gtflag,
		R.drawable.haflag, R.drawable.hrflag, R.drawable.huflag, R.drawable.icflag, R.drawable.inflag, R.drawable.irflag, R.drawable.isflag, R.drawable.itflag,
		R.drawable.izflag, R.drawable.jaflag, R.drawable.knflag, R.drawable.ksflag, R.drawable.kuflag, R.drawable.lgflag, R.drawable.loflag, R.drawable.luflag,
		R.drawable.mkflag, R.drawable.mnflag, R.drawable.mxflag, R.drawable.nlflag, R.drawable.noflag, R.drawable.nzflag, R.drawable.peflag, R.drawable.plflag,
		R.drawable.pmflag, R.drawable.poflag, R.drawable.riflag, R.drawable.roflag, R.drawable.rqflag, R.drawable.ruflag, R.drawable.siflag, R.drawable.smflag,
		R.drawable.snflag, R.drawable.spflag, R.drawable.swflag, R.drawable.szflag, R.drawable.tsflag, R.drawable.tuflag, R.drawable.twflag, R.drawable.ukflag,
		R.drawable.usflag, R.drawable.vmflag, R.drawable.vtflag
	};
	/**
	 * Must keep the same length and order as flagIds. Each entry must be a valid index into the
	 * countries string array.
	 */
	private static final int[] flagCountries = {
		64, 41, 15, 12, 30, 29, 75, 74, 62, 11, 6, 35, 34, 31, 14, 24, 81,
		66, 52, 32, 3, 2, 17, 80, 82, 60, 53, 33, 9, 39, 27, 4, 40, 7,
		47, 26, 67, 71, 69, 63, 76, 55, 13, 21, 20, 28, 36, 25, 79, 23, 68,
		61, 78, 8, 70, 77, 54, 5, 19, 22, 83, 18, 65, 1, 0, 45, 56
	};

	// the flags in play: bitmaps[i] shows the country countryNames[playCountries[i]]
	private Bitmap[] bitmaps = new Bitmap[0];
	/**
	 * Same length as bitmaps; holds indices into countryNames.
	 */
	private int[] playCountries = new int[0];
	private String[] countryNames;
	/**
	 * Stays -1 until the first setFlag, so draw shows no flag before then.
	 */
	private int shownFlag = -1;

	int roundDelay = 2000;
	/**
	 * Exclusive upper bound on country indices; Integer.MAX_VALUE admits every flag.
	 */
	int maxCountryIndex = 29;

	@Override
	public void init(boolean showExplanation) {
		super.init(showExplanation);

		// Only flags of countries below maxCountryIndex are used, the lower indices being the
		// better known countries. A difficulty outside 0..3 keeps the previous settings.
		switch (getDifficulty()) {
		case EASY:
			roundDelay = 2000;
			maxCountryIndex = 29;
			break;
		case MEDIUM:
			roundDelay = 1600;
			maxCountryIndex = 66;
			break;
		case HARD:
			roundDelay = 1300;
			maxCountryIndex = Integer.MAX_VALUE;
			break;
		case INSANE:
			roundDelay = 1000;
			maxCountryIndex = Integer.MAX_VALUE;
			break;
		}

		// res is set by setGameReference in a game, and by DemoView before init in the demo
		countryNames = res.getStringArray(R.array.countries);
		// Flags are counted first so both arrays can be sized exactly. The second pass fills them
		// in table order.
		int count = 0;
		for (int i = 0; i < flagCountries.length; i++) {
			if (flagCountries[i] < maxCountryIndex) {
				count++;
			}
		}
		bitmaps = new Bitmap[count];
		playCountries = new int[count];
		count = 0;
		for (int i = 0; i < flagCountries.length; i++) {
			if (flagCountries[i] < maxCountryIndex) {
				bitmaps[count] = BitmapFactory.decodeResource(res, flagIds[i]);
				playCountries[count] = flagCountries[i];
				count++;
			}
		}
		// Reset so a new game shows no flag until its first round.
		shownFlag = -1;
	}

	@Override
	public void timerFinished() {
		switch (gameState) {
		case STATE_START:
			setFlag(true);
			timer(roundDelay, true);
			setState(STATE_TIMING);
			break;
		case STATE_TIMING:
		case STATE_SHARP:
			// state 11 while the name belongs to the flag
			if (setFlag(false)) {
				setState(STATE_SHARP);
			} else {
				setState(STATE_TIMING);
			}
			timer(roundDelay, true);
			break;
		case STATE_EVENT_COOLDOWN:
			setState(STATE_START);
			timer((int) (2000 * getSpeedFactor()));
			break;
		default:
			setState(STATE_EVENT_COOLDOWN);
			timer((int) (100 * getSpeedFactor()));
			break;
		}
	}

	@Override
	public void draw(Canvas canvas, int width, int height, boolean stateChanged) {
		if (stateChanged) {
			currentTaskUpper = currentTaskLower = "" + res.getText(R.string.desc_game_flags);
			p1c = p2c = p3c = p4c = darkish;
			centerColor = darkdarkish;

			currentTaskTextSize = 20;
			middleTextSize = 25;
		}
		super.draw(canvas, width, height, stateChanged);

		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);
		renderScore(gameState, canvas);

		// Neither name nor flag is drawn in the start and cooldown states, so nothing shows
		// between rounds.
		if (gameState != STATE_EVENT_COOLDOWN && gameState != STATE_START) {
			renderMiddleText(canvas);

			if (shownFlag >= 0) {
				// The flag lies along the strip, turned like player 1's text, at most half the
				// strip wide so the names at both edges stay clear. Flags are 3:2.
				float longSide = height * 2 / 5;
				// At 700x800: longSide 320, then shortSide = min(213.3, (500 - 200) / 2 = 150) =
				// 150, and longSide becomes 225.
				float shortSide = Math.min(longSide * 2 / 3, (5 * width / 7 - 2 * width / 7) / 2);
				longSide = shortSide * 3 / 2;
				float cx = width / 2;
				float cy = height / 2;

				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setFilterBitmap(true);
				canvas.save();
				canvas.rotate(-90, cx, cy);
				// The rectangle is laid out unrotated with its long side horizontal. The -90 turn
				// about the centre then stands it along the strip.
				canvas.drawBitmap(bitmaps[shownFlag], null, new RectF(cx - longSide / 2, cy - shortSide / 2, cx + longSide / 2, cy + shortSide / 2), p);
				if (isDemo()) {
					// the demo gives GameView no size, so renderMiddleText shows nothing: the name
					// stands below the flag, as player 1 reads it
					p.setFakeBoldText(true);
					p.setTextAlign(Paint.Align.CENTER);
					p.setTextSize(middleTextSize);
					p.setColor(middleTextColor);
					// The baseline sits one text height plus 5 px below the flag's lower edge, in
					// the rotated frame.
					canvas.drawText(middleTextString, cx, cy + shortSide / 2 + middleTextSize + 5, p);
				}
				canvas.restore();
			}
		}

		renderProgressBar(canvas);
		renderPlayerText(canvas);
	}

	/**
	 * Picks a new flag and a name for it. The name is the flag's own country with chance 1/3,
	 * never on the first round; otherwise it is the country of another flag in play. Returns true
	 * when the name is right.
	 */
	private boolean setFlag(boolean first) {
		// Needs at least two flags in play, because nextInt(n - 1) rejects a bound of 0.
		int n = bitmaps.length;
		shownFlag = r.nextInt(n);
		int named = shownFlag;
		// The first round is always wrong, so a fresh round never opens in the sharp state. After
		// that, two ticks in three name another flag; for example, n 5, shownFlag 4 and nextInt 0
		// give (4 + 1) % 5 = 0.
		if (first || r.nextInt(3) != 0) {
			// adding 1..n-1 always gives another flag, and every flag has its own country
			named = (shownFlag + 1 + r.nextInt(n - 1)) % n;
		}

		middleTextString = countryNames[playCountries[named]];
		middleTextColor = Color.WHITE;

		// Compares flag indices, not name strings.
		return named == shownFlag;
	}
}
