/*
 * Supplies a layout that includes the highscore button, so the inherited handler can answer
 * HIGHSCORE.
 */
package sylalio.games.reactor;

/**
 * The dialog after a pro single-player quick game whose score may be sent: AGAIN, HIGHSCORE or
 * MENU.
 */
public class ProHighscoreAgainActivity extends AgainActivity {

	@Override
	protected int getLayout() {
		return R.layout.pro_highscore_layout;
	}
}
