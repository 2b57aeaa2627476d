package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.android.gms.maps.model.LatLng;

import stubs.dispatch.DispatchStandIn;
import unnamed.AddressResponse;
import unnamed.ByteSerializer;
import unnamed.FieldIndex;
import unnamed.FeedbackRequest;
import unnamed.HelperRequest;
import unnamed.PasswordChangeTask;
import unnamed.QuestionItem;
import unnamed.QuestionOption;
import unnamed.RechargeRequest;
import unnamed.ScoreResult;
import unnamed.SelectableRecord;
import unnamed.SphericalGeometry;
import unnamed.SurveyData;
import unnamed.SurveyDetailRequest;
import unnamed.SurveyItem;
import unnamed.SurveyListRequest;
import unnamed.SurveyQuery;
import unnamed.ValueStream;
import unnamed.WalletRecord;
import unnamed.WalletSearchRequest;

/**
 * Stand-in for the company API's support area (127.0.0.1 only): the help list, feedback, surveys,
 * the wallet and the password change, answered from support.json, the drivers of seed.json and
 * what the app sent; it keeps the feedback, survey answers, top-ups and new passwords it is sent,
 * and a survey's detail carries the answers the driver sent to it.
 * Its nested Web handler serves the address search that AUTO_SEARCH_TYPE names (/AutoComplete,
 * /Add2Geo of this server) from the seed's addresses, and the top-up QR images.
 */
public class SupportEndpoints implements CompanyApiStandIn.Endpoints {
    private static final long DAY = 24 * 3600;
    // The server's clock runs on the company's local time (UTC+7), as the other areas': a time it
    // sends is this machine's epoch seconds plus these.
    private static final long CLOCK_AHEAD = 7 * 3600;

    static class Seed {
        List<JsonObject> helpers;
        List<Survey> surveys;
        Wallet wallet;
        List<Place> addresses;
    }

    static class Survey {
        int surveyId;
        String title;
        double daysFromStart;
        double daysToEnd;
        List<QuestionItem> questions;
    }

    static class Wallet {
        int pageSize;
        Map<String, Account> accounts;
    }

    static class Account {
        double balance;
        List<Record> records;
    }

    static class Record {
        double daysAgo;
        String code;
        int type;
        String typeName;
        double amount;
        double surplusMoney;
        String note;
        int status;
        String statusText;
    }

    static class Place {
        String name;
        String kindname;
        String address;
        double lat;
        double lng;
    }

    /**
     * Feedback as sent (FeedbackRequest.Params with its images).
     */
    public static class Feedback {
        @FieldIndex(index = 0)
        public String driverCode;
        @FieldIndex(index = 1)
        public int driverId;
        @FieldIndex(index = 2)
        public String title;
        @FieldIndex(index = 3)
        public String content;
        @FieldIndex(index = 4)
        public List<Photo> images;
    }

    public static class Photo {
        @FieldIndex(index = 0)
        public byte[] data;
    }

    /**
     * Survey answers as sent (SurveySubmission): surveyCode and branchId name the driver.
     */
    public static class Submission {
        @FieldIndex(index = 0)
        public int surveyId;
        @FieldIndex(index = 1)
        public String surveyCode;
        @FieldIndex(index = 2)
        public List<Reply> answers;
        @FieldIndex(index = 3)
        public int branchId;
    }

    public static class Reply {
        @FieldIndex(index = 0)
        public int questionId;
        @FieldIndex(index = 1)
        public List<Choice> answers;
    }

    public static class Choice {
        @FieldIndex(index = 0)
        public int optionId;
        @FieldIndex(index = 1)
        public boolean selected;
        @FieldIndex(index = 2)
        public String comment;
    }

    private final CompanyApiStandIn standIn;
    private final Seed seed;
    // seed.json, whose drivers (one list with the dispatch stand-in's) hold the passwords.
    private final String seedFile;
    // The least top-up, from the WALLET setting the sync sends.
    private int minAmount;
    // Seconds; the seed's times are days before or after the start.
    private final long start = System.currentTimeMillis() / 1000;
    public final List<Feedback> feedbacks = new ArrayList<>();
    public final List<Submission> submissions = new ArrayList<>();

