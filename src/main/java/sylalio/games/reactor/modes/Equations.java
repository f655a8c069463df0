package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;
import sylalio.games.reactor.Tools;

import java.util.ArrayList;

/**
 * <p>Equations: the player must determine whether the equations are
 * true or false.
 */
public class Equations extends GameMode {

	/** upper limit of the prime sieve, covers the largest number of the prime equations */
	private int equationGameMaxPrime = 500;
	
	/** helper list to determine if a number is prime or not*/
	ArrayList<Integer> primes = new ArrayList<Integer>();
	
	/** helper array to determine the color in the equation*/
	private int[] colorAssociation = {Color.RED ,Color.GREEN, Color.BLUE
			,Color.YELLOW, Color.WHITE ,Color.rgb(160, 32, 240)};


	/* (non-Javadoc)
	 * @see sylalio.games.reactor.GameMode#touched(boolean, boolean, boolean, boolean)
	 */
	@Override
	public void touched(boolean p1touched, boolean p2touched, boolean p3touched,
			boolean p4touched) {
		super.touched(p1touched, p2touched, p3touched, p4touched);

	}

	/* (non-Javadoc)
	 * @see sylalio.games.reactor.GameMode#init(boolean)
	 */
	@Override
	public void init(boolean showExplanation) {
		super.init(showExplanation);
		// The sieve marks composites in [0, equationGameMaxPrime); isPrime can only say yes for
		// numbers below this bound, so no maxPrimeResult may exceed it.
		boolean[] sieved = new boolean[equationGameMaxPrime];
		
		for(int i = 0; i< equationGameMaxPrime ;i++)
		{
			sieved[i] = false;
		}
		
		int maxCheckN = (int) Math.floor(Math.sqrt(equationGameMaxPrime));

		// Crossing out multiples of 2..21 is enough below 500, since any composite under 500 has a
		// factor no larger than 22, and 22 is even.
		for (int i = 2; i < maxCheckN; i++)
		{
			int multiple = 2*i;
			while (multiple < equationGameMaxPrime) {
				sieved[multiple] = true; // is composite
				multiple += i;
			}
		}

		// Each call to init appends again, so repeated inits leave duplicates in primes; contains
		// still gives the same answer.
		for(int i = 2; i< equationGameMaxPrime ;i++)
		{
			if (! sieved[i])
			{
				primes.add(i);
				Tools.log(i + " is prime");
			}
		}


	}


	/* (non-Javadoc)
	 * @see sylalio.games.reactor.GameMode#timerFinished()
	 */
	@Override
	public void timerFinished() {

		Tools.log("Current state: " + gameState);

		switch (gameState) {

		// The first equation of a round is always wrong, so the round never opens in the correct
		// state.
		case STATE_START:
			setGameEquation(true);
			timer(4000, true);
			setState(STATE_TIMING);
			break;


		case STATE_SHARP:	
		// A new equation is drawn on every tick; state 11 marks that the equation now shown is
		// true.
		case STATE_TIMING:
			if (setGameEquation(false))
				setState(STATE_SHARP);
			else
				setState(STATE_TIMING);

			timer(4000, true);

			break;

		case STATE_EVENT_COOLDOWN: 
			setState(STATE_START);
			timer((int) (2000 * getSpeedFactor()));
			break;

		default:
			setState(STATE_EVENT_COOLDOWN);
			timer((int) (100 * getSpeedFactor()));
		}
	}


	/* (non-Javadoc)
	 * @see sylalio.games.reactor.GameMode#draw(android.graphics.Canvas, int, int, boolean)
	 */
	@Override
	public void draw(	Canvas canvas, int viewSizeX, int viewSizeY, boolean stateChanged) {
	
		// Defaults are set before super.draw so that the base class sees this mode's texts and
		// colors.
		if (stateChanged) {
			currentTaskUpper = res.getText(R.string.desc_game_equation) + "";
			currentTaskLower = currentTaskUpper;
			p1c = darkish;
			p2c = darkish;
			p3c = darkish;
			p4c = darkish;
			centerColor = darkdarkish;
			currentTaskTextSize = 20;
			middleTextSize = 40f;
		}
		super.draw(canvas, viewSizeX, viewSizeY, stateChanged);

		
		renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);

		renderScore(gameState, canvas);
	
		// No equation is shown while the round is resetting (states 0 and 10).
		if ( gameState != STATE_EVENT_COOLDOWN && gameState != STATE_START)
			renderMiddleText(canvas);

		renderProgressBar(canvas);
		
