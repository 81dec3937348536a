package com.norvarel.framework.http.napi;

import com.norvarel.framework.core.utils.NameValueUtils;

import java.util.List;

/**
 * Stand-in for the framework HTTP client's per-request settings; a request's configure extends
 * CommonConfigure.
 */
public interface Configure {
    int connectTimeout();

    int readTimeout();

    int writeTimeout();

    boolean needSign();

    List<NameValueUtils.NameValuePair> basicParams();

    abstract class CommonConfigure implements Configure {
    }
}
