/*
 * Stand-in for the app's backend (web app, update feed, file host, location upload), which can't
 * be had here. It serves the files of one folder on GET and appends what is POSTed to a path to
 * the file of that path in the folder. Start: mvn exec:java -Dexec.args="<folder> <port>".
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class BackendServer implements HttpHandler {
	private final File folder;

	private BackendServer(File folder) {
		this.folder = folder;
	}

	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new BackendServer(folder));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : "backend");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
		start(folder, port);
		System.out.println("backend stand-in serving " + folder.getAbsolutePath()
				+ " on http://127.0.0.1:" + port + "/");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if ("POST".equals(exchange.getRequestMethod())) {
				file.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(file, true);
				exchange.getRequestBody().transferTo(os);
				os.close();
				exchange.sendResponseHeaders(200, -1);
			} else if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				OutputStream os = exchange.getResponseBody();
				Files.copy(file.toPath(), os);
				os.close();
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}
}
