package com.selteza.mparivahan.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selteza.mparivahan.l.ChallanItem;
import com.selteza.mparivahan.model.DlInfo;
import com.selteza.mparivahan.model.RcInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the backend's JSON answers: challan lists ({"status":200,"challans":[...]}), RC and DL
 * records (flat objects, see RcInfo and DlInfo), and small key/value maps. Every parse method
 * returns null when the text is not the expected JSON.
 */
public class ChallanParser {
    private final Gson gson = new Gson();

    public List<ChallanItem> parseChallans(String response) {
        try {
            JSONArray challans = new JSONObject(response).optJSONArray("challans");
            List<ChallanItem> items = new ArrayList<>();
            for (int i = 0; challans != null && i < challans.length(); i++) {
                items.add(gson.fromJson(challans.getJSONObject(i).toString(), ChallanItem.class));
            }
            return items;
        } catch (JSONException | JsonParseException e) {
            return null;
        }
    }

    public RcInfo parseRcInfo(String response) {
        return parse(response, RcInfo.class);
    }

    public DlInfo parseVirtualDl(String response) {
        return parse(response, DlInfo.class);
    }

    /** The DL found by number and birth date; same record format as parseVirtualDl. */
    public DlInfo parseVirtualDlByDob(String response) {
        return parse(response, DlInfo.class);
    }

    private <T> T parse(String response, Class<T> type) {
        try {
            return gson.fromJson(response, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The text put in an RC's QR code: JSON with t = 2 (an RC), the registration number, owner
     * name, and chassis and engine numbers.
     */
    public static String toQrData(RcInfo rc) throws JSONException {
        JSONObject qr = new JSONObject();
        qr.put("t", 2);
        qr.put("rn", rc.getRegistrationNo());
        qr.put("on", rc.getOwnerName());
        qr.put("cn", rc.getChassisNo());
        qr.put("en", rc.getEngineNo());
        return qr.toString();
    }

    /** Every top-level key of the object with its value as text, in the object's order. */
    public static Map<String, String> toMap(JSONObject object) throws JSONException {
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }
}
