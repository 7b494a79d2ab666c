// Stand-in for the app's backend, which can't be had: citizen offence reports and the address of a place.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Under /citizen/api/offence/, answers as JSON with HTTP 200, {"status": "1", ...} when done and
 * {"status": "0", "message"} when refused. A user is named by the "token" their sign-in left in
 * their users record.
 * <ul>
 * <li>GET types: {"offences": [names]} from offenceTypes.</li>
 * <li>POST report (form token, mode, report_time, photo, audio, video (Base64), latitude, longitude,
 * identity, name, mobile, reporter_address, comment, address, offence, reference, rc_number): keeps a
 * new offenceReports record in progress (status "0") and answers its "complaint_number". Refused
 * without a known offence, without any photo, video or audio, or without a place.</li>
 * <li>POST report (form token, complaint_number, evaluation: good, bad or excellent): rates one of
 * the user's reports; refused while it is in progress or once it is rated.</li>
 * <li>GET report?token=: {"reports": [...]}, the user's reports newest first.</li>
 * <li>GET geocode?key=&amp;latlng=lat,lng: {"status": "OK", "results": [{"formatted_address"}]} for
 * the nearest of its places within 3 km, else {"status": "ZERO_RESULTS", "results": []}.</li>
 * </ul>
 * Records come from offence.json, added to the server's data.
 */
final class OffenceEndpoints {
    static final String BASE = "/citizen/api/offence/";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> RATINGS = Set.of("good", "bad", "excellent");
    private static final String[] REPORT_FIELDS = {"complaint_number", "offences", "rc_number", "created_at", "address",
            "latitude", "longitude", "identity", "comment", "status", "is_evaluated", "user_evaluation"};

