// Stand-in for the Gigya socialize SDK (sign-in service): a reply, its errorCode (0 = ok) and its fields.
package com.gigya.socialize;

public class GSResponse {
    private final GSObject data;

    public GSResponse(GSObject data) {
        this.data = data;
    }

    public int getErrorCode() {
        return data.json.optInt("errorCode");
    }

    public GSObject getData() {
        return data;
    }
}
