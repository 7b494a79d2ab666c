// Stand-in for the app's backend, which can't be had: tax receipts (a receipt in full, a vehicle's receipts, a receipt's PDF).
package stub.server;

import static stub.server.TaxSearchEndpoints.BASE;
import static stub.server.TaxSearchEndpoints.DAY;
import static stub.server.TaxSearchEndpoints.STAMP;
import static stub.server.TaxSearchEndpoints.answer;
import static stub.server.TaxSearchEndpoints.day;
import static stub.server.TaxSearchEndpoints.route;
import static stub.server.TaxSearchEndpoints.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Under the pay-tax base path, about the "receipts" records with status "Success" (payments made
 * earlier):
 * <ul>
 * <li>receipt-details (form: regn_no, receipt_no, transaction_no; encrypted as TaxSearchEndpoints
 * answers): the receipt in full, see {@link #details}; 204 when the vehicle has no such receipt.</li>
 * <li>receipt-list (JSON: regn_no, pur_cd): {status, message, receipts: [{receipt_no, transaction_no,
 * regn_no, receipt_date, amount, particular}]}, newest first; empty (status 204) for a number with none.</li>
 * <li>receipt-pdf (form: regn_no, receipt_no, transaction_no and the receipt's other fields as shown,
 * qr: the QR code as base64 PNG; encrypted): when the vehicle has that receipt, {file_name, pdf: the
 * PDF of those fields and the QR code, base64}.</li>
 * </ul>
 * receipts.json adds receipts with their breakdown (tax, surcharge, rebate, penalty, otherCharges); a
 * receipt without "tax" is taxed at its amount less the others.
 */
final class ReceiptEndpoints {
    private static final Map<String, String> MODE = Map.of("Y", "Annual", "A", "Annual", "Q", "Quarterly", "M", "Monthly");
    private static final String[][] PDF_FIELDS = {{"Receipt No", "receipt_no"}, {"Transaction No", "transaction_no"},
            {"Receipt Date", "receipt_date"}, {"Vehicle No", "regn_no"}, {"Vehicle Class", "vehicle_class"},
            {"Chassis No", "chassis_no"}, {"Owner", "owner_name"}, {"Particular", "particular"}, {"Period", "period"},
            {"Amount", "amount"}, {"Penalty", "penalty"}, {"Total", "total"}, {"Grand Total", "grand_total"}};

    private ReceiptEndpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        TaxSearchEndpoints.load(data, "receipts.json");
        route(server, "receipt-details", (request, vehicle) -> {
            JsonObject receipt = receipt(data, vehicle, request);
            return receipt == null ? answer(204, "No such receipt for this vehicle.") : details(data, vehicle, receipt);
        });
        server.route(BASE + "receipt-list", request -> {
            JsonObject query = request.json();
            if (query == null || !query.has("regn_no")) {
                return Response.error(400, "Missing regn_no");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject receipt : data.findAll("receipts", "regnNo", text(query, "regn_no"))) {
                if ("Success".equalsIgnoreCase(text(receipt, "status")) && text(receipt, "purCd").equals(text(query, "pur_cd"))) {
                    found.add(receipt);
                }
            }
            found.sort(Comparator.comparing((JsonObject receipt) -> text(receipt, "date")).reversed());
            JsonObject reply = answer(found.isEmpty() ? 204 : 200, found.isEmpty() ? "No receipts for this vehicle." : "Success");
            JsonArray receipts = new JsonArray();
            for (JsonObject receipt : found) {
                JsonObject item = new JsonObject();
                item.addProperty("receipt_no", text(receipt, "receiptNo"));
                item.addProperty("transaction_no", text(receipt, "transactionNo"));
                item.addProperty("regn_no", text(receipt, "regnNo"));
                item.addProperty("receipt_date", LocalDateTime.parse(text(receipt, "date"), STAMP).format(DAY));
                item.addProperty("amount", text(receipt, "amount"));
                item.addProperty("particular", particular(data, receipt));
                receipts.add(item);
            }
            reply.add("receipts", receipts);
            return Response.json(reply);
        });
        route(server, "receipt-pdf", (request, vehicle) -> {
            JsonObject receipt = receipt(data, vehicle, request);
            if (receipt == null) {
                return answer(204, "No such receipt for this vehicle.");
            }
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            Document document = new Document();
            try {
                PdfWriter.getInstance(document, pdf);
                document.open();
                for (String field : new String[] {"header", "office_name", "state_cd"}) {
                    document.add(new Paragraph(String.valueOf(request.param(field))));
                }
                for (String[] field : PDF_FIELDS) {
                    document.add(new Paragraph(field[0] + ": " + request.param(field[1])));
                }
                String qr = request.param("qr");
                if (qr != null && !qr.trim().isEmpty()) {
                    Image image = Image.getInstance(Base64.getMimeDecoder().decode(qr));
                    image.scaleToFit(150, 150);
                    document.add(image);
                }
                document.close();
            } catch (Exception e) {
                return answer(400, "The receipt's PDF could not be made: " + e.getMessage());
            }
            JsonObject reply = answer(200, "Success");
            reply.addProperty("file_name", "Receipt_" + text(receipt, "receiptNo") + ".pdf");
            reply.addProperty("pdf", Base64.getEncoder().encodeToString(pdf.toByteArray()));
            return reply;
        });
    }

    /** The vehicle's successful receipt with the receipt_no and transaction_no asked for (each when given), or null. */
    private static JsonObject receipt(Data data, JsonObject vehicle, Request request) {
        for (JsonObject receipt : data.findAll("receipts", "regnNo", text(vehicle, "regnNo"))) {
            if ("Success".equalsIgnoreCase(text(receipt, "status")) && matches(receipt, "receiptNo", request.param("receipt_no"))
                    && matches(receipt, "transactionNo", request.param("transaction_no"))) {
                return receipt;
            }
        }
        return null;
    }

    private static boolean matches(JsonObject record, String field, String value) {
        return value == null || value.trim().isEmpty() || text(record, field).equalsIgnoreCase(value.trim());
    }

    /**
     * transaction_no, receipt_no, receipt_date, regn_no, vehicle_class, chassis_no, owner_name; the
     * payment as one line: particular, period, amount (all but the penalty), penalty, total, grand_total;
     * "lines": [{particular, period, amount, penalty, total}], the tax and each non-zero surcharge,
     * rebate (negative) and other charges; header (the state's transport department), office_name (the
     * vehicle's RTO), state_cd.
     */
    static JsonObject details(Data data, JsonObject vehicle, JsonObject receipt) {
        JsonObject reply = answer(200, null);
        reply.addProperty("transaction_no", text(receipt, "transactionNo"));
        reply.addProperty("receipt_no", text(receipt, "receiptNo"));
        reply.addProperty("receipt_date", LocalDateTime.parse(text(receipt, "date"), STAMP).format(DAY));
        reply.addProperty("regn_no", text(vehicle, "regnNo"));
        reply.addProperty("vehicle_class", text(vehicle, "vehicleClass"));
        reply.addProperty("chassis_no", text(vehicle, "chassisNo"));
        reply.addProperty("owner_name", text(vehicle, "ownerName"));
        String particular = particular(data, receipt);
        String period = text(receipt, "taxFrom").isEmpty() ? "-" : day(text(receipt, "taxFrom")) + " to " + day(text(receipt, "taxUpto"));
        long amount = number(receipt, "amount");
        long penalty = number(receipt, "penalty");
        long surcharge = number(receipt, "surcharge");
        long rebate = number(receipt, "rebate");
        long other = number(receipt, "otherCharges");
        long tax = receipt.has("tax") ? number(receipt, "tax") : amount - surcharge + rebate - other - penalty;
        reply.addProperty("particular", particular);
        reply.addProperty("period", period);
        reply.addProperty("amount", String.valueOf(amount - penalty));
        reply.addProperty("penalty", String.valueOf(penalty));
        reply.addProperty("total", String.valueOf(amount));
        reply.addProperty("grand_total", String.valueOf(amount));
        JsonArray lines = new JsonArray();
        line(lines, particular, period, tax, penalty);
        line(lines, "Surcharge", period, surcharge, 0);
        line(lines, "Rebate", period, -rebate, 0);
        line(lines, "Other charges", period, other, 0);
        reply.add("lines", lines);
        JsonObject state = data.find("states", "stateCd", text(vehicle, "stateCd"));
        JsonObject rto = data.find("rtos", "rtoCd", text(vehicle, "rtoCd"));
        reply.addProperty("header", "Transport Department, Government of " + (state == null ? text(vehicle, "stateCd") : text(state, "name")));
        reply.addProperty("office_name", rto == null ? text(vehicle, "rtoCd") : text(rto, "name"));
        reply.addProperty("state_cd", text(vehicle, "stateCd"));
        return reply;
    }

    private static void line(JsonArray lines, String particular, String period, long amount, long penalty) {
        if (amount == 0 && penalty == 0) {
            return;
        }
        JsonObject line = new JsonObject();
        line.addProperty("particular", particular);
        line.addProperty("period", period);
        line.addProperty("amount", String.valueOf(amount));
        line.addProperty("penalty", String.valueOf(penalty));
        line.addProperty("total", String.valueOf(amount + penalty));
        lines.add(line);
    }

    /** Road tax (58) as "Motor Vehicle Tax (mode)", else the fee's description. */
    private static String particular(Data data, JsonObject receipt) {
        if (text(receipt, "purCd").equals(String.valueOf(TaxSearchEndpoints.TAX))) {
            String mode = MODE.get(text(receipt, "taxMode"));
            return "Motor Vehicle Tax" + (mode == null ? "" : " (" + mode + ")");
        }
        JsonObject fee = data.find("fees", "purCd", text(receipt, "purCd"));
        return fee == null ? "Fee" : text(fee, "descr");
    }

    private static long number(JsonObject record, String field) {
        return record.has(field) ? record.get(field).getAsLong() : 0;
    }
}
