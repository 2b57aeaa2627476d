package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;
import com.peltafen.sdriver.main.common.TripStateAction;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import stubs.dispatch.DispatchStandIn;

import unnamed.AppFlavor;
import unnamed.ByteSerializer;
import unnamed.EstimateRequestBuilder;
import unnamed.EstimateTask;
import unnamed.DoneRequestTask;
import unnamed.FieldIndex;
import unnamed.FinishRequest;
import unnamed.QrCodeRequest;
import unnamed.QuotationModel;
import unnamed.SphericalGeometry;
import unnamed.TripSender;
import unnamed.UpdateCustomerRequest;

/**
 * Stand-in for the trip area of the company API (127.0.0.1 only): ESTIMATE_ROUTE estimates the
 * route between the two points sent (the straight line times trips.json's road factor, at its
 * average speed) and prices it by the seed's quotation of the vehicle type sent; the trips
 * uploaded (UPLOAD_WORKED_TRIP), the customers updated (UPDATE_TRIP_CUSTOMER) and the trips finished
 * over the API (DRIVER_TRIP_V3, from a device this server activated) are kept, by trip id, and
 * each answer says whether the request named a trip; GET_QR_CODE answers the QR payment of a trip
 * the dispatch stand-in finished. It also serves the electronic contract page (/contract) on the
 * web domain.
 */
public class TripEndpoints implements CompanyApiStandIn.Endpoints {
    static class Seed {
        double roadFactor;
        int speedKmPerHour;
    }

    static class Sync {
        QuotationModel[] quotations;
    }

    /**
     * An uploaded trip as TripSender.Params sends it (its TripUpload read field by field).
     */
    public static class Upload {
        @FieldIndex(index = 0)
        public Record trip;
        @FieldIndex(index = 1)
        public String vehiclePlate;
        @FieldIndex(index = 2)
        public int companyId;
        @FieldIndex(index = 3)
        public String driverCode;
    }

    public static class Record {
        @FieldIndex(index = 0)
        public String tripId;
        @FieldIndex(index = 1)
        public long userId;
        @FieldIndex(index = 2)
        public TripStateAction status;
        @FieldIndex(index = 3)
        public long startTime;
        @FieldIndex(index = 4)
        public int paymentType;
        @FieldIndex(index = 5)
        public int eventFlags;
        @FieldIndex(index = 6)
        public String recordData;
        @FieldIndex(index = 7)
        public int priceMethod;
        @FieldIndex(index = 8)
        public int distance;
        @FieldIndex(index = 9)
        public int duration;
        @FieldIndex(index = 10)
        public int price;
        @FieldIndex(index = 11)
        public int waitingPrice;
        @FieldIndex(index = 12)
        public int totalPrice;
    }

    /**
     * A finish as DoneRequestTask.Builder sends it: the driver's session and device, then the
     * finished trip.
     */
    public static class Done {
        @FieldIndex(index = 0)
        public long sessionId;
        @FieldIndex(index = 1)
        public String token;
        @FieldIndex(index = 2)
        public String deviceId;
        @FieldIndex(index = 3)
        public Finish done;
    }

    public static class Finish extends FinishRequest {
        public Finish() {
            super(null, null);
        }
    }

    /**
     * The trips uploaded, the customers updated and the trips finished, by trip id.
     */
    public static final Map<String, Upload> UPLOADED = new ConcurrentHashMap<>();
    public static final Map<String, UpdateCustomerRequest.Params> CUSTOMERS = new ConcurrentHashMap<>();
    public static final Map<String, Done> FINISHED = new ConcurrentHashMap<>();

    private final CompanyApiStandIn api;
    private final Seed seed;
    private final QuotationModel[] quotations;

    public TripEndpoints(CompanyApiStandIn api) throws IOException {
        this.api = api;
        try (Reader reader = Files.newBufferedReader(api.seedDir.resolve("trips.json"))) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        try (Reader reader = Files.newBufferedReader(api.seedDir.resolve("seed.json"))) {
            JsonObject sync = new Gson().fromJson(reader, JsonObject.class).getAsJsonObject("sync");
            quotations = new Gson().fromJson(sync, Sync.class).quotations;
        }
        try {
            for (QuotationModel quotation : quotations) {
                quotation.load(AppFlavor.TAXI, false);
            }
        } catch (Exception e) {
            throw new IOException("a quotation of seed.json does not load: " + e, e);
        }
    }

