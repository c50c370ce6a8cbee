/*
 * A stand-in, written from the project's callers, for the online tile servers (Google, Microsoft
 * Bing, Yandex, OpenStreetMap), the Google maps page that names the photo tile version and a
 * directions service, none of which can be had here. The JVM's HTTP proxy settings send the app's
 * requests to it on the loopback address; it answers with plain rendered tiles that show their own
 * z/x/y, a version page and a plain route through its waypoints, one turn a leg, and 404 for anything else.
 */
package com.mellevia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TileServer {
	/** The photo tile version the version page names. */
	public static final int GOOGLE_PHOTO_VERSION = 151;

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static final int PHOTO = 0, ROAD = 1, HYBRID = 2, RELIEF = 3;
	private static final Color[] COLOURS = {
			new Color(120, 160, 110), new Color(240, 236, 228), new Color(150, 170, 200), new Color(215, 195, 150)};

	// khm0.google.com/kh?v=151&t=tqrts&hl=en-us
	private static final Pattern GOOGLE_PHOTO = Pattern.compile("(?:^|&)t=t([qrts]*)(?:&|$)");
	// mt0.google.com/vt?v=w2.999&x=..., /vt?&v=w2p.999&x=... (relief), /vt/lyrs=h@115&hl=en-us&x=... (hybrid)
	private static final Pattern GOOGLE_VT = Pattern.compile("x=(\\d+)&y=(\\d+)&zoom=(\\d+)");
	// ecn.t0.tiles.virtualearth.net/tiles/a0123.jpeg?g=282&mkt=en-us
	private static final Pattern MS = Pattern.compile("/tiles/([arh])([0-3]*)\\.(png|jpeg)");
	// sat.maps.yandex.net/tiles?l=sat&x=..&y=..&z=..
	private static final Pattern YANDEX = Pattern.compile("l=(sat|map|skl)&x=(\\d+)&y=(\\d+)&z=(\\d+)");
	// a.tile.openstreetmap.org/z/x/y.png
	private static final Pattern OSM = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.png");

	private final HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();

	private TileServer(HttpServer server) {
		this.server = server;
	}

	/** Starts on 127.0.0.1 on a free port. */
	public static TileServer start() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		TileServer tileServer = new TileServer(http);
		http.createContext("/", tileServer::handle);
		http.start();
		return tileServer;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Sends every HttpURLConnection of this JVM, loopback ones too, through this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("http.nonProxyHosts", "");
	}

	public int requests() {
		return requests.get();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start().port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() == null ? "" : uri.getHost();
		String path = uri.getPath();
		String query = uri.getQuery() == null ? "" : uri.getQuery();
		Matcher m;
		try {
			if (path.equals("/directions")) {
				send(exchange, "application/vnd.google-earth.kml+xml; charset=UTF-8", route(query).getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("maps.google.com") && path.equals("/maps")) {
				String page = "<html><head><title>Google Maps</title></head><body><script>var tiles = [\"http://khm0.google.com/kh/v="
						+ GOOGLE_PHOTO_VERSION + "&hl=en\"];</script></body></html>\n";
				send(exchange, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			} else if (host.matches("khm\\d*\\.google\\.com") && path.equals("/kh") && (m = GOOGLE_PHOTO.matcher(query)).find()) {
				quadTile(exchange, PHOTO, m.group(1), "qrts", false);
			} else if (host.matches("mt\\d*\\.google\\.com") && path.startsWith("/vt") && (m = GOOGLE_VT.matcher(path + "?" + query)).find()) {
				// the old Google zoom counts down: 17 at z 0
				int z = 17 - Integer.parseInt(m.group(3));
				int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
				if (path.startsWith("/vt/lyrs=h"))
					sendTile(exchange, HYBRID, z, x, y, true);
				else if (query.matches(".*v=w\\d+p\\..*"))
					sendTile(exchange, RELIEF, z, x, y, false);
				else
					sendTile(exchange, ROAD, z, x, y, true);
			} else if (host.matches("ecn\\.t\\d*\\.tiles\\.virtualearth\\.net") && (m = MS.matcher(path)).matches()) {
				quadTile(exchange, "arh".indexOf(m.group(1)), m.group(2), "0123", m.group(3).equals("png"));
			} else if (host.matches("(sat|vec)\\.maps\\.yandex\\.net") && path.equals("/tiles") && (m = YANDEX.matcher(query)).find()) {
				int type = m.group(1).equals("sat") ? PHOTO : m.group(1).equals("map") ? ROAD : HYBRID;
				// TileTools saves Yandex road tiles as .png, photo and hybrid ones as .jpg
				sendTile(exchange, type, Integer.parseInt(m.group(4)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), type == ROAD);
			} else if (host.matches("[a-z]\\.tile\\.openstreetmap\\.org") && (m = OSM.matcher(path)).matches()) {
				sendTile(exchange, ROAD, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), true);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	/** A quadkey gives one digit (index in digits: bit 0 right, bit 1 down) per zoom level. */
	private void quadTile(HttpExchange exchange, int type, String key, String digits, boolean png) throws IOException {
		int x = 0, y = 0;
		for (char c : key.toCharArray()) {
			int d = digits.indexOf(c);
			x = x * 2 + (d & 1);
			y = y * 2 + (d >> 1);
		}
		sendTile(exchange, type, key.length(), x, y, png);
	}

	private void sendTile(HttpExchange exchange, int type, int z, int x, int y, boolean png) throws IOException {
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(COLOURS[type]);
		g.fillRect(0, 0, 256, 256);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, 255, 255);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
		g.drawString(z + "/" + x + "/" + y, 16, 136);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, png ? "png" : "jpg", out);
		send(exchange, png ? "image/png" : "image/jpeg", out.toByteArray());
	}

	/**
	 * A route for origin=LAT,LON&destination=LAT,LON and waypoints=LAT,LON|LAT,LON... (mode and avoid
	 * are read by nobody): through the waypoints in order, each leg along its start's latitude to its
	 * end's longitude, then a turn to its end.
	 */
	private static String route(String query) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				params.put(pair.substring(0, i), pair.substring(i + 1));
		}
		String[] stops = (params.get("origin") + (params.containsKey("waypoints") ? "|" + params.get("waypoints") : "")
				+ "|" + params.get("destination")).split("\\|");
		String legs = "";
		double lat2 = 0, lon2 = 0;
		for (int leg = 1; leg < stops.length; leg++) {
			String[] from = stops[leg - 1].split(",");
			String[] to = stops[leg].split(",");
			double lat1 = Double.parseDouble(from[0].trim()), lon1 = Double.parseDouble(from[1].trim());
			lat2 = Double.parseDouble(to[0].trim());
			lon2 = Double.parseDouble(to[1].trim());
			boolean east = lon2 >= lon1, north = lat2 >= lat1;
			String side = east == north ? "left" : "right";
			legs += placemark("Head " + (east ? "east" : "west") + " on Start Street",
					"Head <b>" + (east ? "east" : "west") + "</b> on <b>Start Street</b>", lat1, lon1)
					+ placemark("Turn " + side + " onto Corner Street", "Turn <b>" + side + "</b> onto <b>Corner Street</b>", lat1, lon2);
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>Route</name>\n"
				+ legs
				+ placemark("Arrive at destination", "Arrive at <b>destination</b>", lat2, lon2)
				+ "</Document>\n</kml>\n";
	}

	private static String placemark(String name, String html, double lat, double lon) {
		return String.format(Locale.US, "<Placemark>\n<name>%s</name>\n<description>%s</description>\n"
				+ "<Point><coordinates>%.6f,%.6f,0</coordinates></Point>\n</Placemark>\n",
				name, html.replace("<", "&lt;").replace(">", "&gt;"), lon, lat);
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
