package forum;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.jsoup.nodes.Entities;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the forum that the plug-in reads (forum.gamer.com.tr), over HTTPS on 127.0.0.1:443;
 * stubs/hosts points the forum's name here. Any path is a page: a POST with the form fields title,
 * category and message creates it (dated that day), sets them and adds the message as a post; a
 * GET shows it in the forum's layout, or 404.
 */
public class Forum {

	public static final String PASSWORD = "forum-stand-in";
	public static final Map<String, Page> pages = new ConcurrentHashMap<>();
	/** Milliseconds that the forum takes to answer. */
	public static volatile int delay;

	public static class Page {
		public String title = "", category = "", date = new SimpleDateFormat("d MMM yyyy", new Locale("tr")).format(new Date());
		final List<String> posts = new CopyOnWriteArrayList<>();
	}

	public static void post(String path, String title, String category, String message) {
		Page page = pages.computeIfAbsent(path, p -> new Page());
		if (title != null)
			page.title = title;
		if (category != null)
			page.category = category;
		if (message != null)
			page.posts.add(message);
	}

	/** Starts the forum; on the first start it makes its key, target/forum.p12, with keytool. */
	public static void start() throws Exception {
		File store = new File("target/forum.p12");
		if (!store.exists())
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "forum",
					"-dname", "CN=forum.gamer.com.tr", "-ext", "SAN=dns:forum.gamer.com.tr", "-validity", "3650",
					"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD).inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", Forum::handle);
		server.start();
	}

	static void handle(HttpExchange exchange) throws IOException {
		LockSupport.parkNanos(delay * 1000000L);
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("POST")) {
			Map<String, String> form = new HashMap<>();
			String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine();
			for (String field : (body == null ? "" : body).split("&")) {
				String[] pair = field.split("=", 2);
				if (pair.length == 2)
					form.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
			}
			post(path, form.get("title"), form.get("category"), form.get("message"));
		}
		Page page = pages.get(path);
		byte[] html = (page == null ? "Sayfa bulunamadı." : html(page)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(page == null ? 404 : 200, html.length);
		exchange.getResponseBody().write(html);
		exchange.close();
	}

	static String html(Page page) {
		StringBuilder posts = new StringBuilder();
		for (String post : page.posts)
			posts.append("<article class=\"message\">").append(Entities.escape(post)).append("</article>\n");
		return "<!DOCTYPE html><html><body>\n<div id=\"top\" class=\"p-pageWrapper\"><div class=\"p-body\"><div class=\"p-body-inner\">\n"
				+ "<ul class=\"p-breadcrumbs\"><li>Forum</li><li>" + Entities.escape(page.category) + "</li></ul>\n"
				+ "<div class=\"p-body-header\"><div class=\"p-title\"><h1 class=\"p-title-value\">" + Entities.escape(page.title) + "</h1></div>\n"
				+ "<div class=\"p-description\"><ul class=\"listInline listInline--bullet\"><li><a class=\"u-concealed\"><time class=\"u-dt\">" + page.date + "</time></a></li></ul></div></div>\n"
				+ "<div class=\"p-body-main\"><div class=\"p-body-content\"><div class=\"p-body-pageContent\"><ul class=\"tabPanes js-memberTabPanes\">"
				+ "<li id=\"profile-posts\" class=\"is-active\"><div class=\"block block--messages\">\n" + posts
				+ "</div></li></ul></div></div></div>\n</div></div></div>\n</body></html>\n";
	}

	/** Runs the forum until it is stopped. */
	public static void main(String[] args) throws Exception {
		start();
	}
}