		renderPlayerText(canvas);
	}


	/**
	 * Sets the middle text to the equation of the given type
	 * (0: plus, 1: minus, 2: multiply, 3: divide).
	 */
	private void setEquationString(int number1, int number2, int result,
			int eqType) {
		switch (eqType) {
		case 0:
			middleTextString=number1 + " + " + number2
			+ " = " + result; 
			break;
		case 1:
			// Minus and divide reuse the same triple turned around, e.g. 7, 5, 12 reads "12 - 5 =
			// 7", so they are exact whenever plus or times is.
			middleTextString=result + " - " + number2
			+ " = " + number1; 
			break;
		case 2:
			middleTextString=number1 + " * " + number2
			+ " = " + result; 
			break;
		case 3:
			middleTextString=result + " / " + number2
			+ " = " + number1; 
			break;
		}
	}


	/**
	 * Sets a new game equation and a random text color.
	 * @param equationWrong if true, the new equation is always wrong
	 * @return whether the new game equation is correct
	 */
	private boolean setGameEquation(boolean equationWrong) {

		boolean eqCorrect = false;
		int rnd = 0;
		int number1 = 0, number2 = 0, result = 0;

		/** Difficulty morph probabilities */				
		int dPlusMinusMorph = 20;
		int dTimesDivideMorph = 15;
		int dIsPrimeMorph = 10;
		int dIsRatioMorph = 15;

		int maxPlusNumberResult = 30;
		int maxDivideNumberResult	= 20;
		int maxPrimeResult = 100;
		int maxRatioResult	= 15;
		int maxRatioDivisor	= 10;

		/** Choose the text color randomly*/
		middleTextColor 	= colorAssociation[r.nextInt(colorAssociation.length)];

		// Difficulty 1 has no case here and keeps the defaults above.
		switch (getDifficulty()) {


		case HARD:
			dPlusMinusMorph = 30;
			dTimesDivideMorph = 20;
			dIsPrimeMorph = 10;
			dIsRatioMorph = 20;

			maxPlusNumberResult = 80;
			maxDivideNumberResult	= 40;
			maxRatioResult = 20;
			maxRatioDivisor = 15;
			maxPrimeResult = 200;
			break;

		case INSANE:
			dPlusMinusMorph = 30;
			dTimesDivideMorph = 20;
			dIsPrimeMorph = 10;
			dIsRatioMorph = 20;

			maxPlusNumberResult = 300;
			maxDivideNumberResult = 100;
			maxPrimeResult = 500;
			maxRatioResult	= 30;
			maxRatioDivisor	= 25;
			break;
		case EASY:
			dPlusMinusMorph = 60;
			dTimesDivideMorph = 35;
			dIsPrimeMorph = 0;
			dIsRatioMorph = 5;

			maxPlusNumberResult = 20;
			maxDivideNumberResult = 10;
			maxRatioResult	= 11;
			maxRatioDivisor = 6;
			break;
		}
		
		int occurances = dPlusMinusMorph + dTimesDivideMorph + dIsPrimeMorph + dIsRatioMorph;
		rnd = r.nextInt(occurances);
		int equationType = 0; 

		if (rnd < dPlusMinusMorph) {
			equationType = r.nextInt(2); // 0 to 1
		}
		else if (rnd < dPlusMinusMorph + dTimesDivideMorph) {
			equationType = r.nextInt(2) + 2; // 2 to 3
		}
		else if (rnd < dPlusMinusMorph + dTimesDivideMorph + dIsPrimeMorph ) {
			equationType = 4; // prime
		}
		else if (rnd < dPlusMinusMorph + dTimesDivideMorph + dIsPrimeMorph + dIsRatioMorph ) {
			equationType = 5; // ratio
		}
		
		/**equation is correct with probability of 1/3 */
		if (r.nextInt(3) == 1)
			eqCorrect = true;
		else
			eqCorrect = false;

		// if set to be incorrect, it is.
		if (equationWrong)
			eqCorrect = false;

		// plus or minus
		if (equationType == 0 || equationType == 1) {
			number1 = r.nextInt(maxPlusNumberResult);
			number2 = r.nextInt(maxPlusNumberResult);
			/** Make to numbers for this equation, that are always smaller than maxPlusNumberResult*/
			result = number1 + number2;
			// This keeps the sum at or below maxPlusNumberResult, e.g. 17 + 12 = 29 with a maximum
			// of 30.
			while (result > maxPlusNumberResult) {
				number1 = r.nextInt(maxPlusNumberResult);
				number2 = r.nextInt(maxPlusNumberResult);
				result  = number1 + number2;
			}

			if (eqCorrect) {
				setEquationString(number1, number2, result, equationType);
				return eqCorrect;
			}

			if ( r.nextInt(2) == 0 ) { // deviate from correct result
				// The offset is ±1..5 or ±10 and never 0, so the shown result is always wrong,
				// e.g. 7 + 5 = 2.
				int i = r.nextInt(5) + 1; // choose value between 1 and 5
				if (r.nextInt(3) == 0)
					i = 10; // every third time it is a big deviation
				if (r.nextInt(2) == 0)
					i = i * (-1); // change i to be negative every second time.
				result += i;
				setEquationString(number1, number2, result, equationType);
				return eqCorrect;

			} else { // just choose a random number - it is always wrong
				int randomNumber = r.nextInt(maxPlusNumberResult);
				while (randomNumber == result) {
					randomNumber = r.nextInt(maxPlusNumberResult);
				}
				result = randomNumber;
				setEquationString(number1, number2, result, equationType);
				return eqCorrect;
			}
		}

		// multiply or divide
		if (equationType == 2 || equationType == 3){

			// Both factors are at least 2, so 0 and 1 never appear; 2 * 2 = 4 always fits, so the
			// loop ends for every maximum here.
			number1 = r.nextInt(maxDivideNumberResult) + 2;
			number2 = r.nextInt(maxDivideNumberResult) + 2;
			result  = number1 * number2;
			while (result > maxDivideNumberResult) {
				number1 = r.nextInt(maxDivideNumberResult) + 2;
				number2 = r.nextInt(maxDivideNumberResult) + 2;
				result  = number1 * number2;
			}

			if (eqCorrect) {
				setEquationString(number1, number2, result, equationType);
				return eqCorrect;
			}

			if ( r.nextInt(2) == 0 ) { // deviate from correct result
				int i = r.nextInt(5) + 1;
				if (r.nextInt(2) == 0)
					i = i * (-1); // change i to be negative every second time.
				result += i;
				setEquationString(number1, number2, result, equationType);
				return eqCorrect;

			} else { // just choose a random number - it is always wrong
				int randomNumber = r.nextInt(maxDivideNumberResult);
				while (randomNumber == result) {
					randomNumber = r.nextInt(maxDivideNumberResult);
				}
				result = randomNumber;
				setEquationString(number1, number2, result, equationType);
				return eqCorrect;
			}
		}

		// prime
		if (equationType == 4){
			
			result = r.nextInt(maxPrimeResult);
			// At difficulty 3 only odd numbers are drawn, so parity gives no hint whether the
			// number is prime.
			while (isPrime(result) != eqCorrect || (getDifficulty() == INSANE && result%2 == 0)) {
				result = r.nextInt(maxPrimeResult);
			}

			middleTextString = result + " " + res.getText(R.string.game_equation_prime);

			return eqCorrect;
		}	

		
		// ratio
		if (equationType == 5){
			
			float deviation = 0;
			// randNr lies in [0.3, maxRatioResult - 0.7) and maxDeviation in [1, 2), so the
			// fraction lands near a random target.
			float randNr = (r.nextFloat()*(maxRatioResult-1)+0.3f);
			/** maximum deviation is a random number between 1 and 2 */
			float maxDeviation = r.nextFloat()+1;
			
			number1 = r.nextInt(maxRatioResult*2) + 2;
			number2 = r.nextInt(maxRatioDivisor) + 2;
			deviation = (float)number1/(float)number2;
			
			/** make t/b such, that it is close to given number */
			while (Math.abs(randNr - deviation) > maxDeviation) {
				number1 = r.nextInt(maxRatioResult*2) + 2;
				number2 = r.nextInt(maxRatioDivisor) + 2;
				deviation = (float)number1/(float)number2;
				Tools.log("randnr: " + randNr + " topbottom: " + number1 + " " + number2);
			}

			float leftnumber = deviation;
			/** find a whole rightnumber close to the left one, but not equal to it */
			float rightnumber = (int)(leftnumber + 2*(r.nextFloat()-0.5f));
			while (Math.abs(leftnumber - rightnumber) < 0.001f)
				rightnumber = (int)(leftnumber + 3*(r.nextFloat()-0.5f));

			boolean reverseSides = r.nextBoolean();
			if (reverseSides) {
				/** swap the sides */
				float tmp = rightnumber;
				rightnumber = leftnumber;
				leftnumber = tmp;
			}
			
			String normal = ">";
			String invert = "<";
			/** if correct, the sign matches the comparison, otherwise it is the opposite */
			if (eqCorrect) {
				// After this branch normal and invert hold the same sign: the true relation when
				// correct and its opposite when not. Example: 7/2 against 3 shows "7/2 > 3", and
				// swapped it shows "3 < 7/2".
				if (leftnumber < rightnumber)
					normal = invert;
				else
					invert = normal;
			
			} else {
				if (leftnumber > rightnumber)
					normal = invert;
				else
					invert = normal;
			}

			/** minimize the use of decimal numbers */
			if (reverseSides) {
				// Only the whole side goes through the int cast, which loses nothing, so the
				// fraction stays as number1/number2.
				middleTextString = (int)leftnumber + " " + invert + " " + number1 + "/" + number2;
			} else {
				middleTextString = number1 + "/" + number2  + " " + normal +" " + (int)rightnumber;
			}

			return eqCorrect;
		}	

		return eqCorrect;
	}

	/** Helper function to determine if a number is prime, uses array primes */
	private boolean isPrime(int nr) {
		return  primes.contains(nr);
	}

}
