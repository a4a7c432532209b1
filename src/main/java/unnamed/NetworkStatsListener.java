/*
 * Callbacks for request timing in milliseconds, request exceptions, and the remote address and
 * port.
 */
package unnamed;

import java.net.InetAddress;

public interface NetworkStatsListener {
	void onTimeRecorded(String url, float network_time);

	void onException(String url, Exception e);

	void onConnectionInfo(String url, InetAddress address, int port);
}
