/*
 * Small working replacement for the device-risk SDK's server, which can't be had here. It serves
 * the two methods the SDK's api package calls (POST getNonce, POST validateSafetynetResponse) over
 * HTTP on this machine's loopback address:
 *  - getNonce issues a fresh random nonce for every request that carries an AccessKey header;
 *  - validateSafetynetResponse reads the nonce from the JWS payload (its middle part, Base64url
 *    JSON) and accepts it only if this server issued it and it was not used before.
 * Run: mvn -B -q exec:java -Dexec.mainClass=stubs.riskserver.RiskServerStub [-Dexec.args=PORT]
 */
package stubs.riskserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RiskServerStub {
    private final HttpServer server;
    private final Set<String> issued = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    /** Listens on 127.0.0.1 at the given port; 0 picks a free one. */
    public RiskServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getNonce", this::nonce);
        server.createContext("/validateSafetynetResponse", this::validate);
    }

    public RiskServerStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the SDK appends its method names to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void nonce(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || exchange.getRequestHeaders().getFirst("AccessKey") == null) {
            reply(exchange, 401, "{\"status\":false,\"statusCode\":401,\"statusDescription\":\"AccessKey missing\"}");
            return;
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String nonce = Base64.getEncoder().encodeToString(bytes);
        issued.add(nonce);
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.addProperty("statusCode", 0);
        body.addProperty("nonce", nonce);
        reply(exchange, 200, body.toString());
    }

    private void validate(HttpExchange exchange) throws IOException {
        JsonObject jws;
        try {
            JsonObject request = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
            String[] parts = request.get("jwsResponse").getAsString().split("\\.");
            jws = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            // No status field: the client reports it through its own "status not available" path.
            reply(exchange, 200, "{\"error\":\"malformed request\"}");
            return;
        }
        JsonObject body = new JsonObject();
        boolean known = jws.has("nonce") && issued.remove(jws.get("nonce").getAsString());
        body.addProperty("status", known);
        body.addProperty("statusCode", known ? 0 : 1);
        body.addProperty("statusDescription", known ? "Validated" : "Nonce was not issued by this server");
        body.addProperty("responseValidation", known ? 1 : 0);
        if (known) {
            body.addProperty("ctsProfileMatch", String.valueOf(jws.has("ctsProfileMatch") && jws.get("ctsProfileMatch").getAsBoolean()));
            body.addProperty("basicIntegrity", String.valueOf(jws.has("basicIntegrity") && jws.get("basicIntegrity").getAsBoolean()));
        }
        reply(exchange, 200, body.toString());
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        RiskServerStub stub = new RiskServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
        System.out.println("Risk server stub listening at " + stub.url());
    }
}
