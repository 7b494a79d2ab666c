// Stand-in for the app's backend, which can't be had: the vehicle-service applications (look-up,
// service choice, transfer of ownership, change of address, duplicate RC, lists and withdrawal),
// hypothecation addition, insurance update, the fees and payment of an application and the receipt
// of a paid one.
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
 * JSON POSTs (GETs for the owner lists) under /evahanws/apis/services/. An application is kept as
 * "applications" rows, one per service (purpose code) {applNo, regnNo, purCd, descr, mobile, date,
 * status}: "Draft" until submitted (paid); the replies call the two "DF" and "SU". Each reply names
 * its status object as its caller reads it: "responseMessage", "msg" or "responseMsg", each
 * {message, developerMessage, statusCode, messageParam}.
 * <ul>
 * <li>getOwnerDetails (regnNo, chasiNo: the chassis number's last five characters): the vehicle
 * ("evVahan") and an application number, the vehicle's draft's (with its services, "trans", and saved
 * forms) or a new one; 400 when no vehicle matches.</li>
 * <li>saveApplServices (applNo, regnNo, mobileNo, purCds 3 to 8): the draft's services become those;
 * answers the states, the vehicle's office (offCd), state and owner serial, the insurance types and
 * companies and the vehicle's hypothecations.</li>
 * <li>getOwnershipType, getOwnerCategory (a "select" entry first); getDistrictList (stateCd).</li>
 * <li>uptTOAppl, uptCaAppl, uptDupRcAppl: a draft's transfer, change-of-address and duplicate-RC
 * forms, checked and kept under its application number, which the message names.</li>
 * <li>getUserAppl (mobileNo): the user's applications ("evVahans") and their services ("trans");
 * applicationStatus (applNo): each service (purCd), 1 when its form is saved or the app sends none for
 * it (7, 8), else 0.</li>
 * <li>getDetailsforDisposal, applDisposal (applNo, purCd): a vehicle's draft services and withdrawing
 * one; ...AftPymt: the same for its submitted application.</li>
 * <li>getHpType: the hypothecation types (a bare array); uptHpaAppl: a draft's hypothecation
 * addition (type, financer, from date yyyy-M-d, state and district), kept as
 * "hypothecationApplications" and answered as "evHpas" (from date in ms).</li>
 * <li>uptInsDetails: a draft's insurance (type of "insuranceTypes", company of "serviceInsurers",
 * policy, from and up to, yyyy-M-d); "msg"
 * with message data.saved.draft.type, InsuranceUpTo.not.less (up to not after from and today) or
 * ins.duplicate.policyno (400: a policy number another application holds).</li>
 * <li>getFeeDetails (purCdsForFee, applNo, regnNo, chasiNo: last five): each service's fee from
 * "serviceFeeRates", with the postal and smart card fees when the RC is printed again (3, 4, 5);
 * "feeFineFinalTotalAmount" [fees, fines, total].</li>
 * <li>updateAndDoPaymentVehicleRelated: a transaction for the fee ("servicePayments") and its
 * gateway page (testingUrl, '|' between parameters); the page, bypassPayment, is billing and
 * answers unpaid.</li>
 * <li>getPrintRcpt (applNo, or regnNo and chasiNo): the successful "receipts" of the vehicle's
 * application, with the vehicle and its office.</li>
 * </ul>
 * services.json adds the purposes, the owner lists, a vehicle, two fee rows of a submitted application,
 * the hypothecation types, a hypothecation, the insurers and the service fee rates.
 */
final class VehicleServiceEndpoints {
    static final String BASE = "/evahanws/apis/services/";
    static final String DRAFT = "Draft";
    private static final DateTimeFormatter PICKED = DateTimeFormatter.ofPattern("yyyy-M-d");
    /** evVahan field and the vehicle record's. */
    private static final String[][] VAHAN = {{"ownerName", "ownerName"}, {"fatherName", "fatherName"},
            {"vehicleCategory", "vehicleCategory"}, {"vehicleClassDesc", "vehicleClass"}, {"bodyType", "bodyType"},
            {"manufactureYear", "manufactureYear"}, {"engineNumber", "engineNo"}, {"chassisNumber", "chassisNo"},
            {"registrationNumber", "regnNo"}, {"unladenWeight", "unladenWeight"}, {"ladenWeight", "ladenWeight"},
            {"seatingCapacity", "seatingCapacity"}, {"standingCapacity", "standingCapacity"},
            {"purchaseDate", "regnDate"}, {"registrationDate", "regnDate"}, {"fitnessValidUpTo", "fitnessUpto"}};

