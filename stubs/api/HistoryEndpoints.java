package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peltafen.sdriver.article.Article;
import com.peltafen.sdriver.article.ArticleRequest;
import com.peltafen.sdriver.article.ArticleResponse;
import com.peltafen.sdriver.history.StatisticalItem;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import unnamed.ByteSerializer;
import unnamed.ChatMessage;
import unnamed.DriverLockAutoHistoryRequest;
import unnamed.DriverTripSummaryMessage;
import unnamed.DriverViolationSummaryRequest;
import unnamed.OperatorFee;
import unnamed.OperatorFeeApi;
import unnamed.RateMarkRequest;
import unnamed.RatingHistoryDetailRequest;
import unnamed.TripHistoryQuery;
import unnamed.TripHistoryResult;
import unnamed.TripSegmentRequest;
import unnamed.ViolateLoader;

/**
 * Stand-in for the history area of the company API (127.0.0.1 only): articles, the trip statistics,
 * history and segments, the lock and violation histories, the operator fees and the rating history,
 * answered from history.json (times as hours before now) and the driver, date range and page the
 * app sent; and the QR images (/qrpay/KIND/ID.png: a PNG of the QR code of "KIND:ID") that the fee, trip
 * and QR pay screens load, the article pages (/article?id=N) that the article list opens and the
 * trip route pages (/trip/route/ID) that the trip detail opens.
 * A driver is named by its userName, plate, vehicleInfo, userId or accountId from seed.json; a date range covers
 * the days from the one of its start to the one of its end, as the screens pick days.
 */
public class HistoryEndpoints implements CompanyApiStandIn.Endpoints {
    static class Driver {
        String userName;
        String plate;
        String vehicleInfo;
        int userId;
        int accountId;
        int companyId;
    }

    static class Drivers {
        List<Driver> drivers;
    }

    static class Seed {
        List<ArticleSeed> articles;
        List<TripSeed> trips;
        List<LockSeed> locks;
        List<ViolationSeed> violations;
        // The violation limits the summary gives: the current and the most points allowed.
        ViolationLimits violationLimits;
        List<FeeSeed> operatorFees;
        List<RatingSeed> ratings;
    }

    static class ArticleSeed {
        int id;
        int userId;
        String title;
        String category;
        double hoursAgo;
        byte priority;
    }

    static class TripSeed {
        String bookId;
        int userId;
        double hoursAgo;
        String from;
        String to;
        int status;
        String statusText;
        float fare;
        float waitingFare;
        float surcharge;
        float manualFare;
        String promotion;
        byte payment;
        List<JsonObject> segments;
    }

    static class LockSeed {
        int userId;
        double hoursAgo;
        double hours;
        String description;
        DriverLockAutoHistoryRequest.DriverLockHistory.LockAction action;
        int lockType;
    }

    static class ViolationSeed {
        int userId;
        double hoursAgo;
        String type;
        String address;
        int points;
    }

    static class ViolationLimits {
        int normalCount;
        int violationCount;
    }

    static class FeeSeed {
        int companyId;
        int monthsAgo;
        String name;
        String description;
        float price;
        boolean paid;
        int paymentType;
        float realPrice;
    }

    static class RatingSeed {
        int userId;
        String bookId;
        double hoursAgo;
        String address;
        float point;
        int status;
        List<RatingHistoryDetailRequest.HistoryItem> criteria;
    }

    // Pages of the lists the screens page through.
    private static final int PAGE_SIZE = 15;
    private static final long DAY = 24 * 3600;
    // The server's clock runs on the company's local time (UTC+7), as the dispatch stand-in's: the
    // times sent and received are this machine's epoch seconds plus these.
    private static final long CLOCK_AHEAD = 7 * 3600;

    private final CompanyApiStandIn api;
    private final List<Driver> drivers;
    private final Seed seed;

    public HistoryEndpoints(CompanyApiStandIn api) throws IOException {
        this.api = api;
        try (Reader reader = Files.newBufferedReader(api.seedDir.resolve("seed.json"))) {
            drivers = new Gson().fromJson(reader, Drivers.class).drivers;
        }
        try (Reader reader = Files.newBufferedReader(api.seedDir.resolve("history.json"))) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
    }

