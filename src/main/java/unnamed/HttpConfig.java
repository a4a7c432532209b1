/*
 * Holds the timeouts, DNS resolver and trust flag that HttpClient copies onto an OkHttpClient
 * builder, either for the stored client or for a single call. Timeouts are in milliseconds,
 * because HttpClient passes them with TimeUnit.MILLISECONDS.
 */
package unnamed;

import okhttp3.Dns;

/**
 * HttpConfig
 */
public final class HttpConfig {
    /**
     * Mutable process-wide defaults: 60*1000 = 60000 ms, i.e. 60 s. Each new HttpConfig and each
     * new HttpClient copies them at construction, so later changes don't reach existing objects.
     */
    public static long defaultConnectTimeout = 60*1000L;
    public static long defaultReadTimeout = 60*1000L;
    public static long defaultWriteTimeout = 60*1000L;

    private long connectTimeout = defaultConnectTimeout;
    private long readTimeout = defaultReadTimeout;
    private long writeTimeout = defaultWriteTimeout;
    /**
     * When true, HttpClient installs an accept-all trust manager and hostname verifier.
     */
    private boolean trustAll = false;
    /**
     * Null makes HttpClient fall back to Dns.SYSTEM.
     */
    private Dns dns = null;


    /**
     * 连接超时设置
     */
    public void setConnectTimeout(long connectTimeout) {
        // No range check happens here. The value goes unchanged to OkHttp's builder, where 0 means
        // no timeout.
        this.connectTimeout = connectTimeout;
    }

    /**
     * 获取连接超时设置
     */
    public long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 从服务器获取数据超时设置
     */
    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * 获取从服务器获取数据超时设置
     */
    public long getReadTimeout() {
        return readTimeout;
    }

    /**
     * 请求参数写入超时设置
     */
    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    /**
     * 获取请求参数写入超时设置
     * @return
     */
    public long getWriteTimeout() {
        return writeTimeout;
    }


    /**
     * 是否信任所有https证书
     * @return
     */
    public boolean isTrustAll() {
        return trustAll;
    }

    /**
     * 设置DNS
     */
    public void setDns(Dns dns) {
        this.dns = dns;
    }

    /**
     * 获取DNS
     * @return
     */
    public Dns getDns() {
        return dns;
    }

}
