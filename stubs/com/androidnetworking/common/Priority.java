/* Stand-in for the com.androidnetworking library: a request's priority (see AndroidNetworking). */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}
