/*
 * Plain HTTP client. Each call creates a new Response2, opens a connection for the URL and runs
 * the shared request routine with GET or POST.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpUrlConnectionClient2 extends HttpClient2 {

    private HttpURLConnection connection;


    private HttpURLConnection openConnection2(String url, Response2 result) {

        HttpURLConnection connection = null;
        try {
            // The connection field is used when it is set. A malformed URL is an IOException, so
            // it yields code -1, status 2 and a null connection, and then post or get return the
            // result without a request.
            connection = this.connection != null
                    ? this.connection : (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            result.code = -1;
            result.status = 2;
        }

        return connection;
    }

    @Override
    public Response2 post(String url, byte[] body) {
        Response2 result = new Response2();
        final HttpURLConnection connection = this.openConnection2(url, result);
        return connection != null ? request("POST", result, connection, body) : result;
    }

    @Override
    public Response2 get(String url) {
        Response2 result = new Response2();
        final HttpURLConnection connection = this.openConnection2(url, result);
        return connection != null ? request("GET", result, connection, null) : result;
    }
}