    @Override
    public Object answer(String name, byte[] request) throws Exception {
        switch (name) {
            case "GET_ARTICLES":
                return articles(ByteSerializer.deserializeInto(new ArticleRequest(null, 0, null), request));
            case "DRIVER_TRIP_SUMMARY":
                return tripSummary(ByteSerializer.deserializeInto(new DriverTripSummaryMessage.TripSummary(null, 0), request));
            case "GET_TRIP_HISTORY":
                return tripHistory(ByteSerializer.deserializeInto(new TripHistoryQuery(null, 0, 0), request));
            case "GET_TRIP_SEGMENT_BY_BOOK_ID":
                return segments(ByteSerializer.deserializeInto(new TripSegmentRequest.TripSegmentParams(null), request));
            case "GET_DRIVER_LOCK_AUTO_HISTORIES":
                return locks(ByteSerializer.deserializeInto(new DriverLockAutoHistoryRequest.HistoryQuery(null, 0), request));
            case "GET_DRIVER_VIOLATION_HISTORIES":
                return violations(ByteSerializer.deserializeInto(new ViolateLoader.LoadRequest(null, 0), request));
            case "GET_DRIVER_VIOLATION_SUMMARY":
                return violationSummary(ByteSerializer.deserializeInto(new DriverViolationSummaryRequest.DriverInfo(null, 0), request));
            case "GET_OPERATOR_FEE":
                return operatorFees(ByteSerializer.deserializeInto(new OperatorFeeApi.Request(0, null), request));
            case "GET_RATING_HISTORY":
                return ratings(ByteSerializer.deserializeInto(new RateMarkRequest.RequestParams(null, 0), request));
            case "GET_RATING_HISTORY_DETAIL":
                return ratingDetail(ByteSerializer.deserializeInto(new RatingHistoryDetailRequest.DetailRequest(null, 0, null), request));
            default:
                return null;
        }
    }

    /**
     * The driver the app named, by name (userName, plate or vehicleInfo) or id (userId or accountId); 0 when none.
     */
    private int driver(String name, long id) {
        for (Driver d : drivers) {
            if ((name != null && (name.equals(d.userName) || name.equals(d.plate) || name.equals(d.vehicleInfo)))
                    || (id != 0 && (id == d.userId || id == d.accountId))) {
                return d.userId;
            }
        }
        return 0;
    }

    private static long secondsAgo(double hours) {
        return System.currentTimeMillis() / 1000 + CLOCK_AHEAD - (long) (hours * 3600);
    }

    /**
     * The start of the day (on this machine) of a server time, as a server time. The app's times
     * are its clock plus the delta it took from a whole-second server time, so up to a second
     * behind this clock: they are rounded to the minute first, so that the start of the day's
     * first hour stays in that day.
     */
    private static long dayStart(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.round((seconds - CLOCK_AHEAD) / 60.0) * 60_000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000 + CLOCK_AHEAD;
    }

    /**
     * Whether a time (seconds) falls in the days from the one of from to the one of to.
     */
    private static boolean inDays(long time, long from, long to) {
        return time >= dayStart(from) && time < dayStart(to) + DAY;
    }

    private static <T> List<T> page(List<T> items, int page) {
        int start = Math.max(page - 1, 0) * PAGE_SIZE;
        return new ArrayList<>(items.subList(Math.min(start, items.size()), Math.min(start + PAGE_SIZE, items.size())));
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + api.getPort();
    }

    private ArticleResponse articles(ArticleRequest request) {
        int userId = driver(request.userName, request.userId);
        List<Article> list = new ArrayList<>();
        for (ArticleSeed s : seed.articles) {
            if (s.userId == userId) {
                Article a = new Article();
                a.articleId = s.id;
                a.title = s.title;
                a.category = s.category;
                a.timestamp = secondsAgo(s.hoursAgo);
                a.url = baseUrl() + "/article?id=" + s.id;
                a.priority = s.priority;
                list.add(a);
            }
        }
        list.sort((l, r) -> Long.compare(r.timestamp, l.timestamp));
        ArticleResponse response = new ArticleResponse();
        response.articles = page(list, request.page);
        return response;
    }

