package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

final class ResourceChecker {

    public static boolean exists2(Context context, String filePath) {
        // Null or empty paths return false without touching the context.
        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.startsWith("/") || filePath.startsWith("file://")) {
                return new File(filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath).exists();
            } else {
                InputStream is = null;
                try {
                    is = context.getAssets().open(filePath);
                    return true;
                } catch (IOException e) {
                    // 打开失败视为不存在
                } finally {
                    // The finally block also runs after return true, so the asset stream is closed
                    // on success as well.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // 关闭失败不影响结果
                        }
                    }
                }
            }
        }
        return false;
    }

}
