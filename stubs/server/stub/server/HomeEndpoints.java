// Stand-in for the app's backend, which can't be had: the home screen's calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


/**
 * user-history (POST mobile_no, encrypted with the shared key): the RCs and DLs registered to a
 * user's mobile number, for a new install or sign-in, as {"status":200,"rc_list":[...],"dl_list":[...]}
 * in the records the RC and DL look-ups answer. The home's other call, google-api-key, is
 * StartEndpoints'.
 */
final class HomeEndpoints {
    static final String BASE = "/citizen/api/";

    private HomeEndpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        Crypto crypto = server.crypto();
        server.route(BASE + "user-history", request -> {
            String mobile = user(data, crypto, request);
            if (mobile == null) {
                return Response.json(error(404, "No user with this mobile number"));
            }
            JsonArray rcs = new JsonArray();
            for (JsonObject vehicle : data.findAll("vehicles", "mobile", mobile)) {
                rcs.add(RcDlEndpoints.rc(data, vehicle));
            }
            JsonArray dls = new JsonArray();
            for (JsonObject licence : data.findAll("licences", "mobile", mobile)) {
                dls.add(RcDlEndpoints.dl(data, licence));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            reply.add("rc_list", rcs);
            reply.add("dl_list", dls);
            return Response.json(reply);
        });
    }

    /** The known user's mobile number sent (encrypted) as mobile_no, or null. */
    private static String user(Data data, Crypto crypto, Request request) {
        String encrypted = request.param("mobile_no");
        if (encrypted == null) {
            return null;
        }
        try {
            JsonObject user = data.find("users", "mobile", crypto.decrypt(encrypted));
            return user == null ? null : user.get("mobile").getAsString();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", String.valueOf(status));
        error.addProperty("message", message);
        return error;
    }
}
