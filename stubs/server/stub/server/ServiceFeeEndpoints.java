// Stand-in for the app's backend, which can't be had: fitness fee, change of address, duplicate RC and NOC.
package stub.server;

import static stub.server.TaxSearchEndpoints.BASE;
import static stub.server.TaxSearchEndpoints.DAY;
import static stub.server.TaxSearchEndpoints.STAMP;
import static stub.server.TaxSearchEndpoints.answer;
import static stub.server.TaxSearchEndpoints.route;
import static stub.server.TaxSearchEndpoints.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/**
 * Under the pay-tax base path, form POSTs with regn_no, answered encrypted as TaxSearchEndpoints does.
 * Fees are the "fees" records' feeAmount and serviceCharge, with finePerMonth for each month begun
 * since a lapsed validity. Each payment request is checked against a fresh calculation and recorded as
 * a "Pending" taxTransactions record, whose payment page (RoadTaxEndpoints) answers unpaid.
 * <ul>
 * <li>fitness-details: the vehicle, its insurance, the fees at its own RTO and the pick lists.</li>
 * <li>authorities (state_cd): that state's RTOs.</li>
 * <li>fitness-fee (state_cd, rto_cd, scope): the fitness fee (purCd 9), RC renewal (10) when the
 * registration has lapsed, parking (11) when the RTO is in another state.</li>
 * <li>service-payment (service NOC or fitness, amount, insurance fields, state_cd, rto_cd, scope).</li>
 * <li>coa-details, coa-submit (request: the change-of-address JSON): fee purCd 4; the submission is
 * also kept as an application.</li>
 * <li>duplicate-rc-payment (amount, reason: LOST, THEFT, TORN or the reason typed, fir_no, fir_date,
 * police_station): fee purCd 3.</li>
 * <li>noc-details, noc-fee (hypo_type hpt: the hypothecation ends, fee purCd 7 added; hpc: it goes on):
 * NOC fee purCd 8.</li>
 * </ul>
 * servicefee.json adds those fees, insurance companies, types and policies, hypothecations and the
 * reasons for ending one.
 */