    private OffenceEndpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        load(data);
        server.route(BASE + "types", request -> {
            JsonArray names = new JsonArray();
            data.list("offenceTypes").forEach(type -> names.add(type.get("name")));
            JsonObject reply = answer("1", null);
            reply.add("offences", names);
            return Response.json(reply);
        });
        server.route(BASE + "report", request -> {
            JsonObject user = data.find("users", "token", request.param("token"));
            if (user == null || request.param("token") == null || request.param("token").isEmpty()) {
                return Response.json(answer("0", "Please sign in again to report."));
            }
            String mobile = user.get("mobile").getAsString();
            if (request.method.equals("GET")) {
                return Response.json(reports(data, mobile));
            }
            return Response.json(request.param("evaluation") != null ? rate(data, mobile, request) : report(data, mobile, request));
        });
        server.route(BASE + "geocode", request -> Response.json(geocode(data, request.param("latlng"))));
    }

    private static void load(Data data) {
        try (InputStream in = OffenceEndpoints.class.getResourceAsStream("offence.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                entry.getValue().getAsJsonArray().forEach(item -> data.add(entry.getKey(), item.getAsJsonObject()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject answer(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (message != null) reply.addProperty("message", message);
        return reply;
    }

    private static boolean filled(String value) {
        return value != null && !value.trim().isEmpty();
    }

    private static Double number(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject report(Data data, String mobile, Request request) {
        String offence = request.param("offence");
        if (!filled(offence) || data.find("offenceTypes", "name", offence) == null) {
            return answer("0", "Please choose the offence.");
        }
        if (!filled(request.param("photo")) && !filled(request.param("video")) && !filled(request.param("audio"))) {
            return answer("0", "Please add a photo, video or audio recording of the offence.");
        }
        Double latitude = number(String.valueOf(request.param("latitude")));
        Double longitude = number(String.valueOf(request.param("longitude")));
        if (latitude == null || longitude == null || (latitude == 0 && longitude == 0)) {
            return answer("0", "The place of the offence is missing.");
        }
        JsonObject record = new JsonObject();
        record.addProperty("complaint_number", data.nextNumber("OFR"));
        record.addProperty("mobile", mobile);
        record.addProperty("offences", offence);
        record.addProperty("rc_number", String.valueOf(request.param("rc_number") == null ? "" : request.param("rc_number")).toUpperCase());
        String time = request.param("report_time");
        record.addProperty("created_at", filled(time) ? time : LocalDateTime.now().format(STAMP));
        record.addProperty("address", filled(request.param("address")) ? request.param("address") : latitude + "," + longitude);
        record.addProperty("latitude", String.valueOf(latitude));
        record.addProperty("longitude", String.valueOf(longitude));
        record.addProperty("identity", "hide".equals(request.param("identity")) ? "hide" : "show");
        record.addProperty("comment", request.param("comment") == null ? "" : request.param("comment"));
        record.addProperty("status", "0");
        record.addProperty("is_evaluated", "0");
        record.addProperty("user_evaluation", "");
        for (String media : new String[]{"photo", "video", "audio"}) {
            if (filled(request.param(media))) record.addProperty(media, request.param(media));
        }
        record.addProperty("mode", request.param("mode"));
        data.add("offenceReports", record);
        JsonObject reply = answer("1", "Report submitted");
        reply.add("complaint_number", record.get("complaint_number"));
        return reply;
    }

    private static JsonObject rate(Data data, String mobile, Request request) {
        JsonObject report = data.find("offenceReports", "complaint_number", request.param("complaint_number"));
        if (report == null || !mobile.equals(report.get("mobile").getAsString())) {
            return answer("0", "No such report of yours.");
        }
        if (!"1".equals(report.get("status").getAsString())) {
            return answer("0", "This report is still in progress.");
        }
        if (!"0".equals(report.get("is_evaluated").getAsString())) {
            return answer("0", "This report is already rated.");
        }
        String evaluation = request.param("evaluation");
        if (!RATINGS.contains(evaluation)) {
            return answer("0", "Please rate the report good, bad or excellent.");
        }
        report.addProperty("is_evaluated", "1");
        report.addProperty("user_evaluation", evaluation);
        return answer("1", "Thank you for your feedback");
    }

    private static JsonObject reports(Data data, String mobile) {
        List<JsonObject> mine = new ArrayList<>(data.findAll("offenceReports", "mobile", mobile));
        mine.sort(Comparator.comparing((JsonObject report) -> report.get("created_at").getAsString()).reversed());
        JsonArray reports = new JsonArray();
        for (JsonObject report : mine) {
            JsonObject item = new JsonObject();
            for (String field : REPORT_FIELDS) item.add(field, report.get(field));
            reports.add(item);
        }
        JsonObject reply = answer("1", null);
        reply.add("reports", reports);
        return reply;
    }

    /**
     * The key parameter is never read here, and at most one result comes back, carrying only
     * formatted_address, chosen from the loaded places within 3 km. The Google Geocoding API,
     * whose status values this answer uses, instead answers REQUEST_DENIED for a missing or
     * invalid key, and its results also carry address components, geometry, a place id and types.
     */
    private static JsonObject geocode(Data data, String latlng) {
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        Double latitude = parts.length == 2 ? number(parts[0]) : null;
        Double longitude = parts.length == 2 ? number(parts[1]) : null;
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        if (latitude == null || longitude == null) {
            reply.addProperty("status", "INVALID_REQUEST");
        } else {
            JsonObject nearest = null;
            double best = 3.0;
            for (JsonObject place : data.list("places")) {
                double km = distanceKm(latitude, longitude, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
                if (km <= best) {
                    best = km;
                    nearest = place;
                }
            }
            reply.addProperty("status", nearest == null ? "ZERO_RESULTS" : "OK");
            if (nearest != null) {
                JsonObject result = new JsonObject();
                result.add("formatted_address", nearest.get("address"));
                results.add(result);
            }
        }
        reply.add("results", results);
        return reply;
    }

    /** Great-circle distance on a sphere of the Earth's mean radius. */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }
}
