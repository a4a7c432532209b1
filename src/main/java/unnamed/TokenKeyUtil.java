package unnamed;

import com.qiniu.android.storage.KeyGenerator;
import com.renvozo.mtuploader.bean.MtUploadBean;

import java.io.File;

/**
 * Names of an upload's stored state: its resumable-upload record, under the uploader's prefix,
 * and its cached token.
 */
public class TokenKeyUtil {
    private final String prefix;

    public TokenKeyUtil(String prefix) {
        this.prefix = prefix;
    }

    /**
     * The record names buildKey(prefix, bean) gives, for the resumable uploads of this uploader.
     */
    public KeyGenerator getKeyGenerator() {
        return new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // The uploader's key is ignored: the record depends only on the prefix and the
                // file, so the same file resumes the same record.
                return recordKey(prefix, file);
            }
        };
    }

    public static String buildKey(String prefix, MtUploadBean bean) {
        // Goes through recordKey, so it matches the names getKeyGenerator gives; a bean without a
        // file fails in the File constructor.
        return recordKey(prefix, new File(bean.getFile()));
    }

    /**
     * The cached token of an app key and a file; null without either.
     */
    public static String buildKey(MtUploadBean bean) {
        if (bean == null || bean.getUploadKey() == null || bean.getFile() == null) {
            return null;
        }
        // Example: upload key k and file /a/b.mp4 give k:/a/b.mp4. The path is used as given, not
        // made absolute.
        return bean.getUploadKey() + ":" + bean.getFile();
    }

    private static String recordKey(String prefix, File file) {
        return prefix + ":" + file.getAbsolutePath();
    }
}
