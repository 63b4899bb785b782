// Stand-in for the online library's site, which can't be reached here (see README). It serves the search
// and the books of stubs/catalog.tsv and stubs/books/ over HTTP, as shared/stub-protocol.md fixes.
// Start it from the project's folder: java stubs/LibraryServer.java [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LibraryServer {

    private static final Path DIR = Path.of("stubs");

    public static void main(final String[] args) throws IOException {
	final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
	server.createContext("/", LibraryServer::handle);
	server.start();
    }

    private static void handle(final HttpExchange exchange) throws IOException {
	final Map<String, String> query = new HashMap<>();
	final String raw = exchange.getRequestURI().getRawQuery();
	for (final String pair : raw == null ? new String[0] : raw.split("&")) {
	    final String[] kv = pair.split("=", 2);
	    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
	}
	final List<String[]> catalog = Files.readAllLines(DIR.resolve("catalog.tsv"), StandardCharsets.UTF_8).stream().map(l -> l.split("\t")).toList();
	byte[] body = null;
	switch (exchange.getRequestURI().getPath()) {
	case "/search":
	    final StringBuilder found = new StringBuilder();
	    for (final String[] book : catalog) {
		if (contains(book[1], query.get("author")) && contains(book[2], query.get("title"))) {
		    found.append(book[0]).append('\t').append(book[1]).append('\t').append(book[2]).append('\n');
		}
	    }
	    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
	    body = found.toString().getBytes(StandardCharsets.UTF_8);
	    break;
	case "/book":
	    for (final String[] book : catalog) {
		if (book[0].equals(query.get("id"))) {
		    body = Files.readAllBytes(DIR.resolve("books").resolve(book[3]));
		}
	    }
	    break;
	default:
	}
	if (body == null) {
	    exchange.sendResponseHeaders(404, -1);
	} else {
	    exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
	    try (OutputStream out = exchange.getResponseBody()) {
		out.write(body);
	    }
	}
	exchange.close();
    }

    private static boolean contains(final String text, final String part) {
	return part == null || text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }
}
