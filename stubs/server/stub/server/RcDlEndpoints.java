// Stand-in for the app's backend, which can't be had: RC and DL look-ups, their challans, and RC sharing.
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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Form-encoded POSTs; every answer is JSON with a "status" (200 found/done, 204 nothing found, 403
 * refused, with a "message" when not 200). A missing parameter is an HTTP 400.
 * <ul>
 * <li>/citizen/api/rc-search (rc_no): the vehicle as a flat RC record.</li>
 * <li>/citizen/api/dl-search (dl_no, dob yyyy-MM-dd): the licence as a flat DL record with its
 * challans ("offences"); 403 when dob is not the holder's.</li>
 * <li>/echallan/api/challan-by-rc (rc_no), /echallan/api/challan-by-dl (dl_no): {"challans": [...]}.</li>
 * <li>/citizen/api/received-rc (mobile): {"rcs": [...]} the RCs shared with the number.</li>
 * <li>/citizen/api/share-rc (rc_no, mobile, share_mobile): shares an RC of mobile's with share_mobile.</li>
 * </ul>
 * RC dates are dd-MMM-yyyy, DL dates yyyy-MM-dd, challan times yyyy-MM-dd HH:mm:ss. Shares are kept
 * as "rcShares" records {regnNo, fromMobile, toMobile, date}; rcdl.json adds a trailer and a share.
 */
