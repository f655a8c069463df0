/*
 * Swaps in its own layout; every click is handled exactly as in the base dialog.
 */
package sylalio.games.reactor;

/**
 * The dialog after game over in the pro version: AGAIN or MENU.
 */
public class ProAgainActivity extends AgainActivity {

	@Override
	protected int getLayout() {
		return R.layout.pro_again_layout;
	}
}
