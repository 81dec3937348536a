package com.norvarel.framework.http.napi;

import com.norvarel.framework.core.utils.NameValueUtils;

import java.util.List;

/**
 * Stand-in for the framework HTTP client's per-request settings. CommonConfigure holds the
 * defaults a request overrides.
 */
public interface Configure {
    int connectTimeout();

    int readTimeout();

    int writeTimeout();

    boolean needSign();

    List<NameValueUtils.NameValuePair> basicParams();

    class CommonConfigure implements Configure {
        @Override
        public int connectTimeout() {
            return 15 * 1000;
        }

        @Override
        public int readTimeout() {
            return 15 * 1000;
        }

        @Override
        public int writeTimeout() {
            return 15 * 1000;
        }

        @Override
        public boolean needSign() {
            return false;
        }

        @Override
        public List<NameValueUtils.NameValuePair> basicParams() {
            return null;
        }
    }
}
