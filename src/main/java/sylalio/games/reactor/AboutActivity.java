/*
 * Shows the about layout and, when a "game" extra is present, makes its DemoView start on a
 * preview scene chosen from that id; the view then runs its own loop.
 */
package sylalio.games.reactor;

import android.app.Activity;
import android.os.Bundle;

public class AboutActivity extends Activity {
	int count = 7;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout); 
        
        DemoView demoView = (DemoView) findViewById(R.id.demoview);
        
        demoView.setOnTouchListener(demoView);

		Bundle extras = getIntent().getExtras(); 
		if (extras != null && extras.containsKey("game")) {
			// The extra is read as a long and narrowed to int; ids other than the six below keep
			// count at 7, which setSpecialEntry turns into scene 6.
			int game = (int) extras.getLong("game");
			if (game == 7) {
				count = 1;
			}
			if (game == 9) {
				count = 4;
			}
			if (game == 11) {
				count = 2;
			}
			if (game == 12) {
				count = 5;
			}
			if (game == 14) {
				count = 0;
			}
			if (game == 15) {
				count = 3;
			}
			demoView.setSpecialEntry(count);
		}		
		// Runs after setSpecialEntry has already received count, so it has no effect on the chosen
		// scene.
		count++;
    }
	
	public void setImage() {
	}
}
