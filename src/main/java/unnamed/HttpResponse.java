/*
 * Holds a finished reply: the status code and a body already read into a string, so Body.string()
 * just returns it and never actually throws despite declaring IOException.
 */
package unnamed;

import java.io.IOException;

/**
 * An HTTP reply: its status code and its body.
 */
public final class HttpResponse {
    public final int statusCode;
    public final Body body;

    HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = new Body(body);
    }

    public static final class Body {
        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String string() throws IOException {
            return text;
        }
    }
}
