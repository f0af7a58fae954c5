/*
 * Runs HTTP requests on a cached thread pool owned by each client and hands each result to a
 * callback. newCall only wraps the request. enqueue submits a task that runs execute on a pool
 * thread. There an HttpURLConnection gets the method, one shared timeout for both connect and
 * read, and the headers. The whole body is read as UTF-8 into an HttpResponse before the
 * connection is disconnected, and callbacks therefore run on pool threads, never on the caller's.
 */
package unnamed;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests on its own threads: newCall(request).enqueue(callback).
 */
public final class HttpClient {
    private final ExecutorService executor;
    private final int timeoutMillis;

    private HttpClient(Builder builder) {
        executor = Executors.newCachedThreadPool();
        timeoutMillis = builder.timeoutMillis;
    }

    public Call newCall(HttpRequest request) {
        return new Call(request);
    }

    public final class Call {
        private final HttpRequest request;

        Call(HttpRequest request) {
            this.request = request;
        }

        /**
         * Exactly one callback method ends a call, except when onSuccess itself throws
         * IOException: then onFailure follows it for the same call.
         */
        public void enqueue(final HttpCallback callback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpResponse response;
                    try {
                        response = execute();
                    } catch (IOException e) {
                        callback.onFailure(e);
                        return;
                    }
                    try {
                        callback.onSuccess(response);
                    } catch (IOException e) {
                        callback.onFailure(e);
                    }
                }
            });
        }

        HttpResponse execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            try {
                connection.setRequestMethod(request.method);
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int status = connection.getResponseCode();
                // Codes of 400 and above are read from the error stream, because getInputStream
                // throws for them. A 404 still yields a response, and a missing error stream gives
                // an empty body.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                return new HttpResponse(status, in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        }
    }

    public static final class Builder {
        private int timeoutMillis = 15000;

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
