/*
 * Sends GET and POST requests over HttpURLConnection to a base URL taken from a system property,
 * falling back to a local default, and returns the response body as a UTF-8 string. Both public
 * methods go through one helper, which adds an optional Authorization header and JSON body. Any
 * status of 300 or more becomes an IOException, and the connection is disconnected on every path.
 */
package io.anyline2.reporting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the SDK's reports and requests to the reporting server. The server's base URL is the
 * system property "anyline.reporting.url".
 */
public class NetworkImplementation {
    public static final String BASE_URL_PROPERTY = "anyline.reporting.url";

    public static String getBaseUrl() {
        // Read on each call, so a changed property takes effect on the next request.
        return System.getProperty(BASE_URL_PROPERTY, "http://localhost:8089");
    }

    public String get(String path) throws IOException {
        return request("GET", path, null, null);
    }

    public String post(String path, String body, String apiKey) throws IOException {
        return request("POST", path, body, apiKey);
    }

    private String request(String method, String path, String body, String apiKey) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (apiKey != null) {
                // The key is the whole header value, with no scheme prefix added.
                connection.setRequestProperty("Authorization", apiKey);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reading the status sends the request, including any body written above.
            int code = connection.getResponseCode();
            if (code >= 300) {
                // For example, a 404 on GET /x gives "GET /x failed with HTTP 404".
                throw new IOException(method + " " + path + " failed with HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream; the loop also stops on 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs after a return and after every thrown exception.
            connection.disconnect();
        }
    }
}
