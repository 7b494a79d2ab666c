// Stand-in for the app's backend, which can't be had: road tax (calculation, payment requests) and the payment gateway's page.
package stub.server;

import static stub.server.TaxSearchEndpoints.BASE;
import static stub.server.TaxSearchEndpoints.DAY;
import static stub.server.TaxSearchEndpoints.STAMP;
import static stub.server.TaxSearchEndpoints.answer;
import static stub.server.TaxSearchEndpoints.route;
import static stub.server.TaxSearchEndpoints.text;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

/**
 * Under the pay-tax base path, form POSTs with regn_no, answered encrypted as TaxSearchEndpoints does:
 * <ul>
 * <li>calculate-tax (tax_mode Y, Q or M; duration: how many such periods): see {@link #calculate}.</li>
 * <li>pay-tax (tax_mode, duration, amount, tax_from, tax_upto as calculated, owner_name, maker, regn_dt):
 * checks them against a fresh calculation and records a "Pending" taxTransactions record whose amount
 * is the total; answers transaction_no and payment_url.</li>
 * <li>pending-payment (transaction_no, amount): that vehicle's transaction, while still pending, to be
 * paid again; answers transaction_no and payment_url.</li>
 * </ul>
 * payment-page (GET, transaction_no) is the gateway's page, which is billing and answers unpaid: a
 * &lt;pre&gt; block holding {"encryptedString": {status, message, reason, regn_no, transaction_no}} with
 * 205 "Pending" while the bank may still confirm (within {@link #CONFIRM_MINUTES} of the payment date),
 * else 203 "Failed", and the transaction is then kept as "Failed". roadtax.json adds a vehicle, its
 * rates and each state's taxRules.
 */
final class RoadTaxEndpoints {
    static final int CONFIRM_MINUTES = 30;
    private static final Map<String, String> RATE_MODE = Map.of("Y", "A", "Q", "Q", "M", "M");
    private static final Map<String, Integer> MONTHS = Map.of("Y", 12, "Q", 3, "M", 1);

