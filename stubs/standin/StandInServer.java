package standin;

import com.jaldalio.module.ApiModuleHeXun;
import com.jaldalio.module.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for every outside service the app calls: the rate SOAP service, the chart images, the
 * comment feeds, the currency API and the HeXun quote feed. It listens on the loopback as the
 * JVM's HTTP proxy and answers the app's absolute-form requests by Host and path, computing each
 * answer from the table in rates.txt beside it.
 */
public class StandInServer {

	private static final Pattern SOAP_OPERATION = Pattern.compile("<(?:[\\w.-]+:)?Body[^>]*>\\s*<(?:[\\w.-]+:)?([\\w.-]+)");

	/** code -> {name, CNY now, CNY at the previous close}, in the table's order. */
	private static final Map<String, String[]> TABLE = new LinkedHashMap<String, String[]>();

	private static ServerSocket server;

	private static Thread loop;

	/**
	 * Starts the server on the port (0 for any free one), points http.proxyHost and
	 * http.proxyPort at it and returns the port.
	 */
	public static synchronized int start(int port) throws IOException {
		if (TABLE.isEmpty()) {
			loadTable();
		}
		final ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		server = socket;
		loop = new Thread("stand-in server") {
			public void run() {
				while (!socket.isClosed()) {
					try (Socket client = socket.accept()) {
						answer(client);
					} catch (IOException e) {
						// a closed socket ends the loop; a broken connection only that request
					}
				}
			}
		};
		loop.setDaemon(true);
		loop.start();
		// Only http.proxyHost and http.proxyPort are set, so the JVM routes plain HTTP through
		// this server, while HTTPS requests still go straight to the real hosts.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		return socket.getLocalPort();
	}

	/** Returns once the listening socket is gone, so later requests are refused. */
	public static synchronized void stop() throws IOException, InterruptedException {
		if (server != null) {
			server.close();
			loop.join();
		}
	}

