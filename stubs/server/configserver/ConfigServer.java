package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the remote config server, on 127.0.0.1 at a port chosen when it starts. A GET of
 * /config?keys=a,b answers a JSON object from each key to the content of the folder's file
 * a.json, b.json; a key with no file is left out.
 */
public class ConfigServer {
    public final File folder;
    public final HttpServer server;

    public ConfigServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /**
     * @return the address that a RemoteConfigClient is given
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    public String answer(String query) throws IOException {
        StringBuilder json = new StringBuilder("{");
        if (query != null && query.startsWith("keys=")) {
            for (String key : URLDecoder.decode(query.substring(5), "UTF-8").split(",")) {
                File file = new File(folder, key + ".json");
                if (file.isFile()) {
                    json.append(json.length() > 1 ? "," : "").append('"').append(key).append("\":")
                            .append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
            }
        }
        return json.append('}').toString();
    }

    public void stop() {
        server.stop(0);
    }
}
