// Stand-in for the app's backend, which can't be had: the virtual DL, by number and by birth date.
package stub.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

/**
 * Form-encoded POSTs whose fields are encrypted with the shared key (an empty d_imei_number comes
 * plain); the answer is JSON encrypted the same way. doc_type and virtual_type are "2" (a DL).
 * <ul>
 * <li>/citizen/api/vt-my-dl (doc_number, device_id, ...): when this device holds the licence's
 * virtual DL (a "virtualDocuments" record), the flat DL record (as the DL look-up gives it) with
 * errorcd "1", and the record's reply is renewed; errorcd "0" when the device has none yet and must
 * give the holder's birth date; errorcd "2" with status 204 for an unknown number.</li>
 * <li>/api/vt-my-dl-dob (the same and dob as "MMMdd,yyyy", e.g. Jun15,1990, or yyyy-MM-dd): the flat
 * DL record when dob is the holder's, kept as the device's "virtualDocuments" record {deviceId,
 * docType, docNumber, reply}; status 403 for another date, 204 for an unknown number.</li>
 * </ul>
 * A field that is missing or not encrypted with the key is an HTTP 400.
 */
public final class DlEndpoints {
    private static final DateTimeFormatter APP_DOB = DateTimeFormatter.ofPattern("MMMdd,yyyy", Locale.US);

    private DlEndpoints() {
    }

    public static void register(StubServer server) {
        Data data = server.data();
        Crypto crypto = server.crypto();
        server.route("/citizen/api/vt-my-dl", request -> {
            String[] fields = fields(crypto, request, "doc_number", "doc_type", "virtual_type", "device_id");
            if (fields == null) {
                return Response.error(400, "Missing or unencrypted field");
            }
            JsonObject licence = data.find("licences", "dlNo", fields[0]);
            JsonObject reply;
            if (licence == null) {
                reply = refusal(204, "No licence is issued as " + fields[0] + ".");
                reply.addProperty("errorcd", "2");
            } else {
                JsonObject kept = document(data, fields[3], licence.get("dlNo").getAsString());
                if (kept == null) {
                    reply = refusal(202, "Give the holder's date of birth to create the virtual DL on this device.");
                    reply.addProperty("errorcd", "0");
                } else {
                    reply = RcDlEndpoints.dl(data, licence);
                    reply.addProperty("errorcd", "1");
                    kept.add("reply", reply);
                }
            }
            return Response.text(crypto.encrypt(reply.toString()));
        });
        server.route("/api/vt-my-dl-dob", request -> {
            String[] fields = fields(crypto, request, "doc_number", "doc_type", "virtual_type", "device_id", "dob");
            if (fields == null) {
                return Response.error(400, "Missing or unencrypted field");
            }
            JsonObject licence = data.find("licences", "dlNo", fields[0]);
            JsonObject reply;
            if (licence == null) {
                reply = refusal(204, "No licence is issued as " + fields[0] + ".");
            } else if (!licence.get("dob").getAsString().equals(date(fields[4]))) {
                reply = refusal(403, "The date of birth does not match licence " + licence.get("dlNo").getAsString() + ".");
            } else {
                String dlNo = licence.get("dlNo").getAsString();
                reply = RcDlEndpoints.dl(data, licence);
                JsonObject kept = document(data, fields[3], dlNo);
                if (kept == null) {
                    kept = new JsonObject();
                    kept.addProperty("deviceId", fields[3]);
                    kept.addProperty("docType", "2");
                    kept.addProperty("docNumber", dlNo);
                    data.add("virtualDocuments", kept);
                }
                kept.add("reply", reply);
            }
            return Response.text(crypto.encrypt(reply.toString()));
        });
    }

    /** The decrypted fields in the order named; null when one is missing, not encrypted, or not for a DL. */
    private static String[] fields(Crypto crypto, Request request, String... names) {
        String[] values = new String[names.length];
        try {
            for (int i = 0; i < names.length; i++) {
                String value = request.param(names[i]);
                if (value == null) {
                    return null;
                }
                values[i] = crypto.decrypt(value).trim();
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return "2".equals(values[1]) && "2".equals(values[2]) ? values : null;
    }

    /** The device's kept virtual DL of that number, or null. */
    private static JsonObject document(Data data, String deviceId, String dlNo) {
        for (JsonObject record : data.findAll("virtualDocuments", "deviceId", deviceId)) {
            if (record.get("docType").getAsString().equals("2") && record.get("docNumber").getAsString().equals(dlNo)) {
                return record;
            }
        }
        return null;
    }

    /** The birth date as yyyy-MM-dd, or the text as sent when it is in neither form the app uses. */
    private static String date(String dob) {
        try {
            return LocalDate.parse(dob, APP_DOB).toString();
        } catch (DateTimeParseException e) {
            return dob;
        }
    }

    private static JsonObject refusal(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }
}