public final class RcDlEndpoints {
    private static final DateTimeFormatter RC_DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);

    private RcDlEndpoints() {
    }

    public static void register(StubServer server) {
        Data data = server.data();
        load(data);
        route(server, "/citizen/api/rc-search", request -> {
            JsonObject vehicle = data.find("vehicles", "regnNo", required(request, "rc_no"));
            return vehicle == null ? answer(204, "No vehicle is registered as " + request.param("rc_no") + ".") : Response.json(rc(data, vehicle));
        });
        route(server, "/citizen/api/dl-search", request -> dlSearch(data, request));
        route(server, "/echallan/api/challan-by-rc", request -> challans(data, "RC", required(request, "rc_no")));
        route(server, "/echallan/api/challan-by-dl", request -> challans(data, "DL", required(request, "dl_no")));
        route(server, "/citizen/api/received-rc", request -> {
            JsonArray rcs = new JsonArray();
            for (JsonObject share : data.findAll("rcShares", "toMobile", required(request, "mobile"))) {
                rcs.add(rc(data, data.find("vehicles", "regnNo", share.get("regnNo").getAsString())));
            }
            return list(rcs);
        });
        route(server, "/citizen/api/share-rc", request -> share(data, request));
    }

    private static void route(StubServer server, String path, Handler handler) {
        server.route(path, request -> {
            try {
                return handler.handle(request);
            } catch (MissingParameter e) {
                return Response.error(400, e.getMessage());
            }
        });
    }

    private static void load(Data data) {
        try (InputStream in = RcDlEndpoints.class.getResourceAsStream("rcdl.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                entry.getValue().getAsJsonArray().forEach(item -> data.add(entry.getKey(), item.getAsJsonObject()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String required(Request request, String name) {
        String value = request.param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new MissingParameter(name);
        }
        return value.trim();
    }

    private static Response answer(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return Response.json(answer);
    }

    private static Response list(JsonArray rcs) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.add("rcs", rcs);
        return Response.json(answer);
    }

    private static String text(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String rcDate(String date) {
        return date.isEmpty() ? "" : LocalDate.parse(date).format(RC_DATE);
    }

    private static String rtoName(Data data, String rtoCd) {
        JsonObject rto = data.find("rtos", "rtoCd", rtoCd);
        return rto == null ? rtoCd : text(rto, "name");
    }

    static JsonObject rc(Data data, JsonObject v) {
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
        String tax = text(v, "taxUpto");
        rc.addProperty("tax_upto", tax.equals("LTT") ? tax : rcDate(tax));
        rc.addProperty("np_no", text(v, "permitNo"));
        rc.addProperty("np_upto", rcDate(text(v, "permitUpto")));
        rc.addProperty("permit_upto", rcDate(text(v, "permitUpto")));
        return rc;
    }

    private static JsonArray challanList(Data data, String docType, String docNo) {
        JsonArray challans = new JsonArray();
        for (JsonObject c : data.findAll("challans", "docNo", docNo)) {
            if (docType.equalsIgnoreCase(text(c, "docType"))) {
                JsonObject challan = new JsonObject();
                challan.addProperty("challan_no", text(c, "challanNo"));
                challan.addProperty("offence", text(c, "offence"));
                challan.addProperty("date", text(c, "date"));
                challan.addProperty("place", text(c, "place"));
                challan.addProperty("amount", text(c, "amount"));
                challan.addProperty("status", text(c, "status"));
                challans.add(challan);
            }
        }
        return challans;
    }

    private static Response challans(Data data, String docType, String docNo) {
        JsonArray challans = challanList(data, docType, docNo);
        if (challans.size() == 0) {
            return answer(204, "No challan found against " + docNo + ".");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.add("challans", challans);
        return Response.json(answer);
    }

    private static Response dlSearch(Data data, Request request) {
        String dlNo = required(request, "dl_no");
        String dob = required(request, "dob");
        JsonObject licence = data.find("licences", "dlNo", dlNo);
        if (licence == null) {
            return answer(204, "No licence is issued as " + dlNo + ".");
        }
        if (!text(licence, "dob").equals(dob)) {
            return answer(403, "The date of birth does not match licence " + text(licence, "dlNo") + ".");
        }
        return Response.json(dl(data, licence));
    }

    /** The licence as the flat DL record the app parses (status 200), with its challans as "offences". */
    static JsonObject dl(Data data, JsonObject licence) {
        List<String> classes = new ArrayList<>();
        licence.getAsJsonArray("classes").forEach(c -> classes.add(c.getAsJsonObject().get("cov").getAsString()));
        JsonObject dl = new JsonObject();
        dl.addProperty("status", 200);
        dl.addProperty("dl_no", text(licence, "dlNo"));
        dl.addProperty("name", text(licence, "name"));
        dl.addProperty("father_name", text(licence, "fatherName"));
        dl.addProperty("dob", text(licence, "dob"));
        dl.addProperty("blood_group", text(licence, "bloodGroup"));
        dl.addProperty("present_address", text(licence, "address"));
        dl.addProperty("permanent_address", text(licence, "address"));
        dl.addProperty("issue_date", text(licence, "issueDate"));
        dl.addProperty("valid_upto", text(licence, "validUpto"));
        dl.addProperty("transport_valid_upto", text(licence, "transportValidUpto"));
        dl.addProperty("cov", String.join(", ", classes));
        dl.addProperty("rto_code", text(licence, "rtoCd"));
        dl.addProperty("rto_name", rtoName(data, text(licence, "rtoCd")));
        dl.addProperty("state_code", text(licence, "stateCd"));
        dl.addProperty("dl_status", text(licence, "status"));
        dl.addProperty("photo", "");
        dl.add("offences", challanList(data, "DL", text(licence, "dlNo")));
        return dl;
    }

    private static Response share(Data data, Request request) {
        String rcNo = required(request, "rc_no");
        String mobile = required(request, "mobile");
        String shareMobile = required(request, "share_mobile");
        JsonObject vehicle = data.find("vehicles", "regnNo", rcNo);
        if (vehicle == null) {
            return answer(204, "No vehicle is registered as " + rcNo + ".");
        }
        String regnNo = text(vehicle, "regnNo");
        if (!text(vehicle, "mobile").equals(mobile)) {
            return answer(403, "RC " + regnNo + " is not registered to your mobile number.");
        }
        if (!shareMobile.matches("[0-9]{10}") || shareMobile.equals(mobile)) {
            return answer(403, "RC " + regnNo + " cannot be shared with " + shareMobile + ".");
        }
        for (JsonObject share : data.findAll("rcShares", "regnNo", regnNo)) {
            if (text(share, "toMobile").equals(shareMobile)) {
                return answer(200, "RC " + regnNo + " is already shared with " + shareMobile + ".");
            }
        }
        JsonObject share = new JsonObject();
        share.addProperty("regnNo", regnNo);
        share.addProperty("fromMobile", mobile);
        share.addProperty("toMobile", shareMobile);
        share.addProperty("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        data.add("rcShares", share);
        return answer(200, "RC " + regnNo + " is shared with " + shareMobile + ".");
    }

    /** A required parameter the request lacks: answered as an HTTP 400. */
    private static final class MissingParameter extends RuntimeException {
        MissingParameter(String name) {
            super("Missing parameter " + name);
        }
    }
}
