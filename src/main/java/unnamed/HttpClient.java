/*
 * Wraps one OkHttpClient and runs HttpRequest objects through it, either blocking via execute or
 * asynchronously via enqueue. The constructor builds the client with default timeouts, redirect
 * following, retry on connection failure and three interceptors. getInstance offers a shared
 * instance, though the constructor is public, so separate clients can exist. applyConfig replaces
 * the stored client with one derived from it. The execute and enqueue overloads that take an
 * HttpConfig derive a client for that call only and leave the stored one unchanged. Every path
 * builds the OkHttp Request from the HttpRequest and stores the resulting Call back on it, so the
 * request can later be cancelled.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * this wrapper of OkHttpClient
 */
public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed client.
     */
    private volatile static HttpClient instance;

    /**
     * Replaced wholesale by applyConfig. Per-call clients are derived from it with newBuilder, so
     * they inherit its interceptors and settings.
     */
    private OkHttpClient client;
    private TimingInterceptor requestInterceptor;
    /**
     * Fed the download file path for each file task in prepareCallback, before the call is
     * enqueued.
     */
    private ResumeRangeInterceptor tagInterceptor;
    private ConnectionInfoInterceptor networkInterceptor;

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each constructing a client.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public HttpClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The static defaults are read here once, so changing HttpConfig.defaultConnectTimeout
        // later only affects clients constructed afterwards.
        builder.connectTimeout(HttpConfig.defaultConnectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(HttpConfig.defaultReadTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(HttpConfig.defaultWriteTimeout, TimeUnit.MILLISECONDS);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.retryOnConnectionFailure(true);

        // 计算请求处理时间
        requestInterceptor = new TimingInterceptor();

        //tagInterceptor
        tagInterceptor = new ResumeRangeInterceptor();

        // 获取网络ip与端口
        networkInterceptor = new ConnectionInfoInterceptor();

        // The two application interceptors run in the order added, once per call. The network
        // interceptor runs for each network exchange, including redirects and retries.
        builder.addInterceptor(requestInterceptor);
        builder.addInterceptor(tagInterceptor);
        builder.addNetworkInterceptor(networkInterceptor);

        client = builder.build();
    }

    /**
     * 应用配置参数
     *
     * @param parameters
     */
    public void applyConfig(final HttpConfig parameters) {
        if (client == null) {
            throw new NullPointerException("okhttpclient instance is null.");
        }
        // A null config is rejected here, while the execute and enqueue overloads treat null as
        // "use the stored client".
        if (parameters == null) {
            throw new NullPointerException("parameters is null.");
        }
        // The assignment is not synchronized, so a concurrent call may still run on the previous
        // client.
        client = buildClient(parameters);
    }

    private OkHttpClient buildClient(HttpConfig parameters) {
        if (client == null) {
            throw new NullPointerException("okhttpclient instance is null.");
        }
        // newBuilder starts from the current client's full configuration, so settings from an
        // earlier applyConfig carry over unless overwritten below. DNS is always overwritten: a
        // config without DNS resets it to Dns.SYSTEM.
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(parameters.getConnectTimeout(), TimeUnit.MILLISECONDS);
        builder.readTimeout(parameters.getReadTimeout(), TimeUnit.MILLISECONDS);
        builder.writeTimeout(parameters.getWriteTimeout(), TimeUnit.MILLISECONDS);
        Dns dns = Dns.SYSTEM;
        builder.dns(parameters.getDns() != null ? parameters.getDns() : dns);
        // With trustAll set, server certificate chains are accepted without checks and every
        // hostname passes verification.
        if (parameters.isTrustAll()) {
            //trust all https
            X509TrustManager mTrustAllManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLSocketFactory mTrustAllFactory = null;
            try {
                // Null key managers and a null SecureRandom make the context use the platform
                // defaults.
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{mTrustAllManager}, null);
                mTrustAllFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException e) {
                DownloadLogger.logger.logException(e);
            } catch (KeyManagementException e) {
                DownloadLogger.logger.logException(e);
            } finally {
                // Runs in finally. After a caught exception the factory is still null, so nothing
                // is installed and the builder keeps the inherited socket factory.
                if (mTrustAllFactory != null && mTrustAllManager != null) {
                    builder.sslSocketFactory(mTrustAllFactory, mTrustAllManager);
                    builder.hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    });
                }
            }
        }
        return builder.build();
    }

    /**
     * 同步阻塞方式执行请求
     *
     * @param request
     * @return
     */
    public HttpResponse execute(HttpRequest request) {
        // An IOException from the call escapes unchecked through rethrow. The returned wrapper
        // holds an open Response whose body the caller has to consume or close.
        Response response = executeRequest(request, client);
        HttpResponse httpResponse = new HttpResponse(request, response);
        return httpResponse;
    }

    /**
     * 同步阻塞方式执行请求
     *
     * @param request
     * @param parameters
     * @return
     */
    public HttpResponse execute(HttpRequest request, HttpConfig parameters) {
        // With a non-null config, a new client is derived for this one call on every invocation.
        Response response = executeRequest(request, parameters != null ? buildClient(parameters) : client);
        HttpResponse httpResponse = new HttpResponse(request, response);
        return httpResponse;
    }

    private final Response executeRequest(HttpRequest request, OkHttpClient client) {
        // Unlike enqueueRequest, a failure while building the Request propagates straight to the
        // caller here.
        Request r = request.buildRequest();
        Call call = client.newCall(r);
        // The Call is stored before the blocking execute, so cancel on the HttpRequest from
        // another thread can abort it mid-flight.
        request.setCall(call);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            // rethrow never returns normally. Writing throw in front of it only satisfies the
            // compiler, and T bound to RuntimeException removes the need for a throws clause.
            throw HttpClient.<RuntimeException>rethrow(e);
        }
        return response;
    }

    /**
     * 异步非阻塞方式执行请求 callback为null时，使用默认回调
     * <p>
     *
     * @param request
     * @param task
     */
    public void enqueue(HttpRequest request, BaseDownloadTask task) {
        // Registering the file path must happen before enqueueRequest, so the interceptor already
        // has it when the call starts on the dispatcher.
        prepareCallback(request, task);
        enqueueRequest(request, task, client);
    }

    /**
     * 异步非阻塞方式执行请求 callback为null时，使用默认回调
     * <p>
     *
     * @param request
     * @param task
     * @param parameters HttpConfig参数
     */
    public void enqueue(HttpRequest request, BaseDownloadTask task, HttpConfig parameters) {
        prepareCallback(request, task);
        enqueueRequest(request, task, parameters != null ? buildClient(parameters) : client);
    }

    /**
     * set request to task. put task'filepath to ResumeRangeInterceptor
     *
     * @param request
     * @param task
     */
    private void prepareCallback(HttpRequest request, BaseDownloadTask task) {
        if (request != null && task != null) {
            task.setTask(request);
            //复用，处理断点续传的实现
            if (task instanceof FileDownloadTask && request.getContext() != null && !TextUtils.isEmpty(((FileDownloadTask) task).getFilePath()) && networkInterceptor != null) {
                tagInterceptor.putRange(request,((FileDownloadTask) task).getFilePath());
            }
        }
    }

    private final void enqueueRequest(HttpRequest request, BaseDownloadTask task, OkHttpClient client) {
        Request r;
        try {
            r = request.buildRequest();
        } catch (Exception e) {
            // Build failures never reach the dispatcher. With a task they go to its callback with
            // a null Call and an IOException carrying only the message, not the original cause.
            if (task == null) {
                DownloadLogger.logger.warn(TAG, "not set callback . use default callback onFailure " + e.getMessage());
            } else {
                task.getCallback().onFailure(null, new IOException(e.getMessage()));
            }
            return;
        }
        Call call = client.newCall(r);
        request.setCall(call);
        // Without a task, a logging-only callback is used.
        if (task == null) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DownloadLogger.logger.warn(TAG, "not set callback . use default callback onFailure " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    DownloadLogger.logger.debug(TAG, "not set callback . use default callback onResponse");
                    // Closing the unread response releases its connection. Without this, the body
                    // would stay open.
                    response.close();
                }
            });
        } else {
            call.enqueue(task.getCallback());
        }
    }

    // 不声明受检异常，直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
