/*
 * Settings screen that loads the pro or free preference layout according to the launching intent's
 * "pro" extra, hooks itself up as click and change listener, and keeps the summaries for the
 * chosen games, the detail options and the hit count in step with shared preferences. Answers go
 * back to the caller through setResult: "start" when the start entry is clicked, "restart" when
 * the hit-count list had no value yet. Game selection itself happens in SelectModesActivity, and
 * the game list summary is rebuilt when it returns.
 */
package sylalio.games.reactor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class GamePreferences extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
	
	private Preference startPref;
	private Preference gamelist;
	private Preference detailPref;
	/**
	 * Set once in onCreate; it picks the layout, limits which games setGameListText counts, and is
	 * passed on to SelectModesActivity.
	 */
	private boolean pro = false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        Bundle b = getIntent().getExtras();
        Tools.log("Is pro? : "+b.getBoolean("pro"));
        // A missing "pro" extra reads as false, so the free layout is loaded.
        pro = b.getBoolean("pro");
        
        
        if(pro)
        	addPreferencesFromResource(R.xml.custompreferences);
        else
        	addPreferencesFromResource(R.xml.custompreferencesfree);
        
        
        startPref = findPreference("pref_start");
        startPref.setOnPreferenceClickListener(this);
        
        findPreference("pref_randomise").setOnPreferenceChangeListener(this);
        findPreference("pref_fast_mode").setOnPreferenceChangeListener(this);
        findPreference("pref_adaptive").setOnPreferenceChangeListener(this);
        
        detailPref = findPreference("pref_detail");
        detailPref.setOnPreferenceChangeListener(this);
        // setDetailListText writes into detailPref, so detailPref must be looked up before this
        // call.
        setDetailListText();
        
        gamelist = findPreference("pref_games");
        gamelist.setOnPreferenceChangeListener(this);
        gamelist.setOnPreferenceClickListener(this);
        // setGameListText sets the summary of gamelist and the title of startPref, so both must
        // already be found here.
        setGameListText();
        
        
        ListPreference listlength = (ListPreference) findPreference("pref_gamenumber");
        if(listlength.getValue() == null) {
        	listlength.setValueIndex(1);
        	
        	
        	// tell the caller to restart this screen.
        	Intent data = new Intent();
	        data.putExtra("restart", 1);
	        setResult(RESULT_OK, data);
	        setGameListText();
	        finish();
        	
        	// finish() does not leave onCreate, so this log and the listener and summary setup
        	// below still run before the screen closes.
        	Tools.log("Listlength not initialised, initing");
        
        }
        
        listlength.setOnPreferenceChangeListener(this);
        listlength.setSummary(getResources().getString(R.string.cust_hits)+" "+listlength.getValue());
    }
    
    
    private void setGameListText() {
    	SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	String gl = "";
    	
    	// c counts enabled games that pass the pro filter; the first five names are listed, the
    	// sixth adds "...  " and later ones add nothing.
    	int c = 0;
    	String[] gamenames = getResources().getStringArray(R.array.game_names);
    	
    	for(int i = 0; i<GameActivity.GAMECOUNT; i++) {
    		// A game with no stored flag counts as enabled.
    		if(myPrefs.getBoolean("Game"+i, true)) { // game'i' is enabled
    			
    			// In the free layout these game indexes are switched off and committed, so the
    			// stored flags stay off for later reads as well.
    			if(!pro && (i == 7 || i == 9 || i==11 || i==12 ||i==14||i==15||i==18)) { // pro-only game mode.
    				// don't unlock the game.
    				SharedPreferences.Editor editor = myPrefs.edit();
    				editor.putBoolean("Game"+i, false);
    				editor.commit();
    			} else {
    				c++;
	    			if(c==6) 
	    				gl=gl+"...  ";
	    			else if(c<6)
	    				gl=gl+gamenames[i]+", ";
    			}
    			
    			
    		}
    	}
    	int count = GameActivity.GAMECOUNT;
    	if(!pro) // the free version offers fewer game modes.
    		count=GameActivity.GAMECOUNTFREE;
    	
    	// The last two characters are either the trailing ", " or the two spaces after "...": with
    	// games A, B and C enabled in the free layout the summary reads "3/" + GAMECOUNTFREE + ":
    	// A, B, C".
    	if(c==0)
    		gamelist.setSummary(getResources().getString(R.string.cust_modes_none)); // all games are filtered out.
    	else
    		gamelist.setSummary(c+"/"+count+": "+gl.substring(0, gl.length()-2));
    	
    	if(c==0)
        	startPref.setTitle(R.string.startmenu_nomodeselected);
        else
        	startPref.setTitle(R.string.menu_start);
    }
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("pref_start")) {
			Intent data = new Intent();
	        data.putExtra("start", 1);
	        setResult(RESULT_OK, data);
	        finish();
	        return true;
        } else if (preference.getKey().equals("pref_games")) {
        	// Request code 2; onActivityResult refreshes the game list whatever code or result
        	// comes back.
        	startActivityForResult(new Intent(this, SelectModesActivity.class).putExtra("pro", pro), 2); // simply start the modes activity
        }
		return false;
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Tools.log("Activity result!");
        super.onActivityResult(requestCode, resultCode, data);
        setGameListText();
    }


	/**
	 * Returning true lets the new value be stored, false rejects it. The stored value is not yet
	 * updated here, so the hit-count summary uses newValue, and a detail box stores it first.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Tools.log("prefs changed: "+preference.getKey());
		if (preference.getKey().equals("pref_gamenumber")) { // change summary.
			preference.setSummary(getResources().getString(R.string.cust_hits)+" "+newValue.toString());
			return true;
		} else if(preference.getKey().equals("pref_games")) {
			setGameListText();
			return true;
		} else if(preference.getKey().equals("pref_detail") || preference.getKey().equals("pref_adaptive") || preference.getKey().equals("pref_fast_mode") || preference.getKey().equals("pref_randomise")) {
			// The cast expects a Boolean value for each of these four keys.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(preference.getKey(), (Boolean) newValue).commit();
			setDetailListText();
			Tools.log("new value returned: "+newValue);
			return true;
		}
		return false;
	}
	
	private void setDetailListText() {
    	SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	String text = "";
    	
    	if(myPrefs.getBoolean("pref_fast_mode", false))
    		text = text+"Fast Feedback, ";
    	
    	if(myPrefs.getBoolean("pref_randomise", false))
    		text = text+"Randomize, ";
    	
    	if(myPrefs.getBoolean("pref_adaptive", false))
    		text = text+"Adaptive Mode, ";
    	
    	// The trim drops the trailing ", "; with no option set the text stays empty and so does
    	// the summary.
    	if(text.length()>2) {
    		text = text.substring(0, text.length()-2);
    	}
    	detailPref.setSummary(text);
	}
}
