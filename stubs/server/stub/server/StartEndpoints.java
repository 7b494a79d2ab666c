// Stand-in for the app's backend, which can't be had: the endpoints the app's start calls (version
// check, start notice, maps key, a device's earlier virtual documents).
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
import java.time.LocalDate;
import java.util.Map;

/**
 * Under the API base path: app-version (GET os_type), notification-message (GET),
 * google-api-key (POST mobile_no, encrypted) and recent-documents (POST device_id and doc_type,
 * encrypted; the reply is encrypted). Its records (appSettings, notices) come from start.json; the
 * documents a device fetched are the "virtualDocuments" records {deviceId, docType, docNumber, reply}
 * that the virtual RC/DL endpoints add.
 */
public final class StartEndpoints {
    static final String BASE = "/citizen/api/";

    /** The app version named as current: the app's own (its manifest's versionName) unless a test sets a newer one. */
    private static volatile String latestVersion = "2.0.61";

    public static void setLatestVersion(String version) {
        latestVersion = version;
    }

    public static String latestVersion() {
        return latestVersion;
    }

    static void register(StubServer server) {
        Data data = server.data();
        Crypto crypto = server.crypto();
        load(data);
        server.route(BASE + "app-version", request -> {
            JsonObject reply = new JsonObject();
            boolean android = "ANDROID".equalsIgnoreCase(request.param("os_type"));
            reply.addProperty("status", android ? "1" : "0");
            if (android) {
                reply.addProperty("version", latestVersion);
            } else {
                reply.addProperty("message", "No version for " + request.param("os_type"));
            }
            return Response.json(reply);
        });
        server.route(BASE + "notification-message", request -> {
            // The latest notice dated today or earlier is the current one.
            JsonObject current = null;
            String today = LocalDate.now().toString();
            for (JsonObject notice : data.list("notices")) {
                String date = notice.get("date").getAsString();
                if (date.compareTo(today) <= 0 && (current == null || date.compareTo(current.get("date").getAsString()) >= 0)) {
                    current = notice;
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("notification_status", current != null && current.get("popup").getAsBoolean() ? 1 : 0);
            reply.addProperty("notification_message", current == null ? "" : current.get("message").getAsString());
            return Response.json(reply);
        });
        server.route(BASE + "google-api-key", request -> {
            String mobile = decrypt(crypto, request.param("mobile_no"));
            JsonObject reply = new JsonObject();
            JsonObject setting = data.find("appSettings", "name", "mapsApiKey");
            if (mobile == null || data.find("users", "mobile", mobile) == null) {
                reply.addProperty("status", "0");
                reply.addProperty("message", "No user with that mobile number");
            } else {
                reply.addProperty("status", "1");
                reply.addProperty("api_key", crypto.encrypt(setting.get("value").getAsString()));
            }
            return Response.json(reply);
        });
        server.route(BASE + "recent-documents", request -> {
            String deviceId = decrypt(crypto, request.param("device_id"));
            String docType = decrypt(crypto, request.param("doc_type"));
            JsonArray documents = new JsonArray();
            for (JsonObject record : data.findAll("virtualDocuments", "deviceId", deviceId)) {
                if (record.get("docType").getAsString().equals(docType)) {
                    JsonObject document = new JsonObject();
                    document.add("doc_number", record.get("docNumber"));
                    document.add("reply", record.get("reply"));
                    documents.add(document);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", documents.size() > 0 ? "1" : "0");
            if (documents.size() == 0) {
                reply.addProperty("message", "No documents for this device");
            }
            reply.add("documents", documents);
            return Response.text(crypto.encrypt(reply.toString()));
        });
    }

    /** The plain value of an encrypted field; null when it is missing or not encrypted with the key. */
    private static String decrypt(Crypto crypto, String value) {
        try {
            return value == null ? null : crypto.decrypt(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void load(Data data) {
        try (InputStream in = StartEndpoints.class.getResourceAsStream("start.json")) {
            if (in == null) {
                throw new IllegalStateException("stub/server/start.json is not on the class path");
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                entry.getValue().getAsJsonArray().forEach(item -> data.add(entry.getKey(), item.getAsJsonObject()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
