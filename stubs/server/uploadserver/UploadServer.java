/*
 * Stand-in for the app's upload server (its backend, which can't be had here).
 * Plain Java on the JDK's own HTTP server, kept out of the app:
 *   java stubs/server/uploadserver/UploadServer.java PORT FOLDER
 * serves POST /home/uploadpic on 127.0.0.1, reads the multipart form (key, cuscode,
 * scode, hphoto and the file photofile), saves the photo in FOLDER and answers with
 * what it received and stored, a "name=value" line each.
 */
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("upload server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server; port 0 takes a free one. */
	public static HttpServer start(int port, final File folder) throws IOException {
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/home/uploadpic", exchange -> {
			try {
				if ("POST".equals(exchange.getRequestMethod())) {
					answer(exchange, 200, receive(exchange, folder));
				} else {
					answer(exchange, 405, "POST only\n");
				}
			} catch (RuntimeException e) {
				answer(exchange, 400, e + "\n");
			}
		});
		server.start();
		return server;
	}

	private static String receive(HttpExchange exchange, File folder) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			throw new IllegalArgumentException("not a multipart form");
		}
		String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 maps each byte to one char, so the photo's bytes come through unchanged
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		StringBuilder reply = new StringBuilder();
		String[] parts = body.split(Pattern.quote(boundary));
		for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
			String part = parts[i];
			int split = part.indexOf("\r\n\r\n");
			String headers = part.substring(0, split);
			String content = part.substring(split + 4, part.length() - 2); // CRLF before the boundary
			Matcher name = NAME.matcher(headers);
			Matcher filename = FILENAME.matcher(headers);
			if (filename.find()) {
				File saved = new File(folder, new File(filename.group(1)).getName());
				Files.write(saved.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
				reply.append("file=").append(saved.getName()).append('\n');
				reply.append("size=").append(saved.length()).append('\n');
			} else if (name.find()) {
				reply.append(name.group(1)).append('=').append(content).append('\n');
			}
		}
		return reply.toString();
	}

	private static void answer(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
