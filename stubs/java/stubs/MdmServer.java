package stubs;

import com.NorneTro.CyberMDM.data.Configs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the MDM server (a server that commands devices, so it is not rebuilt): the JDK
 * HttpServer on 127.0.0.1 and a free port, answering the app's requests from the files in
 * stubs/data. It pages news and company users, searches users by name, keeps each code's backed-up
 * contacts and the traffic posts, and gives the commands once per device. An unknown code gets
 * 403. The app is pointed at it as an HTTP proxy (http.proxyHost/http.proxyPort), so its own URLs
 * keep their host names; requests come in absolute form and are answered by their path.
 * HTTPS comes through a second port as the JDK sends it to https.proxyHost: a CONNECT, whose TLS
 * ends here with a key for *.example that the JDK's keytool makes at start and this JVM's HTTPS is
 * made to trust; the requests inside go on to the HTTP side.
 */
public class MdmServer {
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<plist version=\"1.0\">\n";

	private final File data;
	private final HttpServer server;
	private final Map<String, String> productTypes = new HashMap<>();
	/** Backed-up personal contacts: code, then contact id, then the contact's dict as XML. */
	private final Map<String, Map<String, String>> personalContacts = new HashMap<>();
	private final Set<String> commandedDevices = new HashSet<>();
	/** The traffic plists posted, in order. */
	public final List<String> flowPosts = new ArrayList<>();
	private final Map<String, Integer> requests = new HashMap<>();
	private final ServerSocket tunnels;
	private static final String PASSWORD = "stand-in";
	private static SSLContext tls;
	private static SSLContext trusting;

