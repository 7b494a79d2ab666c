package com.selteza.mparivahan.utility;

import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.qrcode.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking calls to the app's backend for code that already runs off the main thread (background
 * jobs, AsyncTask bodies). Paths are relative to the API base URL, which APIController hands out
 * encrypted.
 */
public class BackendRequest {

    private static final int TIMEOUT_MS = 30000;

    public static String url(String path) {
        return CryptoUtils.decrypt(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1()) + path;
    }

    /** GET of the path; returns the reply body, or throws when the server answers with an error. */
    public static String get(String path) throws IOException {
        return send(url(path), null);
    }

    /** POST of the fields as a form; returns the reply body, or throws when the server answers with an error. */
    public static String post(String path, Map<String, String> fields) throws IOException {
        return send(url(path), form(fields));
    }

    /** GET (fields null) or form POST of a whole URL; returns the reply body, or throws on an error answer. */
    public static String fetch(String url, Map<String, String> fields) throws IOException {
        return send(url, fields == null ? null : form(fields));
    }

    private static String form(Map<String, String> fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static String send(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (form != null) {
                byte[] body = form.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            in.close();
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
