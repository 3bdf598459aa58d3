/*
 * Stand-in for the creature web service that CreatureInformationFetcher calls, for this machine's
 * loopback (string website_adddress = http://localhost:8765). It answers
 * POST /app/fetch_dungeonfodder.php with body {"id": "<number>", "previousSuccess": bool}:
 * 200 and the file <folder>/<id>.json (one creature in CreatureInformation form) when the id is all
 * digits and that file exists, else 404.
 *
 * Run: java stubs/server/CreatureServer.java [port] [folder]   (defaults 8765, stubs/server/creatures)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreatureServer {

    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"?([^\",}\\s]*)");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs/server/creatures");

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/fetch_dungeonfodder.php", exchange -> answer(exchange, folder));
        server.start();
        System.out.println("Creature server on http://localhost:" + port + " serving " + folder.toAbsolutePath());
    }

    private static void answer(HttpExchange exchange, Path folder) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = ID.matcher(body);
        String id = matcher.find() ? matcher.group(1) : "";
        Path file = folder.resolve(id + ".json");

        if (exchange.getRequestMethod().equals("POST") && id.matches("\\d+") && Files.isRegularFile(file)) {
            byte[] json = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        System.out.println(exchange.getRequestMethod() + " id=" + id + " -> " + exchange.getResponseCode());
        exchange.close();
    }
}
