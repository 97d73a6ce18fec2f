// Stand-in for the TapTap SDK's error (a sign-in service, not rebuilt here).
package com.tapsdk.bootstrap.exceptions;

public class TapError extends Exception {
    public final int code;

    public TapError(int code, String message) {
        super(message);
        this.code = code;
    }
}
