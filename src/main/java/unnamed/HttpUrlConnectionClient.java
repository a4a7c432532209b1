/*
 * Adapts java.net.HttpURLConnection to HttpConnection. open creates the underlying connection, and
 * every other method does nothing or returns 0 or null while none exists.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;

public class HttpUrlConnectionClient extends HttpConnection {

    private HttpURLConnection mConnection;

    public HttpUrlConnectionClient() {
    }

    @Override
    public void open(String url) {
        try {
            mConnection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            // A malformed url or a failure to open is only logged, leaving the previous
            // connection, or null, in place.
            e.printStackTrace();
        }
    }

    @Override
    public void setConnectTimeout(int timeout) {
        if (mConnection != null) {
            mConnection.setConnectTimeout(timeout);
        }
    }

    @Override
    public void setReadTimeout(int timeout) {
        if (mConnection != null) {
            mConnection.setReadTimeout(timeout);
        }
    }

    @Override
    public int getStatusCode() throws IOException {
        // getResponseCode sends the request if it has not been sent yet, so headers and timeouts
        // must be set before this call.
        return mConnection != null ? mConnection.getResponseCode() : 0;
    }

    @Override
    public String getContentType() {
        return mConnection != null ? mConnection.getContentType() : null;
    }

    @Override
    public void setHeader(String name, String value) {
        if (mConnection != null) {
            // HttpURLConnection rejects request properties once connected, so this must run before
            // getStatusCode or getInputStream.
            mConnection.setRequestProperty(name, value);
        }
    }

    @Override
    public String getHeader(String name) {
        return mConnection != null ? mConnection.getHeaderField(name) : null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return mConnection != null ? mConnection.getInputStream() : null;
    }

    @Override
    public List<InetAddress> getInetAddresses() {
        // This client does not expose resolved addresses.
        return null;
    }

    @Override
    public void disconnect() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

}
