package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the game's score server (a game's server is not rebuilt): it keeps the submitted
 * scores in memory and answers the two pages the game calls. The game reaches it through Java's
 * http.proxyHost / http.proxyPort, so its own URLs stay as they are.
 * Usage: java unnamed.ScoreServer PORT
 */
public final class ScoreServer {
	private final HttpServer server;
	/** name, email and score of each player, best first. */
	private final List<String[]> scores = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		new ScoreServer(Integer.parseInt(args[0]));
		System.out.println("Score server stand-in on 127.0.0.1:" + args[0]);
	}

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/backend/scoresubmission.asp", exchange -> submit(exchange));
		server.createContext("/backend/globalhighscore1.asp", exchange -> globalScores(exchange));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The scores kept, best first: name, email, score. */
	public synchronized List<String[]> scores() {
		return new ArrayList<String[]>(scores);
	}

	private synchronized void submit(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String name = query.get("name");
		String email = query.get("email");
		String[] entry = { name, email, query.get("score") };
		int rank = find(name, email);
		if (rank >= 0) {
			scores.remove(rank);
		}
		int i = 0;
		while (i < scores.size() && Integer.parseInt(scores.get(i)[2]) >= Integer.parseInt(entry[2])) {
			i++;
		}
		scores.add(i, entry);
		reply(exchange, "OK");
	}

	/** Answers rank~~name-score~~...~~{N, N counting the segments before it. */
	private synchronized void globalScores(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		int rank = find(query.get("name"), query.get("email"));
		StringBuilder answer = new StringBuilder(rank >= 0 ? "your rank is: " + (rank + 1) : "not ranked, submit a score");
		int rows = Math.min(10, scores.size());
		for (int i = 0; i < rows; i++) {
			answer.append("~~").append(scores.get(i)[0]).append('-').append(scores.get(i)[2]);
		}
		reply(exchange, answer.append("~~{").append(rows + 1).toString());
	}

	private int find(String name, String email) {
		for (int i = 0; i < scores.size(); i++) {
			if (scores.get(i)[0].equals(name) && scores.get(i)[1].equals(email)) {
				return i;
			}
		}
		return -1;
	}

	private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
