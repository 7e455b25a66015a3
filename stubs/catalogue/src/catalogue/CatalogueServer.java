package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's catalogue server, which can't be had here. It serves a folder whose
 * catalogue.txt lists the categories: a line "id TAB name" starts a category, and each line
 * "TAB file TAB track name" under it is one of its tracks, the file lying in the folder.
 * /files/getCategory.php answers the JSON array the app reads ("files" is null for a category
 * without tracks, each track's path a URL on the host asked); /files/FILE serves that file.
 * It listens on this machine's loopback; the app reaches it through the JVM's http proxy setting.
 */
public class CatalogueServer {
    private final HttpServer server;
    private final Path folder;

    public CatalogueServer(Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path file = folder.resolve(name).normalize();
        byte[] body;
        try {
            if (name.equals("getCategory.php")) {
                body = categories(exchange.getRequestHeaders().getFirst("Host"))
                        .getBytes(StandardCharsets.UTF_8);
            } else if (file.startsWith(folder) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String categories(String host) throws IOException, JSONException {
        JSONArray answer = new JSONArray();
        JSONObject category = null;
        for (String line : Files.readAllLines(folder.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (line.startsWith("\t")) {
                if (category.isNull("files")) {
                    category.put("files", new JSONArray());
                }
                category.getJSONArray("files").put(new JSONObject()
                        .put("name", fields[2])
                        .put("path", "http://" + host + "/files/" + fields[1]));
            } else if (!line.isEmpty()) {
                category = new JSONObject().put("id", fields[0]).put("name", fields[1])
                        .put("files", JSONObject.NULL);
                answer.put(category);
            }
        }
        return answer.toString();
    }
}
