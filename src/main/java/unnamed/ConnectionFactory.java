/*
 * Abstracts how HTTP connections are created and whether the network is currently reachable.
 */
package unnamed;

public interface ConnectionFactory {

    public boolean isNetworkAvailable();

    public HttpConnection createConnection();

}
