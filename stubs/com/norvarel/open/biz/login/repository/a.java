package com.norvarel.open.biz.login.repository;

/**
 * Stand-in for the login SDK's response: code a (0 is success) and data c.
 */
public class a<T> {
    public int a;
    public T c;

    public a(int code, T data) {
        this.a = code;
        this.c = data;
    }
}
