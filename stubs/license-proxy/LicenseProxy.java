/*
 * STAND-IN for the licence proxy that license.proxy.validate.license.url calls. It is a licence
 * server and none can be had here, so it refuses every licence: each POST is answered with status
 * 4000, which LicenseValidationRule reports as -5 INVALID LICENSE.
 * Run: java stubs/license-proxy/LicenseProxy.java [port, default 18090]  (listens on localhost only)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseProxy {

    private static final String REFUSAL =
            "{\"status\":4000,\"statusMessage\":\"Licence refused: the licence proxy stand-in grants no licence\"}";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LicenseProxy::handle);
        server.start();
        System.out.println("licence proxy stand-in listening on localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        boolean post = "POST".equals(exchange.getRequestMethod());
        byte[] body = (post ? REFUSAL : "").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(post ? 200 : 405, post ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
