/*
 * Serves all requests for one url through one shared StreamProxy. The proxy is built on the first
 * request and stopped when the last client releases it. The SourceSettings object is made once and
 * kept when the proxy is rebuilt, and each request overwrites its range from the controller. Proxy
 * events reach the registered listeners on the main thread through ListenerHandler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.danikula.videocache.ProxyCacheException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class ProxyDispatcher {
    private final String url;
    private final ProxyConfig proxyConfig;
    private volatile StreamProxy proxy;
    private volatile SourceSettings config;

    private final AtomicInteger clientCount = new AtomicInteger(0);
    private final List<CacheListener> listeners = new CopyOnWriteArrayList<>();
    private final CacheListener listenerHandler;

    public ProxyDispatcher(String url, ProxyConfig proxyConfig) {
        this.url = Preconditions.checkNotNull(url);
        this.proxyConfig = Preconditions.checkNotNull(proxyConfig);
        listenerHandler = new ListenerHandler(url, listeners);
    }

    public void processRequest(HttpRequest3 spec, PreLoadController controller) throws ProxyCacheException, IOException {
        // The count rises with the proxy ensured under the same lock, so a release cannot stop it
        // in between; only the first caller's start offset is used to build it.
        ensureProxy(spec, controller.getMaxBytes());
        try {
            // The range fields live in the shared settings, so each request overwrites the values
            // the current proxy reads.
            if(config != null) {
                config.setRangeStart(controller.getMaxBytes());
                config.setRangeEnd(controller.getLimit());
            }
            // Read once into a local, so a concurrent shutdown or release cannot swap the volatile
            // field between the null check and serve.
            StreamProxy stream = proxy;
            if(stream!=null) {
                stream.serve(spec, controller);
            }
        } finally {
            release();
        }
    }

    private synchronized void ensureProxy(HttpRequest3 spec, int start) throws ProxyCacheException {
        proxy = proxy == null ? createProxy(spec, start) : proxy;
        clientCount.incrementAndGet();
    }

    private synchronized void release() {
        // Using <= 0 also catches counts pushed below zero by releases that finish after shutdown
        // reset the count. Setting proxy to null makes the next request build a new one.
        if (clientCount.decrementAndGet() <= 0) {
            if(proxy!=null){
                proxy.stop();
            }
            proxy = null;
        }
    }

    /**
     * Listeners are cleared and the proxy detached before stop, so no more events are delivered.
     * The count is reset without waiting for requests still being served.
     */
    public void shutdown() {
        listeners.clear();
        StreamProxy stream = proxy;
        if (stream != null) {
            stream.setListener(null);
            stream.stop();
        }
        clientCount.set(0);
    }

    public int getClientCount() {
        return clientCount.get();
    }

    private StreamProxy createProxy(HttpRequest3 spec, int rangeStart) throws ProxyCacheException {
        // The settings are created only once, so the cacheable flag of the first request stays.
        // Headers and range start are replaced on each rebuild.
        if(config == null){
            config = new SourceSettings(spec.cacheable);
        }
        config.setHeaders(spec.headers);
        config.setRangeStart(rangeStart);

        HttpUrlSource source = new HttpUrlSource(url, proxyConfig.sourceStore, proxyConfig.connectionFactory,config);
        FileCache fileCache = new FileCache(proxyConfig.getCacheFile(url), proxyConfig, source);
        StreamProxy newProxy = new StreamProxy(source, fileCache);
        newProxy.setListener(listenerHandler);
        return newProxy;
    }

    /**
     * Passes events to the main looper. publish uses the default what of 0 and carries the status,
     * publishEnd sends 1, and handleMessage treats any nonzero what as an end.
     */
    static final class ListenerHandler extends Handler implements CacheListener {
        private final String url;
        private final List<CacheListener> listeners;
        public ListenerHandler(String url, List<CacheListener> listeners) {
            super(Looper.getMainLooper());
            this.url = url;
            this.listeners = listeners;
        }

        @Override
        public void publish(CacheStatus cacheStatus) {
            Message message = obtainMessage();
            message.obj = cacheStatus;
            sendMessage(message);
        }

        @Override
        public void publishEnd() {
            sendEmptyMessage(1);
        }
        @Override
        public void handleMessage(Message msg) {
            for(CacheListener listener : listeners){
                if(msg.what == 0) {
                    listener.publish((CacheStatus) msg.obj);
                }else{
                    listener.publishEnd();
                }
            }
        }
    }
}
