/*
 * Holds one request's URL, method, headers, parameters, timeouts and optional proxy as public
 * mutable fields, set through RequestBuilder or directly. buildUrl turns the params into a query
 * string for GET requests only.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequest2 {
    public String url;
    public String method;
    public Map<String, String> headers = new HashMap();
    public Map<String, String> params = new HashMap();
    public int readTimeout = 10000;
    public int connectTimeout = 5000;
    public Proxy proxy = null;

    public String buildUrl() {
        String url = this.url;
        // The method check is case-sensitive, so "get" gets no query; an empty map yields "url?"
        // and the substring strips the "?" off again.
        if (method.equals("GET") && this.params != null) {
            url = url + "?";
            Map.Entry pair;
            for (Iterator iterator = this.params.entrySet().iterator(); iterator.hasNext(); url = url + Uri.encode((String) pair.getKey()) + "=" + Uri.encode((String) pair.getValue()) + "&") {
                pair = (Map.Entry) iterator.next();
            }

            url = url.substring(0, url.length() - 1);
        }
        return url;
    }




    public static class RequestBuilder {
        private HttpRequest2 request;

        public RequestBuilder(String url) {
            this(url, "GET");
        }

        /**
         * A null or empty url throws IllegalArgumentException; the method string is stored as
         * given.
         */
        public RequestBuilder(String url, String method) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be empty !");
            } else {
                this.request = new HttpRequest2();
                this.request.url = url;
                this.request.method = method;
            }
        }


        public RequestBuilder addParam(String key, String value) {
            // A repeated key replaces the earlier value, and because build returns this same
            // request, later calls still change it.
            request.params.put(key, value);
            return this;
        }

        public HttpRequest2 build() {
            return request;
        }
    }


}
