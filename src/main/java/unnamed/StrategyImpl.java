/*
 * Fetches a playback strategy as JSON in the background, keeps it as a PlayerConfig, and uses it
 * to answer timing and retry queries and to pick a stream bitrate for each url. initPlayer stores
 * the app context and A/B code, then starts StrategyRequestTask, which builds the request url from
 * device parameters, performs the GET and, on success, replaces mPlayerConfig. Queries choose one
 * of four hourly policies depending on whether the current hour lies in a "high" policy's range.
 * Bitrate choice parses "bitrate-codec" keys from a url, runs them through a chain of filters and
 * rewrites the urls with the winner.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import unnamed.PlayerController.PlayerConfig.HourlyPolicy;

public class StrategyImpl implements PlayerController {

    /**
     * Starts with PlayerConfig defaults, so queries work before any strategy arrives;
     * parseStrategy replaces the whole object on success.
     */
    private PlayerConfig mPlayerConfig = new PlayerConfig();
    private LinkedList<StrategyFilter> mStrategyFilters;
    private Context mContext;
    /**
     * Empty until a code arrives; sent to the server as ab_codes.
     */
    private String mAbTestCode = "";

    // Strategy filter.
    interface StrategyFilter {
        /**
         * Returns true when it has settled the list, which ends the chain; it may reorder or clear
         * the list, and an empty list means no bitrate is chosen.
         */
        boolean filter(LinkedList<StreamInfo> bitrates, long dataRate, PlayerConfig strategy, boolean u265HardDecode);
    }

    public StrategyImpl() {
    }

    @Override
    public void initPlayer(Context context, ConnectionFactory factory, boolean isHwCodec, String abTestCode) {
        // Only the application context is kept, so a short-lived context passed in is not held.
        mContext = context.getApplicationContext();
        // Update abtest code.
        updateAbTestCode(abTestCode);
        // Request strategy.
        requestStrategy(factory, isHwCodec);
    }

    private boolean updateAbTestCode(String abTestCode) {
        boolean abTestChanged = false;
        // The literal text "null" is ignored and leaves the stored code as is. Otherwise the code
        // is replaced and the result tells whether it differs, ignoring case; null and empty count
        // as equal.
        if (!"null".equals(abTestCode)) {
            if (TextUtils.isEmpty(mAbTestCode) && TextUtils.isEmpty(abTestCode)) {
                abTestChanged = false;
            } else if (mAbTestCode != null && mAbTestCode.equalsIgnoreCase(abTestCode)) {
                abTestChanged = false;
            } else {
                abTestChanged = true;
            }
            mAbTestCode = abTestCode;
        }
        return abTestChanged;
    }

    /**
     * Runs the strategy fetch off the main thread; the url is the first argument given to execute.
     */
    class StrategyRequestTask extends AsyncTask<String, Void, String> {

        private ConnectionFactory connectionFactory;

        @Override
        protected String doInBackground(String... params) {
            return fetchInBackground(params);
        }

        public StrategyRequestTask(ConnectionFactory factory) {
            this.connectionFactory = factory;
            // A null factory falls back to the HttpURLConnection-based default.
            if (this.connectionFactory == null) {
                this.connectionFactory = new DefaultConnectionFactory();
            }
        }

        protected String fetchInBackground(String... urls) {
            String response = "";
            try {
                if (urls == null || urls.length == 0) {
                    throw new Exception("Couldn't find strategy url!");
                }
                response = fetchStrategy(connectionFactory, urls[0]);
            } catch (Throwable throwable) {
                PartyLog.error("StrategyImpl", "Request strategy fail.", throwable);
            }
            // Every outcome reaches parseStrategy; an empty response parses to null and keeps the
            // current config.
            parseStrategy(response == null ? "" : response);
            return response;
        }
    }

    private void requestStrategy(ConnectionFactory factory, boolean isHwCodec) {
        StrategyRequestTask request = new StrategyRequestTask(factory);
        String strategyUrl = CodecSupport.getStrategyUrl(isHwCodec);
        try {
            // From Honeycomb on, execute runs tasks one at a time, so the thread pool executor is
            // used to let this fetch run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strategyUrl);
            } else {
                request.execute(strategyUrl);
            }
        } catch (Throwable throwable) {
            // Starting the task can throw, for example if the executor rejects it; the failure is
            // only logged.
            PartyLog.error("StrategyImpl", "Put request task into task fail.", throwable);
        }
    }

    @Override
    public String getVideoCodec() {
        return mPlayerConfig.videoCodec;
    }

    @Override
    public long getWaitTime() {
        // Returns maxBytes of the download-side policy for the current hour.
        return getSpeedRate(true);
    }

    public long getSpeedRate(boolean pause) {
        HourlyPolicy config = currentConfig(pause);
        return config.maxBytes;
    }

    @Override
    public int getRetryCount() {
        HourlyPolicy config = currentConfig(true);
        return config.retryTimes;
    }

    @Override
    public long getTimeout(boolean isOpen, int retryTimes) {
        HourlyPolicy config = currentConfig(isOpen);
        // The base value is the policy's readTimeout, scaled by retry count in computeTimeout.
        return computeTimeout(config, config.readTimeout, retryTimes);
    }

    @Override
    public long getBackoff(boolean isOpen, int retryTimes) {
        HourlyPolicy config = currentConfig(isOpen);
        // The same scaling, applied to the policy's connectTimeout.
        return computeTimeout(config, config.connectTimeout, retryTimes);
    }

    protected long computeTimeout(PlayerConfig.HourlyPolicy config, long timeout, int retryTimes) {
        // On the first try (retryTimes 0) the configured value is returned unscaled and unclamped.
        // Retries scale it by 0.5 per retry in fast mode, by 1.5 per retry in other non-safe
        // modes, keep it in safe mode, then clamp to 1000..20000. Example: 4000 after 2 retries
        // gives 1000 in fast mode and 9000 in normal mode; 12000 after 2 normal retries becomes
        // 27000 and is clamped to 20000.
        if (retryTimes != 0) {
            if (!config.isModeSafe()) {
                if (config.isModeFast()) {
                    timeout = (long)(timeout * Math.pow(0.5, retryTimes));
                } else {
                    timeout = (long)(timeout * Math.pow(1.5, retryTimes));
                }
            }
            timeout = timeout >= 1000 ? (timeout > 20000 ? 20000 : timeout) : 1000;
        }
        return timeout;
    }

    private HourlyPolicy currentConfig(boolean download) {
        // The flag picks between the download-side policies and the others; the hour check decides
        // between their "high" and default variants.
        return selectConfig(download, inTimeRange(download));
    }

    private boolean inTimeRange(boolean source) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Only the "high" policy's time range is consulted; the hour is 0 to 23 in the default
        // time zone.
        boolean will = selectConfig(source, true).isHourAllowed(hour);
        return will;
    }

    // Uses the "high" policies when their time range covers the current hour.
    private HourlyPolicy selectConfig(boolean download, boolean enabled) {
        // true gives pausePolicy when in range, else downloadPolicy; false gives resumePolicy or
        // retryPolicy.
        return enabled ? (download ? mPlayerConfig.pausePolicy : mPlayerConfig.resumePolicy)
                : (download ? mPlayerConfig.downloadPolicy : mPlayerConfig.retryPolicy);
    }

    @Override
    public long getBufferDuration() {
        // Like getReadTimeout and getMode below, this reads from the download-side policy for the
        // current hour.
        HourlyPolicy config = currentConfig(true);
        return config.chunkSize;
    }

    @Override
    public long getReadTimeout() {
        HourlyPolicy config = currentConfig(true);
        return config.intervalMs;
    }

    @Override
    public int getMode() {
        HourlyPolicy config = currentConfig(true);
        return config.maxParallel;
    }

    protected String fetchStrategy(ConnectionFactory factory, String strategyUrl) {
        Map<String, String> params = getRequestParams();
        strategyUrl = buildUrl(strategyUrl, params);
        HttpUtil.RequestParams requestParams = new HttpUtil.RequestParams(strategyUrl);
        requestParams.setReadTimeout(3000);
        requestParams.setConnectTimeout(5000);
        OffsetRange result = HttpUtil.request(factory, requestParams);
        // Only a 200 status counts; anything else, including a request that failed before a status
        // was read, yields an empty string.
        return result.getPosition() == 200 ? result.getLabel() : "";
    }

    private String buildUrl(String strategyUrl, Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder(strategyUrl);
        // With no parameters the url comes back unchanged. Otherwise they are appended as ?k=v&k=v
        // in the map's iteration order, values form-encoded by the one-argument URLEncoder.encode,
        // which uses the platform default charset; a pair whose encoding throws is left out.
        if (params != null && params.size() > 0) {
            boolean firstAppend = true;
            stringBuilder.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (firstAppend) {
                    firstAppend = false;
                } else {
                    stringBuilder.append("&");
                }
                try {
                    stringBuilder.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()));
                } catch (Throwable throwable) {
                }
            }
        }
        strategyUrl = stringBuilder.toString();
        PartyLog.info("StrategyImpl", "Strategy full url: " + strategyUrl);
        return strategyUrl;
    }

    protected Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Requires initPlayer to have set mContext.
        params.put("app", mContext.getPackageName());
        params.put("os_version", DeviceInfo.getOsVersion() + "-" + DeviceInfo.getOsRelease());
        params.put("model", DeviceInfo.getModel());
        params.put("product", DeviceInfo.getProduct());
        params.put("sdk_version", "1.10.0");
        params.put("app_version", DeviceInfo.getAppVersion(mContext));
        // String.valueOf turns a null code into the text "null".
        params.put("ab_codes", String.valueOf(mAbTestCode));
        PartyLog.info("strategy_properties", String.valueOf(params));
        return params;
    }

    // Applies the current strategy to the urls for the reported speed.
    @Override
    public void reportUrls(int dataRate, int h264HardFailCount, UrlBean[] urls, int[] downloadSpeed) {
        applyStrategy(dataRate, h264HardFailCount, mPlayerConfig, urls, downloadSpeed);
    }

    @Override
    public void reportStreamUrls(StreamInfo stream, UrlBean[] urls) {
        // Each url is re-resolved against a stream that is already known: every codec is accepted,
        // a url with no parsable keys has its url cleared, and each key matching the stream's
        // bitrate and codec is applied in turn until the rebuilt url equals the stream's url.
        if (urls != null && urls.length > 0) {
            for (UrlBean url : urls) {
                LinkedList<StreamInfo> bitrates = parseBitrates(url, true, true, new AtomicInteger());
                if (bitrates == null || bitrates.size() == 0) {
                    url.setUrl(null);
                    continue;
                }
                for (StreamInfo bitrate : bitrates) {
                    // stream.codec must be non-null; the codec match is case-sensitive.
                    if (bitrate.bitrate == stream.bitrate && stream.codec.equals(bitrate.codec)) {
                        applyBitrate(url, bitrate);
                        String bestUrl = BitrateJsonParser.normalizeUrl(url.getUrl());
                        if (!TextUtils.isEmpty(bestUrl) && bestUrl.equals(stream.url)) {
                            break;
                        }
                    }
                }
            }
        }
    }

    private synchronized List<StrategyFilter> getFilters() {
        // Built once and reused; order matters because the first filter returning true decides the
        // result.
        if (mStrategyFilters == null) {
            mStrategyFilters = new LinkedList<StrategyImpl.StrategyFilter>();
            mStrategyFilters.add(new LowSpeedFilter());
            mStrategyFilters.add(new H264Fallback());
            mStrategyFilters.add(new ClosestBitrateSorter());
        }
        return mStrategyFilters;
    }

    private int pickSpeed(int[] downloadSpeed, String codecType) {
        if (downloadSpeed == null || downloadSpeed.length < 2) {
            return 0;
        }
        // Index 1 holds the H264 value and index 0 the other; a missing or short array counts as
        // 0.
        return "H264".equals(codecType) ? downloadSpeed[1] : downloadSpeed[0];
    }

    // Chooses a bitrate from the first url and applies it to every url.
    public void applyStrategy(int dataRate, int h264HardFailCount, PlayerConfig strategy, UrlBean[] urls, int[] downloadSpeed) {
        PartyLog.info("speedKbs:" + dataRate + " H265Error:" + h264HardFailCount + " strategy:" + strategy);
        if (urls != null && urls.length > 0) {
            boolean u264HardDecode, u265HardDecode;
            // A value below 1 allows the codec, so with no speed array both pass this check. H265
            // also needs the strategy to support it and no more than retry reported failures.
            u264HardDecode = pickSpeed(downloadSpeed, "H264") < 1;
            u265HardDecode = strategy.isCodecSupported() && h264HardFailCount <= strategy.retry
                    && pickSpeed(downloadSpeed, "H265") < 1;

            // Scales the reported rate by 1024 before comparing with stream bitrates; 2000 becomes
            // 2,048,000.
            long dataRate1 = (dataRate) * 1024;
            boolean resolved = false;
            StreamInfo targetBitrate = null;
            StreamInfo[] bitrates;
            for (UrlBean url : urls) {
                // resolved turns true in every branch, so later urls reuse the first url's
                // outcome.
                if (!resolved) {
                    bitrates = selectBitrates(u265HardDecode, u264HardDecode, strategy, dataRate1, url);
                    if (bitrates == null) {
                        resolved = true;
                        PartyLog.info("StrategyImpl", "Parse bitrate fail!");
                    } else if (bitrates.length == 0) {
                        resolved = true;
                        PartyLog.info("StrategyImpl", "Network speed higher than max bitrate and we not support H265!");
                    } else {
                        targetBitrate = bitrates[0];
                        resolved = true;
                    }
                }
                // After the first url this reduces to targetBitrate != null. The same StreamInfo
                // is applied to every url and applyBitrate overwrites its url field each time, so
                // it ends up holding the last url's address.
                if (!resolved || targetBitrate != null) {
                    applyBitrate(url, targetBitrate);
                } else {
                    url.setStream(null);
                }
            }
        } else {
            PartyLog.warn("StrategyImpl", "urls is null or empty!");
        }
    }

    private void applyBitrate(UrlBean url, StreamInfo strategyInfo) {
        // Requires a non-null strategyInfo. Its referer, the original map key, selects the file
        // name; a missing map or entry clears the url's stream and leaves its url as it was.
        Map<String, String> bitrates = url.getBitrate();
        if (bitrates == null) {
            url.setStream(null);
            return;
        }
        String targetBitrate = bitrates.get(strategyInfo.referer);
        if (targetBitrate == null || targetBitrate.isEmpty()) {
            url.setStream(null);
            return;
        }

        String urlPrefix = url.getUrlPrefix();
        // A slash is added between prefix and file name only when the prefix lacks one, so "a" and
        // "a/" both give "a/file".
        if (!url.getUrlPrefix().endsWith("/")) {
            urlPrefix = urlPrefix + "/";
        }
        String targetBitrateVideo = urlPrefix + targetBitrate;
        PartyLog.info("StrategyImpl", "Best bitrate video : " + targetBitrateVideo);
        strategyInfo.url = targetBitrateVideo;
        url.setStream(strategyInfo);
        url.setUrl(targetBitrateVideo);
    }

    protected StreamInfo[] selectBitrates(boolean u265HardDecode, boolean u264HardDecode, PlayerConfig strategy, long dataRate, UrlBean url) {
        LinkedList<StreamInfo> bitrates = null;
        AtomicInteger u265BitrateCount = new AtomicInteger(0);
        bitrates = parseBitrates(url, u265HardDecode, u264HardDecode, u265BitrateCount);
        // null means the url had no usable key for the allowed codecs; an empty array means a
        // filter cleared the list.
        if (bitrates == null || bitrates.isEmpty()) {
            return null;
        }
        // The count grows only when u265HardDecode is set, so this is true exactly when an H265
        // entry survived parsing.
        boolean has265Bitrate = u265HardDecode && u265BitrateCount.get() > 0;
        for (StrategyFilter filter : getFilters()) {
            // ClosestBitrateSorter always returns true, so with the filters from getFilters the
            // loop always returns and the final null is not reached.
            if (filter.filter(bitrates, dataRate, strategy, has265Bitrate)) {
                return bitrates.toArray(new StreamInfo[bitrates.size()]);
            }
        }
        return null;
    }

    private StreamInfo findBitrate(List<StreamInfo> list, String codec) {
        StreamInfo h264 = null;
        for (StreamInfo bitrate : list) {
            if (codec.equalsIgnoreCase(bitrate.codec)) {
                // Keeps the highest bitrate for the codec, matching names case-insensitively; on a
                // tie the earlier entry stays; null when none match.
                h264 = h264 == null ? bitrate : (bitrate.bitrate > h264.bitrate ? bitrate : h264);
            }
        }
        return h264;
    }

    protected PlayerConfig parseStrategy(String content) {
        // Empty or null content leaves mPlayerConfig untouched. SpeedRate, Strategy, VideoCoding
        // and H265Retry are required: a missing one throws, is logged, and also leaves the old
        // config in place, while every other key is optional and keeps the PlayerConfig default.
        if (content == null || content.isEmpty()) {
            return null;
        }
        PlayerConfig config = null;
        try {
            PartyLog.info("StrategyImpl", "strategy response: " + content);
            PlayerConfig playerConfig = new PlayerConfig();
            JSONObject jsonObject = new JSONObject(content);
            playerConfig.rate = jsonObject.getInt("SpeedRate");
            // Kept at 1 or more because ClosestBitrateSorter divides the data rate by it.
            if (playerConfig.rate < 1) {
                playerConfig.rate = 1;
            }
            playerConfig.mode = jsonObject.getInt("Strategy");
            if (playerConfig.mode != 1 && playerConfig.mode != 0) {
                playerConfig.mode = 0;
            }
            playerConfig.videoCodec = jsonObject.getString("VideoCoding");
            if (TextUtils.isEmpty(playerConfig.videoCodec)) {
                playerConfig.videoCodec = "H264";
            }
            playerConfig.retry = jsonObject.getInt("H265Retry");
            playerConfig.preload = jsonObject.optBoolean("H265HardDecoding", false);
            playerConfig.hwDecode = jsonObject.optBoolean("H264HardDecoding", false);

            JSONObject chaosNetwork = jsonObject.optJSONObject("ChaosNetwork");
            if (chaosNetwork != null) {
                playerConfig.startTimeoutMs = chaosNetwork.optLong("ConnectTimeout", playerConfig.startTimeoutMs);
                playerConfig.stepMs = chaosNetwork.optLong("SocketTimeout", playerConfig.stepMs);
            }
            JSONObject networks = jsonObject.optJSONObject("Network");
            // Section keys map to fields as "default" to downloadPolicy, "high" to pausePolicy,
            // "default-normal" to retryPolicy and "high-normal" to resumePolicy; a missing section
            // keeps the default policy.
            if (networks != null) {
                JSONObject defaultNetwork = networks.optJSONObject("default");
                if (defaultNetwork != null) {
                    playerConfig.downloadPolicy = parseNetworkConfig(defaultNetwork);
                }
                JSONObject declineDefaultNetwork = networks.optJSONObject("high");
                if (declineDefaultNetwork != null) {
                    playerConfig.pausePolicy = parseNetworkConfig(declineDefaultNetwork);
                }
                JSONObject networkRetryConfig = networks.optJSONObject("default-normal");
                if (networkRetryConfig != null) {
                    playerConfig.retryPolicy = parseNetworkConfig(networkRetryConfig);
                }
                JSONObject declineNetworkRetryConfig = networks.optJSONObject("high-normal");
                if (declineNetworkRetryConfig != null) {
                    playerConfig.resumePolicy = parseNetworkConfig(declineNetworkRetryConfig);
                }
            }
            config = playerConfig;
        } catch (Throwable throwable) {
            PartyLog.error("StrategyImpl", "Parse strategy error!", throwable);
        }
        if (config != null) {
            // The old config is replaced in one assignment, only after every field has been
            // filled.
            mPlayerConfig = config;
        }
        return config;
    }

    private HourlyPolicy parseNetworkConfig(JSONObject jsonObject) {
        // Each field starts at the HourlyPolicy default and is overwritten only by a present key;
        // a RetryStrategy outside 0..2 becomes 0.
        HourlyPolicy hourlyPolicy = new HourlyPolicy();
        hourlyPolicy.maxCount = jsonObject.optInt("BufferFrames", hourlyPolicy.maxCount);
        hourlyPolicy.maxBytes = jsonObject.optLong("BytesDownloadOnce", hourlyPolicy.maxBytes);
        hourlyPolicy.connectTimeout = jsonObject.optLong("ConnectTimeout", hourlyPolicy.connectTimeout);
        hourlyPolicy.readTimeout = jsonObject.optLong("SocketTimeout", hourlyPolicy.readTimeout);
        hourlyPolicy.retryTimes = jsonObject.optInt("Retry", hourlyPolicy.retryTimes);
        hourlyPolicy.mode = jsonObject.optInt("RetryStrategy", hourlyPolicy.mode);
        hourlyPolicy.hours = jsonObject.optString("TimeRange", hourlyPolicy.hours);
        if (hourlyPolicy.mode != 2 && hourlyPolicy.mode != 1 && hourlyPolicy.mode != 0) {
            hourlyPolicy.mode = 0;
        }
        hourlyPolicy.chunkSize = jsonObject.optLong("PreDownloadBytes", hourlyPolicy.chunkSize);
        hourlyPolicy.maxParallel = jsonObject.optInt("PreDownloadQueue", hourlyPolicy.maxParallel);
        hourlyPolicy.intervalMs = jsonObject.optLong("PreDownloadTimeout", hourlyPolicy.intervalMs);
        return hourlyPolicy;
    }

    class LowSpeedFilter implements StrategyFilter {

        @Override
        public boolean filter(LinkedList<StreamInfo> bitrates, long dataRate, PlayerConfig playerConfig, boolean u265HardDecode) {
            // With no measured speed in multi mode this filter settles the list: without H265 it
            // empties it, otherwise it orders H265 first and, within a codec, highest bitrate
            // first.
            if (dataRate <= 0 && playerConfig.isModeMulti()) {
                if (!u265HardDecode) {
                    bitrates.clear();
                } else {
                    Collections.sort(bitrates, new Comparator<StreamInfo>() {
                        public int compare(StreamInfo object1, StreamInfo object2) {
                            return compareStreams(object1, object2);
                        }

                        public int compareStreams(StreamInfo lhs, StreamInfo rhs) {
                            if (!lhs.codec.equals(rhs.codec)) {
                                return "H265".equals(lhs.codec) ? -1 : 1;
                            }
                            return lhs.bitrate <= rhs.bitrate ? 1 : -1;
                        }
                    });
                }
                return true;
            }
            return false;
        }
    }

    class H264Fallback implements StrategyFilter {

        @Override
        public boolean filter(LinkedList<StreamInfo> bitrates, long dataRate, PlayerConfig playerConfig, boolean u265HardDecode) {
            // In multi mode without H265, if even the highest H264 bitrate is within the measured
            // rate, the list is emptied; applyStrategy then logs that the speed exceeds the top
            // bitrate and clears each url's stream.
            if (playerConfig.isModeMulti() && !u265HardDecode) {
                StreamInfo h264 = findBitrate(bitrates, "H264");
                if (h264 != null && h264.bitrate <= dataRate) {
                    bitrates.clear();
                    return true;
                }
            }
            return false;
        }
    }

    class ClosestBitrateSorter implements StrategyFilter {

        @Override
        public boolean filter(LinkedList<StreamInfo> linkedList, long dataRate, final PlayerConfig playerConfig, boolean u265HardDecode) {
            // A single entry needs no sorting; the filter still returns true, ending the chain.
            if (linkedList.size() > 1) {
                // The target is the rate divided by SpeedRate, e.g. 2,048,000 / 2 = 1,024,000.
                // H265 sorts before other codecs; within a codec the bitrate nearest the target
                // comes first, except that in single mode one below the target beats one above.
                // With that target, 800,000 is 224,000 below and 1,100,000 is 76,000 above, so
                // single mode puts 800,000 first and other modes 1,100,000.
                final long targetBitrate = dataRate / playerConfig.rate;
                Collections.sort(linkedList, new Comparator<StreamInfo>() {
                    public int compare(StreamInfo object1, StreamInfo object2) {
                        return compareStreams(object1, object2);
                    }

                    public int compareStreams(StreamInfo lhs, StreamInfo rhs) {
                        if (!lhs.codec.equals(rhs.codec)) {
                            return "H265".equalsIgnoreCase(lhs.codec) ? -1 : 1;
                        }
                        long distance1 = targetBitrate - lhs.bitrate;
                        long distance2 = targetBitrate - rhs.bitrate;
                        if (playerConfig.isModeSingle() && (distance1 > 0 && distance2 < 0 || distance1 < 0 && distance2 > 0)) {
                            return distance1 <= 0 ? 1 : -1;
                        }
                        return Math.abs(distance1) - Math.abs(distance2) <= 0 ? -1 : 1;
                    }
                });
            }
            return true;
        }
    }

    private LinkedList<StreamInfo> parseBitrates(UrlBean url, boolean u265HardDecode, boolean h264HardDecode,
                                                 AtomicInteger u265BitrateCount) {
        Map<String, String> bitratesUrls = url.getBitrate();
        LinkedList<StreamInfo> bitrates = new LinkedList<StreamInfo>();
        // Keys look like "1200-H265": the first dash-separated part is the integer bitrate and the
        // second the codec; "1200" alone or "abc-H264" is logged and skipped.
        if (bitratesUrls != null && !bitratesUrls.isEmpty()) {
            for (String bitrateKey : bitratesUrls.keySet()) {
                StreamInfo streamInfo = new StreamInfo();
                streamInfo.referer = bitrateKey;
                String[] splits = bitrateKey.split("-");
                if (splits.length < 2) {
                    PartyLog.info("StrategyImpl", "Could not parse video bitrate! bitrateKey: " + bitrateKey);
                    continue;
                }
                try {
                    streamInfo.bitrate = Integer.valueOf(splits[0]);
                    streamInfo.codec = splits[1];
                } catch (Throwable throwable) {
                    PartyLog.info("StrategyImpl", "Could not parse video bitrate! bitrateKey: " + bitrateKey);
                    continue;
                }
                // H265 entries are kept and counted only when H265 is allowed; other codecs are
                // kept only when h264HardDecode is set.
                if (CodecSupport.isH265(streamInfo.codec)) {
                    if (!u265HardDecode) {
                        continue;
                    }
                    u265BitrateCount.getAndIncrement();
                } else if (!h264HardDecode) {
                    continue;
                }
                bitrates.add(streamInfo);
            }
        }
        // Order follows the map's key iteration; an empty list comes back when nothing qualifies.
        return bitrates;
    }
}
