// Stand-in for Fast Android Networking's ANError: a failed request; getCause() is the exception behind it, if any.
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
