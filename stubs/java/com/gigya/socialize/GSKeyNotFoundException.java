// Stand-in for the Gigya socialize SDK (sign-in service): thrown when a GSObject has no value for a key.
package com.gigya.socialize;

public class GSKeyNotFoundException extends Exception {
    public GSKeyNotFoundException(String message) {
        super(message);
    }
}
