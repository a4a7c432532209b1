/*
 * Builds Qiniu UploadManager instances configured from the service's global config, cached per
 * host through weak references, so a host's manager is shared while anything still holds it.
 */
package unnamed;

import com.renvozo.mtuploader.GlobalConfig;
import com.renvozo.mtuploader.MtUploadService;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class QiniuUploadManager extends BaseUploadManager {
    private static final Map<String, WeakReference<QiniuUploadManager>> uploadManagerMap = new HashMap<>();

    /**
     * A cleared weak reference is treated like a missing entry, and a new manager replaces it in
     * the map. Example: getInstance("h") twice returns the same object until that object is
     * garbage collected.
     */
    public static QiniuUploadManager getInstance(String host) {
        MtLogger.info("MtUploadManager", "host:" + host);
        synchronized (QiniuUploadManager.class) {
            WeakReference<QiniuUploadManager> ref = uploadManagerMap.get(host);
            QiniuUploadManager uploadManager = ref == null ? null : ref.get();
            if (uploadManager == null) {
                uploadManager = new QiniuUploadManager(host);
                uploadManagerMap.put(host, new WeakReference<>(uploadManager));
            }
            return uploadManager;
        }
    }

    public QiniuUploadManager(String host) {
        String[] ips = {
                "203.0.113.166"
        };
        // The fixed zone pins uploads to the given host, resolved through a fixed IP list.
        ServiceAddress serviceAddress = new ServiceAddress(host, ips);
        FixedZone fixedZone = new FixedZone(serviceAddress, null);

        setTokenKeyUtil(new TokenKeyUtil("meitu"));
        GlobalConfig globalConfig = MtUploadService.getGlobalConfig();
        int chunkedPutThreshold = globalConfig.getChunkedPutThreshold();
        int chunkSize = globalConfig.getChunkSize();
        MtLogger.info("MtUploadManager", "myPid:" + android.os.Process.myPid() + " chunkedPutThreshold:" + chunkedPutThreshold + " chunkSize:" + chunkSize);
        MtLogger.info("MtUploadManager", "uploadCloudConnectTimeout:" + globalConfig.getUploadCloudConnectTimeout());
        MtLogger.info("MtUploadManager", "uploadCloudResponseTimeout:" + globalConfig.getUploadCloudResponseTimeout());
        // Files larger than the threshold are uploaded in chunks of chunkSize, and the shared
        // recorder saves their progress so an interrupted upload can resume; retryMax(0) turns off
        // the library's own retries.
        Configuration config = new Configuration.Builder()
                .putThreshhold(chunkedPutThreshold)
                .chunkSize(chunkSize)
                .recorder(UploadUtils.getRecorder(), getKeyGenerator())
                .zone(fixedZone)
                .retryMax(0)
                .connectTimeout(globalConfig.getUploadCloudConnectTimeout())
                .responseTimeout(globalConfig.getUploadCloudResponseTimeout())
                .build();
        uploadManager = new UploadManager(config);
    }

}