    private interface Form {
        String check(Data data, JsonObject body);
    }

    private VehicleServiceEndpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        load(data);
        route(server, "getOwnerDetails", body -> ownerDetails(data, body));
        route(server, "saveApplServices", body -> saveServices(data, body));
        route(server, "getOwnershipType", body -> ownerList(data, "ownerTypes", "--Select Owner Type--"));
        route(server, "getOwnerCategory", body -> ownerList(data, "ownerCategories", "--Select Owner Category--"));
        route(server, "getDistrictList", body -> {
            JsonArray districts = new JsonArray();
            for (JsonObject district : data.findAll("districts", "stateCd", text(body, "stateCd"))) {
                districts.add(pair("distCd", text(district, "distCd"), "descr", text(district, "name")));
            }
            JsonObject reply = new JsonObject();
            reply.add("districtList", districts);
            return reply;
        });
        form(server, data, "uptTOAppl", 5, "transferApplications", "Transfer of ownership", (d, body) -> {
            String problem = filled(body, "ownerName", "saleDate", "cHouseNumber", "cCity", "pHouseNumber", "pCity");
            if (problem == null && d.find("ownerTypes", "id", text(body, "ownershipType")) == null) problem = "Choose the owner type.";
            if (problem == null && d.find("ownerCategories", "id", text(body, "ownerCategory")) == null) problem = "Choose the owner category.";
            if (problem == null && !text(body, "saleAmount").matches("\\d+(\\.\\d+)?")) problem = "Enter the sale amount.";
            for (String field : new String[] {"ownerSerial", "cPoliceStation", "pPoliceStation"}) {
                if (!body.has(field)) body.addProperty(field, "");
            }
            return problem != null ? problem : addresses(d, body);
        });
        form(server, data, "uptCaAppl", 4, "addressApplications", "Change of address", (d, body) -> {
            String problem = filled(body, "cAdd1", "cAdd2", "pAdd1", "pAdd2");
            JsonObject row = d.find("applications", "applNo", text(body, "applicationNumber"));
            if (problem == null && !text(body, "regno").equals(text(row, "regnNo"))) problem = "The vehicle is not the application's.";
            if (problem == null && d.find("rtos", "offCd", text(body, "offCd")) == null) problem = "Unknown office.";
            if (problem == null && !pastDate(text(body, "fromDt"))) problem = "Enter the date the address applies from.";
            return problem != null ? problem : addresses(d, body);
        });
        form(server, data, "uptDupRcAppl", 3, "duplicateRcApplications", "Duplicate RC request", (d, body) -> {
            String reason = text(body, "reason").toUpperCase();
            if (reason.equals("LOST") || reason.equals("THEFT")) {
                String problem = filled(body, "firNumber", "policeStation");
                if (problem != null || !pastDate(text(body, "firDate"))) return problem != null ? problem : "Enter the police report's date.";
                body.addProperty("firDate", String.valueOf(LocalDate.parse(text(body, "firDate"), PICKED)
                        .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                return null;
            }
            return reason.equals("TORN") || reason.equals("OTHER") ? filled(body, "reasonTxt") : "Choose the reason.";
        });
        route(server, "getUserAppl", body -> userApplications(data, body));
        route(server, "applicationStatus", body -> status(data, text(body, "applNo")));
        route(server, "getDetailsforDisposalAftPymt", body -> disposal(data, body, false, "responseMsg"));
        route(server, "getDetailsforDisposal", body -> disposal(data, body, true, "msg"));
        route(server, "applDisposalAftPymt", body -> withdraw(data, body, false, "responseMsg"));
        route(server, "applDisposal", body -> withdraw(data, body, true, "msg"));
        server.route(BASE + "getHpType", request -> {
            JsonArray types = new JsonArray();
            data.list("hpTypes").forEach(types::add);
            return Response.json(types);
        });
        route(server, "uptHpaAppl", body -> hypothecation(data, body));
        route(server, "uptInsDetails", body -> insurance(data, body));
        route(server, "getFeeDetails", body -> fees(data, body));
        routeWithRequest(server, "updateAndDoPaymentVehicleRelated", (body, request) -> pay(data, body, request));
        server.route(BASE + "bypassPayment", request -> {
            JsonObject payment = data.find("servicePayments", "transNo", request.param("transNo"));
            return Response.json(payment == null || !text(payment, "applNo").equals(request.param("applNo"))
                    ? messageWithoutParam("responseMsg", 400, "No such transaction.")
                    : messageWithoutParam("msg", 402, "Transaction " + text(payment, "transNo") + " is not paid."));
        });
        route(server, "getPrintRcpt", body -> receipt(data, body));
    }

    private interface Answer {
        JsonObject handle(JsonObject body);
    }

    private static void route(StubServer server, String path, Answer answer) {
        server.route(BASE + path, request -> {
            JsonObject body = request.json();
            return Response.json(answer.handle(body == null ? new JsonObject() : body));
        });
    }

    private interface RequestAnswer {
        JsonObject handle(JsonObject body, Request request);
    }

    private static void routeWithRequest(StubServer server, String path, RequestAnswer answer) {
        server.route(BASE + path, request -> {
            JsonObject body = request.json();
            return Response.json(answer.handle(body == null ? new JsonObject() : body, request));
        });
    }

    /** A service form of a draft that has the service: checked, then kept in place of an earlier one. */
    private static void form(StubServer server, Data data, String path, int purCd, String list, String what, Form form) {
        route(server, path, body -> {
            String applNo = text(body, "applicationNumber");
            String problem = "Application " + applNo + " has no " + purpose(data, purCd) + ".";
            for (JsonObject row : data.findAll("applications", "applNo", applNo)) {
                if (row.get("purCd").getAsInt() == purCd) {
                    problem = DRAFT.equals(text(row, "status")) ? form.check(data, body) : "Application " + applNo + " is already submitted.";
                }
            }
            if (problem != null) {
                return message("responseMessage", 400, problem);
            }
            JsonObject earlier = data.find(list, "applicationNumber", applNo);
            if (earlier != null) data.list(list).remove(earlier);
            body.addProperty("id", data.nextNumber("F"));
            data.add(list, body);
            JsonObject reply = message("responseMessage", 200, what + " saved in application number " + applNo + ".");
            if (purCd == 3) reply.add("evDupAppl", body);
            return reply;
        });
    }

    private static JsonObject ownerDetails(Data data, JsonObject body) {
        JsonObject vehicle = vehicle(data, body);
        if (vehicle == null) {
            return message("responseMessage", 400, "No vehicle matches this registration number and chassis number.");
        }
        List<JsonObject> draft = rows(data, text(vehicle, "regnNo"), true);
        String applNo = draft.isEmpty() ? data.nextNumber(text(vehicle, "stateCd") + "VS") : text(draft.get(0), "applNo");
        JsonObject reply = message("responseMessage", 200, "Vehicle found.");
        reply.addProperty("applNo", applNo);
        reply.add("evVahan", evVahan(data, vehicle, true));
        if (!draft.isEmpty()) reply.add("trans", trans(data, draft, null));
        for (String[] form : new String[][] {{"transferApplications", "evToAppl"}, {"duplicateRcApplications", "evDupAppl"}}) {
            JsonObject saved = data.find(form[0], "applicationNumber", applNo);
            if (saved != null) reply.add(form[1], saved);
        }
        return reply;
    }

    private static JsonObject saveServices(Data data, JsonObject body) {
        String applNo = text(body, "applNo");
        JsonObject vehicle = data.find("vehicles", "regnNo", text(body, "regnNo"));
        List<JsonObject> rows = data.findAll("applications", "applNo", applNo);
        List<Integer> chosen = new ArrayList<>();
        for (JsonElement code : body.has("purCds") ? body.getAsJsonArray("purCds") : new JsonArray()) {
            if (code.getAsInt() >= 3 && code.getAsInt() <= 8) chosen.add(code.getAsInt());
        }
        for (JsonObject row : rows) {
            if (!DRAFT.equals(text(row, "status")) || vehicle == null || !text(row, "regnNo").equals(text(vehicle, "regnNo"))) vehicle = null;
        }
        if (vehicle == null || applNo.isEmpty() || chosen.isEmpty()) {
            return message("responseMessage", 400, "Choose services (3 to 8) for a draft of this vehicle.");
        }
        for (JsonObject row : rows) {
            if (!chosen.remove((Integer) row.get("purCd").getAsInt())) data.list("applications").remove(row);
        }
        for (int code : chosen) {
            JsonObject row = pair("applNo", applNo, "regnNo", text(vehicle, "regnNo"));
            row.addProperty("purCd", code);
            row.addProperty("descr", purpose(data, code));
            row.addProperty("mobile", text(body, "mobileNo"));
            row.addProperty("date", LocalDate.now().toString());
            row.addProperty("status", DRAFT);
            data.add("applications", row);
        }
        JsonObject reply = message("responseMessage", 200, "Services saved in application number " + applNo + ".");
        JsonArray states = new JsonArray();
        for (JsonObject state : data.list("states")) {
            states.add(pair("stateCd", text(state, "stateCd"), "descr", text(state, "name")));
        }
        reply.add("stateList", states);
        reply.addProperty("offCd", text(data.find("rtos", "rtoCd", text(vehicle, "rtoCd")), "offCd"));
        reply.addProperty("stateCd", text(vehicle, "stateCd"));
        reply.addProperty("ownerSr", text(vehicle, "ownerSerialNo"));
        // the insurance lists and the vehicle's hypothecations
        for (String[] list : new String[][] {{"insuranceTypes", "insuranceTypes"}, {"insuranceCompanies", "serviceInsurers"}}) {
            JsonArray entries = new JsonArray();
            data.list(list[1]).forEach(entries::add);
            reply.add(list[0], entries);
        }
        JsonArray hypothecations = new JsonArray();
        data.findAll("hypothecations", "regno", text(vehicle, "regnNo")).forEach(hypothecations::add);
        reply.add("hypothecations", hypothecations);
        return reply;
    }

    private static JsonObject ownerList(Data data, String list, String placeholder) {
        JsonArray entries = new JsonArray();
        entries.add(pair("id", "0", "value", placeholder));
        data.list(list).forEach(entries::add);
        JsonObject reply = new JsonObject();
        reply.add(list, entries);
        return reply;
    }

    private static JsonObject userApplications(Data data, JsonObject body) {
        Map<String, JsonObject> applications = new LinkedHashMap<>();
        JsonArray trans = new JsonArray();
        for (JsonObject row : data.findAll("applications", "mobile", text(body, "mobileNo"))) {
            if (text(row, "status").startsWith("Withdrawn")) continue;
            JsonObject evVahan = evVahan(data, data.find("vehicles", "regnNo", text(row, "regnNo")), DRAFT.equals(text(row, "status")));
            evVahan.addProperty("applicationNumber", text(row, "applNo"));
            evVahan.addProperty("mobileNumber", text(row, "mobile"));
            applications.putIfAbsent(text(row, "applNo"), evVahan);
            trans.add(transRow(data, row, evVahan));
        }
        JsonObject reply = message("msg", applications.isEmpty() ? 400 : 200, applications.isEmpty()
                ? "No application found for this mobile number." : trans.size() + " services found.");
        reply.add("responseMsg", reply.get("msg"));
        JsonArray evVahans = new JsonArray();
        applications.values().forEach(evVahans::add);
        reply.add("evVahans", evVahans);
        reply.add("trans", trans);
        return reply;
    }

    private static JsonObject status(Data data, String applNo) {
        List<JsonObject> rows = data.findAll("applications", "applNo", applNo);
        JsonArray services = new JsonArray();
        for (JsonObject row : rows) {
            int purCd = row.get("purCd").getAsInt();
            String form = purCd == 5 ? "transferApplications" : purCd == 4 ? "addressApplications" : purCd == 3 ? "duplicateRcApplications"
                    : purCd == 6 ? "hypothecationApplications" : "";
            JsonObject service = new JsonObject();
            service.addProperty("purCd", purCd);
            service.addProperty("modulName", text(row, "descr"));
            service.addProperty("status", form.isEmpty() || data.find(form, "applicationNumber", applNo) != null ? 1 : 0);
            services.add(service);
        }
        JsonObject reply = new JsonObject();
        JsonArray applicationStatus = new JsonArray();
        reply.add("applicationStatus", applicationStatus);
        if (!rows.isEmpty()) {
            JsonObject entry = new JsonObject();
            entry.add("vahanEserviceStatus", services);
            applicationStatus.add(entry);
            reply.add("evVahan", evVahan(data, data.find("vehicles", "regnNo", text(rows.get(0), "regnNo")), DRAFT.equals(text(rows.get(0), "status"))));
        }
        return reply;
    }

    /** The services of the vehicle's draft, or of its submitted application (whose reply has no message). */
    private static JsonObject disposal(Data data, JsonObject body, boolean draft, String statusName) {
        JsonObject vehicle = vehicle(data, body);
        List<JsonObject> rows = vehicle == null ? new ArrayList<>() : rows(data, text(vehicle, "regnNo"), draft);
        if (rows.isEmpty()) {
            return message(statusName, 400, "No " + (draft ? "draft" : "submitted") + " application for this vehicle.");
        }
        JsonObject evVahan = evVahan(data, vehicle, draft);
        evVahan.addProperty("applicationNumber", text(rows.get(0), "applNo"));
        JsonObject reply = draft ? message(statusName, 200, "") : new JsonObject();
        reply.add("evVahan", evVahan);
        reply.add("trans", trans(data, rows, evVahan));
        return reply;
    }

    private static JsonObject withdraw(Data data, JsonObject body, boolean draft, String statusName) {
        String applNo = text(body, "applNo");
        for (JsonObject row : data.findAll("applications", "applNo", applNo)) {
            if (text(row, "purCd").equals(text(body, "purCd")) && rows(data, text(row, "regnNo"), draft).contains(row)) {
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

    private static JsonObject hypothecation(Data data, JsonObject body) {
        String applNo = text(body, "applNo");
        JsonObject district = data.find("districts", "distCd", text(body, "fncrDistrict"));
        LocalDate from = date(text(body, "fromDt"));
        String problem = draft(data, applNo, 6) == null ? "Application " + applNo + " has no hypothecation addition to fill in."
                : data.find("hpTypes", "hpTypeCd", text(body, "hpType")) == null ? "Unknown hypothecation type."
                : district == null || !text(district, "stateCd").equals(text(body, "fncrState")) ? "The district is not in the state."
                : from == null || from.isAfter(LocalDate.now()) ? "The from date must be a past date."
                : text(body, "financerPinCode").matches("\\d{6}") ? null : "The pincode must have six digits.";
        if (problem != null) return messageWithoutParam("msg", 400, problem);
        JsonObject kept = body.deepCopy();
        kept.addProperty("applicationNumber", applNo);
        kept.addProperty("financerAdd2", "");
        kept.addProperty("fromDt", String.valueOf(from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        kept.addProperty("opDt", String.valueOf(System.currentTimeMillis()));
        JsonObject earlier = data.find("hypothecationApplications", "applicationNumber", applNo);
        if (earlier != null) data.list("hypothecationApplications").remove(earlier);
        data.add("hypothecationApplications", kept);
        JsonObject reply = new JsonObject();
        JsonArray evHpas = new JsonArray();
        evHpas.add(kept);
        reply.add("evHpas", evHpas);
        return reply;
    }

    private static JsonObject insurance(Data data, JsonObject body) {
        String applNo = text(body, "applicationNumber");
        LocalDate from = date(text(body, "insuranceFrom"));
        LocalDate upTo = date(text(body, "insuranceUpTo"));
        for (JsonObject other : data.list("insuranceApplications")) {
            if (text(other, "policyNumber").equalsIgnoreCase(text(body, "policyNumber")) && !text(other, "applicationNumber").equals(applNo)) {
                return insuranceMessage(400, "ins.duplicate.policyno", "Policy number " + text(body, "policyNumber") + " is held by another vehicle.");
            }
        }
        if (data.findAll("applications", "applNo", applNo).isEmpty()
                || data.find("insuranceTypes", "code", text(body, "insuranceType")) == null
                || data.find("serviceInsurers", "code", text(body, "insuranceCompany")) == null || from == null || upTo == null) {
            return insuranceMessage(400, "invalid.data", "Check the application, insurance type, company and dates.");
        }
        if (!upTo.isAfter(from) || !upTo.isAfter(LocalDate.now())) {
            return insuranceMessage(200, "InsuranceUpTo.not.less", "Insurance up to must be later than insurance from and today.");
        }
        JsonObject earlier = data.find("insuranceApplications", "applicationNumber", applNo);
        if (earlier != null) data.list("insuranceApplications").remove(earlier);
        data.add("insuranceApplications", body);
        return insuranceMessage(200, "data.saved.draft.type", "Insurance details saved in application number " + applNo + ".");
    }

    private static JsonObject fees(Data data, JsonObject body) {
        String applNo = text(body, "applNo");
        JsonObject vehicle = data.find("vehicles", "regnNo", text(body, "regnNo"));
        String chassis = text(vehicle, "chassisNo");
        JsonObject codes = body.has("purCdsForFee") ? body.getAsJsonObject("purCdsForFee") : new JsonObject();
        boolean reprint = false;
        JsonArray rows = new JsonArray();
        double fee = 0;
        for (String code : codes.keySet()) {
            JsonObject row = draft(data, applNo, Integer.parseInt(code));
            if (row == null || vehicle == null || !text(row, "regnNo").equals(text(vehicle, "regnNo")) || !chassis.endsWith(text(body, "chasiNo"))) {
                return messageWithoutParam("msg", 400, "Application " + applNo + " has no service " + code + " of this vehicle to pay for.");
            }
            reprint |= code.matches("[345]");
            fee += feeRow(data, rows, Integer.parseInt(code));
        }
        if (rows.size() == 0) return messageWithoutParam("msg", 400, "No service chosen.");
        if (reprint) {
            fee += feeRow(data, rows, 80) + feeRow(data, rows, 200);
        }
        JsonObject fees = new JsonObject();
        fees.add("fees", rows);
        JsonObject reply = new JsonObject();
        reply.add("fees", fees);
        JsonArray total = new JsonArray();
        total.add(fee);
        total.add(0.0);
        total.add(fee);
        reply.add("feeFineFinalTotalAmount", total);
        return reply;
    }

    private static double feeRow(Data data, JsonArray rows, int purCd) {
        JsonObject rate = data.find("serviceFeeRates", "purCd", String.valueOf(purCd));
        double fee = rate.get("fee").getAsDouble();
        JsonObject row = new JsonObject();
        row.addProperty("purCd", purCd);
        row.addProperty("feeHeadDescr", text(rate, "feeHeadDescr"));
        row.addProperty("feeAmount", fee);
        row.addProperty("fineAmount", 0.0);
        row.addProperty("totalAmount", fee);
        rows.add(row);
        return fee;
    }

    private static JsonObject pay(Data data, JsonObject body, Request request) {
        String applNo = text(body, "applNo");
        List<JsonObject> rows = data.findAll("applications", "applNo", applNo);
        JsonObject vehicle = rows.isEmpty() ? null : data.find("vehicles", "regnNo", text(rows.get(0), "regnNo"));
        JsonObject feeRequest = new JsonObject();
        feeRequest.addProperty("applNo", applNo);
        feeRequest.addProperty("regnNo", text(vehicle, "regnNo"));
        feeRequest.addProperty("chasiNo", text(vehicle, "chassisNo"));
        feeRequest.add("purCdsForFee", body.has("purCds") ? body.get("purCds") : new JsonObject());
        JsonObject fees = fees(data, feeRequest);
        if (fees.has("msg")) {
            JsonObject reply = new JsonObject();
            reply.add("responseMessage", fees.get("msg"));
            return reply;
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("transNo", data.nextNumber("VSTXN"));
        payment.addProperty("applNo", applNo);
        payment.add("amount", fees.getAsJsonArray("feeFineFinalTotalAmount").get(2));
        payment.addProperty("status", "Pending");
        data.add("servicePayments", payment);
        JsonObject reply = new JsonObject();
        reply.addProperty("testingUrl", "http://" + request.host + BASE + "bypassPayment?transNo=" + text(payment, "transNo") + "|applNo=" + applNo);
        return reply;
    }

    private static JsonObject receipt(Data data, JsonObject body) {
        JsonObject vehicle = null;
        String applNo = text(body, "applNo");
        if (applNo.isEmpty()) {
            vehicle = data.find("vehicles", "regnNo", text(body, "regnNo").toUpperCase());
            if (vehicle == null || text(body, "chasiNo").length() != 5 || !text(vehicle, "chassisNo").endsWith(text(body, "chasiNo").toUpperCase())) {
                return messageWithoutParam("msg", 400, "No vehicle matches this registration number and chassis number.");
            }
        }
        JsonArray beans = new JsonArray();
        JsonObject first = null;
        for (JsonObject paid : data.list("receipts")) {
            boolean match = vehicle == null ? text(paid, "applNo").equals(applNo) : text(paid, "regnNo").equals(text(vehicle, "regnNo"));
            if (!match || !"Success".equals(text(paid, "status")) || text(paid, "applNo").isEmpty()) continue;
            if (first == null) first = paid;
            if (!text(paid, "applNo").equals(text(first, "applNo"))) continue;
            JsonObject bean = new JsonObject();
            JsonObject purpose = data.find("servicePurposes", "purCd", text(paid, "purCd"));
            bean.addProperty("taxPurcdDesc", purpose == null ? "Service " + text(paid, "purCd") : text(purpose, "descr"));
            bean.addProperty("finalTaxAmount", text(paid, "amount"));
            bean.addProperty("totalPaybalePenalty", "0");
            bean.addProperty("totalPaybaleTax", text(paid, "amount"));
            beans.add(bean);
        }
        if (first == null) return messageWithoutParam("msg", 400, "No paid application found.");
        vehicle = data.find("vehicles", "regnNo", text(first, "regnNo"));
        JsonObject rto = data.find("rtos", "rtoCd", text(vehicle, "rtoCd"));
        JsonObject district = rto == null ? null : data.find("districts", "distCd", text(rto, "distCd"));
        JsonObject office = new JsonObject();
        office.addProperty("offName", text(rto, "name"));
        office.addProperty("offAdd1", text(district, "name") + ", " + text(data.find("states", "stateCd", text(rto, "stateCd")), "name"));
        office.addProperty("pinCd", "");
        JsonObject evVahan = new JsonObject();
        evVahan.addProperty("opDt", text(first, "date"));
        evVahan.addProperty("applicationNumber", text(first, "applNo"));
        evVahan.addProperty("registrationNumber", text(first, "regnNo"));
        evVahan.add("tmOffice", office);
        JsonObject details = new JsonObject();
        details.addProperty("transNo", text(first, "transactionNo"));
        details.addProperty("vehicleClass", text(vehicle, "vehicleClass"));
        details.addProperty("chassisNumber", text(vehicle, "chassisNo"));
        details.addProperty("ownerName", text(vehicle, "ownerName"));
        details.add("taxFeeBeans", beans);
        JsonObject reply = messageWithoutParam("msg", 200, "Receipt found.");
        reply.add("evVahan", evVahan);
        reply.add("dovp_Details", details);
        return reply;
    }

    // ---- helpers ----

    /** The application's draft row of the service, or null. */
    private static JsonObject draft(Data data, String applNo, int purCd) {
        for (JsonObject row : data.findAll("applications", "applNo", applNo)) {
            if (row.get("purCd").getAsInt() == purCd && DRAFT.equals(text(row, "status"))) return row;
        }
        return null;
    }

    /** The vehicle named by regnNo whose chassis number ends with chasiNo (five characters), or null. */
    private static JsonObject vehicle(Data data, JsonObject body) {
        JsonObject vehicle = data.find("vehicles", "regnNo", text(body, "regnNo"));
        String end = text(body, "chasiNo").trim().toUpperCase();
        return vehicle != null && end.length() == 5 && text(vehicle, "chassisNo").toUpperCase().endsWith(end) ? vehicle : null;
    }

    /** The vehicle's draft rows, or those of its submitted (not withdrawn) application. */
    private static List<JsonObject> rows(Data data, String regnNo, boolean draft) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : data.findAll("applications", "regnNo", regnNo)) {
            String status = text(row, "status");
            if (draft ? DRAFT.equals(status) : !DRAFT.equals(status) && !status.startsWith("Withdrawn")) rows.add(row);
        }
        return rows;
    }

    private static String filled(JsonObject body, String... fields) {
        for (String field : fields) {
            if (text(body, field).trim().isEmpty()) return "Fill in " + field + ".";
        }
        return null;
    }

    /** Null when both addresses (c..., p...) name a known state, a district of it and a six-digit pincode. */
    private static String addresses(Data data, JsonObject body) {
        for (String side : new String[] {"c", "p"}) {
            boolean found = false;
            for (JsonObject known : data.findAll("districts", "stateCd", text(body, side + "State"))) {
                found |= text(known, "distCd").equals(text(body, side + "District"));
            }
            if (!found) return "Choose a state and one of its districts (" + side + "State, " + side + "District).";
            if (!text(body, side + "Pin").matches("\\d{6}")) return "Enter a six-digit pincode (" + side + "Pin).";
        }
        return null;
    }

    private static boolean pastDate(String date) {
        try {
            return !LocalDate.parse(date, PICKED).isAfter(LocalDate.now());
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static JsonObject evVahan(Data data, JsonObject vehicle, boolean draft) {
        JsonObject v = new JsonObject();
        for (String[] field : VAHAN) {
            v.addProperty(field[0], text(vehicle, field[1]));
        }
        v.addProperty("vehicleType", vehicle.get("transport").getAsBoolean() ? "Transport" : "Non-Transport");
        v.addProperty("model", text(vehicle, "maker") + " " + text(vehicle, "model"));
        v.add("sleeperCapacity", null);
        v.add("tmState", pair("stateName", text(data.find("states", "stateCd", text(vehicle, "stateCd")), "name"), "stateCode", text(vehicle, "stateCd")));
        v.addProperty("status", draft ? "DF" : "SU");
        return v;
    }

    /** One entry per service: its purpose and the application (evVahan, or its number and vehicle). */
    private static JsonArray trans(Data data, List<JsonObject> rows, JsonObject evVahan) {
        JsonArray trans = new JsonArray();
        for (JsonObject row : rows) {
            trans.add(transRow(data, row, evVahan != null ? evVahan : pair("applicationNumber", text(row, "applNo"), "registrationNumber", text(row, "regnNo"))));
        }
        return trans;
    }

    private static JsonObject transRow(Data data, JsonObject row, JsonObject evVahan) {
        int purCd = row.get("purCd").getAsInt();
        JsonObject purpose = new JsonObject();
        purpose.addProperty("purposeCode", purCd);
        purpose.addProperty("description", purpose(data, purCd));
        JsonObject entry = new JsonObject();
        entry.addProperty("purCd", purCd);
        entry.add("tmPurposeMast", purpose);
        entry.add("evVahan", evVahan);
        return entry;
    }

    private static String purpose(Data data, int purCd) {
        JsonObject purpose = data.find("servicePurposes", "purCd", String.valueOf(purCd));
        return purpose == null ? "service " + purCd : text(purpose, "descr");
    }

    private static JsonObject message(String statusName, int status, String developerMessage) {
        JsonObject message = pair("message", status == 200 ? "SUCCESS" : "FAILURE", "developerMessage", developerMessage);
        message.addProperty("statusCode", status);
        message.addProperty("messageParam", "");
        JsonObject reply = new JsonObject();
        reply.add(statusName, message);
        return reply;
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text, PICKED);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static JsonObject insuranceMessage(int status, String message, String developerMessage) {
        JsonObject reply = messageWithoutParam("msg", status, developerMessage);
        reply.getAsJsonObject("msg").addProperty("message", message);
        return reply;
    }

    /** As message, without messageParam. */
    private static JsonObject messageWithoutParam(String name, int status, String developerMessage) {
        JsonObject message = new JsonObject();
        message.addProperty("message", status == 200 ? "SUCCESS" : "FAILURE");
        message.addProperty("developerMessage", developerMessage);
        message.addProperty("statusCode", status);
        JsonObject reply = new JsonObject();
        reply.add(name, message);
        return reply;
    }

    private static JsonObject pair(String name1, String value1, String name2, String value2) {
        JsonObject pair = new JsonObject();
        pair.addProperty(name1, value1);
        pair.addProperty(name2, value2);
        return pair;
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
