// Stand-in for Facebook Audience Network's AdError: no ad loads here, so none is ever made.
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
