/* Stand-in for the com.androidnetworking library: why a request failed (see AndroidNetworking). */
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