final class ServiceFeeEndpoints {
    private static final int COA = 4, HYPO_END = 7, NOC = 8, FITNESS = 9, RENEWAL = 10, PARKING = 11;
    private static final DateTimeFormatter HYPO_DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    private ServiceFeeEndpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        TaxSearchEndpoints.load(data, "servicefee.json");
        route(server, "fitness-details", (request, vehicle) -> {
            JsonObject reply = details(data, vehicle);
            JsonObject receipt = TaxSearchEndpoints.latest(data.findAll("receipts", "regnNo", text(vehicle, "regnNo")), "Success", "date",
                    String.valueOf(TaxSearchEndpoints.TAX));
            reply.addProperty("rcpt_fine", receipt == null || !receipt.has("penalty") ? "0" : text(receipt, "penalty"));
            reply.addProperty("rto_cd", text(vehicle, "rtoCd"));
            JsonObject company = data.find("insuranceCompanies", "name", text(vehicle, "insuranceCompany"));
            JsonObject policy = data.find("insurancePolicies", "policyNo", text(vehicle, "insurancePolicyNo"));
            reply.addProperty("ins_company", company == null ? "" : text(company, "code"));
            reply.addProperty("policy_no", text(vehicle, "insurancePolicyNo"));
            reply.addProperty("ins_upto", text(vehicle, "insuranceUpto"));
            reply.addProperty("ins_type", policy == null ? "" : text(policy, "type"));
            reply.addProperty("ins_from", policy == null ? "" : text(policy, "from"));
            reply.addProperty("idv", policy == null ? "" : text(policy, "idv"));
            JsonObject fees = fitnessFees(data, vehicle, text(vehicle, "stateCd"), text(vehicle, "rtoCd"));
            for (String head : new String[] {"fitness_fee", "renewal_fee", "parking_fee", "total_amount"}) {
                if (fees.has(head)) {
                    reply.add(head, fees.get(head));
                }
            }
            JsonArray states = new JsonArray();
            data.list("states").forEach(state -> states.add(pick(text(state, "stateCd"), text(state, "name"))));
            reply.add("states", states);
            reply.add("rtos", rtos(data, text(vehicle, "stateCd")));
            insuranceLists(data, reply);
            return reply;
        });
        server.route(BASE + "authorities", request -> {
            JsonArray rtos = rtos(data, request.param("state_cd"));
            JsonObject reply = rtos.size() == 0 ? answer(204, "No registering authority is listed for this state.") : answer(200, null);
            reply.add("authorities", rtos);
            JsonObject sealed = new JsonObject();
            sealed.addProperty("encryptedString", server.crypto().encrypt(reply.toString()));
            return Response.json(sealed);
        });
        route(server, "fitness-fee", (request, vehicle) -> fitnessFees(data, vehicle, request.param("state_cd"), request.param("rto_cd")));
        route(server, "service-payment", (request, vehicle) -> {
            boolean noc = "NOC".equalsIgnoreCase(request.param("service"));
            JsonObject due = noc ? nocFee(data, vehicle, request.param("scope"))
                    : fitnessFees(data, vehicle, request.param("state_cd"), request.param("rto_cd"));
            if (due.get("status").getAsInt() != 200) {
                return due;
            }
            if (noc && rto(data, request.param("state_cd"), request.param("rto_cd")) == null) {
                return answer(203, "Choose the state the vehicle moves to and its registering authority.");
            }
            if (noc && text(vehicle, "rtoCd").equalsIgnoreCase(request.param("rto_cd"))) {
                return answer(203, "The vehicle is already registered with that authority.");
            }
            if (!noc && (data.find("insuranceTypes", "code", request.param("ins_type")) == null
                    || data.find("insuranceCompanies", "code", request.param("ins_company")) == null
                    || String.valueOf(request.param("policy_no")).trim().isEmpty())) {
                return answer(203, "Enter the vehicle's insurance details.");
            }
            JsonObject details = new JsonObject();
            for (String field : new String[] {"state_cd", "rto_cd", "scope", "ins_type", "ins_company", "policy_no", "ins_from", "ins_upto", "idv"}) {
                details.addProperty(field, String.valueOf(request.param(field)));
            }
            return pay(data, request, vehicle, noc ? NOC : FITNESS, due, request.param("amount"), details);
        });
        route(server, "coa-details", (request, vehicle) -> {
            JsonObject reply = details(data, vehicle);
            reply.addProperty("present_address", text(vehicle, "address"));
            reply.addProperty("permanent_address", vehicle.has("permanentAddress") ? text(vehicle, "permanentAddress") : text(vehicle, "address"));
            JsonObject office = data.find("rtos", "rtoCd", text(vehicle, "rtoCd"));
            reply.addProperty("off_cd", office == null ? "" : text(office, "offCd"));
            reply.addProperty("total_amount", fee(data, COA, null).get("total_amount").getAsLong());
            JsonObject states = new JsonObject();
            data.list("states").forEach(state -> states.addProperty(text(state, "stateCd"), text(state, "name")));
            reply.add("states", states);
            return reply;
        });
        route(server, "coa-submit", (request, vehicle) -> {
            JsonObject form;
            try {
                form = JsonParser.parseString(String.valueOf(request.param("request"))).getAsJsonObject();
            } catch (RuntimeException e) {
                return answer(400, "The change-of-address request is not readable.");
            }
            String refused = addressRefused(data, form.getAsJsonObject("curAddDobj"), "present");
            if (refused == null) {
                refused = addressRefused(data, form.getAsJsonObject("perAddDobj"), "permanent");
            }
            JsonObject office = data.find("rtos", "rtoCd", text(vehicle, "rtoCd"));
            if (refused == null && (office == null || !text(office, "offCd").equals(text(form, "off_cd")))) {
                refused = "The office does not match the vehicle's.";
            }
            LocalDate effective = date(text(form, "effected_date"));
            if (refused == null && (effective == null || effective.isAfter(LocalDate.now()))) {
                refused = "Enter the date the new address applies from; it can't be in the future.";
            }
            if (refused != null) {
                return answer(203, refused);
            }
            JsonObject application = new JsonObject();
            application.addProperty("applNo", data.nextNumber(text(vehicle, "stateCd") + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"))));
            application.addProperty("regnNo", text(vehicle, "regnNo"));
            application.addProperty("purCd", COA);
            application.addProperty("descr", "Change of Address in RC");
            application.addProperty("mobile", text(vehicle, "mobile"));
            application.addProperty("date", LocalDate.now().toString());
            application.addProperty("status", "Pending for fee payment");
            application.add("request", form);
            JsonObject due = fee(data, COA, null);
            application.addProperty("fee", due.get("total_amount").getAsLong());
            JsonObject reply = pay(data, request, vehicle, COA, due, text(form, "amount").replaceAll("\\.0+$", ""), form);
            if (reply.get("status").getAsInt() == 200) {
                data.add("applications", application);
                reply.addProperty("appl_no", text(application, "applNo"));
            }
            return reply;
        });
        route(server, "duplicate-rc-payment", (request, vehicle) -> {
            String reason = String.valueOf(request.param("reason"));
            if (reason.trim().isEmpty() || reason.equals("null")) {
                return answer(203, "Choose why a duplicate RC is needed.");
            }
            LocalDate firDate = date(request.param("fir_date"));
            if ((reason.equals("LOST") || reason.equals("THEFT")) && (String.valueOf(request.param("fir_no")).trim().isEmpty()
                    || firDate == null || firDate.isAfter(LocalDate.now()) || String.valueOf(request.param("police_station")).trim().isEmpty())) {
                return answer(203, "A lost or stolen RC needs the FIR number, its date and the police station.");
            }
            JsonObject details = new JsonObject();
            for (String field : new String[] {"reason", "fir_no", "fir_date", "police_station"}) {
                details.addProperty(field, String.valueOf(request.param(field)));
            }
            return pay(data, request, vehicle, TaxSearchEndpoints.DUPLICATE_RC, fee(data, TaxSearchEndpoints.DUPLICATE_RC, null),
                    request.param("amount"), details);
        });
        route(server, "noc-details", (request, vehicle) -> {
            JsonObject reply = details(data, vehicle);
            JsonObject hypothecation = data.find("hypothecations", "regnNo", text(vehicle, "regnNo"));
            if (hypothecation != null) {
                reply.addProperty("hypo_type", text(hypothecation, "type"));
                reply.addProperty("hypo_type_code", text(hypothecation, "typeCode"));
                reply.addProperty("financer", text(hypothecation, "financer"));
                String[] lines = {text(hypothecation, "add1"), text(hypothecation, "add2"), text(hypothecation, "add3")};
                reply.addProperty("financer_address", String.join(", ", lines) + " " + text(hypothecation, "pincode"));
                for (int i = 0; i < lines.length; i++) {
                    reply.addProperty("fncr_add" + (i + 1), lines[i]);
                }
                reply.addProperty("fncr_pincode", text(hypothecation, "pincode"));
                reply.addProperty("hypo_from", LocalDate.parse(text(hypothecation, "from")).format(HYPO_DAY));
            }
            insuranceLists(data, reply);
            JsonArray reasons = new JsonArray();
            data.list("terminationReasons").forEach(reason -> reasons.add(text(reason, "reason")));
            reply.add("termination_reasons", reasons);
            return reply;
        });
        route(server, "noc-fee", (request, vehicle) -> nocFee(data, vehicle, request.param("hypo_type")));
    }

    /** The vehicle as TaxSearchEndpoints gives it, with its type and fitness validity. */
    private static JsonObject details(Data data, JsonObject vehicle) {
        JsonObject reply = TaxSearchEndpoints.vehicle(data, vehicle);
        reply.addProperty("vh_type", vehicle.get("transport").getAsBoolean() ? "Transport" : "Non-Transport");
        reply.addProperty("fit_upto", text(vehicle, "fitnessUpto"));
        return reply;
    }

    /**
     * The fees for a fitness inspection at the RTO (which must be in the state): fitness_fee, with a
     * fine for each month begun since the fitness lapsed; renewal_fee when the registration has lapsed;
     * parking_fee when the RTO is in another state than the vehicle's.
     */
    static JsonObject fitnessFees(Data data, JsonObject vehicle, String stateCd, String rtoCd) {
        if (rto(data, stateCd, rtoCd) == null) {
            return answer(203, "Choose an RTO of the chosen state.");
        }
        JsonObject reply = answer(200, null);
        reply.add("fitness_fee", fee(data, FITNESS, text(vehicle, "fitnessUpto")));
        if (LocalDate.parse(text(vehicle, "regnUpto")).isBefore(LocalDate.now())) {
            reply.add("renewal_fee", fee(data, RENEWAL, text(vehicle, "regnUpto")));
        }
        if (!text(vehicle, "stateCd").equalsIgnoreCase(stateCd)) {
            reply.add("parking_fee", fee(data, PARKING, null));
        }
        long total = 0;
        for (String head : new String[] {"fitness_fee", "renewal_fee", "parking_fee"}) {
            total += reply.has(head) ? reply.getAsJsonObject(head).get("total_amount").getAsLong() : 0;
        }
        reply.addProperty("total_amount", total);
        return reply;
    }

    /** The NOC fee, with the hypothecation's termination fee when it ends ("hpt") and the vehicle has one. */
    static JsonObject nocFee(Data data, JsonObject vehicle, String hypoType) {
        JsonObject noc = fee(data, NOC, null);
        boolean ends = "hpt".equalsIgnoreCase(hypoType) && data.find("hypothecations", "regnNo", text(vehicle, "regnNo")) != null;
        JsonObject end = ends ? fee(data, HYPO_END, null) : null;
        JsonObject reply = answer(200, null);
        reply.addProperty("description", text(noc, "descr") + (ends ? " and " + text(end, "descr") : ""));
        reply.addProperty("due_date", LocalDate.now().format(DAY));
        for (String field : new String[] {"fee_amount", "fine_amount", "total_amount"}) {
            reply.addProperty(field, noc.get(field).getAsLong() + (ends ? end.get(field).getAsLong() : 0));
        }
        return reply;
    }

    /** A fee of the "fees" records: {pur_cd, descr, fee_amount (fee and service charge), fine_amount, total_amount}. */
    private static JsonObject fee(Data data, int purCd, String lapsedOn) {
        JsonObject rate = data.find("fees", "purCd", String.valueOf(purCd));
        long months = 0;
        if (lapsedOn != null && LocalDate.now().isAfter(LocalDate.parse(lapsedOn))) {
            months = ChronoUnit.MONTHS.between(LocalDate.parse(lapsedOn).plusDays(1), LocalDate.now()) + 1;
        }
        JsonObject fee = new JsonObject();
        fee.addProperty("pur_cd", purCd);
        fee.addProperty("descr", text(rate, "descr"));
        long amount = rate.get("feeAmount").getAsLong() + rate.get("serviceCharge").getAsLong();
        long fine = rate.get("finePerMonth").getAsLong() * months;
        fee.addProperty("fee_amount", amount);
        fee.addProperty("fine_amount", fine);
        fee.addProperty("total_amount", amount + fine);
        return fee;
    }

    /** Records the payment of the fee due, when the amount is it, and answers its payment page. */
    private static JsonObject pay(Data data, Request request, JsonObject vehicle, int purCd, JsonObject due, String amount, JsonObject details) {
        if (!text(due, "total_amount").equals(String.valueOf(amount).trim())) {
            return answer(203, "The fee due has changed; check it again.");
        }
        LocalDateTime now = LocalDateTime.now();
        JsonObject record = new JsonObject();
        record.addProperty("transactionNo", data.nextNumber("TXN" + now.format(DateTimeFormatter.ofPattern("yyMMdd"))));
        record.addProperty("regnNo", text(vehicle, "regnNo"));
        record.addProperty("purCd", purCd);
        String descr = text(data.find("fees", "purCd", String.valueOf(purCd)), "descr");
        record.addProperty("taxHead", descr);
        record.addProperty("taxDesc", due.has("description") ? text(due, "description") : descr);
        record.addProperty("paymentDate", now.format(STAMP));
        record.addProperty("amount", due.get("total_amount").getAsLong());
        record.addProperty("penalty", due.has("fine_amount") ? due.get("fine_amount").getAsLong() : 0);
        record.addProperty("status", "Pending");
        record.add("details", details);
        data.add("taxTransactions", record);
        return RoadTaxEndpoints.paymentPage(request, record);
    }

    private static JsonObject rto(Data data, String stateCd, String rtoCd) {
        JsonObject rto = data.find("rtos", "rtoCd", rtoCd);
        return rto != null && text(rto, "stateCd").equalsIgnoreCase(String.valueOf(stateCd)) ? rto : null;
    }

    private static JsonArray rtos(Data data, String stateCd) {
        JsonArray rtos = new JsonArray();
        data.findAll("rtos", "stateCd", stateCd).forEach(rto -> rtos.add(pick(text(rto, "rtoCd"), text(rto, "name"))));
        return rtos;
    }

    private static void insuranceLists(Data data, JsonObject reply) {
        for (String[] list : new String[][] {{"insurance_companies", "insuranceCompanies"}, {"insurance_types", "insuranceTypes"}}) {
            JsonArray items = new JsonArray();
            data.list(list[1]).forEach(item -> items.add(pick(text(item, "code"), text(item, "name"))));
            reply.add(list[0], items);
        }
    }

    private static JsonObject pick(String code, String name) {
        JsonObject pick = new JsonObject();
        pick.addProperty("code", code);
        pick.addProperty("name", name);
        return pick;
    }

    /** Why an address of the request is refused, or null: house, village, landmark, a six-digit pin and a known state. */
    private static String addressRefused(Data data, JsonObject address, String which) {
        if (address == null || text(address, "add").isEmpty() || text(address, "city").isEmpty() || text(address, "add1").isEmpty()) {
            return "Enter the " + which + " address in full.";
        }
        if (!text(address, "pin").matches("[1-9][0-9]{5}")) {
            return "Enter the " + which + " address's six-digit PIN code.";
        }
        return data.find("states", "name", text(address, "state")) == null ? "Choose the " + which + " address's state." : null;
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(String.valueOf(text).trim(), DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
