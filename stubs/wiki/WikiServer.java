// Stand-in for the wiki's web server: it serves the files of a folder, one per page title, as
// /wiki/<title>, and answers 404 for a page it lacks. It points the JVM's HTTP proxy at itself,
// so the app's wiki URLs reach it as they are written.
package wiki;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WikiServer {
	public static HttpServer start(File pages) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/wiki/", exchange -> {
			File page = new File(pages, exchange.getRequestURI().getPath().substring(6));
			byte[] body = page.isFile() ? Files.readAllBytes(page.toPath()) : new byte[0];
			exchange.sendResponseHeaders(page.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
