/*
 * Game-over dialog activities. onCreate inflates whatever layout getLayout supplies and wires each
 * button that the layout actually contains to one click handler. That handler maps the button to
 * an ACTION extra, sets RESULT_OK and finishes. Subclasses only swap the layout, so the buttons
 * present decide which answers a dialog can give.
 */
package sylalio.games.reactor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * The dialog after game over in the free version. Each button returns its "ACTION" to
 * GameActivity: AGAIN, MENU, or BUY after opening the pro version's store page.
 */
public class AgainActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		// All four ids are tried in every variant. A layout without one of them gets null from
		// findViewById and is skipped, which lets subclasses leave buttons out.
		int[] buttons = {R.id.ButtonAgain, R.id.ButtonMenu, R.id.ButtonSupport, R.id.ButtonHigh};
		for(int id : buttons) {
			View button = findViewById(id);
			if(button != null) {
				button.setOnClickListener(this);
			}
		}
	}

	protected int getLayout() {
		return R.layout.again_layout;
	}

	@Override
	public void onClick(View v) {
		// Any click not matched below, ButtonMenu included, answers MENU.
		String action = "MENU";
		if(v.getId() == R.id.ButtonAgain) {
			action = "AGAIN";
		} else if(v.getId() == R.id.ButtonHigh) {
			action = "HIGHSCORE";
		} else if(v.getId() == R.id.ButtonSupport) {
			action = "BUY";
			// The store page is opened first; the dialog still reports BUY and finishes.
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=sylalio.games.reactor4")));
		}
		setResult(RESULT_OK, new Intent().putExtra("ACTION", action));
		finish();
	}
}
