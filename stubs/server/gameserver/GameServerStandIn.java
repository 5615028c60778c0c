/*
 * Stand-in for the game's leaderboard server (not part of the SDK): a plain JDK HttpServer that answers
 * the SDK's calls from what it was sent. Each request needs the client id and an OAuth Authorization
 * header with a consumer key (401 without it, 400 without a client id).
 *   GET  /leaderboards/{id}/hierarchy, /votingleaderboards/{id}/hierarchy: HTML naming the leaderboard
 *        and listing the scores posted to it, highest first
 *   GET  /leaderboards/nearest?schema=S, /votingleaderboards/nearest?schema=S: the same for the
 *        nearest leaderboard of schema S, which here is the leaderboard numbered S
 *   POST /leaderboards/{id}/scores (form: score, ...): records the score
 *   POST /events/activity (form: activity, confidence): records the event
 *   GET  /player: the player of the client id, numbered in order of first request
 * Run by hand: java stubs/server/gameserver/GameServerStandIn.java PORT
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServerStandIn {

	private static final Pattern LEADERBOARD = Pattern.compile("/(leaderboards|votingleaderboards)/(?:(\\d+)/hierarchy|nearest)");
	private static final Pattern SIGNED = Pattern.compile("OAuth .*oauth_consumer_key=\"[^\"]+\".*");
	private static final Pattern SCORES = Pattern.compile("/leaderboards/(\\d+)/scores");

	private final HttpServer server;
	private final Map<String, List<Long>> scores = new HashMap<>();
	private final List<Map<String, String>> activityEvents = new ArrayList<>();
	private final Map<String, Integer> players = new HashMap<>();

	private GameServerStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	// starts on the given loopback port, 0 for a free one
	public static GameServerStandIn start(int port) throws IOException {
		return new GameServerStandIn(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<Map<String, String>> activityEvents() {
		return new ArrayList<>(activityEvents);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		int status = 200;
		String type = "application/json";
		String body;
		synchronized (this) {
			try {
				Matcher leaderboard = LEADERBOARD.matcher(path);
				Matcher scorePost = SCORES.matcher(path);
				if (authorization == null || !SIGNED.matcher(authorization).matches()) {
					status = 401;
					body = "{\"error\":\"not signed\"}";
				} else if (query.get("clientId") == null || query.get("clientId").isEmpty()) {
					status = 400;
					body = "{\"error\":\"no client id\"}";
				} else if (method.equals("GET") && leaderboard.matches()) {
					type = "text/html";
					body = leaderboardPage(leaderboard.group(1), leaderboard.group(2), query.get("schema"));
				} else if (method.equals("POST") && scorePost.matches()) {
					Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					scores.computeIfAbsent("leaderboards/" + scorePost.group(1), k -> new ArrayList<>()).add(Long.parseLong(form.get("score")));
					body = "{\"status\":\"recorded\"}";
				} else if (method.equals("POST") && path.equals("/events/activity")) {
					activityEvents.add(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
					body = "{\"status\":\"recorded\"}";
				} else if (method.equals("GET") && path.equals("/player")) {
					int id = players.computeIfAbsent(query.get("clientId"), k -> players.size() + 1);
					body = "{\"id\":" + id + ",\"nickname\":\"Player " + id + "\"}";
				} else {
					status = 404;
					body = "{\"error\":\"unknown call " + method + " " + path + "\"}";
				}
			} catch (NumberFormatException e) {
				status = 400;
				body = "{\"error\":\"not a number: " + e.getMessage() + "\"}";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// id null: the nearest leaderboard of the schema
	private String leaderboardPage(String kind, String id, String schema) {
		String number = id != null ? id : String.valueOf(Integer.parseInt(schema));
		String title = (kind.equals("leaderboards") ? "Leaderboard " : "Voting leaderboard ") + number;
		if (id == null) {
			title = "Nearest " + title.toLowerCase() + " of schema " + number;
		}
		List<Long> posted = new ArrayList<>(scores.getOrDefault(kind + "/" + number, Collections.emptyList()));
		posted.sort(Collections.reverseOrder());
		StringBuilder page = new StringBuilder("<html><body><h1>" + title + "</h1><ol>");
		for (Long score : posted) {
			page.append("<li>").append(score).append("</li>");
		}
		return page.append("</ol></body></html>").toString();
	}

	private static Map<String, String> parseForm(String encoded) {
		Map<String, String> values = new LinkedHashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int equals = pair.indexOf('=');
				String key = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	public static void main(String[] args) throws IOException {
		GameServerStandIn standIn = start(Integer.parseInt(args[0]));
		System.out.println("Game server stand-in on 127.0.0.1:" + standIn.port());
	}
}
