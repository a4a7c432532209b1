package unnamed;

import com.renvozo.mtuploader.bean.MtUploadBean;

/**
 * An uploader of the upload service: puts the bean's file under the key with the upload token.
 */
public interface UploadErrorCallback {
    void upload(MtUploadBean uploadBean, String key, String token);
}
