package stubs.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
 * GET_TRIP_SEGMENT_BY_BOOK_ID from seed.json and the request, the endpoints listed under
 * "responses" with the fixed answer given there, and any other endpoint with 404.
 * Run: CompanyApiStandIn PORT [stubs/api/seed.json]
 */
public class CompanyApiStandIn {
    static class Seed {
        String key;
        Version version;
        List<HeatPoint> heatPoints;
        Map<String, String> tripSegments;
        Map<String, Response> responses;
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

    private final HttpServer server;
    private final Seed seed;

    public CompanyApiStandIn(int port, String seedFile) throws IOException {
        try (Reader reader = new FileReader(seedFile)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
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
        byte[] request = readParam(exchange);
        Object response = answer(name, request);
        if (response == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] key = seed.key.getBytes();
        byte[] body = Base64.getEncoder().encode(SessionCipher.apply(ByteSerializer.serialize(response), key));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private byte[] readParam(HttpExchange exchange) throws IOException {
        String form = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(out);
            }
            form = out.toString("UTF-8");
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
            case "GET_HIT_MAP_DATA": {
                HeatMapRequest.HeatMapParams params = ByteSerializer.deserialize(HeatMapRequest.HeatMapParams.class, request);
                HeatMapRequest.HeatMapResponse response = new HeatMapRequest.HeatMapResponse();
                response.points = new ArrayList<>();
                for (HeatPoint p : seed.heatPoints) {
                    if (p.time >= params.startTime && p.time <= params.endTime) {
                        HeatMapRequest.HeatPoint point = new HeatMapRequest.HeatPoint();
                        point.location = new LatLng(p.lat, p.lng);
                        point.weight = p.weight;
                        response.points.add(point);
                    }
                }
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
            default: {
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

    public static void main(String[] args) throws IOException {
        CompanyApiStandIn standIn = new CompanyApiStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/api/seed.json");
        System.out.println("Company API stand-in on http://127.0.0.1:" + standIn.getPort() + "/api");
    }
}
