package com.norvarel.open.qbase.account;

/**
 * Stand-in for the login SDK's account event, posted on EventBus with its code (1 login,
 * 2 logout).
 */
public class b {
    public final int a;

    public b(int code) {
        this.a = code;
    }
}
