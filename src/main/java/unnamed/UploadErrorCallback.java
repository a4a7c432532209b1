package unnamed;

import com.renvozo.mtuploader.bean.MtUploadBean;

/**
 * Reports an upload failure with a title and a message.
 */
public interface UploadErrorCallback {
    void onUploadError(MtUploadBean uploadBean, String title, String message);
}
