/*
 * A blocking GET helper that reads the whole response body as UTF-8 text. The connect and read
 * timeouts are 10 seconds each.
 */
package com.example.uniplugin_factory_push.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
    /**
     * Sends a GET and returns the body; a status other than 2xx throws.
     */
    public static String doGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            // Integer division keeps only the hundreds digit, so every code from 200 to 299
            // passes, while 304 gives 3 and 404 gives 4, and both throw.
            if (code / 100 != 2) {
                throw new IOException("GET " + url + " returned " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // disconnect runs on every path, including the thrown status error and a failed read.
            connection.disconnect();
        }
    }
}