    @Override
    public Object answer(String name, byte[] request) throws Exception {
        switch (name) {
            case "ESTIMATE_ROUTE":
                return estimate(ByteSerializer.deserialize(EstimateRequestBuilder.class, request));
            case "UPLOAD_WORKED_TRIP": {
                Upload params = ByteSerializer.deserialize(Upload.class, request);
                TripSender.Response response = new TripSender.Response();
                response.success = params.trip != null && params.trip.tripId != null && !params.trip.tripId.isEmpty();
                if (response.success) {
                    UPLOADED.put(params.trip.tripId, params);
                }
                return response;
            }
            case "UPDATE_TRIP_CUSTOMER": {
                UpdateCustomerRequest.Params params = ByteSerializer.deserializeInto(new UpdateCustomerRequest.Params(null, 0), request);
                UpdateCustomerRequest.Result result = new UpdateCustomerRequest.Result();
                result.success = params.tripId != null && !params.tripId.isEmpty();
                if (result.success) {
                    CUSTOMERS.put(params.tripId, params);
                }
                return result;
            }
            case "DRIVER_TRIP_V3": {
                // The finish the app sends over the API when the dispatch server is out of reach.
                Done params = ByteSerializer.deserialize(Done.class, request);
                DoneRequestTask.DoneResult result = new DoneRequestTask.DoneResult();
                result.success = params.deviceId != null && api.seed.devices.containsKey(params.deviceId)
                        && params.done != null && params.done.tripId != null && !params.done.tripId.isEmpty();
                if (result.success) {
                    FINISHED.put(params.done.tripId, params);
                }
                return result;
            }
            case "GET_QR_CODE": {
                // The QR payment of a trip the dispatch stand-in finished: its DONE total, and the QR
                // image (/qrpay/trip/ID/AMOUNT.png) of the trip and that amount; refused (no code)
                // for a trip it does not know.
                QrCodeRequest.QrCodeRequestBuilder params = ByteSerializer.deserializeInto(new QrCodeRequest.QrCodeRequestBuilder(0, null), request);
                DispatchStandIn.CurrentTrip finished = params.tripId == null ? null : DispatchStandIn.finished(params.tripId);
                QrCodeRequest.QrCodeResponse response = new QrCodeRequest.QrCodeResponse();
                response.qrCode = "";
                if (finished != null) {
                    response.amount = finished.done.totalPrice;
                    response.qrCode = "http://127.0.0.1:" + api.getPort() + "/qrpay/trip/" + params.tripId + "/" + finished.done.totalPrice + ".png";
                }
                return response;
            }
            default:
                return null;
        }
    }

    /**
     * The route between the points sent, priced by the quotation of the vehicle type sent (no
     * quotation: no price).
     */
    private EstimateTask.Result estimate(EstimateRequestBuilder request) {
        EstimateTask.Result result = new EstimateTask.Result();
        result.distance = (int) Math.round(SphericalGeometry.distanceMeters(request.origin, request.destination) * seed.roadFactor);
        result.duration = result.distance * 3600 / (seed.speedKmPerHour * 1000);
        result.polyline = PolyUtil.encode(Arrays.asList(request.origin, request.destination));
        for (QuotationModel quotation : quotations) {
            if (quotation.stepLimits != null && quotation.stepLimits.contains(request.vehicleTypeId)) {
                result.price = quotation.fareOf(result.distance);
            }
        }
        return result;
    }

    /**
     * The electronic contract page that the passenger screen opens on the web domain
     * (/contract?device=&time=&book=&driver=): the company that activated the device, the seed
     * driver, the book and the time sent (company time, UTC+7); 404 for a device or driver that
     * the seed does not hold.
     */
    static void contract(HttpExchange exchange, CompanyApiStandIn api) throws IOException {
        byte[] body = null;
        try {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String key = api.seed.devices.get(query.getOrDefault("device", ""));
            for (CompanyApiStandIn.Company company : api.seed.companies) {
                for (CompanyApiStandIn.Driver driver : api.seed.drivers) {
                    if (key != null && company.keys.containsKey(key) && driver.userName.equals(query.get("driver"))) {
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM/yyyy");
                        format.setTimeZone(TimeZone.getTimeZone("GMT+7"));
                        body = ("<html><body><h3>" + company.name + "</h3><p>" + company.address + " - " + company.phone
                                + "</p><p>Driver: " + driver.name + " (" + driver.userName + ")</p><p>Book: " + query.get("book")
                                + "</p><p>Time: " + format.format(new Date(Long.parseLong(query.get("time"))))
                                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