    public SupportEndpoints(CompanyApiStandIn standIn) throws IOException {
        this.standIn = standIn;
        seed = readSeed(standIn);
        seedFile = standIn.seedDir.resolve("seed.json").toString();
        DispatchStandIn.readDrivers(seedFile);
        try (Reader reader = Files.newBufferedReader(standIn.seedDir.resolve("seed.json"))) {
            JsonObject main = new Gson().fromJson(reader, JsonObject.class);
            for (JsonElement setting : main.getAsJsonObject("sync").getAsJsonArray("settings")) {
                if (setting.getAsJsonObject().get("key").getAsString().equals("WALLET")) {
                    minAmount = JsonParser.parseString(setting.getAsJsonObject().get("value").getAsString()).getAsJsonObject().get("min").getAsInt();
                }
            }
        }
    }

    private static Seed readSeed(CompanyApiStandIn standIn) throws IOException {
        try (Reader reader = Files.newBufferedReader(standIn.seedDir.resolve("support.json"))) {
            return new Gson().fromJson(reader, Seed.class);
        }
    }

    @Override
    public synchronized Object answer(String name, byte[] request) {
        switch (name) {
            case "LOCATION_INFO": {
                // The address of the seed's place nearest the point sent (two floats).
                ValueStream point = ValueStream.wrap(request);
                LatLng location = new LatLng(point.getFloat(), point.getFloat());
                Place nearest = null;
                for (Place place : seed.addresses) {
                    if (nearest == null || SphericalGeometry.distanceMeters(location, new LatLng(place.lat, place.lng))
                            < SphericalGeometry.distanceMeters(location, new LatLng(nearest.lat, nearest.lng))) {
                        nearest = place;
                    }
                }
                AddressResponse response = new AddressResponse();
                response.address = nearest.name + ", " + nearest.address;
                return response;
            }
            case "GET_HELPER": {
                HelperRequest helper = new HelperRequest(null);
                HelperRequest.HelperInfo info = ByteSerializer.deserializeInto(helper.new HelperInfo(0, 0, null), request);
                HelperRequest.HelperResponse response = helper.new HelperResponse();
                response.helpers = new ArrayList<>();
                for (JsonObject item : seed.helpers) {
                    if (item.get("timestamp").getAsLong() > info.updatedAt) {
                        response.helpers.add(new Gson().fromJson(item, com.peltafen.sdriver.support.NewsItem.class));
                    }
                }
                // The support screen offers its survey entry while a survey is open to the driver.
                response.hasMore = openSurvey(info.label, info.helperId) != null;
                return response;
            }
            case "SEND_FEEDBACK": {
                Feedback feedback = ByteSerializer.deserialize(Feedback.class, request);
                FeedbackRequest.Result result = new FeedbackRequest.Result();
                result.success = !feedback.title.trim().isEmpty() && !feedback.content.trim().isEmpty();
                if (result.success) {
                    feedbacks.add(feedback);
                }
                return result;
            }
            case "GET_SURVEY": {
                SurveyQuery query = ByteSerializer.deserializeInto(new SurveyQuery(null, 0), request);
                Survey open = openSurvey(query.driverCode, query.driverId);
                SurveyData data = new SurveyData();
                if (open != null) {
                    data.surveyId = open.surveyId;
                    data.title = open.title;
                    data.active = true;
                    data.questions = open.questions;
                }
                return data;
            }
            case "GET_SURVEY_LIST": {
                SurveyListRequest list = new SurveyListRequest(null);
                SurveyListRequest.ListParams params = ByteSerializer.deserializeInto(list.new ListParams(null, 0), request);
                SurveyListRequest.SurveyListResult result = new SurveyListRequest.SurveyListResult();
                result.items = new ArrayList<>();
                for (Survey survey : seed.surveys) {
                    SurveyItem item = new SurveyItem();
                    item.surveyId = survey.surveyId;
                    item.title = survey.title;
                    item.startTime = start - (long) (survey.daysFromStart * DAY);
                    item.endTime = start + (long) (survey.daysToEnd * DAY);
                    // A survey answered or closed is shown read-only.
                    item.completed = answered(survey.surveyId, params.surveyCode, params.branchId) || item.endTime < now();
                    result.items.add(item);
                }
                return result;
            }
            case "GET_SURVEY_DETAIL": {
                SurveyDetailRequest detail = new SurveyDetailRequest(null);
                SurveyDetailRequest.DetailParams params = ByteSerializer.deserializeInto(detail.new DetailParams(0, null, 0), request);
                SurveyDetailRequest.DetailResult result = new SurveyDetailRequest.DetailResult();
                Survey survey = findSurvey(params.surveyId);
                result.questions = survey == null ? new ArrayList<>() : survey.questions;
                Submission submission = submission(params.surveyId, params.surveyCode, params.branchId);
                if (submission != null) {
                    result.questions = answeredQuestions(survey, submission);
                }
                return result;
            }
            case "SEND_SURVEY": {
                Submission submission = ByteSerializer.deserialize(Submission.class, request);
                SelectableRecord result = new SelectableRecord();
                Survey survey = findSurvey(submission.surveyId);
                result.selected = survey != null && isOpen(survey) && !answered(survey.surveyId, submission.surveyCode, submission.branchId)
                        && answersRequired(survey, submission);
                if (result.selected) {
                    submissions.add(submission);
                }
                return result;
            }
            case "GET_WALLET_HISTORY":
                return walletHistory(ByteSerializer.deserializeInto(new WalletSearchRequest(0, null), request));
            case "RECHARGE_WALLET":
                return recharge(ByteSerializer.deserialize(RechargeRequest.Params.class, request));
            case "CHANGE_PASSWORD": {
                PasswordChangeTask.Params params = ByteSerializer.deserialize(PasswordChangeTask.Params.class, request);
                PasswordChangeTask.Result result = new PasswordChangeTask.Result();
                result.newPassword = "";
                for (DispatchStandIn.Driver driver : DispatchStandIn.drivers(seedFile)) {
                    if (driver.userName.equals(params.userName) && driver.password.equals(params.oldPassword)
                            && !params.newPassword.trim().isEmpty()) {
                        driver.password = params.newPassword;
                        result.newPassword = params.newPassword;
                    }
                }
                return result;
            }
            default:
                return null;
        }
    }

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Survey findSurvey(int surveyId) {
        for (Survey survey : seed.surveys) {
            if (survey.surveyId == surveyId) {
                return survey;
            }
        }
        return null;
    }

