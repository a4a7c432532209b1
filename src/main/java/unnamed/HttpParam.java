package unnamed;

import java.io.File;
import java.util.Map;

/**
 * One platform API request: the URL and its parameters. With no parameters it is a GET; File
 * values go as multipart file parts, the others as form fields.
 */
public class HttpParam {
    public final String url;
    public final Map<String, Object> params;

    public HttpParam(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }

    HttpRequest toRequest() {
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        // Null params give a request with the URL only.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Files go as file parts and null values are skipped; anything else goes as its
                // String.valueOf text, so 5 becomes "5".
                if (value instanceof File) {
                    request.addFileParam(entry.getKey(), (File) value);
                } else if (value != null) {
                    request.addFormParam(entry.getKey(), String.valueOf(value));
                }
            }
        }
        return request;
    }
}
