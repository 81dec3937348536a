package com.norvarel.open.biz.login.callback;

/**
 * Stand-in for the login SDK's callback: a() when the call was cancelled, a(Throwable) when it
 * failed, a(T) with its result.
 */
public interface a<T> {
    void a();

    void a(Throwable throwable);

    void a(T result);
}
