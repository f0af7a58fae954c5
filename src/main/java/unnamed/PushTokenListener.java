/*
 * Reports a newly received push token to the push server: a GET request to the manager's apiUrl
 * with the token in the query runs on a background executor, and its response is then handled on
 * the UI thread.
 */
package unnamed;

import bolts.Continuation;
import bolts.Task;
import com.elnobex.core.utils.HttpUtils;
import com.elnobex.core.utils.JSONUtils;

import java.util.concurrent.Callable;

public final class PushTokenListener implements TokenListener {

    final PushManager pushManager;

    public PushTokenListener(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    @Override
    public final void onTokenReceived(final String token) {
        // Registers the token in the background, then reads the device id from the response
        Task.call(new Callable() {
            @Override
            public final Object call() {
                // The returned string becomes task.getResult() in the continuation below, which
                // parses it as JSON; the token goes into the query string without URL encoding.
                return HttpUtils.doGet(String.format("%s/token?platform=android&token=%s", pushManager.apiUrl, token), null);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation() {
            @Override
            public final Object then(Task task) {
                JSONUtils.toMap((String) task.getResult()).get("deviceid");
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

}
