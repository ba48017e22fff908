/*
 * Stand-in for the servers the app talks to, which can't be had here: its own backend and the parts
 * of Parse, Twitter and SoundCloud that the app and its stand-ins read. JDK only
 * (com.sun.net.httpserver). Data comes from stubs/server/data and from the app's bundled package;
 * what is posted is kept in memory, so a later read returns it.
 *
 * Start:    java stubs/server/standin/StandInServer.java <port> [project root]   (from the project root)
 * In tests: StandInServer server = StandInServer.start(0); ... server.url() ... server.stop();
 *
 * Endpoints (the server-URL settings have no trailing slash: callers append "/api/..."):
 *   GET  /api/Events.svc/packages/{appId}?loc=   src/main/assets/pkgs/{appId}/{lang}/package.json
 *   GET  /api/Events.svc/news/{id}               a news record of a bundled package
 *   GET  /api/Fest.svc/packages/{id}             the app's res/raw/application_configuration
 *   GET  /                                       200 (ApplicationUtils.hasInternetConnection)
 *   POST /api/Fest.svc/registrationDevice, /api/Fest.svc/packet/post/
 *   GET  /api/Event.svc/reviews?vid=, /api/MapPin.svc/reviews?vid=   (gzip)   POST .../reviews/add
 *   POST /api/Schedule.svc/sync    GET /api/Schedule.svc/DoStuffSync?fbid=|username=&password=
 *   POST /api/Newsletter.svc/signupAppForm      GET /api/Game.svc/questions/{appId}?loc=
 *   /v3/users/anonymous, /v3/users, /v3/users/sign_in, /v3/me/push_device, /v3/me/push_notifications,
 *   /v3/timelines/{id}/1, /v3/expositions/{id}/analytics
 *   /presence/expositions/{id}/configurations, .../live_messages/{reactionId}, .../logs
 *   GET  /images/{name}   the images that the bundled package names (placeholders under data/images)
 *   GET  /app/**, /maps/** (files under data/; /app/{appId}/photo_bingo_cards_{lang}.json falls back to the unlocalized file)  GET /content/{appId}/{language}/{category}/{file}
 *   GET  /twitter/1.1/statuses/user_timeline.json, search/tweets.json, statuses/show.json
 *   GET  /soundcloud/resolve?url=, playlists/{id}, users/{id}, users/{id}/tracks, tracks/{id}
 *   /parse/classes/{Class}[/{objectId}], /parse/batch   (as the Parse Android SDK 1.13.1 sends them)
 *   GET  /axs/login?redirect_uri=&access_token=   AXS sign-in: redirects to redirect_uri#access_token= only with a token given
 *   GET  /_store/{name}   what has been kept (devices, packets, schedules, eventReviews, ..., requests)
 * Addresses in the data files name http://localhost:8080/; on another port they are answered with
 * this server's own root.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class StandInServer {

	/** Two-letter server codes (LanguageUtils.ServerLanguage) and three-letter device codes (DeviceLanguage). */
	private static final String[][] LANGUAGES = {{"en", "eng"}, {"cr", "hrv"}, {"es", "spa"}, {"pt", "por"},
			{"de", "deu"}, {"fr", "fra"}, {"fi", "fin"}, {"zh", "zho"}};

	private final HttpServer http;
	private final Path root;
	private final Path data;

	// What is posted, kept for later reads.
	private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();         // Fest.svc/registrationDevice by Udid
	private final List<Object> packets = new ArrayList<>();                                // Fest.svc/packet/post bodies
	private final Map<String, Set<Long>> deviceSchedules = new LinkedHashMap<>();          // Udid -> scheduled event ids
	private final Map<String, Set<String>> facebookDevices = new LinkedHashMap<>();        // Facebook id -> Udids
	private final List<Map<String, Object>> eventReviews = new ArrayList<>();
	private final List<Map<String, Object>> mapPinReviews = new ArrayList<>();
	private final Map<String, Map<String, Object>> syncAccounts = new LinkedHashMap<>();   // Schedule.svc user name -> account
	private final List<Object> formSubmissions = new ArrayList<>();
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();          // V3 access token -> user
	private final List<Object> analytics = new ArrayList<>();
	private final Map<String, String> shareCodes = new LinkedHashMap<>();                   // device id -> timeline share code
	private final List<Object> presenceLogs = new ArrayList<>();
	private final List<Object> requests = new ArrayList<>();                               // "METHOD /path?query" of each request
	private final Map<String, Map<String, Map<String, Object>>> parseClasses = new LinkedHashMap<>();
	private final AtomicLong ids = new AtomicLong(1000);
	private volatile int packetStatus = 200;                                               // what Fest.svc/packet/post answers (answerPackets)

	private StandInServer(HttpServer http, Path root) throws IOException {
		this.http = http;
		this.root = root;
		this.data = root.resolve("stubs/server/data");
		eventReviews.addAll(listOfMaps(readData("reviews/event_reviews.json")));
		mapPinReviews.addAll(listOfMaps(readData("reviews/mappin_reviews.json")));
		for (Map<String, Object> account : listOfMaps(readData("schedule/accounts.json"))) {
			syncAccounts.put(String.valueOf(account.get("Username")), account);
		}
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Throwable t) {
				t.printStackTrace();
				try {
					send(exchange, 500, json(map("ResponseMessage", String.valueOf(t))), false);
				} catch (IOException ignored) {
				}
			} finally {
				exchange.close();
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "stand-in-server");
			thread.setDaemon(true);
			return thread;
		}));
		http.start();
	}

	/** Starts on the port (0 = a free one) with the project root from -Dstandin.root or the working directory. */
	public static StandInServer start(int port) throws IOException {
		return start(port, Paths.get(System.getProperty("standin.root", ".")));
	}

	public static StandInServer start(int port, Path projectRoot) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		return new StandInServer(http, projectRoot.toAbsolutePath().normalize());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The server root with a trailing slash, e.g. "http://localhost:8080/". */
	public String url() {
		return origin() + "/";
	}

	/**
	 * Without the slash, e.g. "http://localhost:8080": the form of the app's server-URL setting
	 * (GlobalPreferences "GP_PREF_035", default GP_SERVER_PROD), to which callers append "/api/...".
	 */
	public String origin() {
		return "http://localhost:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** Makes Fest.svc/packet/post answer this status, keeping nothing unless it is 200 (as at the start). */
	public void answerPackets(int status) {
		packetStatus = status;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StandInServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
		System.out.println("Stand-in server on " + server.url() + " (data: " + server.data + ")");
	}

	// ------------------------------------------------------------------------------------------
	// Routing

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		Matcher m;
		if (!path.startsWith("/_store/")) {
			synchronized (this) {
				requests.add(method + " " + ex.getRequestURI());
			}
		}

		// ---- the root: ApplicationUtils.hasInternetConnection checks that it answers 200
		if (path.equals("/")) {
			send(ex, 200, json(map("server", "stand-in", "port", port())), false);

		// ---- Events.svc (Retrofit, FestApiClient)
		} else if ((m = match("/api/Events\\.svc/packages/(\\d+)/?", path)) != null) {
			Path file = findPackage(m.group(1), query.get("loc"));
			if (file == null) {
				send(ex, 404, "", false);
			} else {
				sendBytes(ex, 200, Files.readAllBytes(file), false);
			}
		} else if ((m = match("/api/Events\\.svc/news/(-?\\d+)/?", path)) != null) {
			Object item = findNewsItem(Long.parseLong(m.group(1)));
			send(ex, 200, item == null ? "null" : json(item), false);

		// ---- Fest.svc
		} else if ((m = match("/api/Fest\\.svc/packages/(\\d+)/?", path)) != null) {
			Path file = rawResource("application_configuration");
			if (file == null) {
				send(ex, 404, "", false);
			} else {
				sendBytes(ex, 200, Files.readAllBytes(file), false);
			}
		} else if (match("/api/Fest\\.svc/registrationDevice/?", path) != null && method.equals("POST")) {
			Map<String, Object> device = asMap(parse(body));
			synchronized (this) {
				devices.put(String.valueOf(device.get("Udid")), device);
			}
			send(ex, 200, json(map("Result", "OK")), false);
		} else if (match("/api/Fest\\.svc/packet/post/?", path) != null && method.equals("POST")) {
			if (packetStatus != 200) {
				send(ex, packetStatus, json(map("ResponseMessage", "Status " + packetStatus)), false);
				return;
			}
			keepPacket(asMap(parse(body)));
			send(ex, 200, json(map("Result", "OK")), false);

		// ---- Event.svc and MapPin.svc reviews (the readers always gunzip the list)
		} else if (match("/api/Event\\.svc/reviews/add/?", path) != null && method.equals("POST")) {
			Map<String, Object> review = asMap(parse(body));
			review.put("ReviewId", ids.incrementAndGet());
			review.put("ReviewDateTime", review.get("CreatedOn"));
			synchronized (this) {
				eventReviews.add(review);
			}
			send(ex, 200, json(map("Result", "OK", "ReviewId", review.get("ReviewId"))), false);
		} else if (match("/api/Event\\.svc/reviews/?", path) != null) {
			send(ex, 200, json(reviewList(eventReviews, "EventId", query)), true);
		} else if (match("/api/MapPin\\.svc/reviews/add/?", path) != null && method.equals("POST")) {
			Map<String, Object> review = asMap(parse(body));
			review.put("ReviewId", ids.incrementAndGet());
			review.put("ReviewDateTime", review.get("CreatedOn"));
			review.put("Title", review.get("ReviewTitle"));
			if (review.get("MenuItemID") != null) review.put("MapPinItemId", review.get("MenuItemID"));
			synchronized (this) {
				mapPinReviews.add(review);
			}
			send(ex, 200, json(map("Result", "OK", "ReviewId", review.get("ReviewId"))), false);
		} else if (match("/api/MapPin\\.svc/reviews/?", path) != null) {
			send(ex, 200, json(reviewList(mapPinReviews, "MapPinId", query)), true);

		// ---- Schedule.svc
		} else if (match("/api/Schedule\\.svc/sync/?", path) != null && method.equals("POST")) {
			scheduleSync(ex, asMap(parse(body)));
		} else if (match("/api/Schedule\\.svc/DoStuffSync/?", path) != null) {
			doStuffSync(ex, query);

		// ---- Newsletter.svc
		} else if (match("/api/Newsletter\\.svc/signupAppForm/?", path) != null && method.equals("POST")) {
			Map<String, Object> form = asMap(parse(body));
			if (form.get("AppFormId") == null) {
				send(ex, 400, json(map("ResponseMessage", "AppFormId is missing")), false);
				return;
			}
			synchronized (this) {
				formSubmissions.add(form);
			}
			send(ex, 200, json(map("ResponseMessage", "OK")), false);

		// ---- Game.svc trivia questions
		} else if ((m = match("/api/Game\\.svc/questions/(\\d+)/?", path)) != null) {
			String loc = query.get("loc");
			sendDataFile(ex, loc == null ? null : "trivia/" + m.group(1) + "_" + loc + ".json", "trivia/" + m.group(1) + ".json");

		// ---- V3 user API
		} else if (path.startsWith("/v3/")) {
			v3(ex, method, path.substring(3), body);

		// ---- presence API
		} else if ((m = match("/presence/expositions/(\\d+)/configurations/?", path)) != null) {
			Path file = data.resolve("presence/" + m.group(1) + "/configurations.json");
			if (!Files.exists(file)) {
				send(ex, 404, "", false);
				return;
			}
			byte[] bytes = Files.readAllBytes(file);
			String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(bytes)) + "\"";
			ex.getResponseHeaders().set("Etag", etag);
			if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
				ex.sendResponseHeaders(304, -1);
			} else {
				sendBytes(ex, 200, bytes, false);
			}
		} else if ((m = match("/presence/expositions/(\\d+)/live_messages/(\\d+)/?", path)) != null) {
			Object message = asMap(readData("presence/" + m.group(1) + "/live_messages.json")).get(m.group(2));
			if (message == null) {
				ex.sendResponseHeaders(204, -1);
			} else {
				send(ex, 200, json(message), false);
			}
		} else if (match("/presence/expositions/(\\d+)/logs/?", path) != null && method.equals("POST")) {
			Object logs = parse(body);
			synchronized (this) {
				presenceLogs.add(logs);
			}
			send(ex, 200, json(map("Result", "OK")), false);

		// ---- photo bingo cards (localized when the app asks so, else the one file), other media-host files, map files, images
		} else if ((m = match("/app/(\\d+)/photo_bingo_cards_([a-z]+)\\.json", path)) != null) {
			sendDataFile(ex, "app/" + m.group(1) + "/photo_bingo_cards_" + m.group(2) + ".json", "app/" + m.group(1) + "/photo_bingo_cards.json");
		} else if (path.startsWith("/app/") || path.startsWith("/maps/") || path.startsWith("/images/")) {
			sendStatic(ex, path.substring(1));

		// ---- AXS sign-in page (a plain sign-in service): it signs in only with a token given
		} else if (match("/axs/login/?", path) != null) {
			String redirect = query.get("redirect_uri");
			String token = query.get("access_token");
			if (redirect != null && token != null && !token.isEmpty()) {
				ex.getResponseHeaders().set("Location", redirect + "#access_token=" + token);
				ex.sendResponseHeaders(302, -1);
			} else {
				String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>AXS sign-in</title></head><body>"
						+ "<h1>AXS sign-in</h1><p>This stand-in signs in only with a token given.</p><form method=\"get\">"
						+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + (redirect == null ? "" : redirect.replace("\"", "&quot;")) + "\">"
						+ "<input name=\"access_token\" placeholder=\"token\"><button>Sign in</button></form></body></html>";
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
			}

		// ---- content files (ContentFetcher): /content/{appId}/{language}/{category}/{file}
		} else if ((m = match("/content/(-?\\d+)/([^/]+)/([^/]+)/([^/]+)", path)) != null) {
			Path file = null;
			for (String lang : languages(m.group(2))) {
				file = firstExisting(file, safe(data, "content/" + m.group(1) + "/" + lang + "/" + m.group(3) + "/" + m.group(4)));
			}
			if (file == null) {
				send(ex, 404, "", false);
			} else {
				sendStatic(ex, data.relativize(file).toString().replace('\\', '/'));
			}

		// ---- Twitter timelines and tweets
		} else if (path.startsWith("/twitter/1.1/")) {
			twitter(ex, path.substring("/twitter/1.1/".length()), query);

		// ---- SoundCloud track lists
		} else if (path.startsWith("/soundcloud/")) {
			soundcloud(ex, path.substring("/soundcloud/".length()), query);

		// ---- Parse objects
		} else if (path.startsWith("/parse/")) {
			// No Parse header such as X-Parse-Application-Id is checked, whereas a Parse server
			// refuses a request that lacks the application id.
			Object result = parseRest(method, path.substring("/parse".length()), body.length == 0 ? null : parse(body), query);
			sendParse(ex, result);

		// ---- what has been kept, for tests and for a look by hand
		} else if ((m = match("/_store/([A-Za-z]+)", path)) != null) {
			Object kept = kept(m.group(1));
			send(ex, kept == null ? 404 : 200, json(kept), false);
		} else {
			send(ex, 404, json(map("ResponseMessage", "No stand-in for " + method + " " + path)), false);
		}
	}

	private synchronized Object kept(String name) {
		switch (name) {
			case "devices": return copy(devices);
			case "packets": return copy(packets);
			case "schedules": return copy(deviceSchedules);
			case "eventReviews": return copy(eventReviews);
			case "mapPinReviews": return copy(mapPinReviews);
			case "syncAccounts": return copy(syncAccounts);
			case "forms": return copy(formSubmissions);
			case "users": return copy(users);
			case "analytics": return copy(analytics);
			case "shareCodes": return copy(shareCodes);
			case "presenceLogs": return copy(presenceLogs);
			case "requests": return copy(requests);
			case "parse": return copy(parseClasses);
			default: return null;
		}
	}

	// ------------------------------------------------------------------------------------------
	// The app package and its items

	/** A language as sent, its other code (two or three letters), then English. */
	private static List<String> languages(String loc) {
		List<String> langs = new ArrayList<>();
		if (loc != null) {
			langs.add(loc);
			for (String[] pair : LANGUAGES) {
				if (pair[0].equals(loc)) langs.add(pair[1]);
				if (pair[1].equals(loc)) langs.add(pair[0]);
			}
		}
		langs.add("eng");
		langs.add("en");
		return langs;
	}

	/** The bundled package: src/main/assets/pkgs/{appId}/{lang}/package.json. */
	private Path findPackage(String appId, String loc) {
		for (String lang : languages(loc)) {
			Path file = root.resolve("src/main/assets/pkgs/" + appId + "/" + lang + "/package.json");
			if (Files.exists(file)) return file;
		}
		return null;
	}

	/** A news record with this id from any bundled package. */
	private Object findNewsItem(long id) throws IOException {
		Path pkgs = root.resolve("src/main/assets/pkgs");
		if (!Files.isDirectory(pkgs)) return null;
		List<Path> files;
		try (java.util.stream.Stream<Path> walk = Files.walk(pkgs)) {
			files = walk.filter(p -> p.getFileName().toString().equals("package.json")).sorted().collect(java.util.stream.Collectors.toList());
		}
		for (Path file : files) {
			Object found = findNews(parse(Files.readAllBytes(file)), id, false);
			if (found != null) return found;
		}
		return null;
	}

	/** Walks the package; under a key naming news, a record whose id field equals id. */
	private static Object findNews(Object node, long id, boolean underNews) {
		if (node instanceof Map) {
			Map<String, Object> record = asMap(node);
			if (underNews) {
				for (String key : new String[]{"NewsId", "NewsItemId", "Id", "id", "ID"}) {
					if (record.get(key) instanceof Number && ((Number) record.get(key)).longValue() == id) return record;
				}
			}
			for (Map.Entry<String, Object> entry : record.entrySet()) {
				Object found = findNews(entry.getValue(), id, underNews || entry.getKey().toLowerCase().contains("news"));
				if (found != null) return found;
			}
		} else if (node instanceof List) {
			for (Object element : (List<?>) node) {
				Object found = findNews(element, id, underNews);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The app's raw resource res/raw/{name}.* (or, failing that, its asset of that name). */
	private Path rawResource(String name) throws IOException {
		for (String dir : new String[]{"src/main/res/raw", "src/main/assets"}) {
			Path folder = root.resolve(dir);
			if (!Files.isDirectory(folder)) continue;
			try (java.util.stream.Stream<Path> list = Files.list(folder)) {
				Path found = list.filter(p -> p.getFileName().toString().startsWith(name + ".")).findFirst().orElse(null);
				if (found != null) return found;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// Fest.svc/packet/post and Schedule.svc

	private synchronized void keepPacket(Map<String, Object> packet) {
		packets.add(packet);
		Map<String, Object> all = asMap(packet.get("AllPackets"));
		Map<String, Object> schedule = asMap(all.get("Schedule"));
		String udid = String.valueOf(schedule.get("Udid"));
		Set<Long> events = deviceSchedules.computeIfAbsent(udid, k -> new LinkedHashSet<>());
		for (Map<String, Object> entry : listOfMaps(schedule.get("SchedulePackets"))) {
			long eventId = toLong(entry.get("EventId"));
			if (toLong(entry.get("IsScheduled")) == 1) {
				events.add(eventId);
			} else {
				events.remove(eventId);
			}
		}
		Object facebook = asMap(asMap(all.get("UserInfo")).get("Facebook")).get("UserId");
		if (facebook == null) facebook = asMap(all.get("Likes")).get("FacebookId");
		if (facebook != null) {
			facebookDevices.computeIfAbsent(String.valueOf(facebook), k -> new LinkedHashSet<>()).add(udid);
		}
	}

	/** Adds EventsToAdd to and takes EventsToRemove from the account's list; answers the list. */
	private void scheduleSync(HttpExchange ex, Map<String, Object> body) throws IOException {
		Map<String, Object> account;
		synchronized (this) {
			account = syncAccounts.get(String.valueOf(body.get("Username")));
			if (account == null || !Objects.equals(account.get("Password"), body.get("Password"))) {
				account = null;
			} else {
				Set<Long> events = new LinkedHashSet<>();
				for (Object id : asList(account.get("UserEvents"))) events.add(toLong(id));
				events.addAll(idList(body.get("EventsToAdd")));
				events.removeAll(idList(body.get("EventsToRemove")));
				account.put("UserEvents", new ArrayList<Object>(events));
			}
		}
		if (account == null) {
			send(ex, 401, json(map("ResponseMessage", "Bad Login")), false);
		} else {
			send(ex, 200, json(map("ResponseMessage", "OK", "UserEvents", account.get("UserEvents"))), false);
		}
	}

	/** By Facebook id: the events scheduled on that user's devices; by user name: the account's list. */
	private void doStuffSync(HttpExchange ex, Map<String, String> query) throws IOException {
		List<Object> events = new ArrayList<>();
		synchronized (this) {
			if (query.get("fbid") != null) {
				Set<Long> all = new LinkedHashSet<>();
				for (String udid : facebookDevices.getOrDefault(query.get("fbid"), Collections.emptySet())) {
					all.addAll(deviceSchedules.getOrDefault(udid, Collections.emptySet()));
				}
				events.addAll(all);
			} else if (query.get("username") != null) {
				Map<String, Object> account = syncAccounts.get(query.get("username"));
				if (account == null || !Objects.equals(account.get("Password"), query.get("password"))) {
					send(ex, 401, json(map("Result", "Bad Login")), false);
					return;
				}
				events.addAll(asList(account.get("UserEvents")));
			} else {
				send(ex, 400, json(map("Result", "fbid or username is needed")), false);
				return;
			}
		}
		send(ex, 200, json(map("Result", events.isEmpty() ? "NONE" : "OK", "UserEvents", events)), false);
	}

	private static List<Long> idList(Object commaSeparated) {
		List<Long> list = new ArrayList<>();
		if (commaSeparated != null) {
			for (String part : String.valueOf(commaSeparated).split(",")) {
				if (!part.trim().isEmpty()) list.add(Long.parseLong(part.trim()));
			}
		}
		return list;
	}

	private synchronized Map<String, Object> reviewList(List<Map<String, Object>> all, String idKey, Map<String, String> query) {
		List<Object> reviews = new ArrayList<>();
		double sum = 0;
		String vid = query.get("vid");
		for (Map<String, Object> review : all) {
			if (vid == null || vid.equals(String.valueOf(toLong(review.get(idKey))))) {
				reviews.add(review);
				sum += toDouble(review.get("Rating"));
			}
		}
		int count = query.get("count") == null ? reviews.size() : Math.min(reviews.size(), Integer.parseInt(query.get("count")));
		return map("Reviews", new ArrayList<>(reviews.subList(reviews.size() - count, reviews.size())),
				"AverageRating", reviews.isEmpty() ? 0 : sum / reviews.size());
	}

	// ------------------------------------------------------------------------------------------
	// V3 user API (ApiClient): paths after "/v3"

	private void v3(HttpExchange ex, String method, String path, byte[] raw) throws IOException {
		Map<String, Object> body = raw.length == 0 ? new LinkedHashMap<>() : asMap(parse(raw));
		if (path.equals("/users/anonymous") && method.equals("POST")) {
			send(ex, 201, json(session(newUser(null))), false);
		} else if (path.equals("/users") && method.equals("POST")) {
			String token = (String) asMap(body.get("user")).get("facebook_token");
			Map<String, Object> user = token == null ? null : userWhere("facebook_token", token);
			send(ex, 201, json(session(user != null ? user : newUser(token))), false);
		} else if (path.equals("/users/sign_in") && method.equals("POST")) {
			Map<String, Object> user = body.get("refresh_token") != null
					? userWhere("refresh", body.get("refresh_token")) : userWhere("facebook_token", body.get("facebook_token"));
			if (user == null) {
				send(ex, 401, json(map("error", "unknown user")), false);
			} else {
				send(ex, 200, json(session(user)), false);
			}
		} else if (path.equals("/me/push_device") && method.equals("PUT")) {
			Map<String, Object> user = authorizedUser(ex);
			if (user == null) return;
			synchronized (this) {
				user.put("push_device", body.get("push_device"));
			}
			send(ex, 200, json(map("push_device", body.get("push_device"))), false);
		} else if (path.equals("/me/push_notifications") && method.equals("GET")) {
			if (authorizedUser(ex) == null) return;
			send(ex, 200, json(map("push_notifications", readData("v3/push_notifications.json"))), false);
		} else if (path.matches("/timelines/\\d+/1") && method.equals("GET")) {
			String device = String.valueOf(ex.getRequestHeaders().getFirst("X-Bridania-Deviceid"));
			String code;
			synchronized (this) {
				code = shareCodes.computeIfAbsent(device, k -> Long.toString(ids.incrementAndGet(), 36).toUpperCase());
			}
			send(ex, 200, json(map("timeline_id", Long.parseLong(path.split("/")[2]), "share_code", code)), false);
		} else if (path.matches("/expositions/\\d+/analytics") && method.equals("POST")) {
			synchronized (this) {
				analytics.add(body);
			}
			send(ex, 201, json(body), false);
		} else {
			send(ex, 404, json(map("error", "not found")), false);
		}
	}

	private synchronized Map<String, Object> newUser(String facebookToken) {
		Map<String, Object> user = map("id", ids.incrementAndGet(), "body", UUID.randomUUID().toString(),
				"refresh", UUID.randomUUID().toString(), "facebook_token", facebookToken);
		users.put((String) user.get("body"), user);
		return user;
	}

	private synchronized Map<String, Object> userWhere(String key, Object value) {
		for (Map<String, Object> user : users.values()) {
			if (value != null && value.equals(user.get(key))) return user;
		}
		return null;
	}

	private static Map<String, Object> session(Map<String, Object> user) {
		return map("id", user.get("id"), "token", map("body", user.get("body"), "refresh", user.get("refresh")));
	}

	/** The user named by "Authorization: OAuth <token>"; otherwise answers 401 and returns null. */
	private Map<String, Object> authorizedUser(HttpExchange ex) throws IOException {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		Map<String, Object> user;
		synchronized (this) {
			user = header == null ? null : users.get(header.replaceFirst("^OAuth ", ""));
		}
		if (user == null) send(ex, 401, json(map("error", "not signed in")), false);
		return user;
	}

	// ------------------------------------------------------------------------------------------
	// Twitter: user timelines, searches and single tweets from data/twitter/tweets.json

	private void twitter(HttpExchange ex, String path, Map<String, String> query) throws IOException {
		// No authorization is asked for, whereas Twitter's API 1.1 refuses requests without OAuth
		// credentials.
		List<Map<String, Object>> tweets = listOfMaps(readData("twitter/tweets.json"));
		tweets.sort(Comparator.comparing((Map<String, Object> t) -> toLong(t.get("id"))).reversed());
		List<Object> found = new ArrayList<>();
		long sinceId = query.get("since_id") == null ? Long.MIN_VALUE : Long.parseLong(query.get("since_id"));
		long maxId = query.get("max_id") == null ? Long.MAX_VALUE : Long.parseLong(query.get("max_id"));
		// Search also defaults to 20 here, where Twitter's search/tweets defaults to 15; no upper
		// bound is applied to count either, unlike Twitter's caps.
		int count = query.get("count") == null ? 20 : Integer.parseInt(query.get("count"));
		if (path.equals("statuses/show.json") || path.matches("statuses/show/\\d+\\.json")) {
			String id = query.getOrDefault("id", path.replaceAll("\\D", ""));
			for (Map<String, Object> tweet : tweets) {
				if (String.valueOf(toLong(tweet.get("id"))).equals(id)) {
					send(ex, 200, json(tweet), false);
					return;
				}
			}
			send(ex, 404, json(map("errors", List.of(map("code", 144, "message", "No status found with that ID.")))), false);
			return;
		}
		for (Map<String, Object> tweet : tweets) {
			long id = toLong(tweet.get("id"));
			if (id <= sinceId || id > maxId || found.size() >= count) continue;
			if (path.equals("statuses/user_timeline.json")) {
				Map<String, Object> user = asMap(tweet.get("user"));
				String name = query.get("screen_name");
				String userId = query.get("user_id");
				// Without a user, the whole stream (as the Mass Relevance address reads it).
				if (name != null ? name.replaceFirst("^@", "").equalsIgnoreCase(String.valueOf(user.get("screen_name")))
						: userId == null || String.valueOf(toLong(user.get("id"))).equals(userId)) {
					found.add(tweet);
				}
			} else if (path.equals("search/tweets.json")) {
				String q = query.getOrDefault("q", "").toLowerCase();
				// q matches as one case-insensitive substring of the text, so "a b" needs that
				// exact phrase; Twitter treats the words as separate terms and reads operators
				// such as from: or OR.
				if (!q.isEmpty() && String.valueOf(tweet.get("text")).toLowerCase().contains(q)) found.add(tweet);
			}
		}
		if (path.equals("statuses/user_timeline.json")) {
			send(ex, 200, json(found), false);
		} else if (path.equals("search/tweets.json")) {
			send(ex, 200, json(map("statuses", found, "search_metadata", map("count", count, "query", query.get("q")))), false);
		} else {
			send(ex, 404, json(map("errors", List.of(map("code", 34, "message", "Sorry, that page does not exist.")))), false);
		}
	}

	// ------------------------------------------------------------------------------------------
	// SoundCloud: resolve a soundcloud.com address, playlists, users' tracks, tracks (data/soundcloud)

	private void soundcloud(HttpExchange ex, String path, Map<String, String> query) throws IOException {
		// No client_id is asked for, whereas SoundCloud's API wants one on each request.
		Map<String, Object> all = asMap(readData("soundcloud/soundcloud.json"));
		List<Map<String, Object>> tracks = listOfMaps(all.get("tracks"));
		Matcher m;
		Object found = null;
		// The resource itself is answered with 200, whereas SoundCloud's resolve answers 302 with
		// the API address in Location for the client to follow.
		if (path.equals("resolve")) {
			String url = String.valueOf(query.get("url")).replaceFirst("^https?://", "").replaceFirst("/$", "");
			for (String kind : new String[]{"playlists", "users", "tracks"}) {
				for (Map<String, Object> item : listOfMaps(all.get(kind))) {
					if (String.valueOf(item.get("permalink_url")).replaceFirst("^https?://", "").replaceFirst("/$", "").equalsIgnoreCase(url)) {
						found = kind.equals("playlists") ? withTracks(item, tracks) : item;
					}
				}
			}
		} else if ((m = match("playlists/(\\d+)", path)) != null) {
			Map<String, Object> playlist = byId(listOfMaps(all.get("playlists")), m.group(1));
			found = playlist == null ? null : withTracks(playlist, tracks);
		} else if ((m = match("users/(\\d+)/tracks", path)) != null) {
			if (byId(listOfMaps(all.get("users")), m.group(1)) != null) {
				List<Object> list = new ArrayList<>();
				for (Map<String, Object> track : tracks) {
					if (String.valueOf(toLong(asMap(track.get("user")).get("id"))).equals(m.group(1))) list.add(track);
				}
				found = list;
			}
		} else if ((m = match("users/(\\d+)", path)) != null) {
			found = byId(listOfMaps(all.get("users")), m.group(1));
		} else if ((m = match("tracks/(\\d+)", path)) != null) {
			found = byId(tracks, m.group(1));
		}
		if (found == null) {
			send(ex, 404, json(map("errors", List.of(map("error_message", "404 - Not Found")))), false);
		} else {
			send(ex, 200, json(found), false);
		}
	}

	private static Map<String, Object> withTracks(Map<String, Object> playlist, List<Map<String, Object>> tracks) {
		Map<String, Object> result = new LinkedHashMap<>(playlist);
		List<Object> list = new ArrayList<>();
		for (Object id : asList(playlist.get("track_ids"))) {
			Map<String, Object> track = byId(tracks, String.valueOf(toLong(id)));
			if (track != null) list.add(track);
		}
		result.remove("track_ids");
		result.put("tracks", list);
		result.put("track_count", list.size());
		return result;
	}

	private static Map<String, Object> byId(List<Map<String, Object>> items, String id) {
		for (Map<String, Object> item : items) {
			if (String.valueOf(toLong(item.get("id"))).equals(id)) return item;
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// Parse REST, as the Parse Android SDK 1.13.1 sends it: POST classes/{C} creates, or queries
	// when the body holds "_method":"GET"; PUT classes/{C}/{id} updates; GET and DELETE too; batch.

	private static final class ParseError extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final int code;

		ParseError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private void sendParse(HttpExchange ex, Object result) throws IOException {
		if (result instanceof ParseError) {
			ParseError error = (ParseError) result;
			send(ex, error.status, json(map("code", error.code, "error", error.getMessage())), false);
		} else {
			boolean created = result instanceof Map && asMap(result).containsKey("createdAt") && !asMap(result).containsKey("updatedAt");
			send(ex, created ? 201 : 200, json(result), false);
		}
	}

	/** Answers a result object, or a ParseError. */
	private Object parseRest(String method, String path, Object body, Map<String, String> query) {
		Map<String, Object> params = body == null ? new LinkedHashMap<>() : asMap(body);
		if (params.get("_method") != null) {
			method = String.valueOf(params.remove("_method"));
		}
		if (method.equals("GET") && body == null) {
			params.putAll(query);
		}
		Matcher m;
		synchronized (this) {
			if (path.equals("/batch") && method.equals("POST")) {
				List<Object> results = new ArrayList<>();
				for (Map<String, Object> request : listOfMaps(params.get("requests"))) {
					String sub = String.valueOf(request.get("path")).replaceAll("/{2,}", "/").replaceFirst("^(/parse|/1)?", "");
					Object result = parseRest(String.valueOf(request.get("method")), sub, request.get("body"), Collections.emptyMap());
					if (result instanceof ParseError) {
						results.add(map("error", map("code", ((ParseError) result).code, "error", ((ParseError) result).getMessage())));
					} else {
						results.add(map("success", result));
					}
				}
				return results;
			} else if ((m = match("/classes/([A-Za-z_][A-Za-z0-9_]*)/?", path)) != null) {
				Map<String, Map<String, Object>> objects = parseClasses.computeIfAbsent(m.group(1), k -> new LinkedHashMap<>());
				if (method.equals("POST")) {
					Map<String, Object> object = new LinkedHashMap<>();
					String now = parseDate();
					// Shorter than Parse's ten-character ids: the counter in base 36 plus one to
					// three random base-36 digits, so counter 1001 gives "rt" followed by, say,
					// "a3f".
					object.put("objectId", Long.toString(ids.incrementAndGet(), 36) + Integer.toString((int) (Math.random() * 36 * 36 * 36), 36));
					applyOperations(object, params);
					object.put("createdAt", now);
					object.put("updatedAt", now);
					objects.put((String) object.get("objectId"), object);
					return map("objectId", object.get("objectId"), "createdAt", now);
				} else if (method.equals("GET")) {
					return query(new ArrayList<>(objects.values()), params);
				}
			} else if ((m = match("/classes/([A-Za-z_][A-Za-z0-9_]*)/([A-Za-z0-9]+)/?", path)) != null) {
				Map<String, Map<String, Object>> objects = parseClasses.computeIfAbsent(m.group(1), k -> new LinkedHashMap<>());
				Map<String, Object> object = objects.get(m.group(2));
				if (object == null) {
					return new ParseError(404, 101, "object not found for " + method.toLowerCase());
				} else if (method.equals("GET")) {
					return copy(object);
				} else if (method.equals("PUT")) {
					applyOperations(object, params);
					object.put("updatedAt", parseDate());
					return map("updatedAt", object.get("updatedAt"));
				} else if (method.equals("DELETE")) {
					objects.remove(m.group(2));
					return map();
				}
			}
		}
		return new ParseError(404, 119, "No stand-in for " + method + " " + path);
	}

	/** Now, as Parse writes dates: yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. */
	private static String parseDate() {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
	}

	private static void applyOperations(Map<String, Object> object, Map<String, Object> changes) {
		for (Map.Entry<String, Object> change : changes.entrySet()) {
			String key = change.getKey();
			if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt")) continue;
			Map<String, Object> op = change.getValue() instanceof Map ? asMap(change.getValue()) : null;
			String name = op == null ? null : (String) op.get("__op");
			// Any other __op, such as Parse's AddRelation or RemoveRelation, matches none of these
			// branches and leaves the field unchanged.
			if (name == null) {
				object.put(key, change.getValue());
			} else if (name.equals("Delete")) {
				object.remove(key);
			} else if (name.equals("Increment")) {
				Object sum = toDouble(object.get(key)) + toDouble(op.get("amount"));
				object.put(key, ((Double) sum) % 1 == 0 ? (Object) ((Double) sum).longValue() : sum);
			} else if (name.equals("Add") || name.equals("AddUnique") || name.equals("Remove")) {
				List<Object> list = new ArrayList<>(asList(object.get(key)));
				for (Object item : asList(op.get("objects"))) {
					if (name.equals("Remove")) {
						list.removeIf(existing -> sameValue(existing, item));
					} else if (name.equals("Add") || list.stream().noneMatch(existing -> sameValue(existing, item))) {
						list.add(item);
					}
				}
				object.put(key, list);
			}
		}
	}

	private static Map<String, Object> query(List<Map<String, Object>> objects, Map<String, Object> params) {
		Object where = params.get("where");
		Map<String, Object> constraints = where == null ? map() : asMap(where instanceof String ? parse(((String) where).getBytes(StandardCharsets.UTF_8)) : where);
		List<Map<String, Object>> matching = new ArrayList<>();
		for (Map<String, Object> object : objects) {
			if (matches(object, constraints)) matching.add(object);
		}
		if (params.get("order") != null) {
			Comparator<Map<String, Object>> order = null;
			for (String key : String.valueOf(params.get("order")).split(",")) {
				boolean descending = key.startsWith("-");
				String field = key.replaceFirst("^-", "");
				Comparator<Map<String, Object>> next = (a, b) -> compare(a.get(field), b.get(field));
				next = descending ? next.reversed() : next;
				order = order == null ? next : order.thenComparing(next);
			}
			matching.sort(order);
		}
		int skip = params.get("skip") == null ? 0 : (int) toLong(params.get("skip"));
		int limit = params.get("limit") == null ? 100 : (int) toLong(params.get("limit"));
		List<Object> results = new ArrayList<>();
		for (int i = skip; i < matching.size() && results.size() < limit; i++) {
			results.add(selectKeys(copy(matching.get(i)), params.get("keys")));
		}
		Map<String, Object> answer = map("results", results);
		if (params.get("count") != null && toLong(params.get("count")) == 1) answer.put("count", matching.size());
		return answer;
	}

	private static Object selectKeys(Object object, Object keys) {
		if (keys == null) return object;
		Map<String, Object> all = asMap(object);
		Map<String, Object> some = new LinkedHashMap<>();
		List<String> wanted = new ArrayList<>(List.of(String.valueOf(keys).split(",")));
		wanted.addAll(List.of("objectId", "createdAt", "updatedAt"));
		for (String key : wanted) {
			if (all.containsKey(key)) some.put(key, all.get(key));
		}
		return some;
	}

	private static boolean matches(Map<String, Object> object, Map<String, Object> constraints) {
		for (Map.Entry<String, Object> constraint : constraints.entrySet()) {
			String key = constraint.getKey();
			if (key.equals("$or")) {
				boolean any = false;
				for (Map<String, Object> alternative : listOfMaps(constraint.getValue())) {
					any |= matches(object, alternative);
				}
				if (!any) return false;
				continue;
			}
			Object value = object.get(key);
			Object wanted = constraint.getValue();
			Map<String, Object> ops = wanted instanceof Map && asMap(wanted).keySet().stream().anyMatch(k -> k.startsWith("$")) ? asMap(wanted) : null;
			if (ops == null) {
				if (!sameOrContains(value, wanted)) return false;
				continue;
			}
			for (Map.Entry<String, Object> op : ops.entrySet()) {
				Object operand = op.getValue();
				boolean ok;
				switch (op.getKey()) {
					case "$ne": ok = !sameOrContains(value, operand); break;
					case "$in": ok = asList(operand).stream().anyMatch(o -> sameOrContains(value, o)); break;
					case "$nin": ok = asList(operand).stream().noneMatch(o -> sameOrContains(value, o)); break;
					case "$all": ok = asList(operand).stream().allMatch(o -> sameOrContains(value, o)); break;
					case "$exists": ok = Boolean.TRUE.equals(operand) == object.containsKey(key); break;
					case "$gt": ok = value != null && compare(value, operand) > 0; break;
					case "$gte": ok = value != null && compare(value, operand) >= 0; break;
					case "$lt": ok = value != null && compare(value, operand) < 0; break;
					case "$lte": ok = value != null && compare(value, operand) <= 0; break;
					// Any other operator, such as $regex, $inQuery or $relatedTo, which Parse
					// supports, makes the object fail to match.
					default: ok = false;
				}
				if (!ok) return false;
			}
		}
		return true;
	}

	private static boolean sameOrContains(Object value, Object wanted) {
		if (value instanceof List && !(wanted instanceof List)) {
			return ((List<?>) value).stream().anyMatch(v -> sameValue(v, wanted));
		}
		return sameValue(value, wanted);
	}

	private static boolean sameValue(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		if (a instanceof Map && b instanceof Map && "Pointer".equals(asMap(a).get("__type"))) {
			return Objects.equals(asMap(a).get("objectId"), asMap(b).get("objectId")) && Objects.equals(asMap(a).get("className"), asMap(b).get("className"));
		}
		return Objects.equals(comparable(a), comparable(b));
	}

	/** Dates compare by their ISO text, as createdAt and updatedAt are kept. */
	private static Object comparable(Object value) {
		if (value instanceof Map && "Date".equals(asMap(value).get("__type"))) return asMap(value).get("iso");
		return value;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int compare(Object a, Object b) {
		a = comparable(a);
		b = comparable(b);
		if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	// ------------------------------------------------------------------------------------------
	// Files

	private Object readData(String name) throws IOException {
		Path file = data.resolve(name);
		return Files.exists(file) ? parse(Files.readAllBytes(file)) : null;
	}

	private static Path firstExisting(Path... files) {
		for (Path file : files) {
			if (file != null && Files.isRegularFile(file)) return file;
		}
		return null;
	}

	/** The first of the data files that exists (names relative to data/), or 404. */
	private void sendDataFile(HttpExchange ex, String preferred, String fallback) throws IOException {
		Path file = firstExisting(preferred == null ? null : safe(data, preferred), safe(data, fallback));
		if (file == null) {
			send(ex, 404, "", false);
		} else {
			sendBytes(ex, 200, Files.readAllBytes(file), false);
		}
	}

	private void sendStatic(HttpExchange ex, String name) throws IOException {
		Path file = safe(data, URLDecoder.decode(name, StandardCharsets.UTF_8));
		if (file == null || !Files.isRegularFile(file)) {
			send(ex, 404, "", false);
			return;
		}
		String type = Files.probeContentType(file);
		ex.getResponseHeaders().set("Content-Type", type != null ? type : name.endsWith(".json") ? "application/json" : "application/octet-stream");
		byte[] bytes = Files.readAllBytes(file);
		if (name.endsWith(".json")) {
			sendBytes(ex, 200, bytes, false);
			return;
		}
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
	}

	/** A path under dir, or null when the name would lead out of it. */
	private static Path safe(Path dir, String name) {
		Path file = dir.resolve(name).normalize();
		return file.startsWith(dir) ? file : null;
	}

	// ------------------------------------------------------------------------------------------
	// HTTP helpers

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private void send(HttpExchange ex, int status, String text, boolean gzip) throws IOException {
		sendBytes(ex, status, text.getBytes(StandardCharsets.UTF_8), gzip);
	}

	/**
	 * Addresses in the data files and the bundled package name the default root
	 * http://localhost:8080/; on another port they are answered with this server's root.
	 */
	private void sendBytes(HttpExchange ex, int status, byte[] bytes, boolean gzip) throws IOException {
		if (port() != 8080) {
			bytes = new String(bytes, StandardCharsets.UTF_8).replace("http://localhost:8080/", url()).getBytes(StandardCharsets.UTF_8);
		}
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
				out.write(bytes);
			}
			bytes = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// JSON: objects are LinkedHashMap, arrays ArrayList, numbers Long or Double

	static Object parse(byte[] bytes) {
		String text = new String(bytes, StandardCharsets.UTF_8).trim();
		if (text.startsWith("\uFEFF")) text = text.substring(1);
		if (text.isEmpty()) return null;
		int[] pos = {0};
		Object value = readValue(text, pos);
		skipSpace(text, pos);
		if (pos[0] != text.length()) throw new IllegalArgumentException("Trailing text in JSON at " + pos[0]);
		return value;
	}

	private static Object readValue(String s, int[] pos) {
		skipSpace(s, pos);
		char c = s.charAt(pos[0]);
		if (c == '{') {
			Map<String, Object> object = new LinkedHashMap<>();
			pos[0]++;
			skipSpace(s, pos);
			if (s.charAt(pos[0]) == '}') {
				pos[0]++;
				return object;
			}
			while (true) {
				skipSpace(s, pos);
				String key = readString(s, pos);
				skipSpace(s, pos);
				expect(s, pos, ':');
				object.put(key, readValue(s, pos));
				skipSpace(s, pos);
				if (s.charAt(pos[0]) == ',') {
					pos[0]++;
				} else {
					expect(s, pos, '}');
					return object;
				}
			}
		} else if (c == '[') {
			List<Object> array = new ArrayList<>();
			pos[0]++;
			skipSpace(s, pos);
			if (s.charAt(pos[0]) == ']') {
				pos[0]++;
				return array;
			}
			while (true) {
				array.add(readValue(s, pos));
				skipSpace(s, pos);
				if (s.charAt(pos[0]) == ',') {
					pos[0]++;
				} else {
					expect(s, pos, ']');
					return array;
				}
			}
		} else if (c == '"') {
			return readString(s, pos);
		} else if (s.startsWith("true", pos[0])) {
			pos[0] += 4;
			return Boolean.TRUE;
		} else if (s.startsWith("false", pos[0])) {
			pos[0] += 5;
			return Boolean.FALSE;
		} else if (s.startsWith("null", pos[0])) {
			pos[0] += 4;
			return null;
		}
		int start = pos[0];
		while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) pos[0]++;
		String number = s.substring(start, pos[0]);
		if (number.isEmpty()) throw new IllegalArgumentException("Bad JSON at " + start);
		if (number.matches("-?\\d+")) {
			try {
				return Long.parseLong(number);
			} catch (NumberFormatException tooLong) {
				return Double.parseDouble(number);
			}
		}
		return Double.parseDouble(number);
	}

	private static String readString(String s, int[] pos) {
		expect(s, pos, '"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = s.charAt(pos[0]++);
			if (c == '"') return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(pos[0]++);
			switch (e) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u': sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16)); pos[0] += 4; break;
				default: sb.append(e);
			}
		}
	}

	private static void skipSpace(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) pos[0]++;
	}

	private static void expect(String s, int[] pos, char c) {
		if (pos[0] >= s.length() || s.charAt(pos[0]) != c) throw new IllegalArgumentException("Expected '" + c + "' in JSON at " + pos[0]);
		pos[0]++;
	}

	static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				write(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				write(sb, entry.getValue());
			}
			sb.append('}');
		} else if (value instanceof Iterable) {
			sb.append('[');
			boolean first = true;
			for (Object element : (Iterable<?>) value) {
				if (!first) sb.append(',');
				first = false;
				write(sb, element);
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else {
			sb.append('"');
			for (char c : value.toString().toCharArray()) {
				switch (c) {
					case '"': sb.append("\\\""); break;
					case '\\': sb.append("\\\\"); break;
					case '\n': sb.append("\\n"); break;
					case '\r': sb.append("\\r"); break;
					case '\t': sb.append("\\t"); break;
					default:
						if (c < 0x20) {
							sb.append(String.format("\\u%04x", (int) c));
						} else {
							sb.append(c);
						}
				}
			}
			sb.append('"');
		}
	}

	/** A deep copy through JSON, so what is answered can't change what is kept. */
	private static Object copy(Object value) {
		return parse(json(value).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object value) {
		return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> asList(Object value) {
		return value instanceof List ? (List<Object>) value : new ArrayList<>();
	}

	private static List<Map<String, Object>> listOfMaps(Object value) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Object element : asList(value)) {
			if (element instanceof Map) list.add(asMap(element));
		}
		return list;
	}

	private static long toLong(Object value) {
		if (value instanceof Number) return ((Number) value).longValue();
		if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
		try {
			return value == null ? 0 : Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double toDouble(Object value) {
		if (value instanceof Number) return ((Number) value).doubleValue();
		try {
			return value == null ? 0 : Double.parseDouble(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
