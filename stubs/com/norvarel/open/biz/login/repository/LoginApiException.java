package com.norvarel.open.biz.login.repository;

/**
 * Stand-in for the login SDK's failure, with its error code.
 */
public class LoginApiException extends Exception {
    public int code;

    public LoginApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
