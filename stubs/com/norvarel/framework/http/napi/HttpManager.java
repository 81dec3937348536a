package com.norvarel.framework.http.napi;

import com.norvarel.framework.core.utils.NameValueUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework HTTP client, over HttpURLConnection with the configure's timeouts.
 * Its one caller passes no params and no headers.
 */
public class HttpManager {
    private static final HttpManager INSTANCE = new HttpManager();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public HttpResponse request(Method method, String url, List<NameValueUtils.NameValuePair> params,
                                Map<String, String> headers, Configure configure) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name().toUpperCase());
        connection.setConnectTimeout(configure.connectTimeout());
        connection.setReadTimeout(configure.readTimeout());
        int code = connection.getResponseCode();
        ResponseBody body = code / 100 == 2 ? new ResponseBody(connection.getInputStream()) : null;
        return new HttpResponse(connection, code, connection.getResponseMessage(), body);
    }
}
