/*
 * Abstract request executor; create always returns a new HttpsClient.
 */
package unnamed;

public abstract class HttpClient3 {
    public static HttpClient3 create(){
        return new HttpsClient();
    }

    public abstract int getStatusCode();

    public abstract String execute(HttpRequest2 httpRequest);
}
