// Stand-in for Audience Network's AdError: the message of a failed load.
package com.facebook.ads;

/**
 * Carries no error code, unlike Audience Network's AdError.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
