/*
 * The data arrives as an Android Bundle, so implementations read its values by key with the Bundle
 * getters.
 */
package unnamed;

import android.os.Bundle;

/**
 * Receives the data of each push message.
 */
public interface BundleListener {
    void onMessageReceived(Bundle bundle);
}
