package unnamed;

import com.renvozo.mtuploader.GlobalConfig;
import com.renvozo.mtuploader.bean.MtUploadBean;

/**
 * The static block configures UploadManager once, when this class is first used.
 */
public class MediaUploader {
    static {
        UploadManager.setDefaultUploadKey("YOUR_UPLOAD_APP_KEY");
        // Key code and logging are switched on only when the API host is not valid.
        if(!AppConfigure.isApiHostValid()) {
            UploadManager.enableKeyCode();
            UploadManager.setLoggerEnable(true);
        }
        // At most 3 uploads run at once.
        UploadManager.setConcurrency(3);
        final GlobalConfig config = new GlobalConfig.a()
                .b(10)
                .a(9)
                .a(9000L)
                .b(9000L)
                .c(9000L)
                .a();
        UploadManager.setGlobalConfig(config);
    }

    public static void uploadVideo(String filePath, UploadCallback callback) {
        final String uploadKey = getUploadKey();
        final MtUploadBean bean = new MtUploadBean(uploadKey, filePath, callback);
        // The file type is the only difference between the two upload methods.
        bean.setFileType("video");
        UploadManager.upload(bean);
    }

    public static void uploadPhoto(String filePath, UploadCallback callback) {
        final String uploadKey = getUploadKey();
        final MtUploadBean bean = new MtUploadBean(uploadKey, filePath, callback);
        bean.setFileType("photo");
        UploadManager.upload(bean);
    }

    @SuppressWarnings("ConstantConditions")
    private static String getUploadKey() {
        return null;
    }

}
