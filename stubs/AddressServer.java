package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN, not part of the program: a local public-address lookup for runs and tests. It
 * listens on 127.0.0.1 only and answers every request with the caller's address as one text
 * line, as the outside lookup SystemInfo.fetchPublicIp uses by default would. Point the program
 * at it with -Dsoldebex.ipCheckUrl=http://127.0.0.1:PORT/
 * Start: java -cp target/stubs-classes stubs.AddressServer [PORT]   (default 8765, 0 = any free)
 */
public class AddressServer
{
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.US_ASCII);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// One line on standard output tells the address, so callers know it is ready.
		System.out.println("AddressServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
