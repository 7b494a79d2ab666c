// Stand-in for the app's backend, which can't be had: its records (data.json) and what the app adds.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Named lists of records (users, vehicles, licences, challans, taxRates, fees, states, districts, rtos,
 * applications, receipts, ...), each server's own copy of data.json, which its handlers may add to.
 * Dates are yyyy-MM-dd, times yyyy-MM-dd HH:mm:ss.
 */
public final class Data {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, List<JsonObject>> lists = new ConcurrentHashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(1000);

    public static Data load() {
        Data data = new Data();
        try (InputStream in = Data.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IllegalStateException("stub/server/data.json is not on the class path");
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                List<JsonObject> list = data.list(entry.getKey());
                entry.getValue().getAsJsonArray().forEach(item -> list.add(item.getAsJsonObject()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return data;
    }

    /** The live list of that name, empty when there is none yet. */
    public List<JsonObject> list(String name) {
        return lists.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>());
    }

    public void add(String name, JsonObject record) {
        list(name).add(record);
    }

    /**
     * Records whose field equals value, ignoring case, spaces and hyphens (so "DL 3C AB 1234" finds
     * DL3CAB1234).
     */
    public List<JsonObject> findAll(String name, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : list(name)) {
            JsonElement element = record.get(field);
            if (value != null && element != null && element.isJsonPrimitive()
                    && plain(element.getAsString()).equals(plain(value))) {
                found.add(record);
            }
        }
        return found;
    }

    /** The first record findAll gives, or null. */
    public JsonObject find(String name, String field, String value) {
        List<JsonObject> found = findAll(name, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A new number for an application, receipt, report, ...: prefix and a serial unique in this server. */
    public String nextNumber(String prefix) {
        return prefix + serial.incrementAndGet();
    }

    /** Makes a six-digit code for the mobile number and prints it, as an SMS gateway would deliver it. */
    public String issueOtp(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        otps.put(plain(mobile), code);
        System.out.println("stub: SMS to " + mobile + ": your OTP is " + code);
        return code;
    }

    /** True when code is the last one issued for the mobile number; a matched code is used up. */
    public boolean checkOtp(String mobile, String code) {
        return code != null && otps.remove(plain(mobile), code.trim());
    }

    private static String plain(String value) {
        return value.replaceAll("[\\s-]", "").toUpperCase();
    }
}
