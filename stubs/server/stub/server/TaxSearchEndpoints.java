// Stand-in for the app's backend, which can't be had: the pay-tax service's look-ups by vehicle number.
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
import java.util.List;
import java.util.Map;

/**
 * Under the pay-tax base path, form POSTs with regn_no. Every answer is {"encryptedString": the
 * reply JSON encrypted with the shared key}; the reply has a "status" (200 found, 203 nothing to
 * pay, 204 nothing found) and, when not 200, a "message". Dates are dd-MM-yyyy except fit_upto
 * (yyyy-MM-dd).
 * <ul>
 * <li>vehicle-tax: the vehicle, its last tax receipt and the tax modes its state charges
 * (YEARLY, QUARTERLY, MONTHLY); 203 for a vehicle whose life-time tax is paid.</li>
 * <li>duplicate-rc: the vehicle and the duplicate-RC fee (fees purCd 3): fee_amount (fee and
 * service charge), fine_amount, total_amount.</li>
 * <li>pending-transaction: the vehicle's latest "taxTransactions" record still "Pending".</li>
 * <li>receipt (and pur_cd, 58 = road tax): the vehicle's latest successful receipt for it.</li>
 * </ul>
 * taxsearch.json adds a tax receipt and a pending tax payment.
 */
final class TaxSearchEndpoints {
    static final String BASE = "/citizen/paytax/";
    static final int TAX = 58;
    static final int DUPLICATE_RC = 3;
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private TaxSearchEndpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        Crypto crypto = server.crypto();
        load(data, "taxsearch.json");
        route(server, "vehicle-tax", (request, vehicle) -> {
            if ("LTT".equalsIgnoreCase(text(vehicle, "taxUpto"))) {
                return answer(203, "Life-time tax is paid for this vehicle; no tax is due.");
            }
            JsonObject reply = vehicle(data, vehicle);
            JsonArray modes = new JsonArray();
            for (String[] mode : new String[][] {{"A", "YEARLY"}, {"Q", "QUARTERLY"}, {"M", "MONTHLY"}}) {
                for (JsonObject rate : data.findAll("taxRates", "stateCd", text(vehicle, "stateCd"))) {
                    if (text(rate, "vehicleCategory").equals(text(vehicle, "vehicleCategory")) && text(rate, "taxMode").equals(mode[0])) {
                        modes.add(mode[1]);
                    }
                }
            }
            reply.add("tax_modes", modes);
            return reply;
        });
        route(server, "duplicate-rc", (request, vehicle) -> {
            JsonObject fee = data.find("fees", "purCd", String.valueOf(DUPLICATE_RC));
            JsonObject reply = vehicle(data, vehicle);
            reply.addProperty("vh_type", vehicle.get("transport").getAsBoolean() ? "Transport" : "Non-Transport");
            reply.addProperty("fit_upto", text(vehicle, "fitnessUpto"));
            int feeAmount = fee.get("feeAmount").getAsInt() + fee.get("serviceCharge").getAsInt();
            reply.addProperty("fee_amount", String.valueOf(feeAmount));
            reply.addProperty("fine_amount", "0");
            reply.addProperty("total_amount", String.valueOf(feeAmount));
            return reply;
        });
        route(server, "pending-transaction", (request, vehicle) -> {
            JsonObject pending = latest(data.findAll("taxTransactions", "regnNo", text(vehicle, "regnNo")), "Pending", "paymentDate", null);
            if (pending == null) {
                return answer(204, "No pending transaction for this vehicle.");
            }
            JsonObject reply = answer(200, null);
            reply.addProperty("transaction_no", text(pending, "transactionNo"));
            reply.addProperty("regn_no", text(pending, "regnNo"));
            reply.addProperty("tax_head", text(pending, "taxHead"));
            reply.addProperty("tax_desc", text(pending, "taxDesc"));
            reply.addProperty("payment_date", LocalDateTime.parse(text(pending, "paymentDate"), STAMP).format(DAY));
            reply.addProperty("tax_from", day(text(pending, "taxFrom")));
            reply.addProperty("tax_upto", day(text(pending, "taxUpto")));
            for (String[] field : new String[][] {{"amount", "amount"}, {"surcharge", "surcharge"}, {"other_charges", "otherCharges"}, {"penalty", "penalty"}, {"tax_mode", "taxMode"}}) {
                reply.addProperty(field[0], text(pending, field[1]));
            }
            return reply;
        });
        route(server, "receipt", (request, vehicle) -> {
            JsonObject receipt = latest(data.findAll("receipts", "regnNo", text(vehicle, "regnNo")), "Success", "date", request.param("pur_cd"));
            if (receipt == null) {
                return answer(204, "No receipt found for this vehicle.");
            }
            JsonObject reply = answer(200, null);
            reply.addProperty("receipt_no", text(receipt, "receiptNo"));
            reply.addProperty("transaction_no", text(receipt, "transactionNo"));
            reply.addProperty("regn_no", text(receipt, "regnNo"));
            reply.addProperty("receipt_date", LocalDateTime.parse(text(receipt, "date"), STAMP).format(DAY));
            reply.addProperty("amount", text(receipt, "amount"));
            return reply;
        });
    }

    interface VehicleHandler {
        JsonObject handle(Request request, JsonObject vehicle);
    }

    /** Finds the vehicle named by regn_no (204 when none) and sends the handler's reply encrypted. */
    static void route(StubServer server, String path, VehicleHandler handler) {
        server.route(BASE + path, request -> {
            String regnNo = request.param("regn_no");
            if (regnNo == null || regnNo.trim().isEmpty()) {
                return Response.error(400, "Missing parameter regn_no");
            }
            JsonObject vehicle = server.data().find("vehicles", "regnNo", regnNo);
            JsonObject reply = vehicle == null ? answer(204, "No vehicle is registered as " + regnNo.trim() + ".")
                    : handler.handle(request, vehicle);
            JsonObject sealed = new JsonObject();
            sealed.addProperty("encryptedString", server.crypto().encrypt(reply.toString()));
            return Response.json(sealed);
        });
    }

    /** The vehicle's details and its last road-tax receipt, as status 200. */
    static JsonObject vehicle(Data data, JsonObject vehicle) {
        JsonObject reply = answer(200, null);
        reply.addProperty("regn_no", text(vehicle, "regnNo"));
        reply.addProperty("owner_name", text(vehicle, "ownerName"));
        reply.addProperty("chassis_no", text(vehicle, "chassisNo"));
        reply.addProperty("vehicle_class", text(vehicle, "vehicleClass"));
        reply.addProperty("maker", text(vehicle, "maker") + " " + text(vehicle, "model"));
        reply.addProperty("regn_dt", day(text(vehicle, "regnDate")));
        reply.addProperty("state_cd", text(vehicle, "stateCd"));
        String taxUpto = text(vehicle, "taxUpto");
        reply.addProperty("tax_upto", "LTT".equalsIgnoreCase(taxUpto) ? taxUpto : day(taxUpto));
        JsonObject receipt = latest(data.findAll("receipts", "regnNo", text(vehicle, "regnNo")), "Success", "date", String.valueOf(TAX));
        reply.addProperty("rcpt_dt", receipt == null ? "" : LocalDateTime.parse(text(receipt, "date"), STAMP).format(DAY));
        reply.addProperty("rcpt_amount", receipt == null ? "" : text(receipt, "amount"));
        return reply;
    }

    /** The record with that status (and purCd, when not null) whose time field is latest, or null. */
    static JsonObject latest(List<JsonObject> records, String status, String timeField, String purCd) {
        JsonObject latest = null;
        for (JsonObject record : records) {
            if (status.equalsIgnoreCase(text(record, "status")) && (purCd == null || purCd.trim().equals(text(record, "purCd")))
                    && (latest == null || text(record, timeField).compareTo(text(latest, timeField)) > 0)) {
                latest = record;
            }
        }
        return latest;
    }

    static JsonObject answer(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (message != null) {
            answer.addProperty("message", message);
        }
        return answer;
    }

    static String day(String date) {
        return date.isEmpty() ? "" : LocalDate.parse(date).format(DAY);
    }

    static String text(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Adds the records of a json file beside this class to the data's lists of the same names. */
    static void load(Data data, String file) {
        try (InputStream in = TaxSearchEndpoints.class.getResourceAsStream(file)) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                entry.getValue().getAsJsonArray().forEach(item -> data.add(entry.getKey(), item.getAsJsonObject()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
