// Stand-in for the app's backend, which can't be had: the account calls (sign-in and sign-up OTPs,
// profile, photo, account deletion, logout).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Under the API base path; every answer is JSON {"status", "message"} (200 when done), sent with
 * HTTP 200. The users are data.json's "users" records {mobile, name, email, dob, gender, stateCd,
 * and what is set here: state, address, pinCode, photo}; a signed-in user's record also holds the
 * "token" the login gave (logout checks and drops it).
 * <ul>
 * <li>login-otp (form mobile_number): a registered number gets an OTP (Data.issueOtp); else 404.</li>
 * <li>register-check (form mobile_number): a number not registered yet gets an OTP; else 409.</li>
 * <li>login-success (form mobile_number, otp, time_stamp): the code login-otp issued signs the user in:
 * a new token is kept on the record, and the reply's "user" is the user with that token; else 401.</li>
 * <li>verify-otp (form mobile_number, otp): the code register-check issued makes the account (the
 * other users' fields, empty) and signs it in, answering as login-success; a registered number gets
 * 409, a wrong code 401.</li>
 * <li>update-personal-info (form mobile_number, user_id, name, email, address, pin_code, state):
 * saves them; the reply's "user" is the user in the app's LoginRequest field names.</li>
 * <li>upload-image (form image: Base64 PNG or JPEG, mobile_number, ...): keeps it as the user's photo.</li>
 * <li>delete-account (JSON body {"mobile_number"}): removes the user.</li>
 * <li>logout (form token, mobile_number): ends the session whose token that is; else 401.</li>
 * </ul>
 */
final class SignEndpoints {
    static final String BASE = "/citizen/api/";
    private static final SecureRandom RANDOM = new SecureRandom();

    private SignEndpoints() {
    }

    static void register(StubServer server) {
        Data data = server.data();
        server.route(BASE + "login-otp", request -> {
            String mobile = request.param("mobile_number");
            if (data.find("users", "mobile", mobile) == null) {
                return answer(404, "This mobile number is not registered. Please sign up.");
            }
            data.issueOtp(mobile);
            return answer(200, "OTP sent to " + masked(mobile));
        });
        server.route(BASE + "register-check", request -> {
            String mobile = request.param("mobile_number");
            if (mobile == null || !mobile.matches("[6-9]\\d{9}")) {
                return answer(400, "Enter a valid 10-digit mobile number.");
            }
            if (data.find("users", "mobile", mobile) != null) {
                return answer(409, "This mobile number is already registered. Please sign in.");
            }
            data.issueOtp(mobile);
            return answer(200, "OTP sent to " + masked(mobile));
        });
        server.route(BASE + "login-success", request -> {
            String mobile = request.param("mobile_number");
            JsonObject user = data.find("users", "mobile", mobile);
            if (user == null) {
                return answer(404, "This mobile number is not registered. Please sign up.");
            }
            if (!data.checkOtp(mobile, request.param("otp"))) {
                return answer(401, "The OTP is wrong or has expired.");
            }
            return signedIn(data, user, "Signed in successfully");
        });
        server.route(BASE + "verify-otp", request -> {
            String mobile = request.param("mobile_number");
            if (data.find("users", "mobile", mobile) != null) {
                return answer(409, "This mobile number is already registered. Please sign in.");
            }
            if (!data.checkOtp(mobile, request.param("otp"))) {
                return answer(401, "The OTP is wrong or has expired.");
            }
            JsonObject user = new JsonObject();
            user.addProperty("mobile", mobile);
            for (String field : new String[] {"name", "email", "dob", "gender", "stateCd"}) {
                user.addProperty(field, "");
            }
            data.add("users", user);
            return signedIn(data, user, "Registered successfully");
        });
        server.route(BASE + "update-personal-info", request -> updateProfile(data, request));
        server.route(BASE + "upload-image", request -> {
            JsonObject user = data.find("users", "mobile", request.param("mobile_number"));
            if (user == null) {
                return answer(404, "No user with this mobile number.");
            }
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(String.valueOf(request.param("image")));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            boolean png = image.length > 8 && (image[0] & 0xFF) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            boolean jpeg = image.length > 3 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8;
            if (!png && !jpeg) {
                return answer(422, "The photo is not a PNG or JPEG image.");
            }
            user.addProperty("photo", Base64.getEncoder().encodeToString(image));
            return answer(200, "Profile photo updated");
        });
        server.route(BASE + "delete-account", request -> {
            JsonObject body = request.json();
            JsonElement mobile = body == null ? null : body.get("mobile_number");
            JsonObject user = mobile == null ? null : data.find("users", "mobile", mobile.getAsString());
            if (user == null) {
                return answer(404, "No account with this mobile number.");
            }
            data.list("users").remove(user);
            return answer(200, "Your account has been deleted");
        });
        server.route(BASE + "logout", request -> {
            JsonObject user = data.find("users", "mobile", request.param("mobile_number"));
            String token = request.param("token");
            if (user == null || token == null || user.get("token") == null || !token.equals(user.get("token").getAsString())) {
                return answer(401, "No session with this token.");
            }
            user.remove("token");
            return answer(200, "Logged out successfully");
        });
    }

    private static Response updateProfile(Data data, Request request) {
        JsonObject user = data.find("users", "mobile", request.param("mobile_number"));
        if (user == null) {
            return answer(404, "No user with this mobile number.");
        }
        String userId = request.param("user_id");
        if (user.has("userId") && userId != null && !userId.isEmpty() && !userId.equals(user.get("userId").getAsString())) {
            return answer(403, "This user id does not belong to this mobile number.");
        }
        String name = text(request.param("name"));
        String email = text(request.param("email"));
        String pinCode = text(request.param("pin_code"));
        if (name.length() <= 3) {
            return answer(422, "Name must be longer than 3 letters.");
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}")) {
            return answer(422, "Invalid email address.");
        }
        if (!pinCode.isEmpty() && !pinCode.matches("[1-9]\\d{5}")) {
            return answer(422, "PIN code must be 6 digits.");
        }
        user.addProperty("name", name);
        user.addProperty("email", email);
        user.addProperty("pinCode", pinCode);
        if (!text(request.param("address")).isEmpty()) {
            user.addProperty("address", text(request.param("address")));
        }
        if (!text(request.param("state")).isEmpty()) {
            user.addProperty("state", text(request.param("state")));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "Profile updated successfully");
        reply.add("user", user(data, user));
        return Response.json(reply);
    }

    /** Gives the user a user id (if it has none yet) and a new session token, and answers with both. */
    private static Response signedIn(Data data, JsonObject record, String message) {
        if (!record.has("userId")) {
            record.addProperty("userId", data.nextNumber("U"));
        }
        byte[] token = new byte[16];
        RANDOM.nextBytes(token);
        record.addProperty("token", HexFormat.of().formatHex(token));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", message);
        JsonObject user = user(data, record);
        user.add("token", record.get("token"));
        reply.add("user", user);
        return Response.json(reply);
    }

    /** A user record in the app's LoginRequest field names (no token: the app keeps its own). */
    static JsonObject user(Data data, JsonObject record) {
        JsonObject user = new JsonObject();
        for (String field : new String[] {"mobile", "userId", "loginId", "name", "careOf", "dob", "gender", "email", "address", "pinCode"}) {
            if (record.has(field)) {
                user.add(field, record.get(field));
            }
        }
        if (record.has("state")) {
            user.add("state", record.get("state"));
        } else if (record.has("stateCd")) {
            JsonObject state = data.find("states", "stateCd", record.get("stateCd").getAsString());
            user.addProperty("state", state == null ? record.get("stateCd").getAsString() : state.get("name").getAsString());
        }
        return user;
    }

    private static String masked(String mobile) {
        return "XXXXXX" + mobile.substring(mobile.length() - 4);
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }

    private static Response answer(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return Response.json(answer);
    }
}