    private List<TripSeed> trips(int userId, long from, long to) {
        List<TripSeed> list = new ArrayList<>();
        for (TripSeed t : seed.trips) {
            if (t.userId == userId && inDays(secondsAgo(t.hoursAgo), from, to)) {
                list.add(t);
            }
        }
        list.sort((l, r) -> Double.compare(l.hoursAgo, r.hoursAgo));
        return list;
    }

    /**
     * The trips of the range counted by their status.
     */
    private DriverTripSummaryMessage.TripHistory tripSummary(DriverTripSummaryMessage.TripSummary request) {
        Map<Integer, StatisticalItem> byStatus = new LinkedHashMap<>();
        for (TripSeed t : trips(driver(request.driverName, request.tripCount), request.startTime, request.endTime)) {
            StatisticalItem item = byStatus.get(t.status);
            if (item == null) {
                item = new StatisticalItem();
                item.title = t.statusText;
                item.rank = t.status;
                byStatus.put(t.status, item);
            }
            item.count++;
        }
        DriverTripSummaryMessage.TripHistory response = new DriverTripSummaryMessage.TripHistory();
        response.trips = new ArrayList<>(byStatus.values());
        return response;
    }

    private TripHistoryResult tripHistory(TripHistoryQuery query) {
        List<ChatMessage> list = new ArrayList<>();
        for (TripSeed t : trips(driver(query.vehicleInfo, query.userId), query.fromTime, query.toTime)) {
            ChatMessage m = new ChatMessage();
            m.title = t.bookId;
            m.timestamp = secondsAgo(t.hoursAgo);
            m.content = t.from;
            m.senderName = t.to;
            m.status = t.status;
            m.url = t.statusText;
            m.width = t.fare;
            m.height = t.waitingFare;
            m.orderIndex = t.surcharge;
            m.version = t.manualFare;
            m.type = t.fare + t.waitingFare + t.surcharge + t.manualFare;
            m.extra = t.promotion;
            m.flagByte = t.payment;
            m.signature = t.payment == 3 ? baseUrl() + "/qrpay/trip/" + t.bookId + ".png" : null;
            list.add(m);
        }
        TripHistoryResult result = new TripHistoryResult();
        result.trips = page(list, query.page);
        return result;
    }

    /**
     * The trip's segments in the form Trip.RateTable.parseSegments reads: {"sms": [segment JSON text, ...]}.
     */
    private TripSegmentRequest.TripSegmentResult segments(TripSegmentRequest.TripSegmentParams params) {
        for (TripSeed t : seed.trips) {
            if (t.bookId.equals(params.bookId)) {
                List<String> sms = new ArrayList<>();
                for (JsonObject segment : t.segments) {
                    sms.add(segment.toString());
                }
                JsonObject info = new JsonObject();
                info.add("sms", new Gson().toJsonTree(sms));
                TripSegmentRequest.TripSegmentResult result = new TripSegmentRequest.TripSegmentResult();
                result.segmentInfo = info.toString();
                return result;
            }
        }
        return null;
    }

    private DriverLockAutoHistoryRequest.HistoryResponse locks(DriverLockAutoHistoryRequest.HistoryQuery query) {
        int userId = driver(query.plateNumber, query.type);
        DriverLockAutoHistoryRequest.HistoryResponse response = new DriverLockAutoHistoryRequest.HistoryResponse();
        response.histories = new ArrayList<>();
        for (LockSeed s : seed.locks) {
            long time = secondsAgo(s.hoursAgo);
            if (s.userId == userId && inDays(time, query.fromTime, query.toTime)) {
                DriverLockAutoHistoryRequest.DriverLockHistory h = new DriverLockAutoHistoryRequest.DriverLockHistory();
                h.description = s.description;
                h.time = time;
                // How long the lock lasted, in seconds.
                h.duration = (long) (s.hours * 3600);
                h.action = s.action;
                h.lockType = s.lockType;
                response.histories.add(h);
            }
        }
        return response;
    }

    private List<ViolationSeed> violations(int userId, long from, long to) {
        List<ViolationSeed> list = new ArrayList<>();
        for (ViolationSeed s : seed.violations) {
            if (s.userId == userId && inDays(secondsAgo(s.hoursAgo), from, to)) {
                list.add(s);
            }
        }
        list.sort((l, r) -> Double.compare(l.hoursAgo, r.hoursAgo));
        return list;
    }

