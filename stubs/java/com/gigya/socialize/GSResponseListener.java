// Stand-in for the Gigya socialize SDK (sign-in service): receives the reply to a request or login.
package com.gigya.socialize;

public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object context);
}