	public MdmServer(File data) throws IOException {
		this.data = data;
		for (String[] account : rows("accounts.tsv")) {
			productTypes.put(account[0], account[1]);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		makeKeys();
		tunnels = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			try {
				while (true) {
					Socket client = tunnels.accept();
					daemon(() -> tunnel(client));
				}
			} catch (IOException e) {
				// closed
			}
		});
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Makes, once a JVM, the key pair the tunnels end TLS with, and a trust store holding its cert.
	 * Each Robolectric sandbox loads this class anew, and connections kept alive from one sandbox
	 * may serve the next, so the folder is kept in a system property and used again.
	 */
	private static synchronized void makeKeys() throws IOException {
		if (tls != null) {
			return;
		}
		String made = System.getProperty("stubs.mdm.keys");
		File dir = made != null ? new File(made) : Files.createTempDirectory("mdm-tls").toFile();
		File keys = new File(dir, "keys.p12");
		File trust = new File(dir, "trust.p12");
		if (made == null) {
			File cert = new File(dir, "mdm.cer");
			// the key also names the app's built-in server, which it uses before one is saved
			String builtIn = URI.create(Configs.ServerUrl).getHost();
			String names = "SAN=dns:*.example," + (builtIn.matches("[0-9.]+") ? "ip:" : "dns:")
					+ builtIn;
			keytool("-genkeypair", "-alias", "mdm", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=MDM stand-in", "-ext", names,
					"-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
			keytool("-exportcert", "-alias", "mdm", "-keystore", keys.getPath(), "-storepass",
					PASSWORD, "-file", cert.getPath());
			keytool("-importcert", "-noprompt", "-alias", "mdm", "-file", cert.getPath(),
					"-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
			System.setProperty("stubs.mdm.keys", dir.getPath());
		}
		try (InputStream in = new FileInputStream(keys); InputStream certs = new FileInputStream(trust)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, PASSWORD.toCharArray());
			KeyManagerFactory factory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(store, PASSWORD.toCharArray());
			tls = SSLContext.getInstance("TLS");
			tls.init(factory.getKeyManagers(), null, null);
			KeyStore anchors = KeyStore.getInstance("PKCS12");
			anchors.load(certs, PASSWORD.toCharArray());
			TrustManagerFactory checks = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			checks.init(anchors);
			trusting = SSLContext.getInstance("TLS");
			trusting.init(null, checks.getTrustManagers(), null);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void keytool(String... args) throws IOException {
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			if (process.waitFor() != 0) {
				throw new IOException("keytool " + args[0] + " failed");
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** Answers a CONNECT, ends its TLS and passes the requests inside to the HTTP side. */
	private void tunnel(Socket client) {
		try {
			InputStream in = client.getInputStream();
			for (int last4 = 0; last4 != 0x0d0a0d0a;) { // the CONNECT head ends with a blank line
				int c = in.read();
				if (c < 0) {
					client.close();
					return;
				}
				last4 = (last4 << 8) | c;
			}
			client.getOutputStream().write(
					"HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client,
					"127.0.0.1", client.getPort(), true);
			secure.setUseClientMode(false);
			Socket plain = new Socket("127.0.0.1", getPort());
			pipe(secure.getInputStream(), plain.getOutputStream(), secure, plain);
			pipe(plain.getInputStream(), secure.getOutputStream(), secure, plain);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Copies one way until either side ends, then closes both. */
	private static void pipe(InputStream from, OutputStream to, Socket a, Socket b) {
		daemon(() -> {
			try {
				from.transferTo(to);
			} catch (IOException e) {
				// the other way closed the sockets
			} finally {
				try {
					a.close();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() throws IOException {
		server.stop(0);
		tunnels.close();
	}

	/**
	 * Points this JVM's HTTP and HTTPS connections at the stand-in, and has HTTPS trust its key
	 * (with the usual certificate and host name checks).
	 */
	public void useAsProxy() {
		HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
	}

	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(data, name).toPath())) {
			if (!line.isEmpty()) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> query = new HashMap<>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				query.put(pair.substring(0, eq),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String string(String key, String value) {
		return "<key>" + key + "</key><string>" + esc(value) + "</string>\n";
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getPath();
			Map<String, String> q = query(uri);
			if (path.startsWith("/files/")) {
				reply(exchange, 200, Files.readAllBytes(new File(data, path.substring(1)).toPath()));
				return;
			}
			if (q.containsKey("code") && !productTypes.containsKey(q.get("code"))) {
				reply(exchange, 403, new byte[0]);
				return;
			}
			String body = answer(exchange, path, q);
			System.out.println("[MdmServer] " + exchange.getRequestMethod() + " " + path
					+ (body == null ? " 404" : " 200"));
			synchronized (requests) {
				requests.merge(path, 1, java.lang.Integer::sum);
			}
			if (body == null) {
				reply(exchange, 404, new byte[0]);
			} else {
				reply(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, new byte[0]);
		}
	}

	private void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(HttpExchange exchange, String path, Map<String, String> q)
			throws Exception {
		String code = q.get("code");
		switch (path) {
		case "/news/list": {
			List<String[]> news = rows("news.tsv");
			int start = Integer.parseInt(q.get("start"));
			int end = Math.min(news.size(), start + Integer.parseInt(q.get("count")));
			StringBuilder out = new StringBuilder("<array>\n");
			for (String[] item : news.subList(Math.min(start, end), end)) {
				out.append("<dict>").append(string("id", item[0])).append(string("title", item[1]))
						.append(string("summary", item[2])).append(string("photosPath", item[3]))
						.append(string("recommend", item[4])).append("</dict>\n");
			}
			return plist(out.append("</array>"));
		}
		case "/news/detail":
			for (String[] item : rows("news.tsv")) {
				if (item[0].equals(q.get("id"))) {
					return plist(new StringBuilder("<dict>").append(string("id", item[0]))
							.append(string("title", item[1])).append(string("photosPath", item[3]))
							.append(string("publisher", item[5])).append(string("date", item[6]))
							.append(string("bodys", item[7])).append("</dict>"));
				}
			}
			return null;
		case "/notice/list": {
			StringBuilder out = new StringBuilder("<array>\n");
			for (String[] item : rows("notices.tsv")) {
				out.append("<dict>").append(string("id", item[0])).append(string("title", item[1]))
						.append(string("origin", item[2])).append("<key>date</key><date>")
						.append(item[3]).append("</date></dict>\n");
			}
			return plist(out.append("</array>"));
		}
		case "/notice/detail":
			for (String[] item : rows("notices.tsv")) {
				if (item[0].equals(q.get("id"))) {
					return plist(new StringBuilder("<dict>").append(string("id", item[0]))
							.append(string("title", item[1])).append(string("origin", item[2]))
							.append("<key>date</key><date>").append(item[3]).append("</date>")
							.append(string("body", item[4])).append(string("surveyid", item[5]))
							.append("</dict>"));
				}
			}
			return null;
		case "/survey":
			return "<html><body>survey " + esc(q.get("id")) + "</body></html>";
		case "/apps":
			return plist(new StringBuilder(read("apps.plist")));
		case "/apps/producttype":
			return plist(new StringBuilder("<dict>").append(string("type", productTypes.get(code)))
					.append("</dict>"));
		case "/contacts/company":
			return companyUsers(Integer.parseInt(q.get("start")), Integer.parseInt(q.get("count")));
		case "/contacts/company/search": {
			StringBuilder out = new StringBuilder("<array>\n");
			for (String[] user : rows("company.tsv")) {
				if (user[1].contains(q.get("name"))) {
					out.append(user(user));
				}
			}
			return plist(out.append("</array>"));
		}
		case "/contacts/personal":
			return personal(exchange, code);
		case "/flowdata":
			synchronized (flowPosts) {
				flowPosts.add(new String(exchange.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8));
			}
			return plist(new StringBuilder("<dict/>"));
		case "/commands":
			synchronized (commandedDevices) {
				if (commandedDevices.add(q.get("device"))) {
					return plist(new StringBuilder(read("commands.plist")));
				}
			}
			return plist(new StringBuilder("<array/>"));
		case "/config":
			return plist(new StringBuilder(read("config.plist")));
		case "/version":
			return plist(new StringBuilder(read("version.plist")));
		default:
			return null;
		}
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	private static String plist(StringBuilder root) {
		return HEAD + root + "\n</plist>\n";
	}

	private static String user(String[] user) {
		return "<dict>" + string("name", user[1]) + string("phone", user[2])
				+ string("email", user[3]) + "</dict>\n";
	}

	/** The users from start to start + count, grouped by their group in file order. */
	private String companyUsers(int start, int count) throws IOException {
		List<String[]> users = rows("company.tsv");
		int end = Math.min(users.size(), start + count);
		StringBuilder out = new StringBuilder("<array>\n");
		String group = null;
		for (String[] user : users.subList(Math.min(start, end), end)) {
			if (!user[0].equals(group)) {
				if (group != null) {
					out.append("</array></dict>\n");
				}
				group = user[0];
				out.append("<dict>").append(string("name", group)).append("<key>users</key><array>\n");
			}
			out.append(user(user));
		}
		if (group != null) {
			out.append("</array></dict>\n");
		}
		return plist(out.append("</array>"));
	}

	/** GET lists the code's backed-up contacts; POST applies NEW, UPDATE and DELETE to them. */
	private String personal(HttpExchange exchange, String code) throws Exception {
		synchronized (personalContacts) {
			Map<String, String> contacts = personalContacts.computeIfAbsent(code,
					k -> new LinkedHashMap<>());
			if ("POST".equals(exchange.getRequestMethod())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
						false);
				Document doc = factory.newDocumentBuilder().parse(
						new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
				Element array = (Element) doc.getElementsByTagName("array").item(0);
				for (Node item = array.getFirstChild(); item != null; item = item.getNextSibling()) {
					if (item instanceof Element) {
						Map<String, String> keys = topLevelStrings((Element) item);
						if ("DELETE".equals(keys.get("100"))) {
							contacts.remove(keys.get("200"));
						} else {
							contacts.put(keys.get("200"), xml(item));
						}
					}
				}
				return plist(new StringBuilder("<dict/>"));
			}
			StringBuilder out = new StringBuilder("<array>\n");
			for (String contact : contacts.values()) {
				out.append(contact).append('\n');
			}
			return plist(out.append("</array>"));
		}
	}

	/** A dict's direct keys with the text of the value after each. */
	private static Map<String, String> topLevelStrings(Element dict) {
		Map<String, String> values = new HashMap<>();
		String key = null;
		NodeList children = dict.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				Element child = (Element) children.item(i);
				if ("key".equals(child.getTagName())) {
					key = child.getTextContent();
				} else {
					values.put(key, child.getTextContent());
				}
			}
		}
		return values;
	}

	private static String xml(Node node) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}

	/** How many requests for the path were answered. */
	public int requests(String path) {
		synchronized (requests) {
			return requests.getOrDefault(path, 0);
		}
	}

	/** The backed-up contacts of a code, as the server keeps them. */
	public Map<String, String> personalContacts(String code) {
		synchronized (personalContacts) {
			return new LinkedHashMap<>(personalContacts.getOrDefault(code, Map.of()));
		}
	}
}
