package stubs.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import unnamed.ByteSerializer;
import unnamed.CheckVersionRequest;
import unnamed.HeatMapRequest;
import unnamed.SessionCipher;
import unnamed.TripSegmentRequest;

/**
 * Stand-in for the company's HTTP API (DebugUtils.getBaseUrl() + "/api"), for tests and local runs
 * on 127.0.0.1 only. It reads the form parameter "Param" (Base64 of the ByteSerializer bytes,
 * XORed with the seed's key), answers CHECK_VERSION_SERVER, GET_HIT_MAP_DATA and
 * GET_TRIP_SEGMENT_BY_BOOK_ID from seed.json and the request, DRIVER_SYNC_V4 (an ApiRequest: JSON
 * envelope in, raw enciphered bytes out) from the seed's sync data and the versions the app sent,
 * the endpoints listed under "responses" with the fixed answer given there, and any other
 * endpoint with 404.
 * Run: CompanyApiStandIn PORT [stubs/api/seed.json]
 */
public class CompanyApiStandIn {
    static class Seed {
        String key;
        Version version;
        List<HeatPoint> heatPoints;
        Map<String, String> tripSegments;
        Map<String, Response> responses;
        JsonObject sync;
    }

    static class Envelope {
        byte[] data;
    }

    /**
     * A fixed answer: the app's response class and its fields as JSON.
     */
    static class Response {
        String type;
        JsonElement body;
    }

    static class Version {
        int code;
        String link;
        String message;
    }

    static class HeatPoint {
        double lat;
        double lng;
        int weight;
        long time;
    }

    /**
     * The endpoints of one area of the API, answered from that area's seed file (beside seed.json)
     * and what the app sent.
     */
    public interface Endpoints {
        /**
         * The answer to the named call from its request bytes, or null when this area does not serve it.
         */
        Object answer(String name, byte[] request) throws Exception;
    }

    private final HttpServer server;
    private final Seed seed;
    private final List<Endpoints> areas = new ArrayList<>();
    // The folder of the seed files.
    final java.nio.file.Path seedDir;

    public CompanyApiStandIn(int port, String seedFile) throws IOException {
        try (Reader reader = new FileReader(seedFile)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        seedDir = java.nio.file.Paths.get(seedFile).toAbsolutePath().getParent();
        // Each area registers its endpoints here.
        areas.add(new MainEndpoints(seedDir));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        boolean envelope = "application/json".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] request = readParam(exchange, envelope);
        Object response = answer(name, request);
        if (response == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] key = seed.key.getBytes();
        byte[] body = SessionCipher.apply(ByteSerializer.serialize(response), key);
        if (!envelope) {
            body = Base64.getEncoder().encode(body);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * The request bytes: from the form parameter "Param", or, for a JSON call (ApiRequest), from
     * the envelope {"data": [bytes]}.
     */
    private byte[] readParam(HttpExchange exchange, boolean envelope) throws IOException {
        String form = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(out);
            }
            form = out.toString("UTF-8");
        }
        if (envelope) {
            return SessionCipher.apply(new Gson().fromJson(form, Envelope.class).data, seed.key.getBytes());
        }
        if (form != null) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals("Param")) {
                    byte[] data = Base64.getDecoder().decode(URLDecoder.decode(kv[1], "UTF-8"));
                    return SessionCipher.apply(data, seed.key.getBytes());
                }
            }
        }
        return new byte[0];
    }

    private Object answer(String name, byte[] request) {
        switch (name) {
            case "CHECK_VERSION_SERVER": {
                CheckVersionRequest.CheckVersionParams params = ByteSerializer.deserialize(CheckVersionRequest.CheckVersionParams.class, request);
                CheckVersionRequest.CheckVersionResponse response = new CheckVersionRequest.CheckVersionResponse();
                response.isNewVersion = params.versionCode < seed.version.code;
                if (!response.isNewVersion) {
                    response.statusCode = CheckVersionRequest.CheckVersionStatus.NOT_NEW_VERSION.ordinal();
                } else if (seed.version.link == null || seed.version.link.isEmpty()) {
                    response.statusCode = CheckVersionRequest.CheckVersionStatus.EMPTY_LINK.ordinal();
                } else if (!seed.version.link.startsWith("http")) {
                    response.statusCode = CheckVersionRequest.CheckVersionStatus.INVALIDATE_LINK_HTTP.ordinal();
                } else {
                    response.statusCode = CheckVersionRequest.CheckVersionStatus.SUCCESS.ordinal();
                    response.downloadLink = seed.version.link;
                }
                response.message = response.isNewVersion ? seed.version.message : "";
                return response;
            }
            case "GET_TRIP_SEGMENT_BY_BOOK_ID": {
                TripSegmentRequest.TripSegmentParams params = ByteSerializer.deserializeInto(new TripSegmentRequest.TripSegmentParams(null), request);
                String info = seed.tripSegments.get(params.bookId);
                if (info == null) {
                    return null;
                }
                TripSegmentRequest.TripSegmentResult response = new TripSegmentRequest.TripSegmentResult();
                response.segmentInfo = info;
                return response;
            }
            case "DRIVER_SYNC_V4":
                return sync(request);
            default: {
                for (Endpoints area : areas) {
                    try {
                        Object response = area.answer(name, request);
                        if (response != null) {
                            return response;
                        }
                    } catch (Exception e) {
                        System.out.println("api: " + name + " failed: " + e);
                        return null;
                    }
                }
                Response fixed = seed.responses.get(name);
                if (fixed == null) {
                    return null;
                }
                try {
                    return new Gson().fromJson(fixed.body, Class.forName(fixed.type));
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        }
    }

    /**
     * The seed's sync data, with each section the app already holds (its version in the request
     * is not older) sent as unchanged: version 0 and no items.
     */
    private Object sync(byte[] request) {
        try {
            JsonObject sent = new Gson().toJsonTree(ByteSerializer.deserialize(Class.forName("unnamed.DriverSyncRequest"), request)).getAsJsonObject();
            JsonObject result = seed.sync.deepCopy();
            for (String key : seed.sync.keySet()) {
                if (key.endsWith("Version") && !key.equals("serverVersion") && sent.has(key)
                        && sent.get(key).getAsInt() >= result.get(key).getAsInt()) {
                    result.addProperty(key, 0);
                    result.remove(key.substring(0, key.length() - "Version".length()) + "s");
                }
            }
            return new Gson().fromJson(result, Class.forName("unnamed.DriverSyncResult"));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static void main(String[] args) throws IOException {
        CompanyApiStandIn standIn = new CompanyApiStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/api/seed.json");
        System.out.println("Company API stand-in on http://127.0.0.1:" + standIn.getPort() + "/api");
    }
}
