/*
 * doGet opens a URLConnection and copies each header onto it. It then reads the whole body as
 * UTF-8, whatever charset the response declares, and closes the stream.
 */
package com.elnobex.core.utils;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the UI thread.
 */
public class HttpUtils {

    /**
     * GETs url with the given headers (may be null) and returns the body, or null on failure.
     */
    public static String doGet(String url, Map<String, String> headers) {
        try {
            URLConnection connection = new URL(url).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // An HTTP error status also surfaces as an IOException from getInputStream. Callers
            // therefore get null both for network failures and for error replies, with no way to
            // tell them apart.
            e.printStackTrace();
            return null;
        }
    }
}
