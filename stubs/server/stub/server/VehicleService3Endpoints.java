// Stand-in for the app's backend, which can't be had: inspection appointments of a vehicle-service
// application, its document upload (DMS) and a vehicle's failed transactions.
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
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <ul>
 * <li>Under /evahanws/apis/services/ (JSON POSTs, applNo; a status object "responseMessage"
 * {message, developerMessage, statusCode}): apptDtls, the application's vehicle and the dates open
 * to booking (tomorrow to 30 days on, MM/dd/yyyy), or its booked appointment; getSltsFBk
 * (bookedDate yyyy-M-d), the slots of the vehicle's office ("apptSlots" of vs3.json) with seats
 * left that day; sltBkNw, books the first of them ("appointments"); veResBkApt and reSchBkNw, the
 * same dates and moving a booked appointment to another day; printReceipt, the slip's data.
 * No appointment on Sundays, nor for an unknown or withdrawn application.</li>
 * <li>getFailedTrans (regnNo, chasiNo: the chassis number's last five characters): the vehicle's
 * "taxTransactions" whose payment failed.</li>
 * <li>/dms-app/doc-upload-conf (GET applno, purpose: purpose codes joined by commas): the
 * application's document categories ("dmsCategories") not uploaded yet and those uploaded
 * ("dmsDocuments"); /dms-app/doc-upload-api (an upload request): each document, filed under a
 * sub-category of its category with a base64 image, is kept, replacing an earlier one.</li>
 * </ul>
 */
final class VehicleService3Endpoints {
    private static final DateTimeFormatter PICKED = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final DateTimeFormatter RANGE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private VehicleService3Endpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        load(data);
        post(server, "apptDtls", body -> details(data, text(body, "applNo")));
        post(server, "getSltsFBk", body -> freeSlots(data, body));
        post(server, "sltBkNw", body -> book(data, body, false));
        post(server, "veResBkApt", body -> {
            JsonObject booked = data.find("appointments", "applNo", text(body, "applNo"));
            return booked == null ? message(400, "No appointment is booked for this application.") : range(new JsonObject());
        });
        post(server, "reSchBkNw", body -> book(data, body, true));
        post(server, "printReceipt", body -> slip(data, text(body, "applNo")));
        post(server, "getFailedTrans", body -> failed(data, body));
        server.route("/dms-app/doc-upload-conf", request -> Response.json(documents(data, request.param("applno"), request.param("purpose"))));
        server.route("/dms-app/doc-upload-api", request -> Response.json(upload(data, request.json())));
    }

    private interface Answer {
        JsonObject handle(JsonObject body);
    }

    private static void post(StubServer server, String path, Answer answer) {
        server.route(VehicleServiceEndpoints.BASE + path, request -> {
            JsonObject body = request.json();
            return Response.json(answer.handle(body == null ? new JsonObject() : body));
        });
    }

    // ---- appointments ----

    /** The application's live service rows (neither unknown nor withdrawn), or an empty list. */
    private static List<JsonObject> application(Data data, String applNo) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : data.findAll("applications", "applNo", applNo)) {
            if (!text(row, "status").startsWith("Withdrawn")) rows.add(row);
        }
        return rows;
    }

    private static JsonObject details(Data data, String applNo) {
        List<JsonObject> rows = application(data, applNo);
        JsonObject booked = data.find("appointments", "applNo", applNo);
        JsonObject reply;
        if (rows.isEmpty()) {
            reply = message(400, "No application " + applNo + ".");
        } else if (booked != null) {
            reply = message(200, "Appointment is already booked.");
            JsonArray list = new JsonArray();
            JsonObject entry = new JsonObject();
            entry.addProperty("apptId", text(booked, "apptId"));
            entry.addProperty("appointmentDt", text(booked, "date") + " " + slotTime(slot(data, text(booked, "slotId"))));
            entry.add("evEvVahan", slipVehicle(data, rows));
            list.add(entry);
            reply.add("appointmentDtls", list);
        } else {
            JsonObject vehicle = vehicle(data, rows);
            reply = range(new JsonObject());
            JsonObject v = new JsonObject();
            String[][] fields = {{"ownerName", "ownerName"}, {"fatherName", "fatherName"}, {"purchaseDate", "regnDate"},
                    {"vehicleClass", "vehicleClass"}, {"chassisNumber", "chassisNo"}, {"engineNumber", "engineNo"},
                    {"maker", "maker"}, {"model", "model"}, {"manufactureYear", "manufactureYear"}};
            for (String[] field : fields) v.addProperty(field[0], text(vehicle, field[1]));
            reply.add("evVahan", v);
        }
        reply.addProperty("applNo", applNo);
        return reply;
    }

    private static JsonObject range(JsonObject reply) {
        reply.addProperty("minDate", LocalDate.now().plusDays(1).format(RANGE));
        reply.addProperty("maxDate", LocalDate.now().plusDays(30).format(RANGE));
        return reply;
    }

    /** The day picked when it is bookable (within the range, not a Sunday), else null. */
    private static LocalDate day(String picked) {
        try {
            LocalDate day = LocalDate.parse(picked.trim(), PICKED);
            boolean open = day.isAfter(LocalDate.now()) && !day.isAfter(LocalDate.now().plusDays(30)) && day.getDayOfWeek() != DayOfWeek.SUNDAY;
            return open ? day : null;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The office's slots with seats left on the day (the appointment being moved not counted). */
    static List<JsonObject> free(Data data, String rtoCd, LocalDate day, JsonObject moving) {
        List<JsonObject> free = new ArrayList<>();
        for (JsonObject slot : data.list("apptSlots")) {
            int taken = 0;
            for (JsonObject appointment : data.findAll("appointments", "rtoCd", rtoCd)) {
                if (appointment != moving && text(appointment, "date").equals(day.toString()) && text(appointment, "slotId").equals(text(slot, "slotId"))) taken++;
            }
            if (taken < slot.get("seats").getAsInt()) {
                JsonObject left = slot.deepCopy();
                left.addProperty("left", slot.get("seats").getAsInt() - taken);
                free.add(left);
            }
        }
        return free;
    }

    private static JsonObject freeSlots(Data data, JsonObject body) {
        List<JsonObject> rows = application(data, text(body, "applNo"));
        LocalDate day = day(text(body, "bookedDate"));
        if (rows.isEmpty() || day == null || office(data, rows) == null) {
            return message(400, rows.isEmpty() ? "No such application." : day == null ? "No appointment can be booked on this date." : "The office takes no appointments.");
        }
        JsonArray slots = new JsonArray();
        for (JsonObject slot : free(data, text(vehicle(data, rows), "rtoCd"), day, null)) {
            JsonObject s = new JsonObject();
            s.addProperty("slot_id", text(slot, "slotId"));
            s.addProperty("slot", slotTime(slot));
            s.addProperty("total_seat", text(slot, "seats"));
            s.addProperty("avail_seats", text(slot, "left"));
            s.addProperty("slot__service_Id", text(slot, "serviceId"));
            s.addProperty("slot_service_descr", text(slot, "service"));
            s.addProperty("day_ofWeek", day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
            slots.add(s);
        }
        JsonObject reply = new JsonObject();
        reply.add("availableslots", slots);
        return reply;
    }

    /** Books the first free slot of the day, or moves the booked appointment there. */
    private static JsonObject book(Data data, JsonObject body, boolean move) {
        String applNo = text(body, "applNo");
        List<JsonObject> rows = application(data, applNo);
        JsonObject booked = data.find("appointments", "applNo", applNo);
        LocalDate day = day(text(body, "bookedDate"));
        if (rows.isEmpty() || office(data, rows) == null) return message(400, "No such application.");
        if (move ? booked == null : booked != null) return message(400, move ? "No appointment is booked for this application." : "Appointment is already booked.");
        if (day == null) return message(400, "No appointment can be booked on this date.");
        String rtoCd = text(vehicle(data, rows), "rtoCd");
        List<JsonObject> free = free(data, rtoCd, day, booked);
        if (free.isEmpty()) return message(400, "No slot is free on " + day + "; choose another date.");
        JsonObject appointment = move ? booked : new JsonObject();
        if (!move) {
            appointment.addProperty("apptId", data.nextNumber("APPT"));
            appointment.addProperty("applNo", applNo);
            appointment.addProperty("rtoCd", rtoCd);
        }
        appointment.addProperty("date", day.toString());
        appointment.addProperty("slotId", text(free.get(0), "slotId"));
        if (!move) data.add("appointments", appointment);
        return message(200, "Appointment " + text(appointment, "apptId") + (move ? " moved to " : " booked on ") + day + ", " + slotTime(free.get(0)) + ".");
    }

    private static JsonObject slip(Data data, String applNo) {
        List<JsonObject> rows = application(data, applNo);
        JsonObject booked = data.find("appointments", "applNo", applNo);
        if (rows.isEmpty() || booked == null) return message(400, "No appointment is booked for this application.");
        JsonObject slot = slot(data, text(booked, "slotId"));
        JsonObject entry = new JsonObject();
        entry.addProperty("appointmentDt", text(booked, "date"));
        JsonObject time = new JsonObject();
        time.addProperty("slotFromTime", text(slot, "from"));
        time.addProperty("slotUptoTime", text(slot, "upto"));
        entry.add("evSlotMasterManage", time);
        JsonObject counter = new JsonObject();
        counter.addProperty("counterDesc", text(slot, "counter"));
        entry.add("evCounterMasterManage", counter);
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject reply = new JsonObject();
        reply.add("appointmentDtls", list);
        reply.add("evVahan", slipVehicle(data, rows));
        return reply;
    }

    private static JsonObject slipVehicle(Data data, List<JsonObject> rows) {
        JsonObject vehicle = vehicle(data, rows);
        JsonObject v = new JsonObject();
        String[][] fields = {{"bodyType", "bodyType"}, {"registrationNumber", "regnNo"}, {"chassisNumber", "chassisNo"},
                {"ownerName", "ownerName"}, {"seatingCapacity", "seatingCapacity"}, {"vehicleClassDesc", "vehicleClass"}};
        for (String[] field : fields) v.addProperty(field[0], text(vehicle, field[1]));
        v.addProperty("opDt", String.valueOf(LocalDate.parse(text(rows.get(0), "date")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        StringBuilder services = new StringBuilder();
        for (JsonObject row : rows) services.append(services.length() == 0 ? "" : ", ").append(text(row, "descr"));
        JsonObject service = new JsonObject();
        service.addProperty("serviceName", services.toString());
        v.add("serviceMast", service);
        JsonObject office = office(data, rows);
        JsonObject tmOffice = new JsonObject();
        tmOffice.addProperty("offName", text(data.find("rtos", "rtoCd", text(vehicle, "rtoCd")), "name"));
        tmOffice.addProperty("offAdd1", text(office, "offAdd1"));
        tmOffice.addProperty("pinCd", text(office, "pinCd"));
        v.add("tmOffice", tmOffice);
        return v;
    }

    private static JsonObject vehicle(Data data, List<JsonObject> rows) {
        return data.find("vehicles", "regnNo", text(rows.get(0), "regnNo"));
    }

    private static JsonObject office(Data data, List<JsonObject> rows) {
        return data.find("apptOffices", "rtoCd", text(vehicle(data, rows), "rtoCd"));
    }

    private static JsonObject slot(Data data, String slotId) {
        return data.find("apptSlots", "slotId", slotId);
    }

    private static String slotTime(JsonObject slot) {
        int from = slot.get("from").getAsInt(), upto = slot.get("upto").getAsInt();
        return String.format("%d:%02d - %d:%02d", from / 3600, from / 60 % 60, upto / 3600, upto / 60 % 60);
    }

    // ---- failed transactions ----

    private static JsonObject failed(Data data, JsonObject body) {
        JsonObject vehicle = data.find("vehicles", "regnNo", text(body, "regnNo"));
        String end = text(body, "chasiNo").trim().toUpperCase();
        if (vehicle == null || end.length() != 5 || !text(vehicle, "chassisNo").toUpperCase().endsWith(end)) {
            return message(400, "No vehicle matches this registration number and chassis number.");
        }
        JsonArray list = new JsonArray();
        for (JsonObject record : data.findAll("taxTransactions", "regnNo", text(vehicle, "regnNo"))) {
            if (!"Failed".equalsIgnoreCase(text(record, "status"))) continue;
            JsonObject t = new JsonObject();
            t.addProperty("transactionNo", text(record, "transactionNo"));
            t.addProperty("transactionDate", text(record, "paymentDate"));
            t.addProperty("purpose", text(record, "taxHead"));
            t.addProperty("amount", text(record, "amount"));
            t.addProperty("status", text(record, "status"));
            list.add(t);
        }
        JsonObject reply = message(200, list.size() + " failed transactions.");
        reply.add("failedTransactions", list);
        return reply;
    }

    // ---- documents ----

    /** The categories the purposes need (codes joined by commas). */
    private static List<JsonObject> categories(Data data, String purposes) {
        List<JsonObject> needed = new ArrayList<>();
        for (JsonObject category : data.list("dmsCategories")) {
            boolean wanted = false;
            for (JsonElement code : category.getAsJsonArray("purposes")) {
                for (String asked : String.valueOf(purposes).split(",")) wanted |= code.getAsString().equals(asked.trim());
            }
            if (wanted) needed.add(category);
        }
        return needed;
    }

    private static JsonObject documents(Data data, String applNo, String purposes) {
        List<JsonObject> rows = application(data, applNo);
        List<JsonObject> needed = categories(data, purposes);
        JsonObject reply = new JsonObject();
        if (rows.isEmpty() || needed.isEmpty()) {
            reply.addProperty("message", rows.isEmpty() ? "No application " + applNo + "." : "No document is needed for these purposes.");
            return reply;
        }
        StringBuilder names = new StringBuilder();
        for (String code : purposes.split(",")) {
            JsonObject purpose = data.find("servicePurposes", "purCd", code.trim());
            if (purpose != null) names.append(names.length() == 0 ? "" : ", ").append(text(purpose, "descr"));
        }
        reply.addProperty("purposeCode", purposes);
        reply.addProperty("purposeName", names.toString());
        reply.addProperty("state", text(vehicle(data, rows), "stateCd"));
        JsonArray notUploaded = new JsonArray(), uploaded = new JsonArray();
        for (JsonObject category : needed) {
            JsonObject doc = uploadedDocument(data, applNo, text(category, "catId"));
            JsonObject entry = new JsonObject();
            for (String field : new String[] {"catId", "catName", "mandatory"}) entry.addProperty(field, text(category, field));
            entry.addProperty("docUploaded", String.valueOf(doc != null));
            entry.addProperty("uploadedFileName", text(doc, "fileName"));
            entry.addProperty("objectId", text(doc, "objectId"));
            if (doc == null) {
                JsonArray subs = new JsonArray();
                for (JsonElement sub : category.getAsJsonArray("subs")) subs.add(sub(text(category, "catId"), sub.getAsJsonArray().get(0).getAsString(), sub.getAsJsonArray().get(1).getAsString()));
                entry.add("subcategoryMasterDataList", subs);
                notUploaded.add(entry);
            } else {
                entry.add("subcategoryMasterData", sub(text(category, "catId"), text(doc, "subCatId"), text(doc, "subCatName")));
                uploaded.add(entry);
            }
        }
        reply.add("nonUploadedList", notUploaded);
        reply.add("uploadedList", uploaded);
        return reply;
    }

    private static JsonObject uploadedDocument(Data data, String applNo, String catId) {
        for (JsonObject doc : data.findAll("dmsDocuments", "applNo", applNo)) {
            if (text(doc, "catId").equals(catId)) return doc;
        }
        return null;
    }

    private static JsonObject sub(String catId, String subCatId, String subCatName) {
        JsonObject sub = new JsonObject();
        sub.addProperty("cat_id", catId);
        sub.addProperty("sub_cat_id", subCatId);
        sub.addProperty("sub_cat_name", subCatName);
        return sub;
    }

    /** Checks every document of the request, then keeps them all (or none). */
    private static JsonObject upload(Data data, JsonObject body) {
        JsonObject reply = new JsonObject();
        String applNo = text(body, "applicationNo");
        List<JsonObject> needed = categories(data, text(body, "purposeCodes"));
        List<JsonObject> kept = new ArrayList<>();
        String problem = application(data, applNo).isEmpty() ? "No application " + applNo + "." : null;
        for (String list : new String[] {"nonUploadedDocuments", "uploadedDocuments"}) {
            for (JsonElement element : body.has(list) ? body.getAsJsonArray(list) : new JsonArray()) {
                JsonObject doc = element.getAsJsonObject();
                JsonObject info = doc.has("categoryInfo") ? doc.getAsJsonObject("categoryInfo") : new JsonObject();
                JsonObject category = null;
                for (JsonObject c : needed) if (text(c, "catId").equals(text(doc, "catId"))) category = c;
                String subName = null;
                for (JsonElement sub : category == null ? new JsonArray() : category.getAsJsonArray("subs")) {
                    if (sub.getAsJsonArray().get(0).getAsString().equals(text(info, "subCatId"))) subName = sub.getAsJsonArray().get(1).getAsString();
                }
                if (problem == null && (category == null || subName == null)) problem = "Choose a sub-category of a document the application needs.";
                if (problem == null && !isImage(doc)) problem = "The file " + text(doc, "fileName") + " is not an image.";
                JsonObject keep = new JsonObject();
                keep.addProperty("applNo", applNo);
                keep.addProperty("catId", text(doc, "catId"));
                keep.addProperty("subCatId", text(info, "subCatId"));
                keep.addProperty("subCatName", subName);
                keep.addProperty("fileName", text(doc, "fileName"));
                kept.add(keep);
            }
        }
        if (problem == null && kept.isEmpty()) problem = "No document was sent.";
        if (problem != null) {
            reply.addProperty("message", problem);
            return reply;
        }
        for (JsonObject keep : kept) {
            JsonObject earlier = uploadedDocument(data, applNo, text(keep, "catId"));
            if (earlier != null) data.list("dmsDocuments").remove(earlier);
            keep.addProperty("objectId", data.nextNumber("DOC"));
            data.add("dmsDocuments", keep);
        }
        reply.addProperty("message", kept.size() + " document(s) Successfully Uploaded");
        return reply;
    }

    /** The document's image bytes: base64 text (as bytes) of a PNG or JPEG image. */
    private static boolean isImage(JsonObject doc) {
        if (!doc.has("imageBytes") || !doc.get("imageBytes").isJsonArray()) return false;
        JsonArray array = doc.getAsJsonArray("imageBytes");
        byte[] text = new byte[array.size()];
        for (int i = 0; i < text.length; i++) text[i] = array.get(i).getAsByte();
        try {
            byte[] image = Base64.getMimeDecoder().decode(text);
            boolean png = image.length > 8 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            boolean jpeg = image.length > 3 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8;
            return png || jpeg;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---- helpers ----

    private static JsonObject message(int status, String developerMessage) {
        JsonObject message = new JsonObject();
        message.addProperty("message", status == 200 ? "SUCCESS" : "FAILURE");
        message.addProperty("developerMessage", developerMessage);
        message.addProperty("statusCode", status);
        JsonObject reply = new JsonObject();
        reply.add("responseMessage", message);
        return reply;
    }

    private static String text(JsonObject record, String field) {
        JsonElement value = record == null ? null : record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void load(Data data) {
        try (InputStream in = VehicleService3Endpoints.class.getResourceAsStream("vs3.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                entry.getValue().getAsJsonArray().forEach(item -> data.add(entry.getKey(), item.getAsJsonObject()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
