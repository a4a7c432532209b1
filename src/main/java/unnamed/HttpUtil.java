/*
 * Performs a blocking GET through a ConnectionFactory and packs the outcome into an OffsetRange:
 * position holds the HTTP status, label the UTF-8 body, limit the elapsed milliseconds.
 * executeRequest opens the connection, applies timeouts and headers and reads the status, which
 * sends the request. request then drains the body and, whenever a connection was obtained, closes
 * the streams and disconnects.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

public class HttpUtil {
    private static HttpConnection executeRequest(RequestParams requestParams, OffsetRange offsetRange, ConnectionFactory connectionFactory) {
        HttpConnection connection  = null;
        try {
            connection = connectionFactory.createConnection();
            connection.open(requestParams.url);

            connection.setConnectTimeout(requestParams.readTimeout);
            connection.setReadTimeout(requestParams.connectTimeout);

            PartyLog.info("http get: " + requestParams.readTimeout + " "
                    + requestParams.connectTimeout);

            Map<String, String> headers = requestParams.headers;
            if(headers != null && headers.isEmpty() == false) {
                Set<Map.Entry<String, String>> entrys = headers.entrySet();
                for(Map.Entry<String, String> entry : entrys) {
                    connection.setHeader(entry.getKey(), entry.getValue());
                }
            }
            // getStatusCode is what sends the request; if anything above throws, no status is
            // stored, the connection is dropped and null is returned.
            offsetRange.setPosition(connection.getStatusCode());
        } catch (Exception e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            connection = null;
        }
        return connection;
    }

    public static OffsetRange request(ConnectionFactory connectionFactory, RequestParams requestParams) {
        OffsetRange offsetRange = new OffsetRange();
        // A null label means no body was read, either because the request failed or because
        // reading threw.
        offsetRange.setLabel(null);

        long begin = System.currentTimeMillis();
        HttpConnection connection = executeRequest(requestParams, offsetRange, connectionFactory);
        if(connection != null) {
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                inputStream = connection.getInputStream();
                byte[] data = new byte[1024];
                int len = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while(-1 != (len = inputStream.read(data))) {
                    outputStream.write(data, 0, len);
                    outputStream.flush();
                }
                // The label is set only after the whole body has arrived; a failure mid-read
                // leaves it null.
                offsetRange.setLabel(outputStream.toString("utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if(inputStream != null) {
                        inputStream.close();
                    }
                    outputStream.close();
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Elapsed time is recorded even when the request failed, and is narrowed to int.
        offsetRange.setLimit((int)(System.currentTimeMillis() - begin));
        return offsetRange;
    }

    /**
     * Request settings with defaults of 1000 ms connect and 1200 ms read timeout; headers stay
     * null unless set, in which case none are added.
     */
    public static class RequestParams {
        private int connectTimeout;
        private int readTimeout;
        private String url;
        private Map<String, String> headers;

        public RequestParams(String url) {
            super();
            this.connectTimeout = 1000;
            this.readTimeout = 1200;
            this.url = url;
        }

        public void setConnectTimeout(int timeout) {
            this.connectTimeout = timeout;
        }

        public void setReadTimeout(int timeout) {
            this.readTimeout = timeout;
        }
    }
}
