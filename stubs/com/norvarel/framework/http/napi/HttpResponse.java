package com.norvarel.framework.http.napi;

import java.io.Closeable;
import java.net.HttpURLConnection;

/**
 * Stand-in for the framework HTTP client's response: status code, message, and a body only for a
 * successful (2xx) status. Closing it ends the connection.
 */
public class HttpResponse implements Closeable {
    private final HttpURLConnection connection;
    private final int code;
    private final String message;
    private final ResponseBody body;

    HttpResponse(HttpURLConnection connection, int code, String message, ResponseBody body) {
        this.connection = connection;
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResponseBody getBody() {
        return body;
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
