// Stand-in for the app's backend, which can't be had: a request one of its endpoints receives.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP request, read from a proxied connection or from inside a CONNECT tunnel. */
public final class Request {
    public final String method;
    /** The request target as sent: absolute form, origin form, or host:port for CONNECT. */
    public final String target;
    /** The host the app named (from the absolute form or the Host header). Never contacted. */
    public final String host;
    public final String path;
    public final Map<String, String> query;
    /** Header names in lower case. */
    public final Map<String, String> headers;
    public final String body;
    /** Fields of an application/x-www-form-urlencoded body, else empty. */
    public final Map<String, String> form;

    private Request(String method, String target, Map<String, String> headers, String body) {
        this.method = method;
        this.target = target;
        this.headers = headers;
        this.body = body;
        String rest = target;
        String named = headers.get("host");
        int scheme = target.indexOf("://");
        if (scheme >= 0) {
            int slash = target.indexOf('/', scheme + 3);
            named = target.substring(scheme + 3, slash < 0 ? target.length() : slash);
            rest = slash < 0 ? "/" : target.substring(slash);
        }
        host = named == null ? "" : named;
        int mark = rest.indexOf('?');
        path = mark < 0 ? rest : rest.substring(0, mark);
        query = parse(mark < 0 ? "" : rest.substring(mark + 1));
        String type = header("content-type");
        form = type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")
                ? parse(body) : Collections.emptyMap();
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** A form field, else a query parameter of that name; null when neither is there. */
    public String param(String name) {
        String value = form.get(name);
        return value != null ? value : query.get(name);
    }

    /** The body as a JSON object; null when the body is empty, not JSON, or not an object. */
    public JsonObject json() {
        if (body.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** Reads the next request; null when the client closed the connection between requests. */
    static Request read(InputStream in) throws IOException {
        String line = line(in);
        while (line != null && line.isEmpty()) {
            line = line(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("Bad request line: " + line);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                body.write(bytes(in, size));
            }
            for (String trailer = line(in); trailer != null && !trailer.isEmpty(); trailer = line(in)) {
                // trailers are not used
            }
        } else if (headers.containsKey("content-length")) {
            body.write(bytes(in, Integer.parseInt(headers.get("content-length"))));
        }
        return new Request(parts[0].toUpperCase(), parts[1], headers, body.toString(StandardCharsets.UTF_8));
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return line.length() == 0 ? null : line.toString();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static byte[] bytes(InputStream in, int count) throws IOException {
        byte[] bytes = in.readNBytes(count);
        if (bytes.length < count) {
            throw new EOFException("Body cut short");
        }
        return bytes;
    }
}
