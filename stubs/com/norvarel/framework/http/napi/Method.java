package com.norvarel.framework.http.napi;

/**
 * Stand-in for the framework HTTP client's request methods.
 */
public enum Method {
    Get
}
