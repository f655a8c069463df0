/*
 * Runs a round-based length comparison on a figure of two stacked vertical segments with V-shaped
 * wings at their ends. timerFinished drives the state cycle and calls setItems, which rolls the
 * lengths l1 and l2 and the wing angle, then reports whether the lengths are equal; equal selects
 * STATE_SHARP and unequal selects STATE_TIMING. draw renders the figure each frame from the shared
 * fields l1, l2, angle, firstGo and comparing. Once hasPlayerWon or hasPlayerLost reports true,
 * draw slides the upper segment beside the lower one so their true lengths can be compared. init
 * sets the delay and length grid that timerFinished and setItems then use.
 */
package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;

public class IllusionArrows extends GameMode
{


    /**
     * Gates all figure drawing; the boxes, score, progress bar and player text are drawn either
     * way.
     */
    boolean showIllusion = true;

    /**
     * Length grid: setItems builds each length as 60 + k*minDiff with k from r.nextInt(sizeSteps),
     * so two unequal lengths differ by a multiple of minDiff; init overwrites both per difficulty.
     */
    int minDiff = 20;
    /**
     * True only for the round rolled with prepare set, where the lower segment is drawn red and
     * the upper one green.
     */
    boolean firstGo = true;
    /**
     * Set in draw once the round is won or lost and cleared only by setItems(true); while set, the
     * wings turn grey and the upper segment slides down.
     */
    boolean comparing = false;
    int sizeSteps = 2;

    /**
     * Slide of the upper segment while comparing: offsetX grows by 1 per frame up to 15, and
     * offsetY by 3 per frame capped at l1.
     */
    int offsetX = 0;
    int offsetY = 0;

    /**
     * l1 is the lower segment and l2 the upper one, stacked end to end.
     */
    int l1 = 100, l2 = 100;
    float angle = (float)0.8975979;
    int roundDelay = 1000;

    @Override
    public void touched(boolean p1touched, boolean p2touched, boolean p3touched, boolean p4touched) {
        super.touched(p1touched, p2touched, p3touched, p4touched);

        timer(2000,true);
    }

    @Override
    public void init(boolean showExplanation) {
        super.init(showExplanation);
        // Harder levels shorten roundDelay and use more, closer lengths: INSANE steps by 10 and
        // EASY steps by 30.
        switch(getDifficulty())
        {
            case EASY:
                roundDelay = 3000;
                sizeSteps = 3;
                minDiff = 30;
                break;
            case MEDIUM:
                roundDelay = 2500;
                minDiff = 20;
                sizeSteps = 4;
                break;
            case HARD:
                roundDelay = 1600;
                minDiff = 15;
                sizeSteps = 6;
                break;
            case INSANE:
                roundDelay = 1200;
                minDiff = 10;
                sizeSteps = 8;
                break;

        }
    }

    @Override
    public void timerFinished() {
        switch(gameState)
        {
            case STATE_START:
                // The prepare roll never returns equal lengths, so each new game opens in
                // STATE_TIMING.
                setItems(true);
                timer(roundDelay,true);
                setState(STATE_TIMING);
                break;
            case STATE_TIMING:
            case STATE_SHARP:
                if (setItems(false))
                    setState(STATE_SHARP);
                else
                    setState(STATE_TIMING);

                timer(roundDelay,true);
                break;
            case STATE_EVENT_COOLDOWN:
                setState(STATE_START);
                // Cooldown delays scale with getSpeedFactor; a factor of 1.5 gives 1500 before the
                // next START and 150 before entering cooldown.
                timer((int)(1000*getSpeedFactor()));
                break;
            default:
                setState(STATE_EVENT_COOLDOWN);
                timer((int)(100*getSpeedFactor()));
                break;
        }
    }

