/*
 * onSuccess may itself throw IOException, for example while reading the body of the HttpResponse
 * it receives.
 */
package unnamed;

import java.io.IOException;

/**
 * Result of an enqueued request, called off the UI thread: onSuccess for any HTTP reply,
 * onFailure when no reply came.
 */
public interface HttpCallback {
    void onFailure(IOException e);

    void onSuccess(HttpResponse response) throws IOException;
}
