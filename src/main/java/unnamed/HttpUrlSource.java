/*
 * Wraps one HTTP resource as a source with a known length. It probes the total length and MIME
 * type with a small ranged request, opens ranged streams at a given offset, and reads through a
 * buffered stream. Source info (key, url, length, mime) is looked up in the SourceStore under a
 * cache key and written back to it whenever it changes. When the settings hold a Dispatcher,
 * openConnection asks it for a route and keeps that route in currentDispatch, and handleError
 * reports failures against it. Callers are then told to retry (DispatchRetryException) or give up
 * (DispatchFailedException). A connection parked in LoadState by a magnet-only probe can be reused
 * by the next openStream.
 */
package unnamed;

import com.danikula.videocache.DispatchFailedException;
import com.danikula.videocache.DispatchRetryException;
import com.danikula.videocache.HttpForbiddenException;
import com.danikula.videocache.ProxyCacheException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

/**
 * Source that uses http resource as source for {@link StreamProxy}.
 */
public class HttpUrlSource implements LengthSource {
    /**
     * Holds a connection handed over by fetchContentInfo(…, true); openStream takes it instead of
     * connecting again. The copy constructor shares it between instances.
     */
    private LoadState loadState;
    /**
     * Its length is Integer.MIN_VALUE while unknown; length(), openConnection and invalidateLength
     * all test for that sentinel.
     */
    private SourceInfo sourceInfo;
    /**
     * Set by openStream and closed by closeConnection; fetchContentInfo uses its own local
     * connection and never touches this one.
     */
    private HttpConnection connection;
    private InputStream inputStream;

    private final SourceStore config;
    private ConnectionFactory connectionFactory;

    private SourceSettings sourceConfig;
    public HttpUrlSource(String url, SourceStore sourceStore, ConnectionFactory connectionFactory, SourceSettings sourceConfig) {
        this.config = Preconditions.checkNotNull(sourceStore);
        this.connectionFactory = Preconditions.checkNotNull(connectionFactory);
        // A stored entry for the same key is reused, but its url is replaced with the url passed
        // here, so requests always go to the current address.
        String newUrl = SourceInfo.buildCacheKey(url);
        SourceInfo sourceInfo = sourceStore.get(newUrl);
        this.sourceInfo = sourceInfo == null ? new SourceInfo(newUrl, url, Integer.MIN_VALUE, Utils.getMimeType(url)) : sourceInfo;
        this.sourceInfo.url = url;
        this.sourceConfig = sourceConfig;
        // Only cacheable settings get a Dispatcher here; otherwise getDispatcher stays null unless
        // renewDispatcher succeeds later.
        boolean dispatch = sourceConfig.isCacheable();
        if(dispatch) {
            sourceConfig.initDispatcher(url);
        }
        this.loadState = new LoadState();
        PartyLog.info("new urlSource "+dispatch+" "+url+" "+this.sourceInfo.url);
    }

    /**
     * Passed to the dispatcher and filled with bitrate, codec and url by openConnection. It must
     * be set through setResponseInfo or the copy constructor before any connection is opened,
     * because it is dereferenced there.
     */
    private StreamInfo responseInfo;
    public void setResponseInfo(StreamInfo responseInfo){
        this.responseInfo = responseInfo;
    }
    /**
     * Shares the store, factory, settings, load state, response info and the same SourceInfo
     * object with the given source. The connection, stream, route and listener start empty, so
     * this copy must call openStream before read.
     */
    public HttpUrlSource(HttpUrlSource source) {
        this.sourceInfo = source.sourceInfo;
        this.config = source.config;
        this.connectionFactory = source.connectionFactory;
        this.responseInfo = source.responseInfo;
        this.sourceConfig = source.getSourceConfig();
        this.loadState = source.getLoadState();
        if(this.sourceInfo != null) {
            PartyLog.info("new urlSource " + (sourceConfig.getDispatcher() != null) + " " + this.sourceInfo.url);
        }
    }

    @Override
    public synchronized int length() throws ProxyCacheException {
        for(int i=0;sourceInfo.length == Integer.MIN_VALUE&&i<10;i++) {
            fetchContentInfo(1,false);
        }
        if (sourceInfo.length == Integer.MIN_VALUE){
            PartyLog.debug("fetchContentInfo failed");
            throw new ProxyCacheException("error fetchContentInfo");
        }
        return sourceInfo.length;
    }

