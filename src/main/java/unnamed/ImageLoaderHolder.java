package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Locale;

public class ImageLoaderHolder {

    private volatile static PictureLoader instance = null;
    private static DisplayOptions defaultOptions = new DisplayOptions.Builder()
        .showImageOnFail(R.drawable.framework_tranparent_drawable)
        .showImageOnLoading(R.drawable.framework_tranparent_drawable)
        .showImageForEmptyUri(R.drawable.framework_tranparent_drawable)
        .cacheInMemory(true).cacheOnDisk(true).build();

    public static PictureLoader getImageLoader() {
        // Double-checked locking on a volatile field, so the loader is created and configured only
        // once.
        if (instance == null) {
            synchronized (ImageLoaderHolder.class) {
                if (instance == null) {
                    instance = createImageLoader();
                }
            }
        }
        return instance;
    }

    private static PictureLoader createImageLoader() {
        String p = PathUtils.getImageLoaderFile();
        PictureLoaderConfig configuration = new PictureLoaderConfig.Builder(MainApplication.getInstance())
            .setMemoryCacheExtraOptions(480, 800)
            .setDiskCacheExtraOptions(480, 800, null)
            .setThreadPoolSize(1)
            .setTasksProcessingOrder(QueueProcessingType.LIFO)
            .denyCacheImageMultipleSizesInMemory()
            .setDiskCache(new FileDiskCache(p))
            .setDiskCacheSize(200 * 1024 * 1024)
            .setDiskCacheFileCount(5000)
            .setDiskCacheFileNameGenerator(new CacheFileNameGenerator())
            .setImageDecoder(new PictureDecoder(false))
            .setDefaultDisplayOptions(DisplayOptions.createDefault())
            .setDebugLogs(false)
            .setLogsEnabled(false)
            .setImageDownloader(new PictureDownloader(MainApplication.getInstance(), 5000, 30000))
            .build();

        PictureLoader loader = PictureLoader.getInstance();
        loader.init(configuration);
        return loader;
    }

    public static void displayImage(String uri, ImageView imageView, DisplayOptions options) {
        getImageLoader().displayImage(uri, imageView, options);
    }

    public static void displayImage(String uri, ImageView imageView, DisplayOptions options,
        PictureLoadListener listener) {
        getImageLoader().displayImage(uri, imageView, options, listener);
    }

    public static void displayVideoFrame(String videoUrl, long sectionValue,
        ImageView imageView, DisplayOptions options, PictureLoadListener listener) {
        // The section value is appended as a query parameter, so different frames of one video get
        // distinct URIs and distinct cache entries.
        String uri = videoUrl + String.format(Locale.getDefault(), "?video_section_value=%1$d",
            sectionValue);
        getImageLoader().displayImage(uri, imageView, options, listener);
    }

    public static void displayVideoFrame(String videoUrl, long sectionValue,
        Rect crop, int rotate, ImageView imageView, DisplayOptions options,
        PictureLoadListener listener) {
        // The crop and rotation are also in the URI, so each combination is cached separately.
        String uri = videoUrl + String.format(Locale.getDefault(),
            "?video_section_value=%1$d&left=%2$d&top=%3$d&right=%4$d&bottom=%5$d&rotation=%6$d",
            sectionValue, crop.left, crop.top, crop.right, crop.bottom, rotate);
        getImageLoader().displayImage(uri, imageView, options, listener);
    }

    public static DisplayOptions buildDisplayOptions(int placeholder, int radius) {
        DisplayOptions.Builder builder = new DisplayOptions.Builder()
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true).cacheOnDisk(true).considerExifParams(true)
            .displayer(new RoundedCornerDisplayer(radius, ImageView.ScaleType.CENTER_CROP));
        // A placeholder of 0 or less leaves loading, empty-URI and failure images unset.
        if (placeholder > 0) {
            builder
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder);
        }
        return builder.build();
    }

}