    @Override
    public void draw(Canvas c, int screenX, int screenY, boolean stateHasChanged) {
        // Task text and box colours are reset only on a state change, not on every frame.
        if (stateHasChanged)
        {
            currentTaskUpper = "" + res.getText(R.string.desc_game_illusion_arrow);
            currentTaskLower = currentTaskUpper;
            p1c = p2c = p3c = p4c = darkish;
            centerColor = darkdarkish;
            currentTaskTextSize = 20;
            middleTextString = "";
        }
        super.draw(c, screenX, screenY, stateHasChanged);
        renderBoxes(p1c,p2c,p3c,p4c,centerColor,c);

        if(gameState == STATE_SHARP || gameState == STATE_TIMING) renderScore(gameState,c);

        // Wing length; each wing end sits 40*sin(angle) to the side of its vertex and
        // 40*cos(angle) along the axis.
        int arrowLength2 = 40;

        Paint p = new Paint();p.setAntiAlias(true);
        if (showIllusion)
        {
            p.setColor(Color.WHITE);

            if (comparing)
                p.setColor(Color.GRAY);

            p.setStrokeWidth(10);
            p.setStrokeCap(Paint.Cap.ROUND);
            // sl2 is the figure height plus one wing length, and adding sl2/2 to every y centres
            // the figure. With screenY 800 and l1 = l2 = 100, sl2 is 240, the bottom vertex is at
            // 400-40+120 = 480 and the top vertex is at 280.
            int sl2 = l1+arrowLength2+l2;
            // Wings at the bottom end point downward, away from the lower segment.
            c.drawLine(screenX/2-arrowLength2*(float)Math.sin(angle),
                    screenY/2-arrowLength2+arrowLength2*(float)Math.cos(angle)+sl2/2,
                    screenX/2,
                    screenY/2-arrowLength2+sl2/2,
                    p);
            c.drawLine(screenX/2+arrowLength2*(float)Math.sin(angle),
                    screenY/2-arrowLength2+arrowLength2*(float)Math.cos(angle)+sl2/2,
                    screenX/2,
                    screenY/2-arrowLength2+sl2/2,
                    p);

            // Wings at the joint point upward, so the lower segment has outward wings at both ends
            // and the upper segment has wings pointing into it.
            c.drawLine(screenX/2-arrowLength2*(float)Math.sin(angle),
                    screenY/2-arrowLength2-l1-arrowLength2*(float)Math.cos(angle)+sl2/2,
                    screenX/2,
                    screenY/2-arrowLength2-l1+sl2/2,
                    p);
            c.drawLine(screenX/2+arrowLength2*(float)Math.sin(angle),
                    screenY/2-arrowLength2-l1-arrowLength2*(float)Math.cos(angle)+sl2/2,
                    screenX/2,
                    screenY/2-arrowLength2-l1+sl2/2,
                    p);

            // Wings at the top end point downward, into the upper segment.
            c.drawLine(screenX/2-arrowLength2*(float)Math.sin(angle),
                    screenY/2-arrowLength2+arrowLength2*(float)Math.cos(angle)-l1-l2+sl2/2,
                    screenX/2,
                    screenY/2-arrowLength2-l1-l2+sl2/2,
                    p);
            c.drawLine(screenX/2+arrowLength2*(float)Math.sin(angle),
                    screenY/2-arrowLength2+arrowLength2*(float)Math.cos(angle)-l1-l2+sl2/2,
                    screenX/2,
                    screenY/2-arrowLength2-l1-l2+sl2/2,
                    p);

            p.setStrokeCap(Paint.Cap.BUTT);


            if (hasPlayerWon() || hasPlayerLost()) comparing = true;

            if (comparing)
            {
                if (offsetX < 15) offsetX++;
                if (offsetY < l1) offsetY+=3;
                // The clamp makes the upper segment's bottom end stop level with the bottom
                // vertex, 15 to the right of the lower segment.
                if (offsetY > l1) offsetY =l1;
                p.setColor(Color.WHITE);
            }

            // In the prepare round the red and green colours override the white set for comparing.
            if (firstGo)
                p.setColor(Color.rgb(255, 100, 100));

            c.drawLine(screenX/2,
                    screenY/2-arrowLength2+sl2/2,
                    screenX/2,
                    screenY/2-arrowLength2-l1+sl2/2,
                    p);


            if (firstGo)
                p.setColor(Color.rgb(100, 255, 100));

            c.drawLine(screenX/2+offsetX,
                    screenY/2-arrowLength2-l1+offsetY+sl2/2,
                    screenX/2+offsetX,
                    screenY/2-arrowLength2-l1-l2+offsetY+sl2/2,
                    p);


        }

        if (gameState == STATE_SHARP ||gameState == STATE_TIMING) renderProgressBar(c);
        else renderScore(gameState,c);

        renderPlayerText(c);
    }

    private boolean setItems(boolean prepare)
    {
        l1 = 60+r.nextInt(sizeSteps)*minDiff;
        l2 = 60+r.nextInt(sizeSteps)*minDiff;

        // Prepare rounds re-roll l2 until it differs from l1; this loop ends only if sizeSteps is
        // at least 2.
        while (prepare && l1 == l2)
            l2 = 60+r.nextInt(sizeSteps)*minDiff;

        // In later rounds, equality is forced when r.nextInt(5) returns 1, in addition to equal
        // lengths that come up by chance.
        if (r.nextInt(5) == 1 && !prepare)
            l2 = l1;

        firstGo = false;

        if (prepare)
        {
            comparing = false;
            offsetX = offsetY = 0;
            firstGo = true;
        }

        // Wing angle in radians is PI / ((n/10 + 5)/2) with n from r.nextInt(40). For example, n =
        // 0 gives PI/2.5, about 1.26, and n = 39 gives PI/4.45, about 0.71.
        angle =(float)(Math.PI/( (r.nextInt(40)/10f+5)/2));

        if (l1 == l2) return true;
        else  return false;
    }
}