    private boolean isOpen(Survey survey) {
        return start - survey.daysFromStart * DAY <= now() && now() <= start + survey.daysToEnd * DAY;
    }

    /**
     * Whether the driver (its code and id, as each survey request names them) answered the survey.
     */
    private boolean answered(int surveyId, String code, int driverId) {
        return submission(surveyId, code, driverId) != null;
    }

    /**
     * The driver's answers to the survey, or null.
     */
    private Submission submission(int surveyId, String code, int driverId) {
        for (Submission submission : submissions) {
            if (submission.surveyId == surveyId && submission.surveyCode.equals(code) && submission.branchId == driverId) {
                return submission;
            }
        }
        return null;
    }

    /**
     * The survey's questions with the submission's answers, where a read-only survey shows them:
     * a choice's selection and text in its option (defaultSelected, comment), a comment
     * question's text in its one option.
     */
    private static List<QuestionItem> answeredQuestions(Survey survey, Submission submission) {
        Gson gson = new Gson();
        List<QuestionItem> questions = new ArrayList<>();
        for (QuestionItem seedQuestion : survey.questions) {
            QuestionItem question = gson.fromJson(gson.toJson(seedQuestion), QuestionItem.class);
            if (question.type == QuestionItem.QuestionType.COMMENT) {
                question.options = new ArrayList<>();
            }
            for (Reply reply : submission.answers) {
                if (reply.questionId != question.questionId) {
                    continue;
                }
                for (Choice choice : reply.answers) {
                    if (question.type == QuestionItem.QuestionType.COMMENT) {
                        QuestionOption text = new QuestionOption();
                        text.comment = choice.comment;
                        question.options.add(text);
                    } else {
                        for (QuestionOption option : question.options) {
                            if (option.optionId == choice.optionId) {
                                option.defaultSelected = choice.selected;
                                option.comment = choice.comment;
                            }
                        }
                    }
                }
            }
            questions.add(question);
        }
        return questions;
    }

