// Stand-in for the app's backend, which can't be had: the vehicle-service applications (look-up,
// service choice, transfer of ownership, change of address, duplicate RC, lists and withdrawal).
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
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON POSTs (GETs for the two owner lists) under /evahanws/apis/services/. An application is kept as
 * "applications" rows, one per service (purpose code) {applNo, regnNo, purCd, descr, mobile, date,
 * status}; status "Draft" until it is submitted (paid), which the replies call "DF" and "SU". Each
 * reply names its status object as its caller reads it: "responseMessage" {message, developerMessage,
 * statusCode, messageParam}, "msg" or "responseMsg" {statusCode, developerMessage}.
 * <ul>
 * <li>getOwnerDetails (regnNo, chasiNo = the chassis number's last five characters, mobileNo): the
 * vehicle ("evVahan") and an application number: the vehicle's draft, with its services ("trans")
 * and saved forms (evToAppl, evDupAppl), or a new number; 400 for an unknown vehicle or chassis.</li>
 * <li>saveApplServices (applNo, regnNo, mobileNo, purCds 3 to 8): makes the draft's services those
 * chosen; answers the state list, the vehicle's office (offCd), state and owner serial.</li>
 * <li>getOwnershipType, getOwnerCategory: the lists, a "select" placeholder first; getDistrictList
 * (stateCd): the state's districts.</li>
 * <li>uptTOAppl, uptCaAppl, uptDupRcAppl: a draft's transfer, change-of-address and duplicate-RC
 * forms, checked and kept ("transferApplications", "addressApplications", "duplicateRcApplications")
 * under its application number, which the message names.</li>
 * <li>getUserAppl (mobileNo): the user's applications, "evVahans" one per application, "trans" one
 * per service; applicationStatus (applNo): each service with 1 when its form is saved, else 0.</li>
 * <li>getDetailsforDisposal / applDisposal: a vehicle's draft services and withdrawing one;
 * getDetailsforDisposalAftPymt / applDisposalAftPymt: the same for a submitted application.</li>
 * </ul>
 * services.json adds the purposes, the owner lists, a vehicle and two fee rows of a submitted application.
 */
final class VehicleServiceEndpoints {
    static final String BASE = "/evahanws/apis/services/";
    static final String DRAFT = "Draft";
    private static final DateTimeFormatter PICKED_DATE = DateTimeFormatter.ofPattern("yyyy-M-d");

    private VehicleServiceEndpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        load(data);
        server.route(BASE + "getOwnerDetails", request -> ownerDetails(data, body(request)));
        server.route(BASE + "saveApplServices", request -> saveServices(data, body(request)));
        server.route(BASE + "getOwnershipType", request -> ownerList(data, "ownerTypes", "--Select Owner Type--"));
        server.route(BASE + "getOwnerCategory", request -> ownerList(data, "ownerCategories", "--Select Owner Category--"));
        server.route(BASE + "getDistrictList", request -> {
            JsonArray districts = new JsonArray();
            for (JsonObject district : data.findAll("districts", "stateCd", text(body(request), "stateCd"))) {
                districts.add(pair("distCd", text(district, "distCd"), "descr", text(district, "name")));
            }
            JsonObject reply = new JsonObject();
            reply.add("districtList", districts);
            return Response.json(reply);
        });
        server.route(BASE + "uptTOAppl", request -> transfer(data, body(request)));
        server.route(BASE + "uptCaAppl", request -> changeOfAddress(data, body(request)));
        server.route(BASE + "uptDupRcAppl", request -> duplicateRc(data, body(request)));
        server.route(BASE + "getUserAppl", request -> userApplications(data, body(request)));
        server.route(BASE + "applicationStatus", request -> status(data, body(request)));
        server.route(BASE + "getDetailsforDisposalAftPymt", request -> disposal(data, body(request), false, "responseMsg"));
        server.route(BASE + "getDetailsforDisposal", request -> disposal(data, body(request), true, "msg"));
        server.route(BASE + "applDisposalAftPymt", request -> withdraw(data, body(request), false, "responseMsg"));
        server.route(BASE + "applDisposal", request -> withdraw(data, body(request), true, "msg"));
    }

    private static Response ownerDetails(Data data, JsonObject body) {
        JsonObject vehicle = vehicle(data, body);
        if (vehicle == null) {
            return message("responseMessage", 400, "No vehicle matches this registration number and chassis number.");
        }
        List<JsonObject> draft = draft(data, text(vehicle, "regnNo"));
        String applNo = draft.isEmpty() ? data.nextNumber(text(vehicle, "stateCd") + "VS") : text(draft.get(0), "applNo");
        JsonObject reply = message(200, "Vehicle found.");
        reply.addProperty("applNo", applNo);
        reply.add("evVahan", evVahan(data, vehicle, "DF"));
        if (!draft.isEmpty()) {
            reply.add("trans", trans(data, draft));
        }
        for (String[] form : new String[][] {{"transferApplications", "evToAppl"}, {"duplicateRcApplications", "evDupAppl"}}) {
            JsonObject saved = data.find(form[0], "applicationNumber", applNo);
            if (saved != null) reply.add(form[1], saved);
        }
        return Response.json(reply);
    }

    private static Response saveServices(Data data, JsonObject body) {
        String applNo = text(body, "applNo");
        JsonObject vehicle = data.find("vehicles", "regnNo", text(body, "regnNo"));
        List<JsonObject> rows = data.findAll("applications", "applNo", applNo);
        if (vehicle == null || applNo.isEmpty()) {
            return message("responseMessage", 400, "Unknown vehicle or application.");
        }
        for (JsonObject row : rows) {
            if (!DRAFT.equals(text(row, "status")) || !text(row, "regnNo").equals(text(vehicle, "regnNo"))) {
                return message("responseMessage", 400, "Application " + applNo + " can no longer be changed.");
            }
        }
        List<Integer> chosen = new ArrayList<>();
        for (JsonElement code : body.has("purCds") ? body.getAsJsonArray("purCds") : new JsonArray()) {
            if (code.getAsInt() < 3 || code.getAsInt() > 8) {
                return message("responseMessage", 400, "Unknown service " + code.getAsInt() + ".");
            }
            chosen.add(code.getAsInt());
        }
        if (chosen.isEmpty()) {
            return message("responseMessage", 400, "Choose at least one service.");
        }
        for (JsonObject row : rows) {
            if (!chosen.remove((Integer) row.get("purCd").getAsInt())) data.list("applications").remove(row);
        }
        for (int code : chosen) {
            JsonObject row = new JsonObject();
            row.addProperty("applNo", applNo);
            row.addProperty("regnNo", text(vehicle, "regnNo"));
            row.addProperty("purCd", code);
            row.addProperty("descr", purpose(data, code));
            row.addProperty("mobile", text(body, "mobileNo"));
            row.addProperty("date", LocalDate.now().toString());
            row.addProperty("status", DRAFT);
            data.add("applications", row);
        }
        JsonObject reply = message(200, "Services saved in application number " + applNo + ".");
        JsonArray states = new JsonArray();
        for (JsonObject state : data.list("states")) {
            states.add(pair("stateCd", text(state, "stateCd"), "descr", text(state, "name")));
        }
        reply.add("stateList", states);
        JsonObject rto = data.find("rtos", "rtoCd", text(vehicle, "rtoCd"));
        reply.addProperty("offCd", rto == null ? "" : text(rto, "offCd"));
        reply.addProperty("stateCd", text(vehicle, "stateCd"));
        reply.addProperty("ownerSr", text(vehicle, "ownerSerialNo"));
        return Response.json(reply);
    }

    private static Response ownerList(Data data, String list, String placeholder) {
        JsonArray entries = new JsonArray();
        entries.add(pair("id", "0", "value", placeholder));
        data.list(list).forEach(entries::add);
        JsonObject reply = new JsonObject();
        reply.add(list, entries);
        return Response.json(reply);
    }

    /** Transfer of ownership: the new owner, the sale and both addresses. */
    private static Response transfer(Data data, JsonObject body) {
        String applNo = text(body, "applicationNumber");
        String problem = service(data, applNo, 5);
        if (problem == null) problem = filled(body, "ownerName", "saleDate", "cHouseNumber", "cCity", "pHouseNumber", "pCity");
        if (problem == null && data.find("ownerTypes", "id", text(body, "ownershipType")) == null) problem = "Choose the owner type.";
        if (problem == null && data.find("ownerCategories", "id", text(body, "ownerCategory")) == null) problem = "Choose the owner category.";
        if (problem == null && !text(body, "saleAmount").matches("\\d+(\\.\\d+)?")) problem = "Enter the sale amount.";
        if (problem == null) problem = address(data, body, "cState", "cDistrict", "cPin");
        if (problem == null) problem = address(data, body, "pState", "pDistrict", "pPin");
        if (problem != null) {
            return message("responseMessage", 400, problem);
        }
        keep(data, "transferApplications", body, applNo);
        return message("responseMessage", 200, "Transfer of ownership saved in application number " + applNo + ".");
    }

    /** Change of address: the new (communication) and the permanent address, from a date. */
    private static Response changeOfAddress(Data data, JsonObject body) {
        String applNo = text(body, "applicationNumber");
        String problem = service(data, applNo, 4);
        if (problem == null && !text(body, "regno").equals(text(data.find("applications", "applNo", applNo), "regnNo"))) {
            problem = "The vehicle is not the application's.";
        }
        if (problem == null) problem = filled(body, "cAdd1", "cAdd2", "pAdd1", "pAdd2");
        if (problem == null && data.find("rtos", "offCd", text(body, "offCd")) == null) problem = "Unknown office.";
        if (problem == null) problem = address(data, body, "cState", "cDistrict", "cPin");
        if (problem == null) problem = address(data, body, "pState", "pDistrict", "pPin");
        if (problem == null && !pastDate(text(body, "fromDt"))) problem = "Enter the date the address applies from.";
        if (problem != null) {
            return message("responseMessage", 400, problem);
        }
        keep(data, "addressApplications", body, applNo);
        return message("responseMessage", 200, "Change of address saved in application number " + applNo + ".");
    }

    /** Duplicate RC: the reason; for a lost or stolen RC the police report (number, date, station). */
    private static Response duplicateRc(Data data, JsonObject body) {
        String applNo = text(body, "applicationNumber");
        String reason = text(body, "reason").toUpperCase();
        boolean report = reason.equals("LOST") || reason.equals("THEFT");
        String problem = service(data, applNo, 3);
        if (problem == null && !report && !reason.equals("TORN") && !reason.equals("OTHER")) problem = "Choose the reason.";
        if (problem == null && report) problem = filled(body, "firNumber", "policeStation");
        if (problem == null && report && !pastDate(text(body, "firDate"))) problem = "Enter the date of the police report.";
        if (problem == null && !report) problem = filled(body, "reasonTxt");
        if (problem != null) {
            return message("responseMessage", 400, problem);
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("id", data.nextNumber("DUP"));
        saved.addProperty("applicationNumber", applNo);
        saved.addProperty("stateCd", text(body, "stateCd"));
        saved.addProperty("reason", reason);
        saved.addProperty("reasonTxt", text(body, "reasonTxt"));
        saved.addProperty("firNumber", report ? text(body, "firNumber") : "");
        saved.addProperty("firDate", report ? String.valueOf(LocalDate.parse(text(body, "firDate"), PICKED_DATE)
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()) : "");
        saved.addProperty("policeStation", report ? text(body, "policeStation") : "");
        saved.addProperty("updatedOn", text(body, "updatedOn"));
        keep(data, "duplicateRcApplications", saved, applNo);
        JsonObject reply = message(200, "Duplicate RC request saved in application number " + applNo + ".");
        reply.add("evDupAppl", saved);
        return Response.json(reply);
    }

    private static Response userApplications(Data data, JsonObject body) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : data.findAll("applications", "mobile", text(body, "mobileNo"))) {
            if (!text(row, "status").startsWith("Withdrawn")) rows.add(row);
        }
        if (rows.isEmpty()) {
            JsonObject reply = message(400, "No application found for this mobile number.");
            reply.add("msg", reply.get("responseMessage"));
            reply.add("responseMsg", reply.remove("responseMessage"));
            return Response.json(reply);
        }
        Map<String, JsonObject> applications = new LinkedHashMap<>();
        JsonArray trans = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject vehicle = data.find("vehicles", "regnNo", text(row, "regnNo"));
            JsonObject evVahan = evVahan(data, vehicle, DRAFT.equals(text(row, "status")) ? "DF" : "SU");
            evVahan.addProperty("applicationNumber", text(row, "applNo"));
            evVahan.addProperty("mobileNumber", text(row, "mobile"));
            applications.putIfAbsent(text(row, "applNo"), evVahan);
            trans.add(transRow(data, row, evVahan));
        }
        JsonObject status = pair("statusCode", "200", "developerMessage", rows.size() + " services found.");
        JsonObject reply = new JsonObject();
        reply.add("msg", status);
        reply.add("responseMsg", status);
        JsonArray evVahans = new JsonArray();
        applications.values().forEach(evVahans::add);
        reply.add("evVahans", evVahans);
        reply.add("trans", trans);
        return Response.json(reply);
    }

    private static Response status(Data data, JsonObject body) {
        String applNo = text(body, "applNo");
        List<JsonObject> rows = data.findAll("applications", "applNo", applNo);
        JsonArray services = new JsonArray();
        for (JsonObject row : rows) {
            int purCd = row.get("purCd").getAsInt();
            String form = purCd == 5 ? "transferApplications" : purCd == 4 ? "addressApplications" : purCd == 3 ? "duplicateRcApplications" : null;
            JsonObject service = new JsonObject();
            service.addProperty("modulName", text(row, "descr"));
            service.addProperty("status", form != null && data.find(form, "applicationNumber", applNo) != null ? 1 : 0);
            services.add(service);
        }
        JsonObject entry = new JsonObject();
        entry.add("vahanEserviceStatus", services);
        JsonArray applicationStatus = new JsonArray();
        if (!rows.isEmpty()) applicationStatus.add(entry);
        JsonObject reply = new JsonObject();
        reply.add("applicationStatus", applicationStatus);
        if (!rows.isEmpty()) {
            reply.add("evVahan", evVahan(data, data.find("vehicles", "regnNo", text(rows.get(0), "regnNo")),
                    DRAFT.equals(text(rows.get(0), "status")) ? "DF" : "SU"));
        }
        return Response.json(reply);
    }

    /** The services of the vehicle's draft (or of its submitted application). */
    private static Response disposal(Data data, JsonObject body, boolean draft, String statusName) {
        JsonObject vehicle = vehicle(data, body);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : vehicle == null ? new ArrayList<JsonObject>() : data.findAll("applications", "regnNo", text(vehicle, "regnNo"))) {
            String status = text(row, "status");
            if (draft ? DRAFT.equals(status) : !DRAFT.equals(status) && !status.startsWith("Withdrawn")) rows.add(row);
        }
        if (rows.isEmpty()) {
            return message(statusName, 400, "No " + (draft ? "draft" : "submitted") + " application for this vehicle.");
        }
        JsonObject evVahan = evVahan(data, vehicle, draft ? "DF" : "SU");
        evVahan.addProperty("applicationNumber", text(rows.get(0), "applNo"));
        JsonArray trans = new JsonArray();
        rows.forEach(row -> trans.add(transRow(data, row, evVahan)));
        JsonObject reply = new JsonObject();
        if (draft) reply.add(statusName, pair("statusCode", "200", "developerMessage", ""));
        reply.add("evVahan", evVahan);
        reply.add("trans", trans);
        return Response.json(reply);
    }

    private static Response withdraw(Data data, JsonObject body, boolean draft, String statusName) {
        String applNo = text(body, "applNo");
        for (JsonObject row : data.findAll("applications", "applNo", applNo)) {
            if (text(row, "purCd").equals(text(body, "purCd")) && DRAFT.equals(text(row, "status")) == draft
                    && !text(row, "status").startsWith("Withdrawn")) {
                if (draft) {
                    data.list("applications").remove(row);
                } else {
                    row.addProperty("status", "Withdrawn");
                }
                return message(statusName, 200, text(row, "descr") + " is withdrawn from application number " + applNo + ".");
            }
        }
        return message(statusName, 400, "No such service in application number " + applNo + ".");
    }

    // ---- helpers ----

    /** The vehicle named by regnNo whose chassis number ends with chasiNo (five characters), or null. */
    private static JsonObject vehicle(Data data, JsonObject body) {
        JsonObject vehicle = data.find("vehicles", "regnNo", text(body, "regnNo"));
        String end = text(body, "chasiNo").trim().toUpperCase();
        return vehicle != null && end.length() == 5 && text(vehicle, "chassisNo").toUpperCase().endsWith(end) ? vehicle : null;
    }

    private static List<JsonObject> draft(Data data, String regnNo) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : data.findAll("applications", "regnNo", regnNo)) {
            if (DRAFT.equals(text(row, "status"))) rows.add(row);
        }
        return rows;
    }

    /** Null when applNo is a draft that has the service purCd, else what is wrong. */
    private static String service(Data data, String applNo, int purCd) {
        for (JsonObject row : data.findAll("applications", "applNo", applNo)) {
            if (row.get("purCd").getAsInt() == purCd) {
                return DRAFT.equals(text(row, "status")) ? null : "Application " + applNo + " is already submitted.";
            }
        }
        return "Application " + applNo + " has no " + purpose(data, purCd) + ".";
    }

    private static String filled(JsonObject body, String... fields) {
        for (String field : fields) {
            if (text(body, field).trim().isEmpty()) return "Fill in " + field + ".";
        }
        return null;
    }

    /** Null when the state is known, the district is the state's and the pincode has six digits. */
    private static String address(Data data, JsonObject body, String state, String district, String pin) {
        if (data.find("states", "stateCd", text(body, state)) == null) return "Choose the state (" + state + ").";
        boolean found = false;
        for (JsonObject known : data.findAll("districts", "stateCd", text(body, state))) {
            found |= text(known, "distCd").equals(text(body, district));
        }
        if (!found) return "Choose a district of the state (" + district + ").";
        return text(body, pin).matches("\\d{6}") ? null : "Enter a six-digit pincode (" + pin + ").";
    }

    private static boolean pastDate(String date) {
        try {
            return !LocalDate.parse(date, PICKED_DATE).isAfter(LocalDate.now());
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** Keeps the form under the application number, in place of an earlier one. */
    private static void keep(Data data, String list, JsonObject form, String applNo) {
        JsonObject earlier = data.find(list, "applicationNumber", applNo);
        if (earlier != null) data.list(list).remove(earlier);
        form.addProperty("applicationNumber", applNo);
        data.add(list, form);
    }

    private static JsonObject evVahan(Data data, JsonObject vehicle, String status) {
        JsonObject v = new JsonObject();
        for (String[] field : new String[][] {{"ownerName", "ownerName"}, {"fatherName", "fatherName"},
                {"vehicleCategory", "vehicleCategory"}, {"vehicleClassDesc", "vehicleClass"}, {"bodyType", "bodyType"},
                {"manufactureYear", "manufactureYear"}, {"engineNumber", "engineNo"}, {"chassisNumber", "chassisNo"},
                {"registrationNumber", "regnNo"}, {"unladenWeight", "unladenWeight"}, {"ladenWeight", "ladenWeight"},
                {"seatingCapacity", "seatingCapacity"}, {"standingCapacity", "standingCapacity"},
                {"purchaseDate", "regnDate"}, {"registrationDate", "regnDate"}, {"fitnessValidUpTo", "fitnessUpto"}}) {
            v.addProperty(field[0], text(vehicle, field[1]));
        }
        v.addProperty("vehicleType", vehicle.get("transport").getAsBoolean() ? "Transport" : "Non-Transport");
        v.addProperty("model", text(vehicle, "maker") + " " + text(vehicle, "model"));
        v.add("sleeperCapacity", null);
        JsonObject state = data.find("states", "stateCd", text(vehicle, "stateCd"));
        v.add("tmState", pair("stateName", text(state, "name"), "stateCode", text(vehicle, "stateCd")));
        v.addProperty("status", status);
        return v;
    }

    private static JsonArray trans(Data data, List<JsonObject> rows) {
        JsonArray trans = new JsonArray();
        rows.forEach(row -> trans.add(transRow(data, row, pair("applicationNumber", text(row, "applNo"), "registrationNumber", text(row, "regnNo")))));
        return trans;
    }

    private static JsonObject transRow(Data data, JsonObject row, JsonObject evVahan) {
        JsonObject entry = new JsonObject();
        entry.addProperty("purCd", row.get("purCd").getAsInt());
        JsonObject purpose = new JsonObject();
        purpose.addProperty("purposeCode", row.get("purCd").getAsInt());
        purpose.addProperty("description", purpose(data, row.get("purCd").getAsInt()));
        entry.add("tmPurposeMast", purpose);
        entry.add("evVahan", evVahan);
        return entry;
    }

    private static String purpose(Data data, int purCd) {
        JsonObject purpose = data.find("servicePurposes", "purCd", String.valueOf(purCd));
        return purpose == null ? "service " + purCd : text(purpose, "descr");
    }

    private static JsonObject message(int status, String developerMessage) {
        JsonObject reply = new JsonObject();
        JsonObject message = pair("message", status == 200 ? "SUCCESS" : "FAILURE", "developerMessage", developerMessage);
        message.addProperty("statusCode", status);
        message.addProperty("messageParam", "");
        reply.add("responseMessage", message);
        return reply;
    }

    private static Response message(String statusName, int status, String developerMessage) {
        JsonObject reply = message(status, developerMessage);
        reply.add(statusName, reply.remove("responseMessage"));
        return Response.json(reply);
    }

    private static JsonObject pair(String name1, String value1, String name2, String value2) {
        JsonObject pair = new JsonObject();
        pair.addProperty(name1, value1);
        pair.addProperty(name2, value2);
        return pair;
    }

    private static JsonObject body(Request request) {
        JsonObject body = request.json();
        return body == null ? new JsonObject() : body;
    }

    private static String text(JsonObject record, String field) {
        JsonElement value = record == null ? null : record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void load(Data data) {
        try (InputStream in = VehicleServiceEndpoints.class.getResourceAsStream("services.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                entry.getValue().getAsJsonArray().forEach(item -> data.add(entry.getKey(), item.getAsJsonObject()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
