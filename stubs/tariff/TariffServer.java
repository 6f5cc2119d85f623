/* Stand-in for the operator's tariff server, which can't be had here: on 127.0.0.1 it answers
 * 200 to GET /BACKZSXC/Tariff/Activate and /BACKZSXC/Tariff/ResMobile, prints each request and
 * keeps each path with its query for the code that started it. */
package tariff;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TariffServer {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public TariffServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		HttpHandler handler = exchange -> {
			String request = exchange.getRequestURI().toString();
			System.err.println("tariff server: " + exchange.getRequestMethod() + " " + request);
			requests.add(request);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		};
		server.createContext("/BACKZSXC/Tariff/Activate", handler);
		server.createContext("/BACKZSXC/Tariff/ResMobile", handler);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
