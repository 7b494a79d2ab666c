// Stand-in for the app's backend, which can't be had: a reply of one of its endpoints.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Status, content type and body of an answer. Text bodies are sent as UTF-8. */
public final class Response {
    private static final Gson GSON = new Gson();

    public final int status;
    public final String contentType;
    public final String body;

    public Response(int status, String contentType, String body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? "" : body;
    }

    /** A JSON answer: a Gson tree or a JSON text as it is, any other object serialised by Gson. */
    public static Response json(int status, Object body) {
        String text = body instanceof JsonElement || body instanceof String ? body.toString() : GSON.toJson(body);
        return new Response(status, "application/json; charset=UTF-8", text);
    }

    public static Response json(Object body) {
        return json(200, body);
    }

    public static Response text(String body) {
        return new Response(200, "text/plain; charset=UTF-8", body);
    }

    /** A JSON error: {"status": status, "message": message}. */
    public static Response error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        return json(status, error);
    }

    void write(OutputStream out, boolean head, boolean close) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String reason = status < 300 ? "OK" : status == 404 ? "Not Found" : status < 500 ? "Bad Request" : "Server Error";
        String header = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + contentType
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
        out.write(header.getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(bytes);
        }
        out.flush();
    }
}