    private RoadTaxEndpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        TaxSearchEndpoints.load(data, "roadtax.json");
        route(server, "calculate-tax", (request, vehicle) ->
                calculate(data, vehicle, request.param("tax_mode"), request.param("duration"), LocalDate.now()));
        route(server, "pay-tax", (request, vehicle) -> {
            JsonObject due = calculate(data, vehicle, request.param("tax_mode"), request.param("duration"), LocalDate.now());
            if (due.get("status").getAsInt() != 200) {
                return due;
            }
            for (String field : new String[] {"tax_from", "tax_upto"}) {
                if (!text(due, field).equals(String.valueOf(request.param(field)).trim())) {
                    return answer(203, "The tax period has changed; calculate the tax again.");
                }
            }
            if (!text(due, "total_amount").equals(String.valueOf(request.param("amount")).trim())) {
                return answer(203, "The tax due has changed; calculate the tax again.");
            }
            LocalDateTime now = LocalDateTime.now();
            JsonObject record = new JsonObject();
            record.addProperty("transactionNo", data.nextNumber("TXN" + now.format(DateTimeFormatter.ofPattern("yyMMdd"))));
            record.addProperty("regnNo", text(vehicle, "regnNo"));
            record.addProperty("purCd", TaxSearchEndpoints.TAX);
            record.addProperty("taxHead", "MV Tax");
            record.addProperty("taxDesc", text(due, "tax_desc"));
            record.addProperty("taxMode", text(due, "tax_mode"));
            record.addProperty("paymentDate", now.format(STAMP));
            record.addProperty("taxFrom", LocalDate.parse(text(due, "tax_from"), DAY).toString());
            record.addProperty("taxUpto", LocalDate.parse(text(due, "tax_upto"), DAY).toString());
            for (String[] field : new String[][] {{"amount", "total_amount"}, {"surcharge", "surcharge"},
                    {"otherCharges", "interest"}, {"penalty", "penalty"}, {"rebate", "rebate"}}) {
                record.addProperty(field[0], due.get(field[1]).getAsLong());
            }
            record.addProperty("status", "Pending");
            data.add("taxTransactions", record);
            return paymentPage(request, record);
        });
        route(server, "pending-payment", (request, vehicle) -> {
            JsonObject record = data.find("taxTransactions", "transactionNo", request.param("transaction_no"));
            if (record == null || !text(record, "regnNo").equals(text(vehicle, "regnNo"))) {
                return answer(204, "No such transaction for this vehicle.");
            }
            if (!"Pending".equalsIgnoreCase(text(record, "status"))) {
                return answer(203, "This transaction is " + text(record, "status").toLowerCase() + "; it can't be paid again.");
            }
            if (!text(record, "amount").equals(String.valueOf(request.param("amount")).trim())) {
                return answer(203, "The amount does not match the transaction.");
            }
            return paymentPage(request, record);
        });
        server.route(BASE + "payment-page", request -> {
            JsonObject record = data.find("taxTransactions", "transactionNo", request.param("transaction_no"));
            JsonObject reply;
            if (record == null) {
                reply = unpaid(203, "Failed", "No such transaction.");
            } else {
                if ("Pending".equalsIgnoreCase(text(record, "status")) && LocalDateTime.parse(text(record, "paymentDate"), STAMP)
                        .plusMinutes(CONFIRM_MINUTES).isBefore(LocalDateTime.now())) {
                    record.addProperty("status", "Failed");
                }
                reply = "Pending".equalsIgnoreCase(text(record, "status"))
                        ? unpaid(205, "Pending", "Your payment is pending: the bank has not confirmed it yet. Check pending transactions after some time.")
                        : unpaid(203, "Failed", "The payment failed: the bank did not confirm it within " + CONFIRM_MINUTES
                        + " minutes. No amount has been charged.");
                reply.addProperty("regn_no", text(record, "regnNo"));
                reply.addProperty("transaction_no", text(record, "transactionNo"));
            }
            JsonObject sealed = new JsonObject();
            sealed.addProperty("encryptedString", server.crypto().encrypt(reply.toString()));
            return new Response(200, "text/html; charset=UTF-8",
                    "<html><body><h3>Payment gateway</h3><pre>" + sealed + "</pre></body></html>");
        });
    }

    /**
     * The tax for count periods of the mode from the day after the vehicle's tax_upto, at its state's
     * rate for its category (taxRates; Y is the annual rate "A"), with its state's taxRules:
     * surcharge (surchargePercent of the tax), rebate (rebatePercent of the tax when the period is at
     * least rebateFromMonths), and, for the months begun since the tax fell due, on the tax of those
     * months: penalty (the rate's finePercentPerMonth for each month) and interest
     * (interestPercentPerYear). 203 for life-time tax, a mode the state doesn't charge or a count
     * under 1.
     */
    static JsonObject calculate(Data data, JsonObject vehicle, String mode, String duration, LocalDate today) {
        if ("LTT".equalsIgnoreCase(text(vehicle, "taxUpto"))) {
            return answer(203, "Life-time tax is paid for this vehicle; no tax is due.");
        }
        JsonObject rate = null;
        for (JsonObject candidate : data.findAll("taxRates", "stateCd", text(vehicle, "stateCd"))) {
            if (text(candidate, "vehicleCategory").equals(text(vehicle, "vehicleCategory"))
                    && text(candidate, "taxMode").equals(RATE_MODE.get(String.valueOf(mode)))) {
                rate = candidate;
            }
        }
        if (rate == null) {
            return answer(203, "This tax mode is not available for the vehicle.");
        }
        int count;
        try {
            count = Integer.parseInt(String.valueOf(duration).trim());
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count < 1) {
            return answer(203, "Enter a valid duration.");
        }
        int months = MONTHS.get(mode) * count;
        LocalDate from = LocalDate.parse(text(vehicle, "taxUpto")).plusDays(1);
        long perPeriod = rate.get("amount").getAsLong();
        long tax = perPeriod * count;
        long late = today.isBefore(from) ? 0 : ChronoUnit.MONTHS.between(from, today) + 1;
        double lateTax = (double) perPeriod * Math.min(late, months) / MONTHS.get(mode);
        JsonObject rule = data.find("taxRules", "stateCd", text(vehicle, "stateCd"));
        long surcharge = Math.round(tax * number(rule, "surchargePercent") / 100);
        long rebate = months >= number(rule, "rebateFromMonths") ? Math.round(tax * number(rule, "rebatePercent") / 100) : 0;
        long penalty = Math.round(lateTax * number(rate, "finePercentPerMonth") / 100 * late);
        long interest = Math.round(lateTax * number(rule, "interestPercentPerYear") / 100 * late / 12);
        JsonObject reply = answer(200, null);
        reply.addProperty("regn_no", text(vehicle, "regnNo"));
        reply.addProperty("tax_mode", mode);
        reply.addProperty("tax_desc", "Motor Vehicle Tax (" + text(rate, "descr") + ")");
        reply.addProperty("duration", count);
        reply.addProperty("tax_from", from.format(DAY));
        reply.addProperty("tax_upto", from.plusMonths(months).minusDays(1).format(DAY));
        reply.addProperty("tax_amount", tax);
        reply.addProperty("surcharge", surcharge);
        reply.addProperty("rebate", rebate);
        reply.addProperty("penalty", penalty);
        reply.addProperty("interest", interest);
        reply.addProperty("net_tax", tax + surcharge - rebate);
        reply.addProperty("net_fine", penalty + interest);
        reply.addProperty("total_amount", tax + surcharge - rebate + penalty + interest);
        return reply;
    }

    private static double number(JsonObject record, String field) {
        return record == null || !record.has(field) ? 0 : record.get(field).getAsDouble();
    }

    static JsonObject paymentPage(Request request, JsonObject record) {
        JsonObject reply = answer(200, "Success");
        reply.addProperty("transaction_no", text(record, "transactionNo"));
        reply.addProperty("payment_url", "http://" + request.host + BASE + "payment-page?transaction_no=" + text(record, "transactionNo"));
        return reply;
    }

    private static JsonObject unpaid(int status, String message, String reason) {
        JsonObject reply = answer(status, message);
        reply.addProperty("reason", reason);
        return reply;
    }
}
