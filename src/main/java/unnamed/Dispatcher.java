package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the address a video is read from: the other addresses kept for it in the UrlCache,
 * each in turn until it has failed twice or reads too slowly for the stream's bitrate, and then
 * the video's own url.
 */
public class Dispatcher {
    private static final int MAX_FAILS = 2;
    private final String url;
    private final List<UrlBean> urls = new ArrayList<>();
    private final int[] fails;

    public Dispatcher(Context context, String url) {
        this.url = url;
        UrlGroup group = context == null ? null : new UrlCache(context).load(SourceInfo.buildCacheKey(url));
        if (group != null) {
            for (UrlBean bean : group.getUrls()) {
                if (bean != null && bean.getUrl() != null) {
                    urls.add(bean);
                }
            }
        }
        // Sized once. urls does not change after construction, so a route's index stays valid.
        fails = new int[urls.size()];
    }

    /**
     * The addresses kept for the url, or null when none are.
     */
    public static UrlGroup getDispatchInfo(String url) {
        Context context = CacheLogger.getInstance().getContext();
        return context == null ? null : new UrlCache(context).load(SourceInfo.buildCacheKey(url));
    }

    /**
     * The first kept address, or null.
     */
    public static String resolveUrl(String url, UrlGroup group) {
        // group must not be null.
        for (UrlBean bean : group.getUrls()) {
            if (bean != null && bean.getUrl() != null) {
                return bean.getUrl();
            }
        }
        return null;
    }

    public synchronized StreamRoute dispatch(ConnectionFactory factory, StreamListener listener, StreamInfo responseInfo) {
        // Addresses are tried in stored order. Each stays in use until its second failure
        // (MAX_FAILS 2).
        for (int i = 0; i < urls.size(); i++) {
            if (fails[i] < MAX_FAILS) {
                UrlBean bean = urls.get(i);
                StreamRoute route = new StreamRoute(bean.getUrl(), bean.getHost());
                route.setIndex(i);
                route.setStream(bean.getStream());
                return route;
            }
        }
        // Once every kept address has failed twice, the video's own url is used with no host.
        return new StreamRoute(url, null);
    }

    public synchronized void fail(StreamRoute route, int what) {
        // Indexes outside the kept list are ignored, so failures of the fallback route are not
        // counted.
        if (route.getIndex() >= 0 && route.getIndex() < fails.length) {
            fails[route.getIndex()]++;
        }
    }

    /**
     * False when the route's stream has a bitrate (kbit/s) and this read came slower than it.
     */
    public boolean isSpeedOk(StreamRoute route, int count, long costMillis) {
        StreamInfo stream = route.getStream();
        // Without a bitrate or a measured time the speed cannot be judged, so the read passes.
        if (stream == null || stream.bitrate <= 0 || costMillis <= 0) {
            return true;
        }
        // The read speed times 8 is compared with the bitrate. A slower read counts as one failure
        // of the route.
        if (BitrateJsonParser.computeSpeed(count, costMillis) * 8 >= stream.bitrate) {
            return true;
        }
        fail(route, 1);
        return false;
    }
}
