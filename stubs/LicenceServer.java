/*
 * Stand-in of the maker's licence server, for trying the program and for the tests.
 * It refuses every request (HTTP 403 to /registration, /check and anything else):
 * nothing can be activated through it. It listens on 127.0.0.1 only.
 *
 * Run: java stubs/LicenceServer.java [port]   (default 8089, as server.url in config-core.properties)
 * Tests: LicenceServer.start(0) starts it on a free port; stop it with server.stop(0).
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class LicenceServer {

	/** Starts the refusing server on 127.0.0.1:port (0 = a free port). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Refusing licence server on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