    private ViolateLoader.LoadResult violations(ViolateLoader.LoadRequest request) {
        List<ViolateLoader.ViolationItem> list = new ArrayList<>();
        for (ViolationSeed s : violations(driver(request.name, request.driverId), request.startTime, request.endTime)) {
            ViolateLoader.ViolationItem item = new ViolateLoader.ViolationItem();
            item.timestamp = secondsAgo(s.hoursAgo);
            item.violationType = s.type;
            item.address = s.address;
            list.add(item);
        }
        ViolateLoader.LoadResult result = new ViolateLoader.LoadResult();
        result.items = page(list, request.page);
        return result;
    }

    /**
     * The violations of the 30 days up to the end of the asked day, counted by type, with the
     * points of one violation, and the seed's violation limits.
     */
    private DriverViolationSummaryRequest.ViolationSummaryResult violationSummary(DriverViolationSummaryRequest.DriverInfo info) {
        int userId = driver(info.name, info.driverId);
        long from = info.endTime - 29 * DAY;
        Map<String, DriverViolationSummaryRequest.ViolationRecord> byType = new LinkedHashMap<>();
        DriverViolationSummaryRequest.ViolationSummaryResult result = new DriverViolationSummaryRequest.ViolationSummaryResult();
        for (ViolationSeed s : violations(userId, from, info.endTime)) {
            DriverViolationSummaryRequest.ViolationRecord record = byType.get(s.type);
            if (record == null) {
                record = new DriverViolationSummaryRequest.ViolationRecord();
                record.label = s.type;
                record.violationType = DriverViolationSummaryRequest.ViolationType.BY_POINT;
                byType.put(s.type, record);
            }
            record.count++;
            record.points = s.points;
        }
        result.items = new ArrayList<>(byType.values());
        result.violationType = DriverViolationSummaryRequest.ViolationType.BY_POINT;
        result.normalCount = seed.violationLimits.normalCount;
        result.violationCount = seed.violationLimits.violationCount;
        return result;
    }

