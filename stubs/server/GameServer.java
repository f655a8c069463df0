package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's two servers, which can't be had here: the message server
 * (/m/servermessage.php, /m/servermessage_de.php) and the highscore server (/m/add.php,
 * /m/getscores.php). It listens on 127.0.0.1, port 80 by default; stubs/hosts points their names
 * at it. The message is the first line of a text file, read at each request; the scores are kept
 * in memory.
 *
 * Start: java -cp target/classes server.GameServer [message file] [port]
 */
public class GameServer {
	private final HttpServer http;
	private final File messageFile;
	private final List<String[]> scores = new ArrayList<String[]>(); // score, name, mode
	/** The query of each message request, as the game sent it. */
	public final List<String> messageRequests = Collections.synchronizedList(new ArrayList<String>());

	public GameServer(File messageFile, int port) throws IOException {
		this.messageFile = messageFile;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/m/", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> q = parse(query);
		String answer;
		if (path.equals("/m/servermessage.php") || path.equals("/m/servermessage_de.php")) {
			messageRequests.add(query);
			List<String> lines = Files.readAllLines(messageFile.toPath(), StandardCharsets.UTF_8);
			answer = lines.isEmpty() ? "" : lines.get(0);
		} else if (path.equals("/m/add.php")) {
			synchronized (scores) {
				scores.add(new String[] {q.get("s"), q.get("n"), q.get("m")});
			}
			answer = "ok";
		} else if (path.equals("/m/getscores.php")) {
			answer = best(q.get("m"), Integer.parseInt(q.get("f")), Integer.parseInt(q.get("t")));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** "score|name|score|name…" of the mode, best first, places from to to (1 is the best). */
	private String best(String mode, int from, int to) {
		List<String[]> ofMode = new ArrayList<String[]>();
		synchronized (scores) {
			for (String[] s : scores) {
				if (s[2].equals(mode)) {
					ofMode.add(s);
				}
			}
		}
		ofMode.sort((a, b) -> Integer.compare(Integer.parseInt(b[0]), Integer.parseInt(a[0])));
		StringBuilder answer = new StringBuilder();
		for (int place = Math.max(from, 1); place <= Math.min(to, ofMode.size()); place++) {
			String[] s = ofMode.get(place - 1);
			answer.append(answer.length() > 0 ? "|" : "").append(s[0]).append('|').append(s[1]);
		}
		return answer.toString();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> q = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	public static void main(String[] args) throws IOException {
		File message = new File(args.length > 0 ? args[0] : "stubs/server/servermessage.txt");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		new GameServer(message, port).start();
		System.out.println("Game server stand-in on 127.0.0.1:" + port + ", message from " + message);
	}
}
