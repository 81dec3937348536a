package com.norvarel.framework.http.napi;

import com.norvarel.framework.core.utils.NameValueUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework HTTP client, over HttpURLConnection: the configure's basic params and
 * the request's params go into the query, headers onto the request, and its timeouts apply.
 */
public class HttpManager {
    private static final HttpManager INSTANCE = new HttpManager();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public HttpResponse request(Method method, String url, List<NameValueUtils.NameValuePair> params,
                                Map<String, String> headers, Configure configure) throws IOException {
        List<NameValueUtils.NameValuePair> query = new ArrayList<>();
        if (configure.basicParams() != null) {
            query.addAll(configure.basicParams());
        }
        if (params != null) {
            query.addAll(params);
        }
        StringBuilder target = new StringBuilder(url);
        for (NameValueUtils.NameValuePair pair : query) {
            target.append(target.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(pair.name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(pair.value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target.toString()).openConnection();
        connection.setRequestMethod(method.name().toUpperCase());
        connection.setConnectTimeout(configure.connectTimeout());
        connection.setReadTimeout(configure.readTimeout());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        int code = connection.getResponseCode();
        ResponseBody body = code / 100 == 2 ? new ResponseBody(connection.getInputStream()) : null;
        return new HttpResponse(connection, code, connection.getResponseMessage(), body);
    }
}
