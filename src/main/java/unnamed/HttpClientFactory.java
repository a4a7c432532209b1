/*
 * Chooses between the plain and the TLS-configured HTTP client, either from a context flag or from
 * the URL's scheme.
 */
package unnamed;

public class HttpClientFactory {

    public static HttpClient2 create(TeemoContext context) {

        return context.hasConfigMap()
                ? new HttpUrlConnectionClient2()
                : new HttpsUrlConnectionClient2();
    }

    public static HttpClient2 createForUrl(String url) {

        if (url.length() > 4 && url.charAt(4) == 's') {
            return new HttpsUrlConnectionClient2();
        } else {
            return new HttpUrlConnectionClient2();
        }
    }

}