	/** Runs alone: java standin.StandInServer [port]; prints the port and serves until killed. */
	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(port);
		Thread.sleep(Long.MAX_VALUE);
	}

	private static void loadTable() throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("rates.txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line; (line = reader.readLine()) != null;) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				String[] cols = line.split(",");
				TABLE.put(cols[0], new String[] { cols[1], cols[2], cols[3] });
			}
		}
		reader.close();
	}

	/**
	 * Serves one request per connection and reads a body only by Content-Length, unlike a full
	 * HTTP proxy. A chunked request body is therefore read as empty, and a CONNECT request for an
	 * HTTPS tunnel falls through to the 404 answer instead of being tunnelled.
	 */
	private static void answer(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		String[] requestLine = readLine(in).split(" ");
		String host = null;
		int length = 0;
		for (String header; (header = readLine(in)).length() > 0;) {
			String name = header.substring(0, header.indexOf(':')).trim();
			String value = header.substring(header.indexOf(':') + 1).trim();
			if (name.equalsIgnoreCase("Host")) {
				host = value.replaceFirst(":\\d+$", "");
			} else if (name.equalsIgnoreCase("Content-Length")) {
				length = Integer.parseInt(value);
			}
		}
		byte[] body = new byte[length];
		for (int read = 0, n; read < length; read += n) {
			if ((n = in.read(body, read, length - read)) < 0) {
				throw new IOException("connection closed");
			}
		}
		// absolute form: http://host/path?query; the query may hold a raw '|'
		String target = requestLine[1].replaceFirst("^http://[^/]*", "");
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
		int status = 200;
		String type = "text/xml; charset=utf-8";
		byte[] content;
		switch (host + path) {
		case "www.webxml.com.cn/webservices/ExchangeRateWebService.asmx":
			Matcher m = SOAP_OPERATION.matcher(new String(body, "UTF-8"));
			String operation = m.find() ? m.group(1) : "";
			String soap = soap(operation);
			if (soap == null) {
				status = 500;
				soap = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown operation: "
						+ operation + "</faultstring></soap:Fault>";
			}
			content = utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ soap + "</soap:Body></soap:Envelope>");
			break;
		case "chart.finance.yahoo.com/z":
			content = chart(String.valueOf(query.get("s")));
			type = "image/png";
			break;
		case "comment-api.example/comment-api":
		case "fx-analysis.example/comment.php":
			content = utf8(comments(query.get("MONEY1"), query.get("MONEY2")));
			break;
		case "api.currency-service.example/currency/unit.asp":
			StringBuilder units = new StringBuilder();
			for (Map.Entry<String, String[]> e : TABLE.entrySet()) {
				units.append(e.getValue()[0]).append('(').append(e.getKey()).append(')');
			}
			content = utf8(units.toString());
			type = "text/plain; charset=utf-8";
			break;
		case "api.currency-service.example/currency/":
			String[] pair = String.valueOf(query.get("exchange")).split("\\|");
			boolean known = pair.length == 2 && TABLE.containsKey(pair[0]) && TABLE.containsKey(pair[1]);
			content = utf8(known ? String.valueOf(cross(pair[0], pair[1], 1)) + "\n" : "");
			type = "text/plain; charset=utf-8";
			break;
		case "forex-quote.example/hexun/quote.xml":
			content = utf8(hexun());
			break;
		default:
			content = null;
		}
		if (content == null) {
			status = 404;
			type = "text/plain";
			content = utf8("Not found: " + host + path);
		}
		OutputStream out = client.getOutputStream();
		out.write(utf8("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n\r\n"));
		out.write(content);
		out.flush();
	}

	/** The Body content for a SOAP operation, or null for one the service does not have. */
	private static String soap(String operation) {
		StringBuilder sb = new StringBuilder();
		if (operation.equals("getExchangeRate")) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			int row = 0;
			for (Object code : Util.getCodeMap().keySet()) {
				String[] pair = Util.getCodeName(code.toString()).split("/");
				double close = cross(pair[0], pair[1], 1);
				double open = cross(pair[0], pair[1], 2);
				double high = Math.max(open, close);
				double low = Math.min(open, close);
				row++;
				sb.append("<Table diffgr:id=\"Table").append(row).append("\" msdata:rowOrder=\"").append(row - 1).append("\">")
						.append(field("Code", code)).append(field("Currency", Util.getCodeName(code.toString())))
						.append(field("ClosePrice", fmt(close))).append(field("DiffPercent", fmt2((close - open) / open * 100) + "%"))
						.append(field("DiffAmount", fmt(close - open))).append(field("OpenPrice", fmt(open)))
						.append(field("HighPrice", fmt(high))).append(field("LowPrice", fmt(low)))
						.append(field("Range", fmt2((high - low) / open * 100) + "%")).append(field("BuyPrice", fmt(close)))
						.append(field("SellPrice", fmt(close))).append(field("ChangeColor", close < open ? "Green" : "Red"))
						.append(field("DataTime", time)).append("</Table>");
			}
			return "<getExchangeRateResponse xmlns=\"http://webxml.com.cn/\"><getExchangeRateResult>"
					+ "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">"
					+ "<getExchangeRate xmlns=\"\">" + sb + "</getExchangeRate></diffgr:diffgram></getExchangeRateResult></getExchangeRateResponse>";
		}
		if (operation.equals("getSupportCurrencyString")) {
			for (Object code : Util.getCodeMap().keySet()) {
				String[] pair = Util.getCodeName(code.toString()).split("/");
				sb.append(field("string", TABLE.get(pair[0])[0] + "/" + TABLE.get(pair[1])[0] + "," + code));
			}
			// the service also quotes each other currency of the table against the yuan, under a
			// code that Util.getCodeMap does not hold
			for (Map.Entry<String, String[]> e : TABLE.entrySet()) {
				if (!e.getKey().equals("CNY")) {
					sb.append(field("string", e.getValue()[0] + "/" + TABLE.get("CNY")[0] + "," + e.getKey() + "CNY"));
				}
			}
			return "<getSupportCurrencyStringResponse xmlns=\"http://webxml.com.cn/\"><getSupportCurrencyStringResult>"
					+ sb + "</getSupportCurrencyStringResult></getSupportCurrencyStringResponse>";
		}
		return null;
	}

	/**
	 * A line from the previous close to now for the pair in s ("EURUSD=X"); the table holds just
	 * those two points, so every period draws the same line. An unknown pair gives null (404).
	 */
	private static byte[] chart(String s) throws IOException {
		String a = s.length() >= 6 ? s.substring(0, 3).toUpperCase() : "";
		String b = s.length() >= 6 ? s.substring(3, 6).toUpperCase() : "";
		if (!TABLE.containsKey(a) || !TABLE.containsKey(b)) {
			return null;
		}
		double open = cross(a, b, 2);
		double close = cross(a, b, 1);
		BufferedImage image = new BufferedImage(192, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 192, 96);
		g.setColor(Color.GRAY);
		g.drawRect(8, 8, 176, 80);
		g.setColor(close < open ? Color.GREEN.darker() : Color.RED);
		g.setStroke(new BasicStroke(3));
		g.drawLine(8, close < open ? 16 : 80, 184, close < open ? 80 : 16);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/**
	 * One data element per basic pair that matches money1 and money2 in either order and case;
	 * all of them when no pair is given.
	 */
	private static String comments(String money1, String money2) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><comments>");
		for (String[] basic : Util.getBasicExchangeList()) {
			String a = basic[0].toUpperCase();
			String b = basic[1].toUpperCase();
			boolean all = money1 == null && money2 == null;
			if (all || (a.equalsIgnoreCase(money1) && b.equalsIgnoreCase(money2))
					|| (a.equalsIgnoreCase(money2) && b.equalsIgnoreCase(money1))) {
				double close = cross(a, b, 1);
				double open = cross(a, b, 2);
				String comment = a + "/" + b + " is at " + fmt(close) + ", " + (close < open ? "down " : "up ")
						+ fmt2(Math.abs(close - open) / open * 100) + "% from the previous close of " + fmt(open) + ".";
				sb.append("<data>").append(field("money1", a)).append(field("money2", b)).append(field("comment", comment))
						.append("</data>");
			}
		}
		return sb.append("</comments>").toString();
	}

	/**
	 * Rows in document order; the row at ApiModuleHeXun.indexMap's position for a code quotes one
	 * unit of it in CNY, now and at the previous close. Other rows carry "-".
	 */
	private static String hexun() {
		int rows = 0;
		for (Integer index : ApiModuleHeXun.indexMap.values()) {
			rows = Math.max(rows, index + 1);
		}
		String[] content = new String[rows];
		for (Map.Entry<String, Integer> e : ApiModuleHeXun.indexMap.entrySet()) {
			String[] currency = TABLE.get(e.getKey());
			content[e.getValue()] = field("content1", e.getKey() + "/CNY " + currency[1])
					+ field("content2", e.getKey() + "/CNY " + currency[2]);
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><quotes>");
		for (String row : content) {
			sb.append("<row>").append(row != null ? row : field("content1", "-") + field("content2", "-")).append("</row>");
		}
		return sb.append("</quotes>").toString();
	}

	/** How many b one a buys, now (column 1) or at the previous close (column 2). */
	private static double cross(String a, String b, int column) {
		return Double.parseDouble(TABLE.get(a)[column]) / Double.parseDouble(TABLE.get(b)[column]);
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String part : query.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				map.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private static String field(String name, Object value) {
		return "<" + name + ">" + value + "</" + name + ">";
	}

	private static String fmt(double value) {
		return String.format(Locale.US, "%.4f", value);
	}

	private static String fmt2(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static byte[] utf8(String s) throws IOException {
		return s.getBytes("UTF-8");
	}
}
