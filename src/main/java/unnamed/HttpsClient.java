/*
 * Sends an HttpRequest2 over HttpsURLConnection and returns the response body as a string. execute
 * opens and configures the connection, adds headers, enables output for POST, connects, writes the
 * form parameters for POST, then reads the body while storing the status in statusCode, which
 * stays on the instance between calls. Any failure is logged, the connection is disconnected, and
 * the original exception is rethrown unchecked.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpsClient extends HttpClient3 {

    /**
     * Stays 404 until a response stream opens; after a failed call it keeps whatever the previous
     * call left.
     */
    private int statusCode = 404;

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String execute(HttpRequest2 httpRequest) {

        HttpsURLConnection connection = null;
        String body = "";
        Exception failure = null;

        try {
            connection = openConnection(httpRequest);
            addHeaders(connection, httpRequest.headers);
            // setDoOutput has to come before connect, because a connected HttpURLConnection
            // rejects that change.
            if (httpRequest.method.equalsIgnoreCase("POST") && httpRequest.params != null) {
                connection.setDoOutput(true);
            }
            connection.connect();
            writeBody(connection, httpRequest);
            body = readResponse(connection);
        } catch (Exception e) {
            Log.e("HttpsClient", "execute fail! " + e.getMessage());
            failure = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (failure != null) {
            // sneakyThrow never returns normally, so callers get the original exception, checked
            // or not, rather than a wrapper.
            throw HttpsClient.<RuntimeException>sneakyThrow(failure);
        }

        return body;
    }

    private HttpsURLConnection openConnection(HttpRequest2 httpRequest) throws Exception{
        URL url = new URL(buildUrl(httpRequest));
        // The cast means only https URLs work; an http URL gives a ClassCastException, which
        // execute rethrows.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection(getProxy(httpRequest));
        connection.setUseCaches(false);
        connection.setReadTimeout(httpRequest.readTimeout);
        connection.setConnectTimeout(httpRequest.connectTimeout);
        connection.setRequestMethod(httpRequest.method);
        connection.setInstanceFollowRedirects(true);
        // Delegates to the default hostname verifier, so hostname checking behaves as it would
        // without this verifier.
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        return connection;
    }

    private Proxy getProxy(HttpRequest2 httpRequest) {
        Proxy proxy = httpRequest.proxy;
        // A proxy set on the request wins; otherwise the https.proxyHost and https.proxyPort
        // system properties decide.
        if (proxy == null) {
            proxy = this.getSystemProxy();
        }

        return proxy;
    }

    private Proxy getSystemProxy() {
        Proxy proxy = null;
        String host = System.getProperty("https.proxyHost", "");
        if (!TextUtils.isEmpty(host)) {
            String port = System.getProperty("https.proxyPort", "");
            if (!TextUtils.isEmpty(port)) {
                // Both properties must be non-empty; a non-numeric port makes Integer.valueOf
                // throw NumberFormatException, which execute rethrows.
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.valueOf(port)));
            }
        }

        // NO_PROXY forces a direct connection instead of leaving the choice to the default
        // ProxySelector.
        return proxy == null ? Proxy.NO_PROXY : proxy;
    }

    private void addHeaders(URLConnection urlConnection, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            Iterator iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry) iterator.next();
                urlConnection.addRequestProperty(pair.getKey(), pair.getValue());
            }
        }
    }

    private void writeBody(URLConnection connection, HttpRequest2 httpRequest) throws Exception{
        // Same test as the setDoOutput step in execute, so the body is written only when output
        // was enabled.
        if (httpRequest.method.equalsIgnoreCase("POST") && httpRequest.params != null) {
            OutputStream wr = null;
            Exception failure = null;
            try {
                wr = connection.getOutputStream();
                String body = "";
                Iterator iterator = httpRequest.params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> pair = (Map.Entry) iterator.next();
                    // Keys and values are joined without encoding; e.g. {a: "1", b: "2"} becomes
                    // "a=1&b=2" in map order, and an empty map writes nothing though the stream is
                    // still opened and closed.
                    body = body + (String) pair.getKey() + "=" + (String) pair.getValue() + "&";
                }
                if (body.length() > 0) {
                    // getBytes uses the platform default charset.
                    wr.write(body.substring(0, body.length() - 1).getBytes());
                }
            } catch (Exception e) {
                failure = e;

            } finally {
                if (wr != null) {
                    wr.close();
                }

            }

            if (failure != null) {
                // The finally block has closed the stream before the saved failure is rethrown.
                throw failure;
            }
        }

    }

    /**
     * Same rules as HttpRequest2.buildUrl: GET only, case-sensitive, and an empty map leaves the
     * url unchanged.
     */
    private String buildUrl(HttpRequest2 httpRequest) {
        String url = httpRequest.url;
        if (httpRequest.method.equals("GET") && httpRequest.params != null) {
            url = url + "?";
            Map.Entry pair;
            for (Iterator iterator = httpRequest.params.entrySet().iterator(); iterator.hasNext(); url = url + Uri.encode((String) pair.getKey()) + "=" + Uri.encode((String) pair.getValue()) + "&") {
                pair = (Map.Entry) iterator.next();
            }

            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private String readResponse(HttpURLConnection connection) throws Exception{
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = null;
        Exception failure = null;
        try {
            // getInputStream throws for error statuses such as 404 or 500, so in that case
            // statusCode is not updated and no error body is read.
            InputStream stream = connection.getInputStream();
            statusCode = connection.getResponseCode();

            String line;
            // readLine drops line terminators, so a body "a\nb" comes back as "ab".
            for (bufferedReader = new BufferedReader(new InputStreamReader(stream)); (line = bufferedReader.readLine()) != null; builder.append(line)) {
            }
        } catch (Exception e) {
            failure = e;
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }

        }

        if (failure != null) {
            throw failure;
        }

        return builder.toString();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException; the cast is unchecked and erased, so
        // the same throwable object is thrown unchanged.
        throw (T) thrown;
    }
}
