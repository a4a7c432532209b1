/*
 * Wraps one OkHttp request behind HttpConnection. open only builds the request; the call runs
 * lazily on the first getStatusCode or getInputStream and its response is cached, so headers must
 * be set before either. When a DNS delegate exists, lookups are routed through this object so the
 * resolved addresses are recorded. disconnect cancels, closes and clears the request and response.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.Response;

public class OkHttpRequest extends HttpConnection implements Dns {
    private HttpConfig client;
    private HttpRequest requestBuilder;
    private HttpResponse response;
    private List<InetAddress> addresses;
    private Dns dns;

    public OkHttpRequest(Dns dns) {
        super();
        this.client = null;
        this.dns = dns;
    }

    @Override
    public void open(String url) {
        this.requestBuilder = new HttpRequest();
        this.requestBuilder.setUrl(url);
    }

    private HttpConfig getClient() {
        // The client config is built on the first timeout call; this object is registered as
        // resolver only when a delegate exists, so routed lookups reach one.
        if (this.client == null) {
            this.client = new HttpConfig();
            if (this.dns != null) {
                this.client.setDns(this);
            }
        }
        return this.client;
    }

    @Override
    public void setConnectTimeout(int timeout) {
        this.getClient().setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        this.getClient().setReadTimeout(timeout);
    }

    @Override
    public int getStatusCode() {
        this.execute();
        // A failure other than an I/O error leaves no response, which is reported as status 0.
        return this.response != null ? this.response.getStatusCode() : 0;
    }

    @Override
    public String getContentType() {
        // Reads the cached response without running the call, so it returns null before
        // getStatusCode or getInputStream.
        return this.getHeader("Content-Type");
    }

    @Override
    public void setHeader(String name, String value) {
        if (this.requestBuilder != null) {
            this.requestBuilder.addHeader(name, value);
        }
    }

    @Override
    public String getHeader(String name) {
        return this.response != null ? this.response.getHeader(name) : null;
    }

    @Override
    public InputStream getInputStream() {
        this.execute();
        return this.response != null ? this.response.getBodyStream() : null;
    }

    @Override
    public List<InetAddress> getInetAddresses() {
        return this.addresses;
    }

    @Override
    public void disconnect() {
        if (this.requestBuilder != null) {
            this.requestBuilder.cancel();
        }
        if (this.response != null) {
            Response okhttpResponse = this.response.getResponse();
            if (okhttpResponse != null) {
                okhttpResponse.close();
            }
        }
        // Clearing both lets a later open start a fresh request instead of reusing the cached
        // response.
        this.requestBuilder = null;
        this.response = null;
    }

    private HttpResponse execute() {
        // Once a response exists later calls reuse it; after a non-I/O failure the next call tries
        // again.
        if (this.response == null) {
            try {
                this.response = HttpClient.getInstance().execute(this.requestBuilder, this.client);
            } catch (Exception e) {
                if (e instanceof IOException) {
                    // I/O failures reach the caller undeclared.
                    throw OkHttpRequest.<RuntimeException>sneakyThrow(e);
                }
                e.printStackTrace();
            }
        }
        return this.response;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (this.dns != null) {
            // Keeps the resolved list so getInetAddresses can report it; with no delegate the last
            // stored list, possibly null, is returned.
            this.addresses = this.dns.lookup(hostname);
        }
        return this.addresses;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so a checked exception leaves this method without
        // being declared; the RuntimeException return type lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

}
