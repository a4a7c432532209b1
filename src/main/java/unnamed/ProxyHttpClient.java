package unnamed;

import com.google.gson.JsonParser;
import com.renvozo.partynow.framework.model.bean.H5ProxyResponseBean;
import com.renvozo.webview.mtscript.NetworkConfig;

import java.util.Map;

/**
 * Makes the HTTP requests a web page hands the app through the proxy script, on the app's own
 * HTTP client; blocks, so it runs on the script's worker thread.
 */
public class ProxyHttpClient {

    /**
     * A GET carries its parameters in the URL, a POST sends the page's parameters as a form.
     * The body is null when the server answers with an error status.
     */
    public H5ProxyResponseBean request(boolean isGet, String url, Map<String, String> headers, NetworkConfig config) {
        Map<String, String> form = isGet || config == null ? null : config.requestParams;
        HttpRequest request = new HttpRequest(isGet ? "GET" : "POST", url, headers, form);
        HttpConfig httpConfig = null;
        if (config != null && config.timeout > 0) {
            httpConfig = new HttpConfig();
            long millis = config.timeout * 1000L;
            httpConfig.setConnectTimeout(millis);
            httpConfig.setReadTimeout(millis);
            httpConfig.setWriteTimeout(millis);
        }
        HttpResponse response = HttpClient.getInstance().execute(request, httpConfig);
        H5ProxyResponseBean bean = new H5ProxyResponseBean();
        int status = response.getStatusCode();
        if (status >= 200 && status < 300) {
            bean.setBody(JsonParser.parseString(response.getBodyString()));
        }
        return bean;
    }
}
