package stubs.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peltafen.sdriver.login.restrictapp.LocationPackageTask;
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
import unnamed.DeviceConfigRequest;
import unnamed.RegisterRequest;
import unnamed.RestoreRequest;
import unnamed.SessionCipher;

/**
 * Stand-in for the company's HTTP API (DebugUtils.getBaseUrl() + "/api"), for tests and local runs
 * on 127.0.0.1 only. It reads the form parameter "Param" (Base64 of the ByteSerializer bytes,
 * XORed with the seed's key), answers CHECK_VERSION_SERVER from seed.json and the request, the
 * areas' endpoints (registered in the constructor) from their own seed files, REGISTER_DEVICE (a
 * key one of the seed's companies holds), RESTORE_REGISTER (a device registered before), CHECK_DEVICE_CONFIG
 * (the device type the seed gives the driver), GET_LOCATION_PACKAGE (a seed driver's mock-location
 * app report, kept in locationReports), DRIVER_SYNC_V4 (an ApiRequest: JSON
 * envelope in, raw enciphered bytes out) from the seed's sync data and the versions the app sent,
 * and any other endpoint with 404.
 * Run: CompanyApiStandIn PORT [stubs/api/seed.json]
 */
public class CompanyApiStandIn {
    static class Seed {
        String key;
        List<Driver> drivers;
        List<Company> companies;
        // Device id -> the activation key it was registered with (registrations add to it).
        Map<String, String> devices;
        Version version;
        JsonObject sync;
    }

    static class Envelope {
        byte[] data;
    }

    static class Driver {
        String userName;
        int userId;
        String name;
        // The system type the company's admin set for the driver's device (3: Android Go).
        int deviceType;
    }

    /**
     * A company and its activation keys (key -> the driver's user name).
     */
    static class Company {
        int id;
        String name;
        String brandName;
        String code;
        String xnCode;
        String address;
        String phone;
        Map<String, String> keys;
    }

    static class Version {
        int code;
        String link;
        String message;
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
    final Seed seed;
    public final List<Endpoints> areas = new ArrayList<>();
    // The mock-location app reports the drivers sent (GET_LOCATION_PACKAGE).
    public final List<LocationPackageTask.LocationPackageRequest> locationReports = new java.util.concurrent.CopyOnWriteArrayList<>();
    // The folder of the seed files.
    final java.nio.file.Path seedDir;

