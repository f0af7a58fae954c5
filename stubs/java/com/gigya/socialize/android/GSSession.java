// Stand-in for the Gigya socialize SDK (sign-in service): the signed-in session; valid until logout or a new sign-in.
package com.gigya.socialize.android;

public class GSSession {
    private final String token;

    GSSession(String token) {
        this.token = token;
    }

    public boolean isValid() {
        return token.equals(GSAPI.getInstance().sessionToken());
    }
}