    private OperatorFeeApi.Response operatorFees(OperatorFeeApi.Request request) {
        List<OperatorFee> list = new ArrayList<>();
        for (FeeSeed s : seed.operatorFees) {
            if (s.companyId == request.companyId) {
                Calendar month = Calendar.getInstance();
                month.setTimeInMillis(System.currentTimeMillis());
                month.set(Calendar.DAY_OF_MONTH, 1);
                month.add(Calendar.MONTH, -s.monthsAgo);
                month.set(Calendar.HOUR_OF_DAY, 0);
                month.set(Calendar.MINUTE, 0);
                month.set(Calendar.SECOND, 0);
                OperatorFee fee = new OperatorFee();
                fee.name = s.name;
                fee.description = s.description;
                fee.monthTime = month.getTimeInMillis() / 1000;
                fee.price = s.price;
                fee.paid = s.paid;
                fee.paymentType = s.paymentType;
                // Paid on the 5th of the next month, on the server's clock.
                Calendar paid = (Calendar) month.clone();
                paid.add(Calendar.MONTH, 1);
                paid.set(Calendar.DAY_OF_MONTH, 5);
                fee.paymentTime = s.paid ? paid.getTimeInMillis() / 1000 + CLOCK_AHEAD : 0;
                fee.realPrice = s.realPrice;
                fee.qrCodeUrl = baseUrl() + "/qrpay/fee/" + s.companyId + "-" + fee.monthTime + ".png";
                list.add(fee);
            }
        }
        list.sort((l, r) -> Long.compare(r.monthTime, l.monthTime));
        OperatorFeeApi.Response response = new OperatorFeeApi.Response();
        int start = Math.max(request.page - 1, 0) * request.pageSize;
        response.items = new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(start + request.pageSize, list.size())));
        return response;
    }

    private RateMarkRequest.RateMarkResponse ratings(RateMarkRequest.RequestParams params) {
        int userId = driver(params.vehicleInfo, params.userId);
        List<RatingSeed> all = new ArrayList<>();
        for (RatingSeed s : seed.ratings) {
            if (s.userId == userId) {
                all.add(s);
            }
        }
        // Oldest first for the running total, then newest first.
        all.sort((l, r) -> Double.compare(r.hoursAgo, l.hoursAgo));
        RateMarkRequest.RateMarkResponse response = new RateMarkRequest.RateMarkResponse();
        List<RateMarkRequest.RateMarkItem> list = new ArrayList<>();
        for (RatingSeed s : all) {
            response.totalPoints += s.point;
            long time = secondsAgo(s.hoursAgo);
            if (inDays(time, params.startTime, params.endTime)) {
                RateMarkRequest.RateMarkItem item = new RateMarkRequest.RateMarkItem();
                item.transferType = s.bookId;
                item.timestamp = time;
                item.address = s.address;
                item.point = s.point;
                item.totalPoint = response.totalPoints;
                item.statusCode = s.status;
                list.add(0, item);
            }
        }
        response.items = page(list, params.page);
        return response;
    }

    private RatingHistoryDetailRequest.DetailResponse ratingDetail(RatingHistoryDetailRequest.DetailRequest request) {
        int userId = driver(request.key, request.count);
        for (RatingSeed s : seed.ratings) {
            if (s.userId == userId && s.bookId.equals(request.name)) {
                RatingHistoryDetailRequest.DetailResponse response = new RatingHistoryDetailRequest.DetailResponse();
                response.title = s.address;
                response.items = new ArrayList<>();
                for (RatingHistoryDetailRequest.HistoryItem c : s.criteria) {
                    RatingHistoryDetailRequest.HistoryItem item = new RatingHistoryDetailRequest.HistoryItem();
                    item.title = c.title;
                    item.average = c.average;
                    item.value = c.value;
                    // Seconds, as the rating history.
                    item.time = secondsAgo(s.hoursAgo);
                    response.items.add(item);
                }
                return response;
            }
        }
        return null;
    }

    /**
     * GET /qrpay/KIND/ID.png: a PNG of the QR code that encodes "KIND:ID" (vehicle: the QR pay of a
     * vehicle, as qrpay_fix_link names it; trip; fee); GET /article?id=N: the page of article N from
     * the seed in seedDir; GET /trip/route/ID: the route page of trip ID (its pick-up and drop-off
     * with their positions).
     */
    public static void serve(HttpExchange exchange, Path seedDir) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = null;
        String type = "image/png";
        try {
            if (path.startsWith("/qrpay/") && path.endsWith(".png")) {
                String text = URLDecoder.decode(path.substring("/qrpay/".length(), path.length() - ".png".length()), "UTF-8").replaceFirst("/", ":");
                BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
                BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < matrix.getWidth(); x++) {
                    for (int y = 0; y < matrix.getHeight(); y++) {
                        image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                body = out.toByteArray();
            } else if (path.equals("/article")) {
                String id = exchange.getRequestURI().getQuery().replace("id=", "");
                try (Reader reader = Files.newBufferedReader(seedDir.resolve("history.json"))) {
                    for (ArticleSeed a : new Gson().fromJson(reader, Seed.class).articles) {
                        if (String.valueOf(a.id).equals(id)) {
                            type = "text/html; charset=utf-8";
                            body = ("<html><body><h3>" + a.title + "</h3><p>" + a.category + "</p></body></html>").getBytes("UTF-8");
                        }
                    }
                }
            } else if (path.startsWith("/trip/route/")) {
                String id = URLDecoder.decode(path.substring("/trip/route/".length()), "UTF-8");
                try (Reader reader = Files.newBufferedReader(seedDir.resolve("history.json"))) {
                    for (TripSeed t : new Gson().fromJson(reader, Seed.class).trips) {
                        if (t.bookId.equals(id)) {
                            // The pick-up's position is where the first segment starts, the drop-off's where the last ends.
                            String from = t.segments.isEmpty() ? "" : " (" + t.segments.get(0).get("slng").getAsString() + ")";
                            String to = t.segments.isEmpty() ? "" : " (" + t.segments.get(t.segments.size() - 1).get("elng").getAsString() + ")";
                            type = "text/html; charset=utf-8";
                            body = ("<html><body><h3>" + t.bookId + "</h3><p>Pick-up: " + t.from + from + "</p><p>Drop-off: " + t.to + to
                                    + "</p></body></html>").getBytes("UTF-8");
                        }
                    }
                }
            }
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
