package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import unnamed.ServerConfig;

/**
 * Stand-in for the config gateway (GatewayConfigHelper / GatewayRequest), for tests and local runs
 * on 127.0.0.1 only. It reads the posted JSON {"RequestType", "RequestInfo": {"CompanyId", ...}},
 * looks the company up in gateway.json (unknown: 404) and answers the ServerConfig JSON whose
 * HttpDomain, WebDomain, TcpDomain and TcpPort point at the company API and dispatch stand-ins
 * given at start, and whose gateway domains point back at itself.
 * Run: GatewayStandIn PORT API_URL TCP_PORT [stubs/api/gateway.json]
 */
public class GatewayStandIn {
    static class Seed {
        Map<String, ServerConfig> companies;
    }

    private final HttpServer server;
    private final Seed seed;
    private final String apiUrl;
    private final int tcpPort;

    public GatewayStandIn(int port, String seedFile, String apiUrl, int tcpPort) throws IOException {
        try (Reader reader = new FileReader(seedFile)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        this.apiUrl = apiUrl;
        this.tcpPort = tcpPort;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = new Gson().fromJson(reader, JsonObject.class);
        }
        String companyId = request.getAsJsonObject("RequestInfo").get("CompanyId").getAsString();
        ServerConfig config = seed.companies.get(companyId);
        if (config == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        config.httpDomain = apiUrl;
        config.webDomain = apiUrl;
        config.tcpDomain = "127.0.0.1";
        config.tcpPort = tcpPort;
        config.gateway1Domain = getUrl();
        config.gateway2Domain = getUrl();
        byte[] body = new Gson().toJson(config).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        GatewayStandIn standIn = new GatewayStandIn(Integer.parseInt(args[0]), args.length > 3 ? args[3] : "stubs/api/gateway.json", args[1], Integer.parseInt(args[2]));
        System.out.println("Gateway stand-in on " + standIn.getUrl());
    }
}
