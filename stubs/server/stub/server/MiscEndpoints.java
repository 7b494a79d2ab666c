// Stand-in for the app's backend, which can't be had: notifications, traffic pages, the mock test and
// the emergency profile.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * GET /citizen/api/notifications?type=general|advisory: {"status", "notifications": [{title, message,
 * date}]}, newest first. GET /citizen/traffic/{region}: an HTML page of that region's traffic
 * advisories. GET /citizen/api/mock-test: {"status", "questions": [{id, question, option1..option4,
 * answer}]}, the question and options as Base64 PNGs of their text (option4 null for three options).
 * GET /citizen/api/emergency-profile?mobile=: {"status", "profile": {name, bloodGroup, allergies,
 * medicalConditions, medicines, relatives: [{name, relation, mobile}]}}, 404 when there is none.
 * POST /citizen/api/emergency-profile (form: mobile, bloodGroup, allergies, medicalConditions,
 * medicines, relatives as a JSON array) keeps that user's profile, replacing the one before, and
 * answers as the GET does; 404 for an unknown user, 400 for a bad blood group or relative.
 * Records come from misc.json, added to the server's data.
 */
public final class MiscEndpoints {

    private MiscEndpoints() {
    }

    public static void register(StubServer server) {
        Data data = server.data();
        load(data);
        server.route("/citizen/api/notifications", request -> notifications(data, request));
        server.route("/citizen/traffic/", request -> traffic(data, request));
        server.route("/citizen/api/mock-test", request -> mockTest(data));
        server.route("/citizen/api/emergency-profile", request -> emergencyProfile(data, request));
    }

    private static void load(Data data) {
        try (InputStream in = MiscEndpoints.class.getResourceAsStream("misc.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                entry.getValue().getAsJsonArray().forEach(item -> data.add(entry.getKey(), item.getAsJsonObject()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The records of that list whose field matches, newest "date" first. */
    private static List<JsonObject> newestFirst(Data data, String list, String field, String value) {
        List<JsonObject> found = new ArrayList<>(data.findAll(list, field, value));
        found.sort(Comparator.comparing((JsonObject item) -> item.get("date").getAsString()).reversed());
        return found;
    }

    private static Response notifications(Data data, Request request) {
        String type = request.param("type");
        if (!"general".equalsIgnoreCase(type) && !"advisory".equalsIgnoreCase(type)) {
            return Response.error(400, "type must be general or advisory");
        }
        JsonArray notifications = new JsonArray();
        for (JsonObject item : newestFirst(data, "notifications", "type", type)) {
            JsonObject notification = new JsonObject();
            notification.add("title", item.get("title"));
            notification.add("message", item.get("message"));
            notification.add("date", item.get("date"));
            notifications.add(notification);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "SUCCESS");
        answer.add("notifications", notifications);
        return Response.json(answer);
    }

    private static Response traffic(Data data, Request request) {
        String region = request.path.substring("/citizen/traffic/".length());
        List<JsonObject> advisories = newestFirst(data, "trafficAdvisories", "region", region);
        if (advisories.isEmpty()) {
            return Response.error(404, "No traffic service for " + region);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Traffic status</title></head><body><h1>Traffic status</h1>");
        for (JsonObject item : advisories) {
            html.append("<h2>").append(escape(item.get("title").getAsString())).append("</h2><p>")
                    .append(escape(item.get("message").getAsString())).append("</p><p><small>")
                    .append(escape(item.get("date").getAsString())).append("</small></p>");
        }
        return new Response(200, "text/html; charset=UTF-8", html.append("</body></html>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Response mockTest(Data data) throws IOException {
        JsonArray questions = new JsonArray();
        for (JsonObject item : data.list("mockTest")) {
            JsonArray options = item.getAsJsonArray("options");
            JsonObject question = new JsonObject();
            question.add("id", item.get("id"));
            question.addProperty("question", image(item.get("question").getAsString(), 26, 600));
            for (int i = 0; i < 4; i++) {
                question.addProperty("option" + (i + 1), i < options.size() ? image(options.get(i).getAsString(), 24, 400) : null);
            }
            question.add("answer", item.get("answer"));
            questions.add(question);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "SUCCESS");
        answer.add("questions", questions);
        return Response.json(answer);
    }

    /** The text, wrapped to the width, black on white, as a Base64 PNG. */
    private static String image(String text, int size, int width) throws IOException {
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, size);
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        FontMetrics metrics = probe.getFontMetrics(font);
        probe.dispose();
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && metrics.stringWidth(longer) > width - 2 * size) {
                lines.add(line);
                line = word;
            } else {
                line = longer;
            }
        }
        lines.add(line);
        int lineHeight = metrics.getHeight();
        BufferedImage image = new BufferedImage(width, lineHeight * lines.size() + size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(lines.get(i), size, size / 2 + metrics.getAscent() + i * lineHeight);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static final List<String> BLOOD_GROUPS = List.of("A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-");

    private static Response saveEmergencyProfile(Data data, Request request) {
        String mobile = request.param("mobile");
        if (data.find("users", "mobile", mobile) == null) {
            return Response.error(404, "No user with mobile " + mobile);
        }
        if (!BLOOD_GROUPS.contains(request.param("bloodGroup"))) {
            return Response.error(400, "bloodGroup must be one of " + BLOOD_GROUPS);
        }
        JsonArray relatives;
        try {
            relatives = JsonParser.parseString(String.valueOf(request.param("relatives"))).getAsJsonArray();
        } catch (RuntimeException e) {
            return Response.error(400, "relatives must be a JSON array");
        }
        JsonArray kept = new JsonArray();
        for (JsonElement element : relatives) {
            JsonObject relative = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            String name = relative.has("name") ? relative.get("name").getAsString().trim() : "";
            String relation = relative.has("relation") ? relative.get("relation").getAsString().trim() : "";
            String phone = relative.has("mobile") ? relative.get("mobile").getAsString().trim() : "";
            if (name.isEmpty() || relation.isEmpty() || !phone.matches("[0-9]{10}")) {
                return Response.error(400, "each relative needs a name, a relation and a 10-digit mobile");
            }
            JsonObject one = new JsonObject();
            one.addProperty("name", name);
            one.addProperty("relation", relation);
            one.addProperty("mobile", phone);
            kept.add(one);
        }
        if (kept.size() == 0) {
            return Response.error(400, "at least one relative is needed");
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("mobile", mobile);
        for (String field : new String[] {"bloodGroup", "allergies", "medicalConditions", "medicines"}) {
            profile.addProperty(field, request.param(field) == null ? "" : request.param(field).trim());
        }
        profile.add("relatives", kept);
        synchronized (data) {
            data.list("emergencyProfiles").removeAll(data.findAll("emergencyProfiles", "mobile", mobile));
            data.add("emergencyProfiles", profile);
        }
        return profileAnswer(data, mobile);
    }

    private static Response emergencyProfile(Data data, Request request) {
        return "POST".equals(request.method) ? saveEmergencyProfile(data, request) : profileAnswer(data, request.param("mobile"));
    }

    private static Response profileAnswer(Data data, String mobile) {
        JsonObject stored = data.find("emergencyProfiles", "mobile", mobile);
        JsonObject user = data.find("users", "mobile", mobile);
        if (stored == null || user == null) {
            return Response.error(404, "No emergency profile for " + mobile);
        }
        JsonObject profile = stored.deepCopy();
        profile.remove("mobile");
        profile.add("name", user.get("name"));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "SUCCESS");
        answer.add("profile", profile);
        return Response.json(answer);
    }
}
