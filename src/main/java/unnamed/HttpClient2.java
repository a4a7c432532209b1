/*
 * Base class for HTTP clients that share one request routine. Subclasses open a connection and
 * call request. request configures the connection, connects over several attempts with a growing
 * timeout, sends an optional body and reads the whole response into a Response2. Any Exception
 * raised inside it is caught and stored as code -1 with a status number.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public abstract class HttpClient2 {

    protected int connectTimeout;
    protected int readTimeout;
    protected int retryCount;

    public HttpClient2() {
        // The defaults are 10000 ms connect and read timeouts and 3 connection attempts.
        this(10 * 1000, 10 * 1000, 3);
    }


    public HttpClient2(int connectTimeout, int readTimeout, int retryCount) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.retryCount = retryCount;
    }

    protected Response2 request(String method,
                                Response2 result,
                                HttpURLConnection connection, byte[] body) {

        BufferedInputStream input = null;
        DataOutputStream output = null;
        ByteArrayOutputStream cache = null;

        try {

            connection.setRequestMethod(method);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setReadTimeout(readTimeout);
            if (body != null)
                connection.setDoOutput(true);

            // 每次重试时连接超时递增
            for (int i = 0; i < retryCount; i++) {
                try {
                    // With the defaults, the three attempts use connect timeouts of 10000, 20000
                    // and 30000 ms. A timeout on the last attempt returns status 3, and any other
                    // connect failure falls through to the catches below.
                    connection.setConnectTimeout(connectTimeout * (i + 1));
                    connection.connect();
                } catch (SocketTimeoutException e) {
                    if (i == retryCount - 1) {
                        result.code = -1;
                        result.status = 3;
                        return result;
                    }

                    continue;
                }

                break;
            }
            // This is set once the loop ends, so a result can be connected and still carry status
            // 2 or 4 from a later write or read failure.
            result.connected = true;

            if (body != null) {
                output = new DataOutputStream(connection.getOutputStream());
                output.write(body);
                output.close();
            }

            cache = new ByteArrayOutputStream();
            final byte[] buffer = new byte[64];
            // For error responses such as 404, HttpURLConnection throws an IOException here. Those
            // responses therefore end as status 2 with code -1, not with their HTTP code.
            input = new BufferedInputStream(connection.getInputStream());

            for (int read; (read = input.read(buffer)) != -1; ) {
                cache.write(buffer, 0, read);
            }

            result.code = connection.getResponseCode();
            result.status = 0;
            result.body = cache.toByteArray();
        } catch (SocketTimeoutException e3) {
            result.code = -1;
            result.status = 4;
        } catch (IOException e2) {
            result.code = -1;
            result.status = 2;
        } catch (Exception e1) {
            result.code = -1;
            result.status = 1;
        } finally {
            IoUtils2.closeQuietly(input, output, cache);
        }

        return result;
    }


    public abstract Response2 post(String url, byte[] data);

    public abstract Response2 get(String url);

    /**
     * 响应数据
     */
    public static class Response2 {
        int code;
        int status;
        boolean connected;

        byte[] body;

        public int getStatus() {
            return status;
        }

        public int getCode() {
            return code;
        }

        public byte[] getBody() {
            return body;
        }

        public boolean isConnected() {
            return connected;
        }

        @Override
        public String toString() {
            return "HttpResponse{" +
                    "code=" + code +
                    ", body=" + Arrays.toString(body) +
                    '}';
        }
    }
}
