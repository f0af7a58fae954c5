/*
 * Callback through which push registration hands over the token string.
 */
package unnamed;

/**
 * Receives the push token once registration has one.
 */
public interface TokenListener {
    void onTokenReceived(String token);
}
