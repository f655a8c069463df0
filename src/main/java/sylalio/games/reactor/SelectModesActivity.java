/*
 * Lets the user choose which game modes are enabled from a multiple-choice list, saving each row's
 * state in the default shared preferences under "Game" plus its index. The button handler stores
 * the checked rows and also puts them in the result intent. Without the "pro" extra, seven fixed
 * indices are shown in parentheses, are forced unchecked on load and on select-all, and tapping
 * one opens AboutActivity. The options menu checks or clears every row.
 */
package sylalio.games.reactor;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class SelectModesActivity extends ListActivity {
	private boolean pro = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			Tools.log("Is pro? : " + extras.getBoolean("pro"));
		}
		
		// A missing extras bundle leaves pro false, so the restricted list is the default.
		pro = extras != null && extras.getBoolean("pro");
		
       	setContentView(R.layout.start_menu_layout);
       	// The button is the only place that saves; leaving the screen any other way writes no
       	// preferences and sets no result here.
       	Button backButton = (Button) findViewById(R.id.button_quick);
    	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Set returning data
				Intent data = new Intent();
				data.putExtra("Return1", "Val1");
				data.putExtra("Return2", "val1");
				setResult(RESULT_OK, data);
				
            	ListView selections = getListView();
            	//Get the selected items...
            	SparseBooleanArray checked = selections.getCheckedItemPositions();
            	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SelectModesActivity.this);
            	SharedPreferences.Editor editor = settings.edit();
            	// Positions 0 to 18 map to preference keys "Game0" to "Game18". GAMECOUNT must
            	// match the game_names array.
            	for(int i=0;i<GameActivity.GAMECOUNT;i++) {
            		Tools.log(i + "> " + (checked.get(i)?"checked":"not checked"));
            	    // onCreate reads back these same "Game"+i keys, so both places must build the
            	    // key the same way.
            	    editor.putBoolean("Game"+i,checked.get(i));
            		data.putExtra("Game"+i, checked.get(i));
            	}
            	
            	// commit writes synchronously, so the values are stored before finish.
            	editor.commit();
            	finish();
			}
    	});
    	
    	String[] modes = getResources().getStringArray(R.array.game_names);
    	//Modes 7, 9, 11, 12, 14, 15 and 18 are only available in the pro version
    	if(!pro) {
    		// The parentheses only mark the modes; the click listener and the check loops keep
    		// them off.
    		modes[7]  = "("+modes[7]+")";
    		modes[9]  = "("+modes[9]+")";
    		modes[11] = "("+modes[11]+")";
    		modes[12] = "("+modes[12]+")";
    		modes[14] = "("+modes[14]+")";
    		modes[15] = "("+modes[15]+")";
    		modes[18] = "("+modes[18]+")";
    	}
    	
    	setListAdapter(new ArrayAdapter<String>(this, R.layout.list_multiplechoice, modes));
    	ListView selections = getListView();
    	selections.setItemsCanFocus(false);
    	selections.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        

    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	selections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// For an ArrayAdapter the id equals the position, so tapping row 9 in the free
				// version unchecks row 9 and sends a long "game" extra of 9.
				if((id==7||id==9||id==11||id==12||id==14||id==15||id==18)&&!pro) {
					((ListView)parent).setItemChecked((int)id, false);
					Tools.log("pro item clicked!");
					
					SelectModesActivity.this.startActivity(new Intent(SelectModesActivity.this, AboutActivity.class).putExtra("game", id));
				}
			}
		});
    	
    	
		for(int i=0;i<GameActivity.GAMECOUNT;i++) {
			// A missing key defaults to true, so on first launch every mode is checked, and then
			// the locked ones are cleared.
			selections.setItemChecked(i,settings.getBoolean("Game"+i, true));
			if(!pro && (i==7||i==9||i==11||i==12||i==14||i==15||i==18)) {
				selections.setItemChecked(i, false);
			}
		}
	}


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 0 and 1 select the cases in onMenuItemSelected.
		menu.add(0, 0, 0, R.string.startmenu_select_all);
		menu.add(0, 1, 1, R.string.startmenu_deselect_all);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
		case 0:
			for(int i=0;i<GameActivity.GAMECOUNT;i++) {
				getListView().setItemChecked(i,true);
				if(!pro && (i==7||i==9||i==11||i==12||i==14||i==15||i==18)) {
					getListView().setItemChecked(i, false);
				}
			}
			return true;
		// Unlike select-all, this case passes on to the superclass handler after clearing the
		// rows.
		case 1:	
			for(int i=0;i<GameActivity.GAMECOUNT;i++) {
				getListView().setItemChecked(i,false);
			}
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}


}
