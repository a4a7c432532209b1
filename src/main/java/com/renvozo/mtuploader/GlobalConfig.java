/*
 * Holds the upload and token-request timeouts plus the chunking sizes in one serializable object,
 * which can be created only through the nested Builder because the constructor is private. The
 * setters are package-private, so code outside the package sets values through the Builder's
 * chained methods and reads them through the public getters. MtUploadService keeps one instance as
 * a static default and replaces it when a client passes one in a Bundle.
 */
package com.renvozo.mtuploader;

import java.io.Serializable;

import unnamed.HttpConfig;

public class GlobalConfig implements Serializable {
    /**
     * Threshold 1024 * 512 = 524288 bytes, twice the chunk size of 1024 * 256 = 262144.
     */
    private static final int DEFAULT_CHUNKED_PUT_THRESHOLD = 1024 * 512;
    private static final int DEFAULT_CHUNK_SIZE = 1024 * 256;
    public static final int UPLOAD_CLOUD_CONNECT_TIMEOUT = 10;
    public static final int UPLOAD_CLOUD_RESPONSE_TIMEOUT = 60;
    /**
     * Each instance field starts from its constant or HttpConfig default, so a freshly built
     * config equals the defaults until a Builder method changes it.
     */
    private int uploadCloudConnectTimeout = UPLOAD_CLOUD_CONNECT_TIMEOUT;
    private int uploadCloudResponseTimeout = UPLOAD_CLOUD_RESPONSE_TIMEOUT;
    /**
     * The token timeouts are longs taken from HttpConfig, while the upload timeouts are ints from
     * the public constants above.
     */
    private long tokenConnectTimeOut = HttpConfig.defaultConnectTimeout;
    private long tokenSocketReadTimeOut = HttpConfig.defaultReadTimeout;
    private long tokenSocketWriteTimeOut = HttpConfig.defaultWriteTimeout;
    /**
     * 分片上传时，每一片的大小。 默认256K
     */
    private int chunkSize = DEFAULT_CHUNK_SIZE;
    /**
     * 启用分片上传阀值。默认512K
     */
    private int chunkedPutThreshold = DEFAULT_CHUNKED_PUT_THRESHOLD;

    /**
     * Private, so every instance comes from Builder, which creates exactly one per Builder.
     */
    private GlobalConfig(){

    }

    void setUploadCloudConnectTimeout(int uploadCloudConnectTimeout) {
        this.uploadCloudConnectTimeout = uploadCloudConnectTimeout;
    }

    public int getUploadCloudConnectTimeout() {
        return uploadCloudConnectTimeout;
    }

    void setUploadCloudResponseTimeout(int uploadCloudResponseTimeout) {
        this.uploadCloudResponseTimeout = uploadCloudResponseTimeout;
    }

    public int getUploadCloudResponseTimeout() {
        return uploadCloudResponseTimeout;
    }

    public long getTokenConnectTimeOut() {
        return tokenConnectTimeOut;
    }

    void setTokenConnectTimeOut(long tokenConnectTimeOut) {
        this.tokenConnectTimeOut = tokenConnectTimeOut;
    }

    public long getTokenSocketReadTimeOut() {
        return tokenSocketReadTimeOut;
    }

    void setTokenSocketReadTimeOut(long tokenSocketReadTimeOut) {
        this.tokenSocketReadTimeOut = tokenSocketReadTimeOut;
    }

    public long getTokenSocketWriteTimeOut() {
        return tokenSocketWriteTimeOut;
    }

    void setTokenSocketWriteTimeOut(long tokenSocketWriteTimeOut) {
        this.tokenSocketWriteTimeOut = tokenSocketWriteTimeOut;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getChunkedPutThreshold() {
        return chunkedPutThreshold;
    }

    void setChunkedPutThreshold(int chunkedPutThreshold) {
        this.chunkedPutThreshold = chunkedPutThreshold;
    }

    public static class Builder {

        /**
         * Created once in the Builder constructor, and every chained call writes straight into it.
         */
        private GlobalConfig config;

        public Builder() {
            config = new GlobalConfig();
        }

        /**
         * 设置上传请求时socket响应超时（读取数据超时）
         * @param cloudResponseTimeout 网络请求超时
         * @return Builder
         */
        public Builder cloudResponseTimeout(int cloudResponseTimeout) {
            config.setUploadCloudResponseTimeout(cloudResponseTimeout);
            return this;
        }

        /**
         * 设置上传请求时socket连接超时
         * @param cloudConnectTimeout 网络请求超时
         * @return Builder
         */
        public Builder cloudConnectTimeout(int cloudConnectTimeout) {
            config.setUploadCloudConnectTimeout(cloudConnectTimeout);
            return this;
        }

        /**
         * token请求网络连接超时
         * @param timeOut 超时
         * @return Builder
         */
        public Builder tokenConnectTimeOut(long timeOut) {
            config.setTokenConnectTimeOut(timeOut);
            return this;
        }

        /**
         * token请求socket读超时
         *
         * @param timeOut 超时
         * @return Builder
         */
        public Builder tokenSocketReadTimeOut(long timeOut) {
            config.setTokenSocketReadTimeOut(timeOut);
            return this;
        }

        /**
         * token请求socket写超时
         *
         * @param timeOut 超时
         * @return Builder
         */
        public Builder tokenSocketWriteTimeOut(long timeOut) {
            config.setTokenSocketWriteTimeOut(timeOut);
            return this;
        }

        /**
         * Returns the same object rather than a copy, so calling build twice gives one shared
         * instance, and Builder calls made after build still change the config already returned.
         */
        public GlobalConfig build() {
            return this.config;
        }

    }
}
