/*
 * Static facade over MtUploader. Loading the class applies the shared uploader configuration.
 * uploadVideo and uploadPhoto each wrap a file path and callback in an MtUploadBean tagged with
 * its file type and hand it to MtUploader.upload.
 */
package unnamed;

import com.renvozo.mtuploader.GlobalConfig;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.bean.MtUploadRequestTokenBean;

/**
 * The static block configures MtUploader once, when this class is first used.
 */
public class MediaUploader {
    static {
        MtUploader.setDefaultUploadKey("YOUR_UPLOAD_APP_KEY");
        // Key-code mode and uploader logging are switched on only when AppConfigure reports the
        // API host as invalid.
        if(!AppConfigure.isApiHostValid()) {
            MtUploader.enableKeyCode();
            MtUploader.setLoggerEnable(true);
        }
        // Concurrency is capped at three.
        MtUploader.setConcurrency(3);
        final GlobalConfig config = new GlobalConfig.Builder()
                .cloudResponseTimeout(10)
                .cloudConnectTimeout(9)
                .tokenConnectTimeOut(9000L)
                .tokenSocketReadTimeOut(9000L)
                .tokenSocketWriteTimeOut(9000L)
                .build();
        MtUploader.setGlobalConfig(config);
    }

    /**
     * The upload policy server the uploads ask for their tokens; null for the uploader's own.
     */
    private static final MtUploadRequestTokenBean requestTokenBean = new MtUploadRequestTokenBean();

    /**
     * Because every upload shares requestTokenBean, the server set here applies to all uploads
     * started afterwards.
     */
    public static void setRequestServer(String server) {
        requestTokenBean.setRequestServer(server);
    }

    public static void uploadVideo(String filePath, UploadCallback callback) {
        final String uploadKey = getUploadKey();
        final MtUploadBean bean = new MtUploadBean(uploadKey, filePath, callback);
        // Attaching the shared token bean ties this upload to whatever server setRequestServer
        // last stored.
        bean.setRequestTokenBean(requestTokenBean);
        bean.setFileType("video");
        MtUploader.upload(bean);
    }

    public static void uploadPhoto(String filePath, UploadCallback callback) {
        final String uploadKey = getUploadKey();
        final MtUploadBean bean = new MtUploadBean(uploadKey, filePath, callback);
        bean.setRequestTokenBean(requestTokenBean);
        bean.setFileType("photo");
        MtUploader.upload(bean);
    }

    @SuppressWarnings("ConstantConditions")
    private static String getUploadKey() {
        return null;
    }

}