    public void openStream(int offset, int rangeEnd) throws DispatchFailedException, DispatchRetryException {
        try {
            boolean needConnect = true;
            // A connection parked by a magnet probe is reused only if LoadState returns one for
            // this offset; otherwise a new ranged request is made.
            if(loadState.isAvailable()) {
                connection = loadState.getConnection(offset);
               if(connection != null) {
                   needConnect = false;
               }
            }
            if(needConnect) {
                connection = openConnection(offset, rangeEnd, getConnectTimeout());
            }
            String mime = connection.getContentType();
            inputStream = new BufferedInputStream(connection.getInputStream(), 8 * 1024);
            // Builds a new SourceInfo that keeps key, url and length and takes the MIME type from
            // this response, then persists it. This instance stops sharing the old object with any
            // copies.
            sourceInfo = new SourceInfo(sourceInfo.key, sourceInfo.url, sourceInfo.length, mime);
            config.put(sourceInfo.key, sourceInfo);
        } catch (IOException e) {
            // handleError may throw its own retry or failure exception; the retry exception on the
            // next line is thrown only when it returns normally.
            handleError(e,offset,0);
            throw new DispatchRetryException("Error opening connection for " + sourceInfo.url + " with offset " + offset, e);
        }
    }
    /**
     * Takes the total after the '/' of a Content-Range value. For example "bytes 0-1/1048576"
     * gives 1048576. A value of "*", a total too large for int, no '/', or a '/' at index 0 all
     * give -1.
     */
    private int parseTotalLength(String contentRange){
        try{
            if(!android.text.TextUtils.isEmpty(contentRange)) {
                int sp = contentRange.indexOf('/');
                if (sp > 0) {
                    return Integer.valueOf(contentRange.substring(sp + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    public void closeConnection() {
        if (connection != null) {
            // Clearing the route turns off the speed check in read. It also makes a later
            // handleError end with DispatchFailedException.
            currentDispatch = null;
            try {
                connection.disconnect();
            } catch (NullPointerException | IllegalArgumentException e) {
                PartyLog.debug("Wait... but why? WTF!? " + e);
            }
        }
    }

    /**
     * Returns whatever the buffered stream returns, so -1 means end of data. The speed check runs
     * only for a positive count while a dispatcher and a route with a non-negative index exist. A
     * slow read throws ProxyCacheException directly, without going through handleError.
     */
    public int read(int offset, byte[] buffer, int length) throws ProxyCacheException {
        if (inputStream == null) {
            throw new ProxyCacheException("Error reading data from " + sourceInfo.url + ": connection is absent!");
        }
        try {
            Dispatcher dispatcher = sourceConfig.getDispatcher();
            long start = System.currentTimeMillis();
            int count = inputStream.read(buffer, 0, length);
            long duration = System.currentTimeMillis() - start;
            if(count > 0 && dispatcher != null && currentDispatch != null && currentDispatch.getIndex() >= 0) {
                if(!dispatcher.isSpeedOk(currentDispatch, count, duration)){
                    throw new ProxyCacheException("Error reading data from " + sourceInfo.url + ", low network speed!");
                }
            }
            if(getListener() != null && count > 0){
                getListener().onRead(count,duration);
            }
            return count;
        } catch (InterruptedIOException e) {
            // Read failures are reported with what = 1, open and probe failures with 0.
            handleError(e,offset,1);
            throw new DispatchRetryException("Reading source " + sourceInfo.url + " is interrupted", e);
        } catch (IOException e) {
            handleError(e,offset,1);
            throw new DispatchRetryException("Error reading data from " + sourceInfo.url, e);
        }
    }

    /**
     * Opens a range starting at 0 with rangeEnd = readBytes and reads the total length from
     * Content-Range. If onlyMagnet is set, the open connection goes to LoadState unread; otherwise
     * up to readBytes + 1 bytes are read and any read error is ignored. Length and MIME are stored
     * only if both are usable; otherwise sourceInfo stays as it was.
     */
    public void fetchContentInfo(int readBytes, boolean onlyMagnet) throws DispatchFailedException, DispatchRetryException {
        PartyLog.info("Read content info from " + sourceInfo.url);
        HttpConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            // While the length is unknown, readBytes = 1 sends "bytes=0-1", which is two bytes,
            // hence the readBytes + 1 buffer below.
            urlConnection = openConnection(0, readBytes, getConnectTimeout());
            int contentLength = this.parseTotalLength(urlConnection.getHeader("Content-Range"));
            String mime = urlConnection.getContentType();
            if(onlyMagnet){
                loadState.cacheConnection(urlConnection);
            }else {
                inputStream = urlConnection.getInputStream();
                try {
                    inputStream.read(new byte[readBytes + 1]);
                } catch (IOException ignored) {
                }
            }
            PartyLog.info("fetchContentInfo "+contentLength+" "+mime);
            if (contentLength > 0 && !android.text.TextUtils.isEmpty(mime)) {
                sourceInfo = new SourceInfo(sourceInfo.key, sourceInfo.url, contentLength, mime);
                config.put(sourceInfo.key, sourceInfo);
            }
            PartyLog.info("Source info fetched: " + sourceInfo);
        } catch (IOException e) {
            // Non-forbidden IO errors are only logged after handleError returns, so the caller
            // sees an unchanged length rather than an exception.
            handleError(e,0,0);
            if(e instanceof HttpForbiddenException){
                throw new DispatchRetryException("dispatch retry");
            }
            PartyLog.infoWithTrace("Error fetching info from " + sourceInfo.url, e);
        } finally {
            // Each probe clears the route it used, so a later read does no speed check until
            // openStream dispatches again.
            currentDispatch = null;
            // a connection kept by the load state stays open
            if(!onlyMagnet || !loadState.isAvailable()) {
                Utils.closeQuietly(inputStream);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }


    private int getConnectTimeout(){
        // Uses the controller's backoff value in milliseconds, with 3000 when that value is zero
        // or negative.
        int timeOut = (int)ServiceLocator.getController().getBackoff(false,0);
        return timeOut>0?timeOut:3000;
    }

    private int getReadTimeout(){
        // Uses the controller's timeout value, with 5000 ms when that value is zero or negative.
        int timeOut = (int)ServiceLocator.getController().getTimeout(false,0);
        return timeOut>0?timeOut:5000;
    }

    /**
     * The route picked by the last openConnection; read, handleError and the responseInfo fill-in
     * all use it.
     */
    private StreamRoute currentDispatch;
    /**
     * A route from the dispatcher overrides the url and sets a Host header; its timeouts replace
     * the defaults only when positive. The loop then follows 301, 302 and 303 through the Location
     * header. Any other status than 200 or 206 closes the connection and throws:
     * HttpForbiddenException for 403, IOException otherwise.
     */
    private HttpConnection openConnection(int offset, int rangeEnd, int timeout) throws DispatchFailedException, DispatchRetryException, IOException {
        HttpConnection connection = connectionFactory.createConnection();
        int readTimeout = this.getReadTimeout();
        String url = sourceInfo.url;
        int connectTimeout = timeout;
        int redirectCount = 0;
        String host = null;
        Dispatcher dispatcher = sourceConfig.getDispatcher();
        if(dispatcher != null) {
            // A route with a null url is treated as a failed dispatch, not a retry.
            currentDispatch = dispatcher.dispatch(connectionFactory,getListener(), responseInfo);
            url = currentDispatch.getUrl();
            if(url == null){
                throw new DispatchFailedException("url is null , dispatch failed");
            }
            host = currentDispatch.getHost();
            if(currentDispatch.getReadTimeout()>0){
                readTimeout = currentDispatch.getReadTimeout();
            }
            if(currentDispatch.getConnectTimeout()>0){
                connectTimeout = currentDispatch.getConnectTimeout();
            }
        }
        boolean redirect;
        do {
            PartyLog.info("Open connection " + (offset > 0 ? " with offset " + offset : "") + " to " + url);
            long start = System.currentTimeMillis();
            connection.open(url);

            if (offset >= 0) {
                // rangeEnd is a length added to offset, and the end is inclusive. Offset 1000,
                // rangeEnd 500, length 10000 gives "bytes=1000-1500". The same request with length
                // 1200 stays open-ended as "bytes=1000-", because 1500 would pass the end.
                String rangeStr = "bytes=" + offset + "-";
                if(rangeEnd > 0 && (sourceInfo.length == Integer.MIN_VALUE || offset + rangeEnd < sourceInfo.length)){
                    rangeStr += offset + rangeEnd;
                }
                connection.setHeader("Range", rangeStr);
                PartyLog.info("Open connection range " + rangeStr);
            }
            if (sourceConfig.getHeaders()!=null) {
                connection.setHeaders(sourceConfig.getHeaders());
            }
            if(!android.text.TextUtils.isEmpty(host)){
                connection.setHeader("Host", host);
            }
            if(readTimeout>0) {
                connection.setReadTimeout(readTimeout);
            }
            if(connectTimeout>0) {
                connection.setConnectTimeout(connectTimeout);
            }
            int code;
            try {
                code = connection.getStatusCode();
            } catch (Throwable e) {
                if(getListener()!=null) {
                    getListener().onConnect(url, connection.getInetAddresses(), offset, connection.getHeader("CDN"), 0, System.currentTimeMillis() - start);
                }
                connection.disconnect();
                throw e;
            }
            if(getListener()!=null) {
                getListener().onConnect(url, connection.getInetAddresses(), offset, connection.getHeader("CDN"), code, System.currentTimeMillis() - start);
            }
            redirect = code == HttpURLConnection.HTTP_MOVED_PERM
                    || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER;
            PartyLog.info("onResponse " + url + " " + code + " "+ (dispatcher != null));
            if (redirect) {
                url = connection.getHeader("Location");
                redirectCount++;
                connection.disconnect();
            }
            // The sixth redirect fails. handleError runs first and may throw its own exception in
            // place of this one.
            if (redirectCount > 5) {
                DispatchRetryException dispatchRetryException = new DispatchRetryException("Too many redirects: " + redirectCount);
                handleError(dispatchRetryException,offset,0);
                throw dispatchRetryException;
            }
            if (!redirect && code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                connection.disconnect();
                if (code == 403) {
                    throw new  HttpForbiddenException();
                }else {
                    throw new IOException("open failed");
                }
            }
        } while (redirect);
        // Filled only once per shared responseInfo, while bitrate is still -1, and only from a
        // dispatched route that has a stream.
        if(responseInfo.bitrate == -1 && currentDispatch != null &&currentDispatch.getStream() != null){
            responseInfo.bitrate = currentDispatch.getStream().bitrate;
            responseInfo.codec = currentDispatch.getStream().codec;
            responseInfo.url = BitrateJsonParser.normalizeUrl(currentDispatch.getUrl());
            PartyLog.info("Connection opened "+responseInfo.codec+" "+responseInfo.bitrate+" "+responseInfo.url);
        }
        return connection;
    }

    public synchronized String getMimeType() throws DispatchFailedException, DispatchRetryException {
        // At most one probe; the MIME type can still be empty afterwards if that probe got no
        // usable answer.
        if (android.text.TextUtils.isEmpty(sourceInfo.mime)) {
            fetchContentInfo(1,false);
        }
        return sourceInfo.mime;
    }

    public String getUrl() {
        return sourceInfo.url;
    }

    @Override
    public String toString() {
        return "HttpUrlSource{" +
                "sourceInfo='" + sourceInfo + '}';
    }

    /**
     * Steps run in this order. First the listener is notified. Next, with no dispatcher and a 403,
     * one dispatcher renewal is tried, and success means retry. With no dispatcher or no route the
     * read has failed, and a negative route index also means failure. Otherwise the failure is
     * sent to the dispatcher when the network is up, with what forced to 3 for a 403. The method
     * then returns normally and the caller throws its own exception.
     */
    public void handleError(Exception e, int offset, int what) throws DispatchFailedException, DispatchRetryException {
        if (e != null && getListener()!=null){
            getListener().onError(offset, e.getClass().getName());
        }
        Dispatcher dispatcher = sourceConfig.getDispatcher();
        if(dispatcher == null&&e instanceof HttpForbiddenException){
            Dispatcher tmp = sourceConfig.renewDispatcher(sourceInfo.url);
            if(tmp != null){
                throw new DispatchRetryException("renew success, retry");
            }
        }
        if(dispatcher == null || currentDispatch == null){
            throw new DispatchFailedException("Source Read failed");
        }
        if(currentDispatch.getIndex()<0){
            throw new DispatchFailedException("Dispatch failed");
        }
        if(connectionFactory.isNetworkAvailable()) {
            if(e instanceof HttpForbiddenException){
                what = 3;
            }
            dispatcher.fail(currentDispatch, what);
        }
    }

    public boolean canSeek(){
        return connectionFactory.isNetworkAvailable();
    }

    private StreamListener listener = null;
    public StreamListener getListener(){
        // Fetched lazily per url and cached; a null result is requested again on the next call.
        if(listener == null) {
            listener = CacheLogger.getInstance().getListener(sourceInfo.url);
        }
        return listener;
    }

    /**
     * Resets the length to the unknown sentinel and invalidates the stored entry, so the next
     * length() probes the server again. The change is made in place, so copies still holding the
     * same SourceInfo object see it too.
     */
    public void invalidateLength(){
        PartyLog.info("Reset source info Length "+sourceInfo.length);
        if(sourceInfo.length != Integer.MIN_VALUE){
            sourceInfo.length = Integer.MIN_VALUE;
            config.invalidate(sourceInfo.key);
        }
    }

    public SourceSettings getSourceConfig() {
        return sourceConfig;
    }

    public LoadState getLoadState(){
        return loadState;
    }
}
