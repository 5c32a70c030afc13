/*
 * Stand-in for the project server and for the product site's update file, which can't be had
 * here. Serves an InMemoryJpmServer at /RationalPlanMainService over the Spring HTTP invoker
 * protocol, /version.xml with the latest version of the program and its download links, and
 * /download.html, the page those links open, on this machine only.
 *
 *   java stubs.server.ProjectServerStandIn [port] [user:password ...] [--latest VERSION]
 */
package stubs.server;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.JpmServer;
import com.raltalin.jpm.i18n.I18nTexts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

public class ProjectServerStandIn {

	public static HttpServer start(int port, Map<String, String> users, String latestVersion) throws Exception {
		SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
		exporter.setService(new InMemoryJpmServer(users));
		exporter.setServiceInterface(JpmServer.class);
		exporter.afterPropertiesSet();

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/RationalPlanMainService", exporter);
		// the download links that the update dialog opens lead to a page of this stand-in
		String page = "http://localhost:" + server.getAddress().getPort() + "/download.html";
		server.createContext("/version.xml", exchange -> {
			String links = "";
			for (String link : new String[] { "full-link-windows", "full-link-mac", "full-link-cross", "viewer-link-windows", "viewer-link-mac", "viewer-link-cross" }) {
				links += "    <" + link + ">" + page + "</" + link + ">\n";
			}
			send(exchange, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<products>\n  <product>\n    <name>" + BuildFlags.getProductName()
					+ "</name>\n    <version>" + latestVersion + "</version>\n" + links + "  </product>\n</products>\n");
		});
		server.createContext("/download.html", exchange -> send(exchange, "text/html; charset=UTF-8", "<html><body><h1>" + BuildFlags.getProductName() + " " + latestVersion
				+ "</h1><p>Download page of the project server stand-in: the product site can't be had here.</p></body></html>\n"));
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = 8765;
		String latest = "3.24.0";
		Map<String, String> users = new LinkedHashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--latest")) {
				latest = args[++i];
			} else if (args[i].contains(":")) {
				users.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
			} else {
				port = Integer.parseInt(args[i]);
			}
		}
		if (users.isEmpty()) {
			users.put("admin", "admin");
		}
		// the project's texts and log, as the program sets them up
		I18nTexts.initI18N();
		new LOGGER() {
			public boolean setLogger() {
				logger = Logger.getLogger(ProjectServerStandIn.class.getName());
				return true;
			}
		}.setLogger();
		start(port, users, latest);
		System.out.println("Project server stand-in on http://localhost:" + port + "/ (users " + users.keySet() + ")");
	}
}