    /**
     * The first open survey the driver has not answered, or null.
     */
    private Survey openSurvey(String code, int driverId) {
        for (Survey survey : seed.surveys) {
            if (isOpen(survey) && !answered(survey.surveyId, code, driverId)) {
                return survey;
            }
        }
        return null;
    }

    /**
     * Every required question has a selected option or, for a comment, its text.
     */
    private static boolean answersRequired(Survey survey, Submission submission) {
        for (QuestionItem question : survey.questions) {
            if (!question.required) {
                continue;
            }
            boolean given = false;
            for (Reply reply : submission.answers) {
                if (reply.questionId != question.questionId) {
                    continue;
                }
                for (Choice choice : reply.answers) {
                    given |= question.type == QuestionItem.QuestionType.COMMENT ? !choice.comment.trim().isEmpty() : choice.selected;
                }
            }
            if (!given) {
                return false;
            }
        }
        return true;
    }

    /**
     * The account's records of the company days from the one of startTime to the one of endTime,
     * newest first, one page; score is the balance.
     */
    private ScoreResult walletHistory(WalletSearchRequest query) {
        ScoreResult result = new ScoreResult();
        result.items = new ArrayList<>();
        Account account = seed.wallet.accounts.get(String.valueOf(query.accountId));
        if (account == null) {
            return result;
        }
        result.score = (float) account.balance;
        List<WalletRecord> matching = new ArrayList<>();
        for (Record record : account.records) {
            WalletRecord item = new WalletRecord();
            item.time = start + CLOCK_AHEAD - (long) (record.daysAgo * DAY);
            if (item.time < query.startTime - Math.floorMod(query.startTime, DAY)
                    || item.time >= query.endTime - Math.floorMod(query.endTime, DAY) + DAY) {
                continue;
            }
            item.code = record.code;
            item.type = record.type;
            item.typeName = record.typeName;
            item.amount = record.amount;
            item.surplusMoney = record.surplusMoney;
            item.note = record.note;
            item.status = record.status;
            item.statusText = record.statusText;
            matching.add(item);
        }
        matching.sort((a, b) -> Long.compare(b.time, a.time));
        int from = Math.min((Math.max(query.page, 1) - 1) * seed.wallet.pageSize, matching.size());
        result.items.addAll(matching.subList(from, Math.min(from + seed.wallet.pageSize, matching.size())));
        return result;
    }

    /**
     * A top-up of a known account, at least the minimum and in thousands, becomes a pending record
     * with the QR code to pay it.
     */
    private RechargeRequest.Result recharge(RechargeRequest.Params params) {
        RechargeRequest.Result result = new RechargeRequest.Result();
        Account account = seed.wallet.accounts.get(String.valueOf(params.accountId));
        if (account == null) {
            result.message = "Unknown account " + params.accountId;
        } else if (params.amount < minAmount || params.amount % 1000 != 0) {
            result.message = "The amount must be at least " + minAmount + " in thousands";
        } else {
            Record record = new Record();
            record.daysAgo = (start - now()) / (double) DAY;
            record.code = "R" + params.accountId + "-" + (account.records.size() + 1);
            record.typeName = "Top-up";
            record.amount = params.amount;
            record.surplusMoney = account.balance;
            record.note = "QR top-up " + params.vehicleInfo;
            record.statusText = "Waiting for payment";
            account.records.add(record);
            result.success = true;
            result.qrLabel = record.code;
            // The QR image, served by Web, carries the account, amount and record code.
            result.qrData = "http://127.0.0.1:" + standIn.getPort() + "/support/qr?code=" + record.code
                    + "&account=" + params.accountId + "&amount=" + params.amount;
        }
        return result;
    }

