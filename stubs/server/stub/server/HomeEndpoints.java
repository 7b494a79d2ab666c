// Stand-in for the app's backend, which can't be had: the home screen's calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * user-history (POST mobile_no, encrypted with the shared key): the RCs and DLs registered to a
 * user's mobile number, for a new install or sign-in, as {"status":200,"rc_list":[...],"dl_list":[...]}
 * in the records the RC and DL look-ups answer. The home's other call, google-api-key, is
 * StartEndpoints'.
 */
final class HomeEndpoints {
    static final String BASE = "/citizen/api/";
    private static final DateTimeFormatter RC_DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    private HomeEndpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        Crypto crypto = server.crypto();
        server.route(BASE + "user-history", request -> {
            String mobile = user(data, crypto, request);
            if (mobile == null) {
                return Response.json(error(404, "No user with this mobile number"));
            }
            JsonArray rcs = new JsonArray();
            for (JsonObject vehicle : data.findAll("vehicles", "mobile", mobile)) {
                rcs.add(rc(data, vehicle));
            }
            JsonArray dls = new JsonArray();
            for (JsonObject licence : data.findAll("licences", "mobile", mobile)) {
                dls.add(dl(data, licence));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            reply.add("rc_list", rcs);
            reply.add("dl_list", dls);
            return Response.json(reply);
        });
    }

    /** The known user's mobile number sent (encrypted) as mobile_no, or null. */
    private static String user(Data data, Crypto crypto, Request request) {
        String encrypted = request.param("mobile_no");
        if (encrypted == null) {
            return null;
        }
        try {
            JsonObject user = data.find("users", "mobile", crypto.decrypt(encrypted));
            return user == null ? null : user.get("mobile").getAsString();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", String.valueOf(status));
        error.addProperty("message", message);
        return error;
    }

    /** A vehicle as the app's RC record (dates dd-MMM-yyyy). */
    private static JsonObject rc(Data data, JsonObject v) {
        JsonObject rc = new JsonObject();
        rc.addProperty("status", 200);
        rc.addProperty("regn_no", text(v, "regnNo"));
        rc.addProperty("owner_name", text(v, "ownerName"));
        rc.addProperty("father_name", text(v, "fatherName"));
        rc.addProperty("owner_sr", text(v, "ownerSerialNo"));
        rc.addProperty("chassis_no", text(v, "chassisNo"));
        rc.addProperty("engine_no", text(v, "engineNo"));
        rc.addProperty("vehicle_type", text(v, "vehicleCategory"));
        rc.addProperty("vh_class", text(v, "vehicleClass"));
        rc.addProperty("body_type", text(v, "bodyType"));
        rc.addProperty("maker", text(v, "maker"));
        rc.addProperty("maker_model", text(v, "model"));
        rc.addProperty("fuel", text(v, "fuel"));
        rc.addProperty("color", text(v, "color"));
        rc.addProperty("seat_cap", text(v, "seatingCapacity"));
        rc.addProperty("stand_cap", text(v, "standingCapacity"));
        rc.addProperty("regn_dt", rcDate(text(v, "regnDate")));
        rc.addProperty("regn_upto", rcDate(text(v, "regnUpto")));
        rc.addProperty("rto", rtoName(data, text(v, "rtoCd")));
        rc.addProperty("financer", text(v, "financer"));
        rc.addProperty("ins_comp", text(v, "insuranceCompany"));
        rc.addProperty("ins_policy_no", text(v, "insurancePolicyNo"));
        rc.addProperty("ins_upto", rcDate(text(v, "insuranceUpto")));
        rc.addProperty("pucc_no", text(v, "puccNo"));
        rc.addProperty("pucc_upto", rcDate(text(v, "puccUpto")));
        rc.addProperty("tax_upto", rcDate(text(v, "taxUpto")));
        rc.addProperty("np_no", text(v, "permitNo"));
        rc.addProperty("np_upto", rcDate(text(v, "permitUpto")));
        rc.addProperty("permit_upto", rcDate(text(v, "permitUpto")));
        return rc;
    }

    /** A licence as the app's DL record (dates yyyy-MM-dd) with its challans. */
    private static JsonObject dl(Data data, JsonObject l) {
        JsonObject dl = new JsonObject();
        dl.addProperty("status", 200);
        dl.addProperty("dl_no", text(l, "dlNo"));
        dl.addProperty("name", text(l, "name"));
        dl.addProperty("father_name", text(l, "fatherName"));
        dl.addProperty("dob", text(l, "dob"));
        dl.addProperty("blood_group", text(l, "bloodGroup"));
        dl.addProperty("present_address", text(l, "address"));
        dl.addProperty("permanent_address", text(l, "address"));
        dl.addProperty("issue_date", text(l, "issueDate"));
        dl.addProperty("valid_upto", text(l, "validUpto"));
        dl.addProperty("transport_valid_upto", text(l, "transportValidUpto"));
        StringBuilder classes = new StringBuilder();
        for (JsonElement cov : l.getAsJsonArray("classes")) {
            classes.append(classes.length() > 0 ? ", " : "").append(cov.getAsJsonObject().get("cov").getAsString());
        }
        dl.addProperty("cov", classes.toString());
        dl.addProperty("rto_code", text(l, "rtoCd"));
        dl.addProperty("rto_name", rtoName(data, text(l, "rtoCd")));
        dl.addProperty("state_code", text(l, "stateCd"));
        dl.addProperty("dl_status", text(l, "status"));
        dl.addProperty("photo", "");
        JsonArray offences = new JsonArray();
        for (JsonObject challan : data.findAll("challans", "docNo", text(l, "dlNo"))) {
            if ("DL".equals(text(challan, "docType"))) {
                JsonObject offence = new JsonObject();
                offence.addProperty("challan_no", text(challan, "challanNo"));
                offence.addProperty("offence", text(challan, "offence"));
                offence.addProperty("date", text(challan, "date"));
                offence.addProperty("place", text(challan, "place"));
                offence.addProperty("amount", text(challan, "amount"));
                offence.addProperty("status", text(challan, "status"));
                offences.add(offence);
            }
        }
        dl.add("offences", offences);
        return dl;
    }

    private static String text(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** yyyy-MM-dd as dd-MMM-yyyy; other text (empty, "LTT") as it is. */
    private static String rcDate(String date) {
        return date.matches("\\d{4}-\\d{2}-\\d{2}") ? LocalDate.parse(date).format(RC_DATE) : date;
    }

    private static String rtoName(Data data, String rtoCd) {
        JsonObject rto = data.find("rtos", "rtoCd", rtoCd);
        return rto == null ? rtoCd : text(rto, "name");
    }
}
