// Stand-in for the app's backend, which can't be had: hypothecation addition, insurance update,
// the fees and payment of a vehicle-service application and the receipt of a paid one.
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
import java.util.List;
import java.util.Map;

/**
 * JSON POSTs under /evahanws/apis/services/, on the "applications" rows of VehicleServiceEndpoints:
 * <ul>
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
 */
final class VehicleService2Endpoints {
    private static final String BASE = VehicleServiceEndpoints.BASE;
    private static final DateTimeFormatter PICKED = DateTimeFormatter.ofPattern("yyyy-M-d");

    private interface Answer {
        JsonObject handle(JsonObject body, Request request);
    }

    private VehicleService2Endpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        load(data);
        server.route(BASE + "getHpType", request -> {
            JsonArray types = new JsonArray();
            data.list("hpTypes").forEach(types::add);
            return Response.json(types);
        });
        post(server, "uptHpaAppl", (body, request) -> hypothecation(data, body));
        post(server, "uptInsDetails", (body, request) -> insurance(data, body));
        post(server, "getFeeDetails", (body, request) -> fees(data, body));
        post(server, "updateAndDoPaymentVehicleRelated", (body, request) -> pay(data, body, request));
        server.route(BASE + "bypassPayment", request -> {
            JsonObject payment = data.find("servicePayments", "transNo", request.param("transNo"));
            return Response.json(payment == null || !text(payment, "applNo").equals(request.param("applNo"))
                    ? message("responseMsg", 400, "No such transaction.")
                    : message("msg", 402, "Transaction " + text(payment, "transNo") + " is not paid."));
        });
        post(server, "getPrintRcpt", (body, request) -> receipt(data, body));
    }

    private static void post(StubServer server, String path, Answer answer) {
        server.route(BASE + path, request -> {
            JsonObject body = request.json();
            return Response.json(answer.handle(body == null ? new JsonObject() : body, request));
        });
    }

    /** The application's draft row of the service, or null. */
    private static JsonObject draft(Data data, String applNo, int purCd) {
        for (JsonObject row : data.findAll("applications", "applNo", applNo)) {
            if (row.get("purCd").getAsInt() == purCd && VehicleServiceEndpoints.DRAFT.equals(text(row, "status"))) return row;
        }
        return null;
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
        if (problem != null) return message("msg", 400, problem);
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
                return message("msg", 400, "Application " + applNo + " has no service " + code + " of this vehicle to pay for.");
            }
            reprint |= code.matches("[345]");
            fee += feeRow(data, rows, Integer.parseInt(code));
        }
        if (rows.size() == 0) return message("msg", 400, "No service chosen.");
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
                return message("msg", 400, "No vehicle matches this registration number and chassis number.");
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
        if (first == null) return message("msg", 400, "No paid application found.");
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
        JsonObject reply = message("msg", 200, "Receipt found.");
        reply.add("evVahan", evVahan);
        reply.add("dovp_Details", details);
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
        JsonObject reply = message("msg", status, developerMessage);
        reply.getAsJsonObject("msg").addProperty("message", message);
        return reply;
    }

    private static JsonObject message(String name, int status, String developerMessage) {
        JsonObject message = new JsonObject();
        message.addProperty("message", status == 200 ? "SUCCESS" : "FAILURE");
        message.addProperty("developerMessage", developerMessage);
        message.addProperty("statusCode", status);
        JsonObject reply = new JsonObject();
        reply.add(name, message);
        return reply;
    }

    private static String text(JsonObject record, String field) {
        JsonElement value = record == null ? null : record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void load(Data data) {
        try (InputStream in = VehicleService2Endpoints.class.getResourceAsStream("vs2.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                entry.getValue().getAsJsonArray().forEach(item -> data.add(entry.getKey(), item.getAsJsonObject()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
