/*
 * Stand-in for the project server and for the product site's update file, which can't be had
 * here. Serves an InMemoryJpmServer at /RationalPlanMainService over the Spring HTTP invoker
 * protocol, and /version.xml with the latest version of the program, on this machine only.
 *
 *   java stubs.server.ProjectServerStandIn [port] [user:password ...] [--latest VERSION]
 */
package stubs.server;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.JpmServer;
import com.raltalin.jpm.i18n.I18nTexts;

import com.sun.net.httpserver.HttpServer;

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
		server.createContext("/version.xml", exchange -> {
			byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<products>\n  <product>\n    <name>" + BuildFlags.getProductName()
					+ "</name>\n    <version>" + latestVersion + "</version>\n  </product>\n</products>\n").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		return server;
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
