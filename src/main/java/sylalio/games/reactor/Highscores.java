/*
 * Sends a score to a highscore web service and fetches score lists from it, running each request
 * on its own background thread. addScore and readScore both create a Handler on the calling
 * thread, which therefore needs a Looper. A new Thread then does a blocking HTTP GET and posts the
 * response text, or null on an I/O error, back through that Handler. readScore's Handler parses
 * the reply into the parallel names and scores lists, so those lists change only on the calling
 * thread.
 */
package sylalio.games.reactor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Highscores {
	
	/**
	 * Parallel lists: index i of names belongs to index i of scores; readScore only appends to
	 * them.
	 */
	ArrayList<String> names = new ArrayList<String>();
	ArrayList<Integer> scores = new ArrayList<Integer>();
	
	
	String preferredName = "";
	int uid = 0;
	Context c;
	

	public Highscores(Context context){
		c = context;
		PreferenceManager.getDefaultSharedPreferences(c); 
	}
	
	public void show(){
	}
	
	/**
	 * Submits one score; the response is only logged.
	 */
	public void addScore(String name, int score, int mode){
        Handler handler = new Handler() {
        	@Override
            public void handleMessage(Message message) {
                // Get the result of processing, and show it
                String results = (String) message.obj;
                Tools.log("Task complete! Received: " + results);

            }
        };
        
        Thread thread = new Thread() {
            public void run() {
                String results = getServerMessages();
                // Send the result back to the handler
                Message message = handler.obtainMessage(1, results);
                handler.sendMessage(message);
            }
            
            String getServerMessages() {
                // Download from webservice using HttpGet and return as a String
                String myUrl = "http://highscores.example/m/add.php?s=";
                String result = null;
                try {
            		// The check value is an MD5 over the score, name, mode and uid joined with
            		// fixed strings, of which only characters 1 to 4 are sent.
            		String hashstring = Tools.md5("SALT_PART_1"+score+"SALT_PART_2"+name+"SALT_PART_3"+mode+Highscores.this.uid);
            		hashstring = hashstring.substring(1, 5);
                	
        			// The name is URL-encoded as UTF-8 so spaces and symbols survive in the query;
        			// the numbers are appended as they are.
        			HttpGet httpGet = new HttpGet(myUrl+score+"&n="+URLEncoder.encode(name, "UTF-8")+"&u="+Highscores.this.uid+"&m="+mode+"&h="+hashstring);
        			 
        			HttpClient httpclient = new DefaultHttpClient();

        			HttpResponse response = httpclient.execute(httpGet);
        			
        			
        			result = Tools.convertStreamToString(response.getEntity().getContent());
        			
                } catch (IOException e1) {
                    // Any I/O failure posts null to the handler in place of a response.
                    return null;
                }
                return result;
            }
        };

        // Start the thread to do some work, as defined above
        thread.start();
    }
	
	/**
	 * Requests scores for the given score, range and mode, and appends the parsed pairs to the
	 * lists once the reply arrives.
	 */
	public void readScore(int score, int from, int to, int mode){
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Get the result of processing, and show it
                String results = (String) message.obj;
                Tools.log("Task complete! Received: " + results);
                
                if (results != null){
                	// The reply is read as "score|name|score|name..." split on the pipe character;
                	// a reply with an odd number of fields is dropped entirely.
                	String r[] = results.split("\\|");
                	
                	if ((r.length % 2) == 0){ //even
	                	for (int i=0;i<r.length;i+=2){
	                		int s = 0;
	                		String n = "";
	                		// If a score field is not a number, the pair is still added, with
	                		// score 0 and an empty name.
	                		try{
	                			s = Integer.parseInt(r[i]);
	                			n = r[i+1];
	                		} catch (Exception e){}
	                		scores.add(s);
	                		names.add(n);
	                	}
                	}
                }

            }
        };
        
        Thread thread = new Thread() {
            public void run() {
                String results = getServerMessages();
                // Send the result back to the handler
                Message message = handler.obtainMessage(1, results);
                handler.sendMessage(message);
            }
            
            String getServerMessages() {
                // Download from webservice using HttpGet and return as a String
                String myUrl = "http://highscores.example/m/getscores.php?s=";
                String result = null;
                try {
                	
        			HttpGet httpGet = new HttpGet(myUrl+score+"&t="+to+"&f="+from+"&m="+mode);
        			 
        			HttpClient httpclient = new DefaultHttpClient();

        			HttpResponse response = httpclient.execute(httpGet);
        			
        			
        			result = Tools.convertStreamToString(response.getEntity().getContent());
        			
                } catch (IOException e1) {
                    return null;
                }
                return result;
            }
        };

        // Start the thread to do some work, as defined above
        thread.start();
    }
	
	public void prepareScore(int finalScore, int difficulty){
	}
	
}
