/*
 * Describes one request assembled by its Builder, which defaults the method to GET and collects
 * the headers that HttpClient copies onto the connection.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: url, method and headers, made with the Builder.
 */
public final class HttpRequest {
    public final String url;
    public final String method;
    public final Map<String, String> headers;

    private HttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        headers = builder.headers;
    }

    public static final class Builder {
        private String url;
        private String method = "GET";
        /**
         * Insertion-ordered, so headers go out in the order they were added; a repeated name keeps
         * its first position but takes the last value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
