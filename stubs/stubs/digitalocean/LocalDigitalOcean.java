// Stand-in for DigitalOcean's API (api.digitalocean.com), which cannot be reached from here: a small HTTP
// server on 127.0.0.1 (a free port) answering the droplet listing (GET /v2/droplets, paged by page and
// per_page) that the cloud import's DropletsLoader reads, for the droplets a test gave an API token
// (addDroplet). A request whose bearer token it does not know is refused with 401, as DigitalOcean does.
// start() points the app's setting AppSettings.DIGITAL_OCEAN_ENDPOINT_PROPERTY at it.
package stubs.digitalocean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves droplets over loopback HTTP: addDroplet keeps them per API token, start binds a free port
 * and puts its URL in termius.digitalocean.endpoint, and each listing request gets one page of its
 * bearer token's droplets, or 401.
 */
public final class LocalDigitalOcean {
    public static final String ENDPOINT_PROPERTY = "termius.digitalocean.endpoint";

    private final Map<String, List<JsonObject>> dropletsByToken = new HashMap<>();
    private HttpServer server;

    /** Keeps a droplet of the account with this API token: its name, public IPv4 address, image and region. */
    public synchronized void addDroplet(String token, String name, String publicIp, String imageSlug, String regionSlug) {
        List<JsonObject> droplets = dropletsByToken.computeIfAbsent(token, t -> new ArrayList<>());
        JsonObject network = new JsonObject();
        network.addProperty("ip_address", publicIp);
        network.addProperty("type", "public");
        JsonArray v4 = new JsonArray();
        v4.add(network);
        JsonObject networks = new JsonObject();
        networks.add("v4", v4);
        networks.add("v6", new JsonArray());
        JsonObject image = new JsonObject();
        image.addProperty("slug", imageSlug);
        JsonObject region = new JsonObject();
        region.addProperty("slug", regionSlug);
        JsonObject droplet = new JsonObject();
        // Ids count from 1 within each token, so two accounts share ids, unlike DigitalOcean's
        // ids, which are unique across accounts.
        droplet.addProperty("id", droplets.size() + 1);
        droplet.addProperty("name", name);
        droplet.add("networks", networks);
        droplet.add("image", image);
        droplet.add("region", region);
        droplets.add(droplet);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/droplets", this::listDroplets);
        server.start();
        System.setProperty(ENDPOINT_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(ENDPOINT_PROPERTY);
    }

    private void listDroplets(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        List<JsonObject> droplets;
        synchronized (this) {
            droplets = authorization == null || !authorization.startsWith("Bearer ") ? null
                    : dropletsByToken.get(authorization.substring("Bearer ".length()));
            droplets = droplets == null ? null : new ArrayList<>(droplets);
        }
        JsonObject answer = new JsonObject();
        if (droplets == null) {
            answer.addProperty("id", "unauthorized");
            answer.addProperty("message", "Unable to authenticate you");
            send(exchange, 401, answer);
            return;
        }
        int page = 1;
        int perPage = 20;
        String query = exchange.getRequestURI().getQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            if (pair.length == 2 && pair[0].equals("page")) page = Integer.parseInt(pair[1]);
            if (pair.length == 2 && pair[0].equals("per_page")) perPage = Integer.parseInt(pair[1]);
        }
        JsonArray listed = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(droplets.size(), page * perPage); i++) {
            listed.add(droplets.get(i));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total", droplets.size());
        answer.add("droplets", listed);
        // Links stay empty even when more pages remain, unlike DigitalOcean, which gives next and
        // last page URLs there, so a caller can only page by meta.total.
        answer.add("links", new JsonObject());
        answer.add("meta", meta);
        send(exchange, 200, answer);
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