    public CompanyApiStandIn(int port, String seedFile) throws IOException {
        try (Reader reader = new FileReader(seedFile)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        seed.devices = new java.util.concurrent.ConcurrentHashMap<>(seed.devices);
        seedDir = java.nio.file.Paths.get(seedFile).toAbsolutePath().getParent();
        // Each area registers its endpoints here.
        areas.add(new MainEndpoints(seedDir));
        areas.add(new HistoryEndpoints(this));
        areas.add(new SupportEndpoints(this));
        areas.add(new TripEndpoints(this));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/qrpay/", exchange -> HistoryEndpoints.serve(exchange, seedDir));
        server.createContext("/article", exchange -> HistoryEndpoints.serve(exchange, seedDir));
        server.createContext("/trip/route/", exchange -> HistoryEndpoints.serve(exchange, seedDir));
        server.createContext("/contract", exchange -> TripEndpoints.contract(exchange, this));
        SupportEndpoints.Web.register(server, this);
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
                // The app sends its version code in screenHeight and reads the server's newest code
                // from statusCode, the apk link from message and the text to show from downloadLink.
                CheckVersionRequest.CheckVersionParams params = ByteSerializer.deserialize(CheckVersionRequest.CheckVersionParams.class, request);
                CheckVersionRequest.CheckVersionResponse response = new CheckVersionRequest.CheckVersionResponse();
                response.isNewVersion = params.screenHeight < seed.version.code;
                response.statusCode = seed.version.code;
                response.message = seed.version.link;
                response.downloadLink = seed.version.message;
                return response;
            }
            case "DRIVER_SYNC_V4":
                return sync(request);
            case "REGISTER_DEVICE":
                return register(ByteSerializer.deserialize(RegisterRequest.DeviceInfo.class, request));
            case "RESTORE_REGISTER":
                return restore(ByteSerializer.deserialize(RestoreRequest.Params.class, request));
            case "GET_LOCATION_PACKAGE": {
                // A driver's report of the mock-location apps on the device: kept, and answered 0
                // for a driver of the seed (1 for anyone else).
                LocationPackageTask.LocationPackageRequest report = ByteSerializer.deserialize(LocationPackageTask.LocationPackageRequest.class, request);
                LocationPackageTask.LocationPackageResult result = new LocationPackageTask.LocationPackageResult();
                result.resultCode = report != null && driverOf(report.driverCode) != null ? 0 : 1;
                if (result.resultCode == 0) {
                    locationReports.add(report);
                }
                return result;
            }
            case "CHECK_DEVICE_CONFIG": {
                DeviceConfigRequest.Result result = new DeviceConfigRequest.Result();
                DeviceConfigRequest.DriverCodeRequest params = ByteSerializer.deserializeInto(new DeviceConfigRequest.DriverCodeRequest(null), request);
                Driver driver = driverOf(params.driverCode);
                result.success = driver != null;
                result.deviceType = driver == null ? 0 : driver.deviceType;
                return result;
            }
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
                return null;
            }
        }
    }

    /**
     * Activates the device when a company holds the key: the device is then known by its id.
     */
    private RegisterRequest.RegisterResult register(RegisterRequest.DeviceInfo info) {
        RegisterRequest.RegisterResult result = new RegisterRequest.RegisterResult();
        Company company = info == null ? null : companyOf(info.registerKey);
        if (company == null) {
            return result;
        }
        Driver driver = driverOf(company.keys.get(info.registerKey));
        result.success = true;
        result.companyId = company.id;
        result.companyName = company.name;
        result.companyCode = company.code;
        result.xnCode = company.xnCode;
        result.driverId = driver == null ? 0 : driver.userId;
        result.driverName = driver == null ? "" : driver.name;
        if (info.deviceId != null) {
            seed.devices.put(info.deviceId, info.registerKey);
        }
        return result;
    }

    /**
     * The registration of a device this server activated before, found by its id.
     */
    private RestoreRequest.Result restore(RestoreRequest.Params params) {
        RestoreRequest.Result result = new RestoreRequest.Result();
        String key = params == null || params.deviceId == null ? null : seed.devices.get(params.deviceId);
        Company company = companyOf(key);
        if (company == null) {
            return result;
        }
        Driver driver = driverOf(company.keys.get(key));
        result.success = true;
        result.companyId = company.id;
        result.companyName = company.name;
        result.brandName = company.brandName;
        result.address = company.address;
        result.phone = company.phone;
        result.companyCode = company.code;
        result.xnCode = company.xnCode;
        result.licenceKey = key;
        result.driverId = driver == null ? 0 : driver.userId;
        result.driverName = driver == null ? "" : driver.name;
        return result;
    }

    private Company companyOf(String key) {
        for (Company company : seed.companies) {
            if (key != null && company.keys.containsKey(key)) {
                return company;
            }
        }
        return null;
    }

    private Driver driverOf(String userName) {
        for (Driver driver : seed.drivers) {
            if (driver.userName.equals(userName)) {
                return driver;
            }
        }
        return null;
    }

    /**
     * The seed's sync data, with each section the app already holds (its version in the request
     * is not older) sent as unchanged: version 0 and no items.
     */
    private Object sync(byte[] request) {
        try {
            JsonObject sent = new Gson().toJsonTree(ByteSerializer.deserialize(Class.forName("unnamed.DriverSyncRequest"), request)).getAsJsonObject();
            // Settings that name a server of this company ("{base}") get this stand-in's address.
            JsonObject result = new Gson().fromJson(seed.sync.toString().replace("{base}", "http://127.0.0.1:" + getPort()), JsonObject.class);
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
