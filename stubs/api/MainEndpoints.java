package stubs.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import unnamed.ByteSerializer;
import unnamed.HeatMapRequest;

/**
 * STAND-IN, for local runs and tests only: the main screen's endpoints of the company API.
 * GET_HIT_MAP_DATA answers the trip points of heatmap.json (beside seed.json) whose time, given
 * there in minutes before now, falls in the window the app sent (seconds on the dispatch server's
 * clock, the company's time, UTC+7).
 */
public class MainEndpoints implements CompanyApiStandIn.Endpoints {
    static class Point {
        double lat;
        double lng;
        int weight;
        long minutesAgo;
    }

    private final Point[] points;

    public MainEndpoints(Path seedDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedDir.resolve("heatmap.json"))) {
            points = new Gson().fromJson(reader, Point[].class);
        }
    }

    @Override
    public Object answer(String name, byte[] request) {
        if (!name.equals("GET_HIT_MAP_DATA")) {
            return null;
        }
        HeatMapRequest.HeatMapParams params = ByteSerializer.deserialize(HeatMapRequest.HeatMapParams.class, request);
        HeatMapRequest.HeatMapResponse response = new HeatMapRequest.HeatMapResponse();
        response.points = new ArrayList<>();
        // The app sends its window on the dispatch server's clock, the company's time (UTC+7).
        long now = System.currentTimeMillis() / 1000L + 7 * 3600;
        for (Point p : points) {
            long time = now - p.minutesAgo * 60;
            if (time >= params.startTime && time <= params.endTime) {
                HeatMapRequest.HeatPoint point = new HeatMapRequest.HeatPoint();
                point.location = new LatLng(p.lat, p.lng);
                point.weight = p.weight;
                response.points.add(point);
            }
        }
        return response;
    }
}
