/*
 * Defines a minimal HTTP client contract: open a url, set timeouts and headers, then read the
 * status, headers and body, and finally disconnect. setHeaders is the only shared logic, feeding
 * each map entry to setHeader.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class HttpConnection {
    public abstract void open(String url);

    public abstract void setConnectTimeout(int timeout);

    public abstract void setReadTimeout(int timeout);

    public abstract int getStatusCode() throws IOException;

    public abstract String getContentType();

    public abstract void setHeader(String name, String value);

    public abstract String getHeader(String name);

    public abstract InputStream getInputStream() throws IOException;

    public abstract List<InetAddress> getInetAddresses();

    public void setHeaders(Map<String, String> headers) {
        Set<Map.Entry<String, String>> entrySet = headers.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            // Entries with a null key are skipped; null values are still passed on.
            if (entry.getKey() != null) {
                this.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    public abstract void disconnect();
}