    /**
     * The address search (AUTO_SEARCH_TYPE's url, this server's address, + "/AutoComplete",
     * "/Add2Geo") and the top-up QR images (/support/qr).
     */
    public static class Web implements HttpHandler {
        private final Seed seed;

        private Web(CompanyApiStandIn standIn) throws IOException {
            this.seed = readSeed(standIn);
        }

        public static void register(HttpServer server, CompanyApiStandIn standIn) throws IOException {
            Web web = new Web(standIn);
            for (String path : new String[]{"/AutoComplete", "/Add2Geo", "/support/"}) {
                server.createContext(path, web);
            }
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            try {
                if (path.endsWith("/AutoComplete")) {
                    send(exchange, "application/json", autoComplete(query(exchange)).toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.endsWith("/Add2Geo")) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    exchange.getRequestBody().transferTo(body);
                    String keys = new JSONObject(body.toString("UTF-8")).getString("keys");
                    send(exchange, "application/json", geocode(keys).toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.endsWith("/qr")) {
                    send(exchange, "image/png", qrImage(exchange.getRequestURI().getRawQuery()));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            } catch (Exception e) {
                System.out.println("support: " + path + " failed: " + e);
                exchange.sendResponseHeaders(400, -1);
            }
            exchange.close();
        }

        private static byte[] qrImage(String text) throws Exception {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        }

        private static Map<String, String> query(HttpExchange exchange) throws IOException {
            Map<String, String> values = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            return values;
        }

        private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }

        private static String searchText(Place place) {
            return place.name + ", " + place.address;
        }

        /**
         * The places whose name or address holds every typed word, nearest first when the app sent
         * its position (and within the distance), at most size of them.
         */
        private JSONObject autoComplete(Map<String, String> query) throws Exception {
            List<Place> found = new ArrayList<>();
            for (Place place : seed.addresses) {
                boolean all = true;
                for (String word : query.get("keys").toLowerCase(Locale.ROOT).split("\\s+")) {
                    all &= searchText(place).toLowerCase(Locale.ROOT).contains(word);
                }
                if (all && (!query.containsKey("lat") || distance(place, query) <= Double.parseDouble(query.get("distance")))) {
                    found.add(place);
                }
            }
            if (query.containsKey("lat")) {
                found.sort((a, b) -> Double.compare(distance(a, query), distance(b, query)));
            }
            JSONArray data = new JSONArray();
            for (Place place : found.subList(0, Math.min(found.size(), Integer.parseInt(query.get("size"))))) {
                data.put(new JSONObject().put("name", place.name).put("address", place.address).put("searchstr", searchText(place)));
            }
            return new JSONObject().put("status", "OK").put("data", data);
        }

        private static double distance(Place place, Map<String, String> query) {
            return SphericalGeometry.distanceMeters(new com.google.android.gms.maps.model.LatLng(place.lat, place.lng),
                    new com.google.android.gms.maps.model.LatLng(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng"))));
        }

        /**
         * The place a suggestion's search text names, with its coordinates; state false when none.
         */
        private JSONObject geocode(String keys) throws Exception {
            JSONArray data = new JSONArray();
            for (Place place : seed.addresses) {
                if (searchText(place).equalsIgnoreCase(keys.trim())) {
                    data.put(new JSONObject().put("name", place.name).put("kindname", place.kindname)
                            .put("address", place.address).put("searchstr", searchText(place))
                            .put("coords", new JSONArray().put(new JSONObject().put("lat", place.lat).put("lng", place.lng))));
                }
            }
            if (data.length() == 0) {
                return new JSONObject().put("state", false).put("errorcode", 404);
            }
            return new JSONObject().put("state", true).put("data", data);
        }
    }
}
