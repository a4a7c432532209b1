/*
 * Runs a loopback HTTP server for players and a preload path, both feeding the same per-url
 * ProxyDispatcher objects. The constructor binds a system-chosen port and starts a daemon accept
 * thread. Each accepted socket goes to an eight-thread pool, where it is parsed into an
 * HttpRequest3 and handed to the dispatcher for its uri. Dispatchers are keyed by url string, so a
 * preload job and a player request share one when their keys match. shutdown drops queued
 * preloads, stops and forgets every dispatcher, closes the server socket and interrupts the pool.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.ProxyCacheException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local caching proxy of remote videos: a player given getProxyUrl(url) fetches the video from
 * this server on loopback, which serves it from the disk cache and fetches what is missing from
 * the video's server, keeping it for the next time. preload pulls the start of a video ahead.
 */
public class VideoCache {
    private static final String TAG = "VideoCache";
    private final ProxyConfig config;
    private final ServerSocket serverSocket;
    private final int port;
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    private final Map<String, ProxyDispatcher> dispatchers = new ConcurrentHashMap<>();

    private VideoCache(ProxyConfig config) throws IOException {
        this.config = config;
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        port = serverSocket.getLocalPort();
        // The accept thread is a daemon, so the endless accept loop never keeps the process alive
        // on its own.
        Thread waitThread = new Thread(this::waitForRequests, TAG);
        waitThread.setDaemon(true);
        waitThread.start();
    }

    public String getProxyUrl(String url) {
        return String.format(Locale.US, "http://127.0.0.1:%d/%s", port, Uri.encode(url));
    }

    public void preload(PreLoadRequest request) {
        PreLoadQueue.getInstance().addRequest(new PreLoadJob(request));
    }

    public void shutdown() {
        // Queued preloads are dropped first, then the dispatchers, and then the server socket.
        PreLoadQueue.getInstance().clearQueue();
        for (ProxyDispatcher dispatcher : dispatchers.values()) {
            dispatcher.shutdown();
        }
        dispatchers.clear();
        // Closing the socket makes the blocked accept throw, which is what ends waitForRequests.
        Utils.closeQuietly(serverSocket);
        socketProcessor.shutdownNow();
    }

    private void waitForRequests() {
        try {
            while (!serverSocket.isClosed()) {
                // accept blocks until a player connects, and the socket is handed off at once so
                // the loop can accept the next one.
                final Socket socket = serverSocket.accept();
                socketProcessor.submit(() -> processSocket(socket));
            }
        } catch (Exception e) {
            PartyLog.debug(TAG, "stopped: " + e);
        }
    }

    private void processSocket(Socket socket) {
        try {
            HttpRequest3 request = HttpRequest3.read(socket.getInputStream());
            getDispatcher(request.uri).processRequest(request, new SocketSink(socket));
        } catch (ProxyCacheException | IOException e) {
            PartyLog.debug(TAG, "request ended: " + e);
        } finally {
            // The socket is closed in every case once processRequest returns, so all writing
            // through the SocketSink must be done by then.
            Utils.closeQuietly(socket);
        }
    }

    private ProxyDispatcher getDispatcher(String url) {
        // computeIfAbsent on a ConcurrentHashMap creates at most one dispatcher per url, even when
        // several sockets ask for it at the same moment.
        return dispatchers.computeIfAbsent(url, key -> new ProxyDispatcher(key, config));
    }

    /**
     * Pulls the start of a video into the cache, as far as its request allows.
     */
    public class PreLoadJob implements Runnable {
        private final PreLoadRequest request;

        PreLoadJob(PreLoadRequest request) {
            this.request = request;
        }

        public PreLoadRequest getRequest() {
            return request;
        }

        @Override
        public void run() {
            try {
                // The job goes through the same dispatcher a player would use, writing into a
                // PreLoadLimiter instead of a socket; a RuntimeException is caught as well, so a
                // failing job is only logged.
                getDispatcher(request.getUrl()).processRequest(new HttpRequest3(request.getUrl(), request.getHeaders()),
                        new PreLoadLimiter(request));
            } catch (ProxyCacheException | IOException | RuntimeException e) {
                PartyLog.debug(TAG, "preload ended: " + e);
            }
        }

        @Override
        public String toString() {
            return "PreLoadJob{" + request.getUrl() + "}";
        }
    }

    public static class Builder {
        private final Context context;
        private File cacheDirectory;
        private ConnectionFactory connectionFactory;
        /**
         * 512 * 1024 * 1024 bytes, that is 512 MiB, used unless maxCacheSize is given.
         */
        private long maxCacheSize = 512 * 1024 * 1024L;

        public Builder(Context context) {
            // Only the application context is kept, so neither the builder nor the cache holds on
            // to an activity.
            this.context = context.getApplicationContext();
            this.cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public Builder connectionFactory(ConnectionFactory connectionFactory) {
            this.connectionFactory = connectionFactory;
            return this;
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public VideoCache build() throws IOException {
            CacheLogger.getInstance().setContext(context);
            // When no factory is given, an OkHttpConnectionFactory built on the application
            // context is used.
            ConnectionFactory factory = connectionFactory != null ? connectionFactory : new OkHttpConnectionFactory(context);
            return new VideoCache(new ProxyConfig(cacheDirectory, new SourceStore(context), factory, maxCacheSize));
        }
    }
}
