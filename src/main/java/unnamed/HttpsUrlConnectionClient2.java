/*
 * HTTPS client that works like the plain one, except that each connection it hands out first gets
 * an SSL socket factory from a fresh TLS context.
 */
package unnamed;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

class HttpsUrlConnectionClient2 extends HttpClient2 {
    private HttpsURLConnection connection;


    private HttpsURLConnection openConnection3(String url, Response2 result) {

        HttpsURLConnection connection = null;
        try {
             connection = this.connection != null ? this.connection
                    : openSecureConnection(url);

            // The factory is set on every call, reused connection included. If any step fails, the
            // method returns null and stores the failure in result: status 2 for I/O errors, 1 for
            // TLS setup errors.
            connection.setSSLSocketFactory(createSslContext().getSocketFactory());

            return connection;
        } catch (IOException e) {
            result.code = -1;
            result.status = 2;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            result.code = -1;
            result.status = 1;
        }

        return null;
    }

    SSLContext createSslContext() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments make init use the installed providers' default key managers, trust
        // managers and random source.
        context.init(null, null, null);
        return context;
    }

     /**
      * This method and createSslContext are package-private and overridable, so a subclass in this
      * package can supply its own connection or context.
      */
     HttpsURLConnection openSecureConnection(String url) throws IOException {
        return (HttpsURLConnection) new URL(url).openConnection();
    }

    @Override
    public Response2 post(String url, byte[] body) {
        Response2 result = new Response2();
        final HttpsURLConnection connection = this.openConnection3(url, result);
        return connection != null ? request("POST", result, connection, body) : result;
    }

    @Override
    public Response2 get(String url) {
        Response2 result = new Response2();
        final HttpsURLConnection connection = this.openConnection3(url, result);
        return connection != null ? request("GET", result, connection, null) : result;
    }

}
