package unnamed;

/**
 * Entry point for HTTP calls; create always returns the HTTPS implementation.
 */
public abstract class HttpClient {
    public static HttpClient create(){
        return new HttpsClient();
    }

    public abstract int getStatusCode();

    public abstract String execute(HttpRequest httpRequest);
}
