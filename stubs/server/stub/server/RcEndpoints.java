// Stand-in for the app's backend, which can't be had: the virtual RC.
package stub.server;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * /citizen/api/vt-my-rc: POST doc_number, doc_type, device_id and the device's details, each
 * encrypted with the shared key. The reply, encrypted too, is the vehicle as the flat RC record the
 * RC look-up answers (status 200), or {"status":204,"message":...} for a number no vehicle has. Each
 * answered RC is kept as the device's "virtualDocuments" record {deviceId, docType, docNumber, reply}
 * (replacing the device's earlier one for that number), which recent-documents hands back.
 * A missing or unreadable doc_number or device_id is an HTTP 400.
 */
final class RcEndpoints {
    private RcEndpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        Crypto crypto = server.crypto();
        server.route("/citizen/api/vt-my-rc", request -> {
            String docNumber = decrypt(crypto, request.param("doc_number"));
            String deviceId = decrypt(crypto, request.param("device_id"));
            String docType = decrypt(crypto, request.param("doc_type"));
            if (docNumber == null || docNumber.trim().isEmpty() || deviceId == null) {
                return Response.error(400, "doc_number and device_id are required, encrypted with the shared key");
            }
            JsonObject vehicle = data.find("vehicles", "regnNo", docNumber);
            JsonObject reply;
            if (vehicle == null) {
                reply = new JsonObject();
                reply.addProperty("status", 204);
                reply.addProperty("message", "No vehicle is registered as " + docNumber + ".");
            } else {
                reply = RcDlEndpoints.rc(data, vehicle);
                keep(data, deviceId, docType == null ? "1" : docType, reply);
            }
            return Response.text(crypto.encrypt(reply.toString()));
        });
    }

    private static synchronized void keep(Data data, String deviceId, String docType, JsonObject reply) {
        String docNumber = reply.get("regn_no").getAsString();
        List<JsonObject> documents = data.list("virtualDocuments");
        documents.removeIf(d -> d.get("deviceId").getAsString().equals(deviceId)
                && d.get("docType").getAsString().equals(docType) && d.get("docNumber").getAsString().equals(docNumber));
        JsonObject document = new JsonObject();
        document.addProperty("deviceId", deviceId);
        document.addProperty("docType", docType);
        document.addProperty("docNumber", docNumber);
        document.add("reply", reply);
        documents.add(document);
    }

    private static String decrypt(Crypto crypto, String value) {
        try {
            return value == null ? null : crypto.decrypt(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
